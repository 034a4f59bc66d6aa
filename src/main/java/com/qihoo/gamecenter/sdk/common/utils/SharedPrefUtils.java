/*
 * Reads and writes single string or long values in SharedPreferences. Every call looks the file up
 * again through prefs, and a null file name means the app's default preferences. The string
 * methods without a file argument always use the default file.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Values kept in SharedPreferences: in the named preferences file, or without a name in the
 * app's default preferences.
 */
public class SharedPrefUtils {

    private static SharedPreferences prefs(Context context, String file) {
        // Named files are opened private to the app.
        return file == null ? PreferenceManager.getDefaultSharedPreferences(context)
                : context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue, String file) {
        return prefs(context, file).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value, String file) {
        // commit writes before it returns, so a read right after sees the value; its success flag
        // is ignored.
        prefs(context, file).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null, null);
    }

    public static void putString(Context context, String key, String value) {
        putString(context, key, value, null);
    }

    public static long getLong(Context context, String key, long defValue, String file) {
        return prefs(context, file).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value, String file) {
        prefs(context, file).edit().putLong(key, value).commit();
    }
}
