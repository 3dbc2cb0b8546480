package org.bukkit.command;

/** Stand-in for a Bukkit plugin command. */
public class Command {
	private CommandExecutor executor;
	
	public void setExecutor(CommandExecutor executor) { this.executor = executor; }
	
	public boolean execute(CommandSender sender, String label, String[] args) {
		// Unlike Bukkit's PluginCommand, there is no permission check and no usage message when
		// this returns false.
		return this.executor.onCommand(sender, this, label, args);
	}
}
