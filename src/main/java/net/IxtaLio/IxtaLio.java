/*
 * Bukkit plugin entry point. On enable it registers the command and login listener, replaces an
 * outdated config, reads the kick settings and builds the DNS blacklist checker. Each login from a
 * non-loopback address is counted in loginAttempts, which a repeating task clears. A blacklisted
 * login is refused, looked up with Geolocation, and reported with its attempt count.
 */
package net.IxtaLio;

import java.io.File;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.naming.NamingException;

import net.IxtaLio.Command.IxtaLioCommandHandler;
import net.IxtaLio.DNSBL.DNSBL;
import net.IxtaLio.Geolocation.Geolocation;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Refuses logins from addresses the DNS blacklist reports and alerts online players holding
 * ixtalio.alert.
 */
public class IxtaLio extends JavaPlugin implements Listener {
	/**
	 * This must match the config's "config-version" value, or onEnable backs up the config and
	 * regenerates it.
	 */
	private static final String CONFIG_VERSION = "1.0.0.3";
	/**
	 * Per-address login counts, which the repeating task in onEnable empties every 1200 ticks, so
	 * a count covers logins since the last clearing.
	 */
	private final HashMap<InetAddress, Integer> loginAttempts = new HashMap<>();
	private Logger log;
	/**
	 * Stays null if DNSBL construction throws, and then every non-loopback login is allowed.
	 */
	private DNSBL dns;
	private String[] kickMessage;
	private String loopbackKickMessage;
	private String configVersion;
	private boolean disallowLoopback;
	
	public void onEnable() {
		this.getCommand("ixtalio").setExecutor(new IxtaLioCommandHandler());
		this.getServer().getPluginManager().registerEvents(this, this);
		this.log = this.getLogger();
		// Writes the bundled config only when config.yml does not exist yet.
		this.saveDefaultConfig();
		this.configVersion = this.getConfig().getString("config-version");
		// A missing or different "config-version" triggers the backup and regeneration path.
		if(!CONFIG_VERSION.equals(this.configVersion)) {
			this.log.warning("Your configuration is out of date. We will now perform a backup and then regenerate your configuration. If you would like to go back to the previous version of IxtaLio, download an older version and rename 'config.yml.old' to 'config.yml'");
			File conf = new File(this.getDataFolder(), "config.yml");
			File confBack = new File(this.getDataFolder(), "config.yml.old");
			if(confBack.exists()) {
				// The old backup is removed first so the rename below has no existing target.
				confBack.delete();
			}
			conf.renameTo(confBack);
			// After the rename config.yml is gone, so the defaults are written again, and
			// reloadConfig keeps getConfig from returning the cached old values.
			this.saveDefaultConfig();
			this.reloadConfig();
		}
		// Each list entry becomes one line of the kick screen, joined with newlines at login.
		this.kickMessage = this.getConfig().getStringList("disallow-message").toArray(new String[0]);
		this.loopbackKickMessage = this.getConfig().getString("loopback-denial-message");
		this.disallowLoopback = this.getConfig().getBoolean("loopback-address-denial");
		try {
			this.dns = new DNSBL();
		} catch (NamingException e) {
			this.log.severe("DNS blacklist unavailable: " + e);
		}
		// Starts with no delay and repeats every 1200 ticks.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() { public void run() { loginAttempts.clear(); } }, 0L, 1200L);
	}
	
	@EventHandler
	public void onPlayerConnecting(final PlayerLoginEvent e) {
		InetAddress ip = e.getAddress();
		if(ip != null && !ip.isLoopbackAddress()) {
			// A third login from the same address in one window stores 3, and the alert shows that
			// value.
			loginAttempts.put(ip, loginAttempts.getOrDefault(ip, 0) + 1);
			String kickMsg = ChatColor.translateAlternateColorCodes('&', String.join("\n", kickMessage));
			if(dns != null && dns.isBlacklisted(ip.getHostAddress())) {
				e.disallow(PlayerLoginEvent.Result.KICK_OTHER, kickMsg);
				// One lookup per denied login is shared by all recipients, and it runs even when
				// no online player has ixtalio.alert.
				Geolocation geo = new Geolocation(ip.getHostAddress());
				for(Player p : Bukkit.getOnlinePlayers()) {
					if(p.hasPermission("ixtalio.alert")) {
						String[] msg = new String[] {
							"&4&m---------------&bMine&lProxy&4&m---------------",
							"&6Player denied for using proxy/VPN.",
							"&3This information is &l&nPRIVATE&3. Do not reveal this information.",
							"&cUsername: &6" + e.getPlayer().getName(),
							"&cIP: &6" + ip.getHostAddress(),
							"",
							"&3Location Information:",
							"&cCountry: &6" + geo.getCountry() + "/" + geo.getCountryCode(),
							"&cRegion: &6" + geo.getRegion() + "/" + geo.getRegionCode(),
							"&cCity: &6" + geo.getCity(),
							"&cTimezone: &6" + geo.getTimezone(),
							"",
							"&cAttempts (within 1 minute): &6" + loginAttempts.get(ip),
							"&4&m---------------&bMine&lProxy&4&m---------------"
						};
						for(String m : msg) {
							p.sendMessage(ChatColor.translateAlternateColorCodes('&', m));
						}
					}
				}
			} else {
				// A login that is not blacklisted, or that arrives while dns is null, is allowed.
				e.allow();
			}
		} else {
			// A null or loopback address skips the blacklist check entirely; the login is refused
			// here only when the loopback denial setting is on.
			if(disallowLoopback) {
				e.disallow(PlayerLoginEvent.Result.KICK_OTHER, ChatColor.translateAlternateColorCodes('&', loopbackKickMessage));
			}
		}
	}
}
