/*
 * Thin wrappers over android.util.Log with no filtering. log with a Throwable writes at warning
 * level; logThrowable writes at error level with an empty message.
 */
package com.qihoo.psdk.util;

import android.util.Log;

/** Log helper of the push client. */
public class Logger {

	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}

	public static void log(String tag, String message) {
		Log.i(tag, message);
	}

	public static void warn(String tag, String message) {
		Log.w(tag, message);
	}

	public static void error(String tag, String message) {
		Log.e(tag, message);
	}

	public static void log(String tag, Throwable error) {
		Log.w(tag, error);
	}

	public static void logThrowable(String tag, Throwable error) {
		Log.e(tag, "", error);
	}
}
