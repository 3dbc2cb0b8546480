package org.bukkit.entity;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collection;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/** Stand-in for a Bukkit player; null permissions (the console's) mean all. */
public class Player implements CommandSender {
	private final String name;
	private final InetAddress address;
	private final Collection<String> permissions;
	
	public Player(String name, InetAddress address, Collection<String> permissions) {
		this.name = name;
		this.address = address;
		this.permissions = permissions;
	}
	
	public String getName() { return this.name; }
	/**
	 * The port is always 0 here, unlike Bukkit's connection port.
	 */
	public InetSocketAddress getAddress() { return this.address == null ? null : new InetSocketAddress(this.address, 0); }
	public boolean hasPermission(String permission) { return this.permissions == null || this.permissions.contains(permission); }
	/**
	 * Prints to standard output, where Bukkit sends the message to the player's client.
	 */
	public void sendMessage(String message) { System.out.println((this.name.isEmpty() ? "" : this.name + ": ") + ChatColor.stripColor(message)); }
}
