/*
 * Events are dropped until init stores a context. After that each one is queued with a qhid built
 * from the QHOPENSDK_APPID meta-data and the channel.
 */
package com.qihoo.psdk;

import android.content.Context;

import com.qihoo.psdk.util.CommonUtils;

import java.util.HashMap;

/** Reports what pushes did (arrived, clicked, downloads) for this device and app. */
public class StatsReporter {

	private static Context context;

	public static void init(Context ctx) {
		// The application context is kept so that no activity is held.
		context = ctx.getApplicationContext();
	}

	public static void report(String event, HashMap<String, String> params) {
		if (context != null) {
			EventQueue.enqueueFrom(new StatEvent(event, params), CommonUtils.buildQhId(context,
					ConfigReader.getString(context, "QHOPENSDK_APPID", null), CommonUtils.getChannel(context)));
		}
	}
}
