package org.bukkit;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/** Stand-in for a Bukkit server, plugin manager and scheduler. */
public class Server {
	final Map<String, Player> players = new HashMap<>();
	private final Map<String, Command> commands = new HashMap<>();
	private final List<Listener> listeners = new ArrayList<>();
	private final List<Runnable> tasks = new ArrayList<>();
	private long ticks;
	private final File pluginsFolder;
	
	public Server(File pluginsFolder) {
		this.pluginsFolder = pluginsFolder;
		Bukkit.server = this;
	}
	
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("plugins"));
		for(File jar : server.pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"))) {
			server.load(jar);
		}
		ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor();
		main.scheduleAtFixedRate(server::tick, 0, 50, TimeUnit.MILLISECONDS);
		for(Scanner in = new Scanner(System.in); in.hasNextLine();) {
			String line = in.nextLine();
			main.execute(() -> server.run(line));
		}
		main.shutdown();
	}
	
	public Server getPluginManager() { return this; }
	public Command getPluginCommand(String name) { return this.commands.get(name); }
	public void registerEvents(Listener listener, JavaPlugin plugin) { this.listeners.add(listener); }
	
	/**
	 * Unlike Bukkit's scheduler, this returns no task id and ignores the plugin. With delay 20 and
	 * period 1200 set at tick 0, the task runs at ticks 20, 1220, 2420 and so on.
	 */
	public void scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		long first = this.ticks + delay;
		this.tasks.add(() -> {
			if(this.ticks >= first && (this.ticks - first) % period == 0) {
				task.run();
			}
		});
	}
	
	public void tick() {
		this.tasks.forEach(Runnable::run);
		this.ticks++;
	}
	
	/** Loads and enables the plugin in a jar or folder. */
	public void load(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() });
		Map<String, Object> description = new Yaml().load(loader.findResource("plugin.yml").openStream());
		for(Object name : ((Map<?, ?>) description.get("commands")).keySet()) {
			this.commands.put((String) name, new Command());
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(this.pluginsFolder, (String) description.get("name")));
		plugin.onEnable();
	}
	
	/** Runs a console line, as README.md tells. */
	public void run(String line) {
		String[] words = line.split(" ");
		try {
			if(words[0].equals("login")) {
				InetAddress address = words[2].equals("-") ? null : InetAddress.getByName(words[2]);
				PlayerLoginEvent event = new PlayerLoginEvent(new Player(words[1], address, List.of(words).subList(3, words.length)), address);
				for(Listener listener : this.listeners) {
					for(Method method : listener.getClass().getMethods()) {
						// Every @EventHandler method gets the login event whatever its parameter
						// type, while Bukkit only calls handlers whose parameter matches the
						// event.
						if(method.isAnnotationPresent(EventHandler.class)) {
							method.invoke(listener, event);
						}
					}
				}
				if(event.getKickMessage() == null) {
					this.players.put(words[1], event.getPlayer());
					System.out.println(words[1] + " logged in");
				} else {
					System.out.println(words[1] + " was refused: " + ChatColor.stripColor(event.getKickMessage()));
				}
			} else {
				int at = words[0].equals("as") ? 2 : 0;
				Player sender = at == 2 ? this.players.get(words[1]) : new Player("", null, null);
				this.commands.get(words[at]).execute(sender, words[at], Arrays.copyOfRange(words, at + 1, words.length));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
