package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Stand-in for Bukkit's FileConfiguration. */
public class FileConfiguration extends HashMap<String, Object> {
	public FileConfiguration(Map<String, Object> values) { super(values == null ? Map.of() : values); }
	
	/**
	 * Unlike Bukkit, a dotted path is never split into nested sections.
	 */
	public String getString(String path) { return Objects.toString(get(path), null); }
	public boolean getBoolean(String path) { return Boolean.TRUE.equals(get(path)); }
	
	@SuppressWarnings("unchecked")
	public List<String> getStringList(String path) { return (List<String>) getOrDefault(path, new ArrayList<>()); }
}
