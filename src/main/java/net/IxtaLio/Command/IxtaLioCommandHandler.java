/*
 * Serves the ixtalio command, framing every reply with the same header line. With no arguments it
 * prints usage. With "geo" and the ixtalio.geo permission, it resolves the second argument to an
 * IP address, either from an online player's connection or from the text itself, and prints that
 * address's Geolocation fields.
 */
package net.IxtaLio.Command;

import net.IxtaLio.Geolocation.Geolocation;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class IxtaLioCommandHandler implements CommandExecutor {
	private static void sendMessage(String message, CommandSender p) {
		p.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
	}
	
	public boolean onCommand(CommandSender p, Command cmd, String label, String[] args) {
		sendMessage("&4&m---------------&bMine&lProxy&4&m---------------", p);
		if(args.length == 0) {
			sendMessage("&b&lHelp:", p);
			sendMessage("&c/" + label + " geo <player/IP> &6Geolocation Data", p);
		} else if(args[0].equals("geo")) {
			if(p.hasPermission("ixtalio.geo")) {
				if(args.length == 1) {
					sendMessage("&c/" + label + " geo <player/IP> &6Geolocation Data", p);
				} else {
					String toSearch = args[1];
					// An exact name match is tried first, so a player whose name contains a dot is
					// still looked up by connection rather than by text.
					Player pl = Bukkit.getPlayerExact(toSearch);
					String ip = null;
					if(pl == null) {
						// Text that matches no online player is taken as an address only if it
						// contains a dot, so "bob" reports an error and leaves ip null.
						if(!toSearch.contains(".")) {
							sendMessage("&4Error: &cPlayer is not online.", p);
						} else {
							ip = toSearch;
						}
					} else {
						ip = pl.getAddress().getAddress().getHostAddress();
					}
					if(ip != null) {
						// The constructor does the HTTP lookup before returning, so these messages
						// wait on the response.
						Geolocation geo = new Geolocation(ip);
						sendMessage("&cIP: &6" + ip, p);
						sendMessage("&cCountry: &6" + geo.getCountry() + "/" + geo.getCountryCode(), p);
						sendMessage("&cRegion: &6" + geo.getRegion() + "/" + geo.getRegionCode(), p);
						sendMessage("&cCity: &6" + geo.getCity(), p);
						sendMessage("&cTimezone: &6" + geo.getTimezone(), p);
					}
				}
			} else {
				sendMessage("&4&lNo permission.", p);
			}
		}
		sendMessage("&4&m---------------&bMine&lProxy&4&m---------------", p);
		// Any other first argument prints only the two header lines, and returning true keeps
		// Bukkit from printing its own usage text.
		return true;
	}
}
