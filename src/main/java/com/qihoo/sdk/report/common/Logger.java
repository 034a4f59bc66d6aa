/*
 * Static helpers that share no state except UPLOAD_LOCK. Logging writes only while
 * QHStatAgent.isLoggingEnabled is true. encode and decode are inverses used on every stored and
 * uploaded record. Device, package and network getters return fallbacks such as "none", 0 or null
 * rather than throwing. Uploading runs from uploadData to upload, which sets up AppInfo,
 * ReportStorage and the channels on demand, then flushes the cache and sends the queue under the
 * lock.
 */
package com.qihoo.sdk.report.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.config.CacheFlusher;
import com.qihoo.sdk.report.location.LocationInfo;
import com.qihoo.sdk.report.network.UploadManager;
import com.qihoo.sdk.report.storage.ReportStorage;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * The agent's helpers: logging (only while QHStatAgent logging is enabled), the encoding of
 * uploaded and queued records, device and network facts for the client data, flag tests, the
 * report policy and the upload trigger.
 */
public class Logger {

	public static final String POLICY_FILE = "QH_SDK_ReportPolicy";
	public static final String POLICY_KEY = "local_report_policy";
	/**
	 * A private monitor, so no code outside this class can hold it and stall uploads.
	 */
	private static final Object UPLOAD_LOCK = new Object();

	public static void log(String tag, String message) {
		log(tag, message, null);
	}

	public static void log(String tag, String message, Throwable error) {
		if (QHStatAgent.isLoggingEnabled()) {
			Log.d(tag, message, error);
		}
	}

	public static void info(String tag, String message) {
		// Writes at debug level, exactly like log.
		log(tag, message, null);
	}

	public static void warn(String tag, String message) {
		if (QHStatAgent.isLoggingEnabled()) {
			Log.w(tag, message);
		}
	}

	public static void error(String tag, String message, Throwable error) {
		if (QHStatAgent.isLoggingEnabled()) {
			Log.e(tag, message, error);
		}
	}

