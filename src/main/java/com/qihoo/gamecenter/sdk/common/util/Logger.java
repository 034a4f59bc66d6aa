/*
 * Formats lines for Android's Log, with d and debug writing at debug level and e and error at
 * error level, all through log.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.util.Log;

/**
 * Log helper of the common library. Every method joins its message parts into one line; a
 * Throwable given as the last part is logged with its stack trace.
 */
public class Logger {

    public static void d(String tag, Object... parts) {
        log(Log.DEBUG, tag, parts);
    }

    public static void debug(String tag, Object... parts) {
        log(Log.DEBUG, tag, parts);
    }

    public static void e(String tag, Object... parts) {
        log(Log.ERROR, tag, parts);
    }

    public static void error(String tag, Object... parts) {
        log(Log.ERROR, tag, parts);
    }

    public static void log(int priority, String tag, Object... parts) {
        StringBuilder text = new StringBuilder();
        Throwable error = null;
        // Parts are appended with no separator, so callers supply the spaces: "<url>", " answered
        // ", 404 gives "<url> answered 404". Only the last part is checked for a Throwable, and
        // one placed earlier is written with toString.
        for (int i = 0; i < parts.length; i++) {
            if (i == parts.length - 1 && parts[i] instanceof Throwable) {
                error = (Throwable) parts[i];
            } else {
                text.append(parts[i]);
            }
        }
        if (error != null) {
            text.append('\n').append(Log.getStackTraceString(error));
        }
        // A call with no parts logs an empty line.
        Log.println(priority, tag, text.toString());
    }
}
