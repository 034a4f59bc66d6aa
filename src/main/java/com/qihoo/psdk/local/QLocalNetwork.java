/*
 * Connectivity receiver that sets the remote-connection check period again on every change. On
 * every delivery except the first one that finds a network, it also asks RemoteServiceConnection
 * to register again.
 */
package com.qihoo.psdk.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.psdk.util.CommonUtils;
import com.qihoo.psdk.util.Logger;

public class QLocalNetwork extends BroadcastReceiver {
	/**
	 * Static, so it resets only with the process; it is cleared only by a broadcast that finds a
	 * network, so the first connected broadcast in each process never triggers registration.
	 */
	private static boolean firstReceive = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			boolean bNetwork, bWifi;

			bNetwork = CommonUtils.isNetworkAvailable(context);
			Logger.log("QLocalNetwork", "Network available: " + bNetwork);
			// The period defaults to 180000 ms and becomes 300000 on Wi-Fi, or 60000 on a mobile
			// network whose type name ends in "wap" in any case; with no network only the default
			// is set.
			RemoteServiceConnection.setCheckPeriod(180000);
			if (bNetwork) {
				bWifi = CommonUtils.isWifi(context);
				Logger.log("QLocalNetwork", "bWifi: " + bWifi);
				if (bWifi)
					RemoteServiceConnection.setCheckPeriod(300000);

				if (!bWifi) {
					String networkType = CommonUtils.getNetworkType(context);
					Logger.log("QLocalNetwork", "networkType: " + networkType);
					if (!TextUtils.isEmpty(networkType) && networkType.toLowerCase().endsWith("wap")) {
						RemoteServiceConnection.setCheckPeriod(60000);
					}
				}

				if (!firstReceive) {
					Logger.log("QLocalNetwork", "Call triggerRegister, current check period: "
							+ RemoteServiceConnection.getCheckPeriod());
					RemoteServiceConnection.triggerRegister();
				} else {
					firstReceive = false;
				}
			}
		} catch (Exception e) {
			Logger.log("QLocalNetwork", e);
		}
	}
}
