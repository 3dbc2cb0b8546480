/*
 * Runs the plugin end to end through Server. start points standard output at a buffer, builds a
 * server over a fresh temporary plugins folder and loads target/classes, which enables the plugin.
 * run clears the buffer, feeds console lines such as login and as to the server, and returns what
 * was printed for expect to search. Calling start again builds a new server on the same folder, so
 * a test can change config.yml or system properties in between.
 */
package net.IxtaLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the plugin in the stand-in server; needs stubs/services. */
public class IxtaLioTest {
	@Rule
	public TemporaryFolder plugins = new TemporaryFolder();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;
	
	private void start() throws Exception {
		// Server.run and Player.sendMessage print to System.out, so this buffer gets every reply,
		// and autoflush makes each println show up at once.
		System.setOut(new PrintStream(this.out, true));
		this.server = new Server(this.plugins.getRoot());
		this.server.load(new File("target/classes"));
	}
	
	private String run(String... lines) {
		this.out.reset();
		for(String line : lines) {
			this.server.run(line);
		}
		return this.out.toString();
	}
	
	private static void expect(String output, String text) { assertTrue(output, output.contains(text)); }
	
	/**
	 * Server.load names the data folder after the name in plugin.yml, so this path relies on that
	 * name being IxtaLio.
	 */
	private Path config(String name) { return this.plugins.getRoot().toPath().resolve("IxtaLio/" + name); }
	
	@Test
	public void enablingWritesTheDefaultsAndReplacesAnOutdatedConfig() throws Exception {
		start();
		String defaults = Files.readString(config("config.yml"));
		expect(defaults, "config-version: \"1.0.0.3\"");
		for(String old : new String[] { "config-version: 1.0\n", "disallow-message: []\n" }) {
			Files.writeString(config("config.yml"), old);
			start();
			assertEquals(old, Files.readString(config("config.yml.old")));
			assertEquals(defaults, Files.readString(config("config.yml")));
		}
	}
	
	@Test
	public void listedAddressesAreRefusedAndAlertedWithTheirAttempts() throws Exception {
		start();
		this.server.tick();
		// Admin holds ixtalio.alert and Guest holds no permission, so only Admin should get alert
		// lines for Bad's two tries.
		String refused = run("login Admin 203.0.113.5 ixtalio.alert", "login Guest 203.0.113.6", "login Bad 192.0.2.1", "login Bad 192.0.2.1");
		expect(refused, "Bad was refused: Proxies and VPNs are refused here.\nConnect");
		expect(refused, "Admin: Country: Netherlands/NL\n");
		expect(refused, "Admin: Attempts (within 1 minute): 2");
		assertTrue(!refused.contains("Guest:"));
		for(int tick = 0; tick < 1200; tick++) {
			this.server.tick();
		}
		expect(run("login Bad 192.0.2.1"), "Attempts (within 1 minute): 1");
		// InitialDirContext reads this property when it is built, so a DNSBL built during start
		// keeps the unusable host after the value is restored, and DNSBL counts the failed lookups
		// as not listed.
		String dns = System.setProperty("java.naming.provider.url", "dns://bad host");
		start();
		System.setProperty("java.naming.provider.url", dns);
		expect(run("login Bad 192.0.2.1"), "Bad logged in");
	}
	
	@Test
	public void loginsWithoutAnAddressFollowTheLoopbackSetting() throws Exception {
		start();
		expect(run("login Local -"), "Local was refused: Logins from");
		Files.writeString(config("config.yml"), Files.readString(config("config.yml")).replace("true", "false"));
		start();
		expect(run("login Local -"), "Local logged in");
	}
	
	@Test
	public void geoLooksUpAnAddressOrAnOnlinePlayer() throws Exception {
		start();
		String found = run("ixtalio geo 198.51.100.7", "login Alice 192.0.2.10 ixtalio.geo", "as Alice ixtalio geo Alice");
		expect(found, "States/US\nRegion: New York/NY\nCity: New York\nTimezone: America/New York\n");
		expect(found, "Alice: Country: Netherlands/NL");
	}
	
	@Test
	public void ixtalioShowsHelpUsageAndErrors() throws Exception {
		start();
		expect(run("ixtalio"), "Help:\n/ixtalio geo <player/IP> Geolocation Data\n");
		String errors = run("ixtalio geo", "ixtalio geo Nobody", "login Guest 203.0.113.6", "as Guest ixtalio geo 198.51.100.7");
		expect(errors, "-\n/ixtalio geo <player/IP> Geolocation Data\n-");
		expect(errors, "Player is not online.");
		expect(errors, "Guest: No permission.");
	}
}
