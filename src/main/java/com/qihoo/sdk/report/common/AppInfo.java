/*
 * Answers the agent's settings questions from constants rather than stored values: all report bits
 * on, fixed flags, every record type reported and HTTP as the only channel. init captures the
 * application context and version name once. The app list and abTestContext read that context, so
 * init must run before them. Counters and the warm-up read and write PrefStore.
 */
package com.qihoo.sdk.report.common;

import android.content.Context;
import android.content.pm.PackageManager;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.config.ReportConfig;

import java.io.File;
import java.util.TimeZone;

/**
 * The agent's settings and counters: the collector's URLs, which client-data fields and record
 * types are reported (reportConfig, one bit each), the reporting flags (bit 0 sends the last
 * collector IP, bit 1 the feature set, bit 2 reports the agent's own errors as "dcsdk", bit 4 the
 * app list), the upload channels and the send count.
 */
public class AppInfo {

	/** The collector; the secure URL is used until the first successful post. */
	public static String secureUrl = "https://stat.example:19443/sdk";
	public static String url = "http://stat.example:19080/sdk";

	/** "dcsdk" error reports sent in this process; QHStatAgent sends three at most. */
	public static int errorCount = 0;

	/**
	 * -1L has all 64 bits set, so ReportConfig enables every client-data field and record type.
	 */
	private static final long REPORT_CONFIG = -1L;
	/**
	 * The value is 1 + 4 = 5. So the last collector IP is sent and the agent's own errors are
	 * reported, while the feature set (bit 1) and the app list (bit 4) are not.
	 */
	private static final long REPORT_FLAGS = (1L << 0) | (1L << 2);
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
	 */
	private static final long SURVIVAL_INTERVAL = 24L * 60 * 60 * 1000;

	private static Context appContext;
	private static String versionName;

	public static synchronized void init(Context context) {
		// Only the first call does work; later calls with another context change nothing.
		if (appContext == null) {
			appContext = context.getApplicationContext();
			try {
				versionName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				// Left null, so getVersion then starts with "null_".
				versionName = null;
			}
		}
	}

	/** Opens the preferences once, so the first record does not wait for them. */
	public static void warmUp(Context context) {
		// The value read is discarded; only the side effect of loading the store matters.
		PrefStore.get(context, "TotalSession", 0L);
	}

	public static ReportConfig reportConfig(Context context) {
		return new ReportConfig(REPORT_CONFIG);
	}

	public static Long reportFlags(Context context) {
		return REPORT_FLAGS;
	}

	/** Whether records of the named type ("activity" for pages) are reported: all are. */
	public static boolean reportFlagsSet(Context context, String type) {
		return true;
	}

	/** One digit a channel: 1 is HTTP. */
	public static String getChannelConfig(Context context) {
		return "1";
	}

	public static long survivalInterval(Context context) {
		return SURVIVAL_INTERVAL;
	}

	public static String getCachePath(Context context, String name) {
		// For example, the name "x" gives the files directory plus "/qhstat_x".
		return context.getFilesDir() + File.separator + "qhstat_" + name;
	}

	public static long getSendCount(Context context) {
		// Defaults to 1 when no count was saved.
		return PrefStore.get(context, "SendCount", 1L);
	}

	public static void setSendCount(Context context, long count) {
		PrefStore.put(context, "SendCount", count);
	}

	/** The app's version name, once init has run. */
	public static String versionName() {
		return versionName;
	}

	/** The agent's version. */
	public static String libVersion() {
		return QHStatAgent.sdkVersion;
	}

	/** The version last sent: the app's and the agent's. */
	public static String getVersion() {
		return versionName + "_" + QHStatAgent.sdkVersion;
	}

	/** The offset from UTC in hours, such as "8" or "-5.5". */
	public static String timeZoneOffset() {
		float hours = TimeZone.getDefault().getRawOffset() / 3600000f;
		// The raw offset ignores daylight saving. UTC+8 gives 28800000 / 3600000 = 8.0, printed as
		// "8". UTC+5:45 gives 5.75, which is not whole and so is printed as "5.75".
		return hours == (int) hours ? String.valueOf((int) hours) : String.valueOf(hours);
	}

	public static Context abTestContext() {
		return appContext;
	}

	/** The installed apps' package names, comma separated. */
	public static String appList() {
		StringBuilder list = new StringBuilder();
		// appContext is set only by init, so a call before init throws NullPointerException.
		for (android.content.pm.PackageInfo info : appContext.getPackageManager().getInstalledPackages(0)) {
			list.append(list.length() > 0 ? "," : "").append(info.packageName);
		}
		return list.toString();
	}

	/** The device's features, comma separated. */
	public static String featureSet(Context context) {
		StringBuilder list = new StringBuilder();
		for (android.content.pm.FeatureInfo info : context.getPackageManager().getSystemAvailableFeatures()) {
			// The entry with a null name is the OpenGL ES version, not a named feature, so it is
			// skipped.
			if (info.name != null) {
				list.append(list.length() > 0 ? "," : "").append(info.name);
			}
		}
		return list.toString();
	}
}
