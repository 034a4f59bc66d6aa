/*
 * Holds the signed-in user's id, cookie string and an extra value in static fields shared across
 * the process, read and written directly with no locking.
 */
package com.qihoo.gamecenter.sdk.common.user;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.Logger;

public class CurrentUser {

	private static boolean sLoggedIn = false;
	private static boolean sStateFlag = false;
	private static boolean sPaused = false;

	private static String sCookie;
	private static String sUserId;
	private static String sSessionTag = "";
	private static String sExtra = "";
	private static String sPendingToken = null;

	private static String sPendingSign = null;
	private static boolean sReady = false;

	public static String getUserId() {
		return sUserId;
	}

	public static void setUserId(String userId) {
		// Empty and null ids are both stored as null, so getUserId never returns "".
		if (TextUtils.isEmpty(userId))
			sUserId = null;
		else
			sUserId = userId;
	}

	public static String[] getCookieArray() {
		String[] cookies = null;
		if (!TextUtils.isEmpty(sCookie)) {
			String cookieString = sCookie;
			// A trailing semicolon is dropped before splitting, so "a=1;b=2;" gives two entries;
			// spaces are kept, and a null or empty cookie returns null rather than an empty array.
			if (cookieString.endsWith(";")) {
				cookieString = cookieString.substring(0, cookieString.length() - 1);
			}
			cookies = cookieString.split(";");
		}
		if (cookies != null) {
			for (int i = 0; i < cookies.length; ++i) {
				Logger.debug("CurrentUser", "getCookieArray=", cookies[i]);
			}
		}
		return cookies;
	}

	public static String getCookie() {
		Logger.debug("CurrentUser", "getCookie=", sCookie);
		return sCookie;
	}

	public static String getExtra() {
		return sExtra;
	}

	public static void setExtra(String extra) {
		sExtra = extra;
	}
}
