package net.IxtaLio.DNSBL;

import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/** Asks DNS blacklists of proxies whether an IPv4 address is listed. */
public class DNSBL {
	private static final String[] ZONES = { "dnsbl.dronebl.org", "tor.dan.me.uk" };
	private final DirContext context;
	
	public DNSBL() throws NamingException {
		this.context = new InitialDirContext(new Hashtable<>(Map.of(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.dns.DnsContextFactory")));
	}
	
	/** True when a zone has an A record for the reversed octets; an error means not listed. */
	public boolean isBlacklisted(String ip) {
		String[] octets = ip.split("\\.");
		String reversed = octets[3] + "." + octets[2] + "." + octets[1] + "." + octets[0];
		for(String zone : ZONES) {
			try {
				// Zones are asked in order, and the first with an A record ends the search.
				if(this.context.getAttributes(reversed + "." + zone, new String[] { "A" }).get("A") != null) {
					return true;
				}
			} catch(NamingException e) {
			}
		}
		return false;
	}
}
