/*
 * Long-lived background service. onCreate sets up stats, binds the remote service, registers
 * QLocalReceiver for the notify and local actions and QLocalNetwork for connectivity changes, and
 * then launches BrotherServiceStarter. onStartCommand counts starts, can spawn RemoteBindChecker,
 * shows a toast when the configured app id is missing or invalid, and saves the first start
 * reason. It returns START_STICKY, and onDestroy unregisters both receivers and starts the service
 * again.
 */
package com.qihoo.psdk.local;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo.psdk.StatsReporter;
import com.qihoo.psdk.ConfigReader;
import com.qihoo.psdk.SystemChecks;
import com.qihoo.psdk.util.CommonUtils;
import com.qihoo.psdk.util.Logger;

public class QLocalService extends Service {
	private QLocalReceiver receiver = null;
	private QLocalNetwork networkReceiver = null;
	public static Service instance = null;
	/**
	 * Both counters are static, so they count across service instances and reset only when the
	 * process restarts.
	 */
	private static int createCount = 0;
	private static int startCount = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logger.log("QLocalService", "onUnbind...");
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		Logger.log("QLocalService", "onRebind...");
		super.onRebind(intent);
	}

	@Override
	public void onDestroy() {
		Logger.warn("QLocalService", "onDestory");
		super.onDestroy();
		/**
		 * 注销广播接收器
		 */
		if (receiver != null)
			unregisterReceiver(receiver);
		if (networkReceiver != null)
			unregisterReceiver(networkReceiver);

		/**
		 * 重试启动服务
		 */
		Logger.log("QLocalService", " Retry to start local service...");
		// Asks for a fresh start of this same service right after teardown, so onCreate runs again
		// to bind and register everything anew.
		Intent intent = new Intent(this, QLocalService.class);
		startService(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// Counted before any check, so even a restart with a null intent counts, and
			// startCount == 1 holds only for the first command in the process.
			startCount++;

			if (intent != null) {
				String cmd = intent.getAction();
				// A missing startype extra reads as 0, which means there is no start reason to
				// record.
				int startReason = intent.getIntExtra("startype", 0);
				Logger.log("QLocalService", "Command action: " + cmd + ", startype: " + startReason);

				if ("checkRemoteBind".equals(cmd)) {
					// check the remote service binding after 5 seconds
					new RemoteBindChecker(this).start();
				}
				
				String appid = ConfigReader.getString(this, "QHOPENSDK_APPID", null);
				if(TextUtils.isEmpty(appid) || !SystemChecks.isValidAppId(appid))
					Toast.makeText(this, "请到360开放平台获取您的appid", Toast.LENGTH_LONG).show();
				
				if(startReason != 0) {
					Logger.log("QLocalService", "startTimes: " + startCount);
					/*
					 * Only record the start reason on the first start.
					 */
					if(1 == startCount) {
						// The reason is saved as a decimal string, for example startype 2 is
						// stored as "2" under start_by; a non-zero reason on any later command is
						// ignored.
						CommonUtils.saveExtra(this, "start_by", "" + startReason);
					}
				}
			} else {
				Logger.log("QLocalService", "The intent is empty.");
			}
		} catch (Exception e) {
			Logger.log("QLocalService", e);
		}

		// START_STICKY asks the system to recreate the service after it is killed, which can
		// deliver a null intent, the case handled by the else branch above.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.log("QLocalService",
				"Create local service at " + CommonUtils.getCurrentTime() + ", startNum: " + (++createCount));
		
		// Initiate for events/stats
		StatsReporter.init(this);

		// Bind remote service
		bindRemoteService(this, false);

		IntentFilter filter;

		filter = new IntentFilter();
		filter.addAction("com.qihoo.psdk.action.notify");
		filter.addAction("com.qihoo.psdk.action.local");
		if (receiver == null)
			receiver = new QLocalReceiver();
		// Registration here is paired with the unregister calls in onDestroy.
		registerReceiver(receiver, filter);

		filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		if (networkReceiver == null)
			networkReceiver = new QLocalNetwork();
		registerReceiver(networkReceiver, filter);

		startBrotherServices(this);
	}

	public void startBrotherServices(Context context) {
		try {
			new BrotherServiceStarter(this, context).start();
		} catch (Exception e) {
			Logger.log("QLocalService", e);
		} catch (Error e) {
			Logger.log("QLocalService", e);
		}
	}

	/**
	 * Tries an implicit bind on the remote action first. If bindService returns false or throws,
	 * it falls back to an explicit component built from CommonUtils.getRemotePackage and the
	 * QRemoteService class name. Each attempt uses a new RemoteServiceConnection, and the
	 * fallback's own result is not checked. bRebind only changes the log text.
	 */
	public static void bindRemoteService(Context context, boolean bRebind) {
		boolean bindRes = true;

		if (bRebind)
			Logger.log("QLocalService", "Rebind remote service...");
		else
			Logger.log("QLocalService", "Bind remote service...");
		try {
			bindRes = context.bindService(
					new Intent("com.qihoo.psdk.service.action.remote"),
					new RemoteServiceConnection(context), BIND_AUTO_CREATE);
		} catch (Exception e) {
			Logger.log("QLocalService", e);
			bindRes = false;
		} catch (Error e) {
			Logger.log("QLocalService", e);
			bindRes = false;
		}
		Logger.log("QLocalService", "bindRes: " + bindRes);

		if (!bindRes)
			try {
				// Fall back to binding the remote service by component name
				Intent intent = new Intent();
				String targetName = CommonUtils.getRemotePackage(context);
				Logger.log("QLocalService", "targetName: " + targetName);
				intent.setComponent(new ComponentName(targetName,
						"com.qihoo.psdk.remote.QRemoteService"));
				context.bindService(intent,
						new RemoteServiceConnection(context), BIND_AUTO_CREATE);
			} catch (Exception e) {
				Logger.log("QLocalService", e);
			} catch (Error e) {
				Logger.log("QLocalService", e);
			}
	}
}
