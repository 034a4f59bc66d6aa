/*
 * Keeps the app registered with the remote push service through one background thread. All state
 * is static, so every instance shares one binder, one context and one checker. onServiceConnected
 * stores the binder and starts the checker. The checker loops only while that field is non-null,
 * so onServiceDisconnected ends it once its current sleep is over. The constructor must run before
 * any static method, because they all read context.
 */
package com.qihoo.psdk.local;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.qihoo.psdk.ConfigReader;
import com.qihoo.psdk.remote.QRemoteService;
import com.qihoo.psdk.util.CommonUtils;
import com.qihoo.psdk.util.Logger;

/**
 * The local side's binding to the remote push service. Once bound, it registers the app every
 * second until the server confirms, then sends a heartbeat each check period (3 min by default;
 * the network receiver changes it).
 */
public class RemoteServiceConnection implements ServiceConnection {

	/**
	 * volatile because the binder callbacks on the main thread write it while the checker thread
	 * reads it.
	 */
	private static volatile QRemoteService.RemoteBinder remote;
	private static Context context;
	/**
	 * In ms: 180000 = 3 × 60 × 1000. It is read at every sleep, so setCheckPeriod takes effect
	 * from the next cycle.
	 */
	private static volatile int checkPeriod = 180000;
	private static Thread checker;

	public RemoteServiceConnection(Context ctx) {
		context = ctx.getApplicationContext();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		Logger.log("RemoteServiceConnection", "connected to " + name);
		remote = (QRemoteService.RemoteBinder) binder;
		startChecker();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		remote = null;
	}

	public static void setCheckPeriod(int period) {
		checkPeriod = period;
	}

	public static int getCheckPeriod() {
		return checkPeriod;
	}

	/** The remote service's status for this app, or "" when it is not bound. */
	public static String getStatus() {
		// Reading the volatile field into a local once keeps a concurrent disconnect from nulling
		// it between the null check and the call.
		QRemoteService.RemoteBinder binder = remote;
		return binder == null ? "" : binder.status(appId());
	}

	/** Registers the app on the long connection now. */
	public static void triggerRegister() {
		QRemoteService.RemoteBinder binder = remote;
		if (binder != null) {
			binder.register(context.getPackageName(), appId(), ConfigReader.getString(context, "QHOPENSDK_APPKEY", null),
					clientId());
		}
	}

	private static String appId() {
		return ConfigReader.getString(context, "QHOPENSDK_APPID", null);
	}

	private static String clientId() {
		return CommonUtils.buildQhId(context, appId(), CommonUtils.getChannel(context));
	}

	private static synchronized void startChecker() {
		// Together with synchronized, this check makes a reconnect reuse a thread that is still
		// running instead of starting a second loop.
		if (checker != null && checker.isAlive()) {
			return;
		}
		checker = new Thread(new Runnable() {
			public void run() {
				try {
					QRemoteService.RemoteBinder binder;
					// Each pass rereads the field, so a disconnect during the sleep ends the loop
					// on the next check.
					while ((binder = remote) != null) {
						if (!binder.isRegistered(appId())) {
							// While the app is unregistered, it re-sends the registration every
							// pass, one second apart.
							triggerRegister();
							Thread.sleep(1000);
						} else {
							binder.heartbeat(context.getPackageName(), appId(), clientId());
							Thread.sleep(checkPeriod);
						}
					}
				} catch (InterruptedException e) {
					Logger.log("RemoteServiceConnection", e);
				}
			}
		}, "psdk_check");
		checker.start();
	}
}
