package com.fentenix.utils;

import android.util.Log;

/** DeviceInfo's error log. */
public class k {

    public static void c(String message) {
        Log.e("DeviceInfo", message);
    }
}
