// Stand-in for the Lua game engine's Dict, the table store it shares with Lua (kept in memory here).
package com.lanveria.engine.made;

import java.util.HashMap;
import java.util.Map;

public class Dict {
	// 表名 -> (键 -> 值)
	private static final Map<String, Map<String, String>> sTables = new HashMap<String, Map<String, String>>();

	public static synchronized void setString(String table, String key, String value) {
		Map<String, String> t = sTables.get(table);
		if (t == null) {
			t = new HashMap<String, String>();
			sTables.put(table, t);
		}
		t.put(key, value);
	}

	public static synchronized void setInt(String table, String key, int value) {
		setString(table, key, String.valueOf(value));
	}

	/**
	 * 没有设置过的键返回 ""
	 */
	public static synchronized String getString(String table, String key) {
		Map<String, String> t = sTables.get(table);
		String value = (t == null) ? null : t.get(key);
		return (value == null) ? "" : value;
	}
}
