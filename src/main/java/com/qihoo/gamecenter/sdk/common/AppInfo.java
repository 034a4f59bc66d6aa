/*
 * Reads the app id and key from manifest meta-data and resolves a distribution channel string. The
 * channel is cached in a static field for the process and also stored in shared preferences.
 * getChannel returns the cached value when it is set; otherwise getAppChannel takes the lock,
 * calls loadApkChannel and normalizes the result. loadApkChannel prefers the stored preference and
 * falls back to reading the channel embedded in the installed APK file. That text is split at a
 * quote into an apk channel and a dd channel, which are saved to separate preference files.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.apk.ApkChannelReader;
import com.qihoo.gamecenter.sdk.common.util.Logger;

public class AppInfo {

	private static Object sLock = new Object();
	private static Object sSpareLock = new Object();

	private static String sAppChannel = null;
	private static String sFallbackChannel = null;

	public static int getAppId(Context context) {
		return getMetaInt(context, "QHOPENSDK_APPID");

	}

	public static String getAppKey(Context context) {
		return getMetaString(context, "QHOPENSDK_APPKEY");
	}

	/**
	 * The unsynchronized check is a fast path; a null cache falls through to getAppChannel, which
	 * checks again under sLock so only one thread loads and assigns the channel.
	 */
	public static String getChannel(Context context) {

		if (sAppChannel != null) {
			Logger.debug("AppInfo", "getChannel sAppChannel=", sAppChannel);
			return sAppChannel;
		}
		return getAppChannel(context);
	}

	private static String getAppChannel(Context context) {
		synchronized (sLock) {

			if (!TextUtils.isEmpty(sAppChannel)) {
				Logger.debug("AppInfo", "getAppChannel sAppChannel=", sAppChannel);
				return sAppChannel;
			}
			String channel = loadApkChannel(context, false);
			// Empty channels and any channel starting with qch_default collapse to "default", so
			// the cached value is never empty after this line; for example an APK channel of
			// "err42" is first rewritten to "qch_default42" and ends up here as "default".
			sAppChannel = (TextUtils.isEmpty(channel)) || (channel.startsWith("qch_default")) ? "default" : channel;
		}
		Logger.debug("AppInfo", "getAppChannel=", sAppChannel);
		return sAppChannel;
	}

	private static String getMetaString(Context context, String name) {
		String str = null;
		Bundle metaBundle = getMetaData(context);
		if (metaBundle != null) {
			// A missing key and absent meta-data both become "", so callers never see null.
			str = metaBundle.getString(name);
		}
		if (str == null) {
			str = "";
		}
		return str;
	}

	private static int getMetaInt(Context context, String name) {
		Bundle metaBundle = getMetaData(context);
		return metaBundle != null ? metaBundle.getInt(name) : 0;
	}

	private static Bundle getMetaData(Context context) {
		Bundle metaData = null;
		if (context != null) {
			try {
				// Without GET_META_DATA ai.metaData is null.
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				if (ai != null) {
					metaData = ai.metaData;
				}
			} catch (Throwable t) {
				Logger.error("AppInfo", t.toString());
			}
		}
		return metaData;
	}

	private static String loadApkChannel(Context context, boolean readDdChannel) {
		String ddApkChannel = null;

		if (readDdChannel) {
			ddApkChannel = readDdApkChannel(context);
		} else {
			ddApkChannel = readApkChannel(context);
		}
		Logger.debug("AppInfo", "loadApkChannel=", ddApkChannel);
		// The APK file itself is read only when nothing is stored yet; a stored value skips the
		// whole parse.
		if (TextUtils.isEmpty(ddApkChannel)) {
			String sourceDir = context.getApplicationInfo().sourceDir;
			if (!TextUtils.isEmpty(sourceDir)) {
				String apkChannel = ApkChannelReader.readChannel(sourceDir);
				if (!TextUtils.isEmpty(apkChannel)) {
					// A quote separates the apk channel from the dd channel that follows it
					if (apkChannel.contains("'")) {
						// With readDdChannel, the text after the first quote, minus its final
						// character, is returned.
						int quoteIndex = apkChannel.indexOf("'");
						if (readDdChannel) {
							// For "abc'xyz'" the quote is at index 3, so this yields "xyz"; on
							// this path the apk part is not saved.
							ddApkChannel = apkChannel.substring(quoteIndex + 1, apkChannel.length() - 1);
							saveDdApkChannel(context, ddApkChannel);
							return ddApkChannel;
						}
						// Without readDdChannel the same "abc'xyz'" keeps only "abc", and the dd
						// channel is left unsaved.
						apkChannel = apkChannel.substring(0, quoteIndex);
					} else {
						// A channel with no quote records an empty dd channel.
						saveDdApkChannel(context, "");
					}
					String errPrefix = "err";
					// The length check leaves a bare "err" unchanged, while "err42" becomes
					// "qch_default42".
					if ((apkChannel.startsWith(errPrefix)) && (apkChannel.length() > errPrefix.length())) {
						apkChannel = "qch_default" + apkChannel.substring(errPrefix.length());
					}
					if (!TextUtils.isEmpty(apkChannel)) {
						saveApkChannel(context, apkChannel);
						ddApkChannel = apkChannel;
						Logger.debug("AppInfo", "saveApkChannel=", ddApkChannel);
					}
				}
			}
		}
		Logger.debug("AppInfo", "readApkChannel=", ddApkChannel);
		return ddApkChannel;
	}

	private static boolean saveApkChannel(Context context, String channel) {
		SharedPreferences shared = context.getSharedPreferences("sdk_apk_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = shared.edit();
		return edt.putString("sdk_apk_channel", channel).commit();
	}

	private static String readApkChannel(Context context) {
		SharedPreferences shared = context.getSharedPreferences("sdk_apk_info", Context.MODE_PRIVATE);
		return shared.getString("sdk_apk_channel", null);
	}

	private static boolean saveDdApkChannel(Context context, String ddToken) {
		SharedPreferences shared = context.getSharedPreferences("sdk_dd_apk_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = shared.edit();
		return edt.putString("sdk_dd_apk_channel", ddToken).commit();
	}

	private static String readDdApkChannel(Context context) {
		SharedPreferences shared = context.getSharedPreferences("sdk_dd_apk_info", Context.MODE_PRIVATE);
		return shared.getString("sdk_dd_apk_channel", null);
	}
}
