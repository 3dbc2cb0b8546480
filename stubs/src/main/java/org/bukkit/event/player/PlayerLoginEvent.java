package org.bukkit.event.player;

import java.net.InetAddress;

import org.bukkit.entity.Player;

/** Stand-in for Bukkit's login event. */
public class PlayerLoginEvent {
	public enum Result { KICK_OTHER }
	
	private final Player player;
	private final InetAddress address;
	private String message;
	
	public PlayerLoginEvent(Player player, InetAddress address) {
		this.player = player;
		this.address = address;
	}
	
	public Player getPlayer() { return this.player; }
	public InetAddress getAddress() { return this.address; }
	public String getKickMessage() { return this.message; }
	public void allow() { this.message = null; }
	/**
	 * The result argument is ignored here, while Bukkit stores it.
	 */
	public void disallow(Result result, String message) { this.message = message; }
}
