/*
 * One background thread loops for as long as running stays true. Each pass fetches the push
 * server's endpoint and, if that succeeded, runs RemoteSession until it returns, then waits
 * RETRY_DELAY. onCreate and onStartCommand both call startConnection, which starts that thread
 * only when none is alive. RemoteBinder is the in-process interface for the local side. Its calls
 * go to RemoteSession's static methods and route table, so the connection's state lives there
 * rather than in this service.
 */
package com.qihoo.psdk.remote;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.qihoo.psdk.util.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * The remote push service: it learns the push server's host and port from the md URL, holds the
 * long connection (RemoteSession) on its own thread and opens it again 5 s after it drops. The
 * local side binds it to register its app and ask its status.
 */
public class QRemoteService extends Service {

	static final long RETRY_DELAY = 5000;

	/**
	 * volatile because onDestroy clears it on the main thread while the connection thread reads
	 * it.
	 */
	private volatile boolean running;
	private Thread connection;

	public class RemoteBinder extends Binder {

		public boolean register(String packName, String appId, String appKey, String cid) {
			return RemoteSession.sendRegister(QRemoteService.this, packName, appId, appKey, cid);
		}

		public boolean heartbeat(String packName, String appId, String cid) {
			return RemoteSession.sendHeartbeat(QRemoteService.this, packName, appId, cid);
		}

		public boolean isRegistered(String appId) {
			AppRoute route = RemoteSession.routes.get(appId);
			return route != null && route.registered;
		}

		/** The connection and the app's registration, as the get_status command shows them. */
		public String status(String appId) {
			AppRoute route = RemoteSession.routes.get(appId);
			return "connected: " + RemoteSession.isConnected() + ", registered: "
					+ (route != null && route.registered) + (route != null && route.registered
					? " at " + route.registerTime : "");
		}
	}

	private final RemoteBinder binder = new RemoteBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		startConnection();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startConnection();
		// START_STICKY asks the system to recreate the service after it is killed. That runs
		// onCreate again and so restarts the connection.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Clearing the flag before resetting the session makes the loop stop after its current
		// wait instead of reconnecting.
		running = false;
		RemoteSession.resetConnection();
		super.onDestroy();
	}

	private synchronized void startConnection() {
		// synchronized because onCreate and onStartCommand both arrive here; a live thread means
		// the call does nothing.
		if (connection != null && connection.isAlive()) {
			return;
		}
		running = true;
		connection = new Thread(new Runnable() {
			public void run() {
				while (running) {
					// A failed endpoint fetch skips the session but still waits the delay, so the
					// fetch is retried on the same 5 s cycle.
					if (fetchEndpoint()) {
						RemoteSession.runLongConnection(QRemoteService.this);
					}
					try {
						Thread.sleep(RETRY_DELAY);
					} catch (InterruptedException e) {
						// An interrupt ends this thread for good; a later startConnection starts a
						// new one.
						return;
					}
				}
			}
		}, "psdk_remote");
		connection.start();
	}

	/** Asks the md URL for the push server: {"host": ..., "port": ...}. */
	private static boolean fetchEndpoint() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(RemoteConfig.mdUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
			// A missing or mistyped host or port makes getString or getInt throw, and the catch
			// turns any failure into false.
			JSONObject endpoint = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
			in.close();
			RemoteConfig.setHost(endpoint.getString("host"));
			RemoteConfig.setPort(endpoint.getInt("port"));
			return true;
		} catch (Exception e) {
			Logger.log("QRemoteService", e);
			return false;
		}
	}
}
