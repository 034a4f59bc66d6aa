/*
 * Mutable per-app state, looked up by app id in RemoteSession's route table. registerTime starts
 * as empty text, so the status line never shows null.
 */
package com.qihoo.psdk.remote;

/** An app registered on the long connection: where its pushes go and its registration state. */
public class AppRoute {

	public final String packName;
	public final String appKey;
	public long lastHeartbeatTime;
	public boolean registered;
	public String registerTime = "";

	public AppRoute(String packName, long lastHeartbeatTime, String appKey) {
		this.packName = packName;
		this.lastHeartbeatTime = lastHeartbeatTime;
		this.appKey = appKey;
	}
}
