/*
 * Sends every message at error level under the tag "DeviceInfo".
 */
package com.fentenix.utils;

import android.util.Log;

/** DeviceInfo's error log. */
public class DeviceInfoLog {

    public static void error(String message) {
        Log.e("DeviceInfo", message);
    }
}
