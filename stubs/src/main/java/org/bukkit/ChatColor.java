package org.bukkit;

/** Stand-in for Bukkit's colour codes. */
public final class ChatColor {
	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		// Bukkit also lowercases the code letter, but this stub keeps its case.
		return textToTranslate.replaceAll(altColorChar + "(?=(?i)[0-9a-fk-or])", "\u00a7");
	}
	
	public static String stripColor(String input) {
		return input.replaceAll("(?i)\u00a7[0-9a-fk-or]", "");
	}
}
