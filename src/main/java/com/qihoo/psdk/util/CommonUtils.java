/*
 * Static helpers with no state of their own. The MD5 checksum is the message id used by the
 * notification code. buildQhId, built on that checksum, gives the client id that is sent on
 * registration and heartbeat. The network queries all go through activeNetwork, so they agree on
 * what counts as online.
 */
package com.qihoo.psdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Base64;

import com.qihoo.psdk.ConfigReader;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Helpers of the push client: ids, checksums, the payload encoding, network facts. */
public class CommonUtils {

	/** The push server sends each payload as the Base64 of its UTF-8 JSON. */
	public static String decode(String payload) throws UnsupportedEncodingException {
		// Malformed Base64 throws IllegalArgumentException, which the declared exception does not
		// cover.
		return new String(Base64.decode(payload, Base64.DEFAULT), "UTF-8");
	}

	/** The MD5 of the text, as 32 hex digits. */
	public static String checksum(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// Masking and %02x pad each byte to two digits, so 0x0a gives "0a" and the result
				// is always 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The id this device and app are counted under: a checksum of device, app id and channel. */
	public static String buildQhId(Context context, Object appId, Object channel) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null argument joins as the text "null", so a missing app id or channel still yields an
		// id. The result changes whenever any of the three parts does.
		return checksum(device + "|" + appId + "|" + channel);
	}

	public static String getChannel(Context context) {
		return ConfigReader.getString(context, "QHOPENSDK_CHANNEL", null);
	}

	public static String getCurrentTime() {
		// Formats in the device's default time zone; the US locale keeps the digits ASCII.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public static long getTimestamp() {
		return System.currentTimeMillis();
	}

	/** The app that runs the remote push service: this one. */
	public static String getRemotePackage(Context context) {
		return context.getPackageName();
	}

	public static void saveExtra(Context context, String key, String value) {
		// commit writes synchronously and blocks until the value is stored.
		context.getSharedPreferences("psdk", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that exists but is not connected counts as none, so every query below treats
		// it as offline.
		return info != null && info.isConnected() ? info : null;
	}

	public static boolean isNetworkAvailable(Context context) {
		return activeNetwork(context) != null;
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** The mobile network's access point name, such as "cmwap", or null. */
	public static String getNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info == null ? null : info.getExtraInfo();
	}
}
