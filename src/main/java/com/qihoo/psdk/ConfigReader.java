/*
 * Reads the application's manifest meta-data fresh on every call, with no caching.
 */
package com.qihoo.psdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** The push client's settings: the app's manifest meta-data. */
public class ConfigReader {

	/**
	 * Returns null when the package is not found, when there is no meta-data bundle, or when the
	 * key is missing.
	 */
	private static Object get(Context context, String key) {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			return meta == null ? null : meta.get(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** The value as text (numbers too), or the default when absent. */
	public static String getString(Context context, String key, String defValue) {
		Object value = get(context, key);
		return value == null ? defValue : String.valueOf(value);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		Object value = get(context, key);
		// The value is parsed from its text. A boolean true gives "true"; any other text, such as
		// "yes" or 1, gives false.
		return value == null ? defValue : Boolean.parseBoolean(String.valueOf(value));
	}
}
