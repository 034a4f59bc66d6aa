/*
 * Independent static checks with no shared state. The only exception is isRepeated, which keeps
 * its list of seen checksums in private shared preferences.
 */
package com.qihoo.psdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;

/** Checks the push client makes before it acts. */
public class SystemChecks {

	private static final int REMEMBERED = 50;

	/** Free space on the external storage, in MB. */
	public static int getFreeSpace() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Integer division truncates the result. For example, 1,610,612,736 bytes / 1,048,576
		// gives 1536.
		return (int) (stat.getAvailableBytes() / (1024 * 1024));
	}

	public static boolean isNotifyAllowed(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		return nm != null && nm.areNotificationsEnabled();
	}

	/** An app id is a positive whole number. */
	public static boolean isValidAppId(String appId) {
		try {
			// "0", "-5", "abc" and null all give false, because parseLong throws
			// NumberFormatException on null.
			return Long.parseLong(appId) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * True when a message with this checksum arrived before; otherwise it is remembered (the last
	 * 50 are kept) and false is returned.
	 */
	public static synchronized boolean isRepeated(Context context, String checksum) {
		SharedPreferences prefs = context.getSharedPreferences("psdk_repeat", Context.MODE_PRIVATE);
		String seen = prefs.getString("seen", "");
		// Wrapping both sides in commas matches whole entries only, so "ab" does not match a
		// stored "abc".
		if (("," + seen + ",").contains("," + checksum + ",")) {
			return true;
		}
		String[] kept = seen.length() == 0 ? new String[0] : seen.split(",");
		// The newest checksum goes first, followed by at most 49 older ones, for 50 in total. The
		// oldest entry falls off the end.
		StringBuilder list = new StringBuilder(checksum);
		for (int i = 0; i < kept.length && i < REMEMBERED - 1; i++) {
			list.append(',').append(kept[i]);
		}
		prefs.edit().putString("seen", list.toString()).commit();
		return false;
	}
}
