/*
 * Values live in PrefStore under "Date_" or "Time_" plus the key, so a key's date and its time
 * never collide. Dates are yyyyMMdd text in the default time zone, compared as strings.
 */
package com.qihoo.sdk.report.common;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times of the agent's milestones. set records today's date under a key, has tells
 * whether the date recorded is today, contains whether any date is recorded; setTime and isDue
 * keep an instant and measure an interval from it.
 */
public class DateStore {

	public enum DateKey {
		StartDate,
		LastSendDate,
		SurvivalSaveDate,
		SurvivalSendDate,
		SurvivalSendTime
	}

	static String today() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	public static void set(Context context, String key) {
		PrefStore.put(context, "Date_" + key, today());
	}

	public static boolean has(Context context, String key) {
		// A date saved on any earlier day compares unequal, so has is true only on the same
		// calendar day as set; an absent key gives false.
		return today().equals(PrefStore.get(context, "Date_" + key, null));
	}

	public static boolean contains(Context context, String key) {
		return PrefStore.get(context, "Date_" + key, null) != null;
	}

	public static void setTime(Context context, String key) {
		PrefStore.put(context, "Time_" + key, System.currentTimeMillis());
	}

	/** True when no time is kept under the key, or at least interval ms have passed since it. */
	public static boolean isDue(Context context, String key, long interval) {
		long time = PrefStore.get(context, "Time_" + key, 0L);
		// For example, a time saved at T with an interval of 86400000 becomes due at T + 86400000.
		// If the clock is set back, the difference turns negative, so the key is not due.
		return time == 0 || System.currentTimeMillis() - time >= interval;
	}
}
