/*
 * Registers one broadcast receiver for connectivity changes and for the screen turning on or off.
 * On every broadcast it reads the active network afresh and passes the listener the same pair of
 * values: whether a network is connected, and its class. A screen event therefore also reports the
 * current network state.
 */
package com.qihoo.sdk.report.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells a listener when connectivity changes and when the screen turns on or off, with whether a
 * network is up and its class: -101 for Wi-Fi, -1 for none, else the mobile network's subtype.
 */
public class NetworkMonitor {

	public static final int CLASS_WIFI = -101;
	public static final int CLASS_NONE = -1;

	/**
	 * Broadcasts go to a receiver registered without a handler on the main thread, so all three
	 * callbacks run there.
	 */
	public interface NetworkMonitorListener {
		void onConnectivityChanged(boolean networkIsAvailable, int networkClass);

		void onScreenOn(boolean networkIsAvailable, int networkClass);

		void onScreenOff(boolean networkIsAvailable, int networkClass);
	}

	public static void register(Context context, final NetworkMonitorListener listener) {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				// A missing connectivity service and no active network both count as unavailable.
				NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
				boolean available = info != null && info.isConnected();
				// Example: connected Wi-Fi gives -101 and connected mobile gives its subtype
				// number. A network that exists but is not connected gives -1.
				int networkClass = !available ? CLASS_NONE
						: info.getType() == ConnectivityManager.TYPE_WIFI ? CLASS_WIFI : info.getSubtype();
				String action = intent.getAction();
				if (Intent.ACTION_SCREEN_ON.equals(action)) {
					listener.onScreenOn(available, networkClass);
				} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
					listener.onScreenOff(available, networkClass);
				} else {
					// The connectivity action is the only other one in the filter, so every
					// remaining broadcast lands here.
					listener.onConnectivityChanged(available, networkClass);
				}
			}
		}, filter);
	}
}
