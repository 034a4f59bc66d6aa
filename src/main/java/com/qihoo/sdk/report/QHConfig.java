/*
 * Every setting is a static field with no setter here, so each keeps its initial value: no
 * location override, debug mode off and performance level 0.
 */
package com.qihoo.sdk.report;

import android.content.Context;

/**
 * Settings of the statistics agent. Latitude and longitude given here win over the looked-up
 * location; none are given by default, so the location is looked up.
 */
public class QHConfig {

	private static Double latitude;
	private static Double longitude;
	private static boolean debugMode = false;
	private static int performanceLevel = 0;

	public static Double getLatitude() {
		return latitude;
	}

	public static Double getLongitude() {
		return longitude;
	}

	/** In debug mode records are uploaded as soon as they are stored. */
	public static boolean isDebugMode(Context context) {
		// The context is ignored; every caller gets the same static flag.
		return debugMode;
	}

	/** Level 2 drops records that fail to send instead of keeping them queued. */
	public static boolean isPerformanceLevel(int level) {
		return performanceLevel == level;
	}
}
