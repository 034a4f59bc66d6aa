/*
 * Holds one eagerly made, process-wide instance that launches the live app and keeps a flag that
 * the broadcast callbacks set on start and clear on over.
 */
package com.belsanex.sdk.wukong.live;

import android.content.Context;

/**
 * The viewer's own live broadcast, done by the live companion app: startLive opens it, and its
 * start and over broadcasts (WKLiveSDKClientReceiver) say whether the viewer is live.
 */
public class LiveManager {

	private static final LiveManager instance = new LiveManager();

	/**
	 * Volatile, so a write by one thread is seen by readers on other threads.
	 */
	private volatile boolean living;

	public static LiveManager getInstance() {
		return instance;
	}

	/** Opens the live app's splash screen, from which the viewer goes live. */
	public void startLive(Context context) {
		LiveHelper.launchLiveApp(context);
	}

	public void onLiveStart() {
		living = true;
	}

	public void onLiveOver() {
		living = false;
	}
}