	/** The record as sent and queued: its UTF-8 bytes in URL-safe Base64 without line breaks. */
	public static String encode(String text) throws UnsupportedEncodingException {
		// URL_SAFE uses '-' and '_' in place of '+' and '/'. For example, "hi" encodes as "aGk=",
		// with the padding kept.
		return Base64.encodeToString(text.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
	}

	public static String decode(byte[] encoded) throws UnsupportedEncodingException {
		// Expects text made by encode; bad input throws IllegalArgumentException.
		return new String(Base64.decode(encoded, Base64.URL_SAFE | Base64.NO_WRAP), "UTF-8");
	}

	public static String toText(byte[] data) {
		// Uses the platform default charset, which on Android is UTF-8.
		return new String(data);
	}

	public static String stackTraceOf(Throwable e) {
		StringWriter text = new StringWriter();
		e.printStackTrace(new PrintWriter(text));
		return text.toString();
	}

	/** True when the bit is set in the mask (a Number). */
	public static boolean hasFlag(Object mask, int bit) {
		// For example, mask 5 (binary 101) has bits 0 and 2 set, so hasFlag(5, 2) is true and
		// hasFlag(5, 1) is false. A null or non-Number mask gives false.
		return mask instanceof Number && (((Number) mask).longValue() & (1L << bit)) != 0;
	}

	public static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Any error gives empty text instead of an exception, unlike CommonUtils.checksum,
			// which throws.
			return "";
		}
	}

	/** A hash that tells devices apart: the device id with the Android id. */
	public static String deviceHash(Context context, String imei) {
		// A null imei joins as the text "null", so devices without one still get a hash.
		return md5(imei + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	public static long timestamp() {
		// Seconds, not the milliseconds that EventBuilder stores under "ti".
		return System.currentTimeMillis() / 1000;
	}

	public static String osVersion(Context context) {
		return Build.VERSION.RELEASE;
	}

	public static String buildId(Context context) {
		return Build.ID;
	}

	public static String cpuInfo() {
		// The first supported ABI and the core count, for example "arm64-v8a/8".
		return Build.SUPPORTED_ABIS[0] + "/" + Runtime.getRuntime().availableProcessors();
	}

	public static int versionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String appKey(Context context) {
		return metaString(context, "QHOPENSDK_APPKEY");
	}

	public static String channelOf(Context context) {
		return metaString(context, "QHOPENSDK_CHANNEL");
	}

	private static String metaString(Context context, String name) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = ai.metaData;
			Object value = meta == null ? null : meta.get(name);
			// Meta-data values may be numbers or booleans; String.valueOf turns them into text, so
			// the integer 100 becomes "100".
			return value == null ? null : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** The operator's name for the three Chinese operators' MCC+MNC codes, else the code. */
	public static String operatorName(String mccMnc) {
		if ("46000".equals(mccMnc) || "46002".equals(mccMnc) || "46007".equals(mccMnc)) {
			return "CMCC";
		} else if ("46001".equals(mccMnc)) {
			return "CUCC";
		} else if ("46003".equals(mccMnc)) {
			return "CTCC";
		}
		// Any other code, null included, is returned as given.
		return mccMnc;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() ? info : null;
	}

	public static boolean isOnline(Context context) {
		return activeNetwork(context) != null;
	}

	/** The active network's type name, "WIFI" or "MOBILE", or "none". */
	public static String networkName(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info == null ? "none" : info.getTypeName();
	}

	/** The active network's subtype name, such as "LTE", or "none". */
	public static String networkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info == null ? "none" : info.getSubtypeName();
	}

	public static LocationInfo getLocation(Context context, boolean allowed) {
		LocationInfo info = new LocationInfo();
		// When location is not allowed, no provider is queried and the result keeps LocationInfo's
		// defaults.
		if (allowed) {
			try {
				LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				// getProviders(true) lists only enabled providers. The first one with a last-known
				// fix wins, and no fresh fix is requested. Without permission a SecurityException
				// is thrown; the catch below handles it, so the call still returns.
				for (String provider : lm.getProviders(true)) {
					Location location = lm.getLastKnownLocation(provider);
					if (location != null) {
						info.latitude = location.getLatitude();
						info.longitude = location.getLongitude();
						break;
					}
				}
			} catch (Exception e) {
				log("Location", "", e);
			}
		}
		return info;
	}

	/** The class name of the context, the page a session is reported under. */
	public static String pageName(Context context) {
		// Called with an activity, this gives its fully qualified class name.
		return context.getClass().getName();
	}

	/** 1 uploads each record as soon as it is stored; 0, the default, uploads in batches. */
	public static int reportPolicy(Context context) {
		// Stored as a long and narrowed to int; absent means 0.
		return (int) PrefStore.get(POLICY_FILE, context, POLICY_KEY, 0L);
	}

	public static void clearPolicy(Context context) {
		PrefStore.remove(POLICY_FILE, context, POLICY_KEY);
	}

	/**
	 * Sends every queued record, oldest first, until the queue is empty or a send fails. On the
	 * main thread it runs on a new thread. The callers' flag (upload once complete) makes no
	 * difference: the whole queue is sent either way.
	 */
	public static void uploadData(final Context context, Boolean uploadWhenComplete) {
		// Network I/O is not allowed on the main thread, so from there the work moves to a new
		// thread and the call returns at once.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			new Thread(new Runnable() {
				public void run() {
					upload(context);
				}
			}, "QHStatAgent_upload").start();
		} else {
			upload(context);
		}
	}

	private static void upload(Context context) {
		// Uses the application context so that a passed activity is not held by the upload thread.
		Context appContext = context.getApplicationContext();
		AppInfo.init(appContext);
		// Each dependency is set up on demand, so an upload works even before the agent's own
		// start-up, for example from CrashHandler.
		if (!ReportStorage.isReady()) {
			ReportStorage.initialize(appContext);
		}
		if (!UploadManager.hasChannels()) {
			UploadManager.initChannels(appContext);
		}
		// One drain at a time: two would read and send the same oldest record.
		synchronized (UPLOAD_LOCK) {
			try {
				// Flushing and sending both happen inside the lock, so no other drain can run
				// between the two steps.
				CacheFlusher.flush(appContext);
				UploadManager.sendCachedData();
			} catch (IOException e) {
				// The IOException is only logged, so uploadData never reports a failure to its
				// caller.
				error("Upload", "", e);
			}
		}
	}
}
