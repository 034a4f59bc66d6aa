/*
 * Wraps one private SharedPreferences file, or a named one, storing integer values as longs and
 * everything else as strings. Each put or remove commits synchronously before returning, so a get
 * that follows sees the change.
 */
package com.qihoo.sdk.report.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The agent's preferences. Whole numbers are kept as longs, so a value put as an int reads back
 * with get(context, key, long); null removes the key.
 */
public class PrefStore {

	private static final String FILE = "QHStatAgent";

	private static SharedPreferences prefs(String file, Context context) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static long get(Context context, String key, long defValue) {
		return get(FILE, context, key, defValue);
	}

	public static long get(String file, Context context, String key, long defValue) {
		return prefs(file, context).getLong(key, defValue);
	}

	/**
	 * SharedPreferences throws ClassCastException when the key holds a long, so numbers stored by
	 * put must be read with the long getter.
	 */
	public static String get(Context context, String key, String defValue) {
		return prefs(FILE, context).getString(key, defValue);
	}

	public static void put(Context context, String key, Object value) {
		put(FILE, context, key, value);
	}

	/**
	 * Types other than Integer and Long are written as their String.valueOf text, so true is
	 * stored as "true".
	 */
	public static void put(String file, Context context, String key, Object value) {
		SharedPreferences.Editor editor = prefs(file, context).edit();
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof Integer || value instanceof Long) {
			editor.putLong(key, ((Number) value).longValue());
		} else {
			editor.putString(key, String.valueOf(value));
		}
		// commit blocks until the write is done, so a caller on the main thread waits for the
		// disk.
		editor.commit();
	}

	public static void remove(Context context, String key) {
		remove(FILE, context, key);
	}

	public static void remove(String file, Context context, String key) {
		prefs(file, context).edit().remove(key).commit();
	}
}
