/*
 * Thin wrappers that pass the tag and parts to Logger.log at a fixed level. log, logWithTag and
 * debug log at DEBUG, info logs at INFO, and error and logError log at ERROR.
 */
package com.qihoo.gamecenter.sdk.wukong.utils;

import android.util.Log;

import com.qihoo.gamecenter.sdk.common.util.Logger;

/**
 * Log helper of the live plug-in. Each method takes the tag and any number of message parts,
 * joined into one line; a Throwable as the last part is logged with its stack trace.
 */
public class WukongLog {

    public static void log(String tag, Object... parts) {
        Logger.log(Log.DEBUG, tag, parts);
    }

    public static void logWithTag(String tag, Object... parts) {
        Logger.log(Log.DEBUG, tag, parts);
    }

    public static void debug(String tag, Object... parts) {
        Logger.log(Log.DEBUG, tag, parts);
    }

    public static void info(String tag, Object... parts) {
        Logger.log(Log.INFO, tag, parts);
    }

    /**
     * Same as logError. Both log at ERROR level.
     */
    public static void error(String tag, Object... parts) {
        Logger.log(Log.ERROR, tag, parts);
    }

    public static void logError(String tag, Object... parts) {
        Logger.log(Log.ERROR, tag, parts);
    }
}
