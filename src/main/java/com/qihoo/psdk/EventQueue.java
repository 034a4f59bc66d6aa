/*
 * enqueueFrom turns an event into JSON, appends it and starts a sender thread if none is running.
 * drain repeatedly peeks at the head, posts it and removes it only after success. When the queue
 * is empty or a post fails, drain clears sender and exits, so the next enqueue starts a new
 * thread.
 */
package com.qihoo.psdk;

import com.qihoo.psdk.remote.RemoteConfig;
import com.qihoo.psdk.util.Logger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * Push statistics on their way to the push server's send API (RemoteConfig.sendUrl), one JSON
 * post each, in order, from one sender thread. An event that fails to post stays first in the
 * queue and is tried again with the next event.
 */
public class EventQueue {

	private static final LinkedList<JSONObject> queue = new LinkedList<JSONObject>();
	/**
	 * Non-null while a drain thread is alive. It is read and written only under the queue lock.
	 */
	private static Thread sender;

	public static void enqueueFrom(StatEvent event, String qhId) {
		JSONObject json = new JSONObject();
		try {
			json.put("qhid", qhId);
			json.put("event", event.name);
			// Null params are sent as an empty JSON object.
			json.put("params", event.params == null ? new JSONObject() : new JSONObject(event.params));
			json.put("ts", System.currentTimeMillis());
		} catch (Exception e) {
			Logger.log("EventQueue", e);
			return;
		}
		synchronized (queue) {
			queue.add(json);
			if (sender == null) {
				sender = new Thread(new Runnable() {
					public void run() {
						drain();
					}
				}, "psdk_events");
				sender.start();
			}
		}
	}

	private static void drain() {
		while (true) {
			JSONObject next;
			synchronized (queue) {
				next = queue.peek();
				// The post runs inside the lock, so enqueuers wait during a post. Clearing sender
				// in the same lock as the empty check means an event added at that moment is never
				// left without a thread.
				if (next == null || !post(next)) {
					sender = null;
					return;
				}
				queue.remove();
			}
		}
	}

	private static boolean post(JSONObject event) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(RemoteConfig.sendUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			OutputStream out = conn.getOutputStream();
			out.write(event.toString().getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			conn.disconnect();
			// Any 2xx code counts as delivered. Other codes and exceptions keep the event at the
			// head of the queue.
			return code >= 200 && code < 300;
		} catch (Exception e) {
			Logger.log("EventQueue", e);
			return false;
		}
	}
}
