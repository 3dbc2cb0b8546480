package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

/** Stand-in for Bukkit's JavaPlugin, set up by the stand-in server before onEnable. */
public abstract class JavaPlugin {
	private Server server;
	private File dataFolder;
	private FileConfiguration config;
	
	public final void init(Server server, File dataFolder) {
		this.server = server;
		this.dataFolder = dataFolder;
	}
	
	public void onEnable() {}
	public Server getServer() { return this.server; }
	public Command getCommand(String name) { return this.server.getPluginCommand(name); }
	public Logger getLogger() { return Logger.getLogger(this.dataFolder.getName()); }
	public File getDataFolder() { return this.dataFolder; }
	
	public void saveDefaultConfig() {
		File file = new File(this.dataFolder, "config.yml");
		this.dataFolder.mkdirs();
		try(InputStream in = getClass().getResourceAsStream("/config.yml")) {
			if(!file.exists()) {
				Files.copy(in, file.toPath());
			}
		} catch(IOException e) {
			throw new UncheckedIOException(e);
		}
	}
	
	public void reloadConfig() { this.config = null; }
	
	/** Loads config.yml, kept until reloadConfig. */
	public FileConfiguration getConfig() {
		try {
			if(this.config == null) {
				// Unlike Bukkit, a missing file throws instead of giving an empty config, and the
				// jar's config.yml is not set as defaults.
				this.config = new FileConfiguration(new Yaml().load(Files.readString(new File(this.dataFolder, "config.yml").toPath())));
			}
			return this.config;
		} catch(IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
