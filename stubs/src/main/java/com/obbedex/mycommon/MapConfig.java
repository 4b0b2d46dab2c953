// Stand-in for the maker's framework: typed reads from a config map with defaults.
package com.obbedex.mycommon;

import java.util.Map;

public class MapConfig {

	public static String getString(String key, Map<String, String> conf, String def) {
		String v = conf == null ? null : conf.get(key);
		return v == null ? def : v;
	}

	public static int getInt(String key, Map<String, String> conf, int def) {
		String v = getString(key, conf, null);
		return v == null || v.trim().isEmpty() ? def : Integer.parseInt(v.trim());
	}
}
