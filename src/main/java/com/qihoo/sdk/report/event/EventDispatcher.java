/*
 * Posts the work to the given handler, so building and storing the event run on that handler's
 * thread rather than the caller's. Any exception during building or storing is logged with the
 * event id and dropped, so the caller never sees it.
 */
package com.qihoo.sdk.report.event;

import android.content.Context;
import android.os.Handler;

import com.qihoo.sdk.report.AbTestTag;
import com.qihoo.sdk.report.QHStatAgent.DataUploadLevel;
import com.qihoo.sdk.report.QHStatAgent.SamplingPlan;
import com.qihoo.sdk.report.common.EventBuilder;
import com.qihoo.sdk.report.common.Logger;
import com.qihoo.sdk.report.storage.ReportStorage;

import java.util.HashMap;

/** Builds and queues a custom event on the agent's handler thread. */
public class EventDispatcher {

	public static void dispatch(Handler handler, final Context context, final String eventId, final String label,
			final HashMap params, final int number, final DataUploadLevel level, SamplingPlan samplingPlan,
			final String ext, final AbTestTag abTestTag) {
		handler.post(new Runnable() {
			public void run() {
				try {
					// false means the record gets no type field. The level alone still decides
					// whether storing starts an upload.
					ReportStorage.enqueue(context,
							EventBuilder.buildEvent(context, eventId, label, params, number, ext, abTestTag), false,
							level);
				} catch (Exception e) {
					Logger.error("EventDispatcher", eventId, e);
				}
			}
		});
	}
}
