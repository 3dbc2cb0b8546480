/*
 * Fetches geolocation data for one IP address from a web service inside the constructor and keeps
 * six text fields plus the address. A failure to build the URL, connect, or read and parse JSON is
 * logged and leaves every field empty. The getters turn an empty field into "Unknown", so callers
 * can print results without checking whether the lookup worked.
 */
package net.IxtaLio.Geolocation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class Geolocation {
	/**
	 * The fields start empty so that a failed lookup makes every getter return "Unknown".
	 */
	private String country = "", countryCode = "", region = "", regionCode = "", city = "", timezone = "", ip = "";
	
	public Geolocation(String ip) {
		URL lookupURL;
		try {
			// The address is placed in the path as given, with no encoding.
			lookupURL = new URL(String.format("http://freegeoip.net/json/%s", ip));
		} catch(Exception ex) {
			System.err.println("IxtaLio could not create a Geolocation instance, for some reason.");
			lookupURL = null;
		}
		if(lookupURL != null) {
			URLConnection con;
			try {
				con = lookupURL.openConnection();
				con.setRequestProperty("User-Agent", "IxtaLio Geolocation/1.0");
				con.connect();
			} catch (IOException ex) {
				System.err.println("IxtaLio could not create a URL connection, for some reason.");
				ex.printStackTrace();
				con = null;
			}
			if(con != null) {
				JSONObject data;
				// Only the first line of the response is read and parsed as one JSON object, and
				// any exception here, including a missing line, is caught.
				try(BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
					data = new JSONObject(in.readLine());
				} catch(Exception ex) {
					System.err.println("IxtaLio could not create a JSON object, for some reason.");
					data = null;
				}
				if(data != null) {
					// The address is stored only after parsing succeeds, so getIP reports
					// "Unknown" whenever the lookup failed.
					this.ip = ip;
					// getString throws when a key is missing or its value is not a string, and
					// this exception is not caught, so it leaves the constructor.
					this.country = data.getString("country_name");
					this.countryCode = data.getString("country_code");
					this.region = data.getString("region_name");
					this.regionCode = data.getString("region_code");
					this.city = data.getString("city");
					// Underscores become spaces for display, so "America/New_York" is shown as
					// "America/New York".
					this.timezone = data.getString("time_zone").replace('_', ' ');
				}
			}
		}
	}
	
	public String getCountry() { return !this.country.equals("") ? this.country : "Unknown"; }
	public String getCountryCode() { return !this.countryCode.equals("") ? this.countryCode : "Unknown"; }
	public String getRegion() { return !this.region.equals("") ? this.region : "Unknown"; }
	public String getRegionCode() { return !this.regionCode.equals("") ? this.regionCode : "Unknown"; }
	public String getCity() { return !this.city.equals("") ? this.city : "Unknown"; }
	public String getTimezone() { return !this.timezone.equals("") ? this.timezone : "Unknown"; }
	public String getIP() { return !this.ip.equals("") ? this.ip : "Unknown"; }
}
