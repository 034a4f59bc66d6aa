/*
 * Opens the same prompt activity that a notification with a download URL opens on tap, under the
 * same payload-checksum id.
 */
package com.qihoo.psdk.util;

import android.content.Context;
import android.content.Intent;

import com.qihoo.psdk.app.QStatActivity;
import com.qihoo.psdk.local.NotificationHelper;
import com.qihoo.psdk.local.PushMessage;

/** Shows a pushed alert as a dialog over whatever is on screen, and reports its arrival. */
public class AlertNotifier {

	public static void show(Context context, PushMessage message, String payload) {
		String msgId = CommonUtils.checksum(payload);
		Intent intent = QStatActivity.intentFor(context, message, msgId);
		// NEW_TASK is required because the context passed in need not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		NotificationHelper.reportArrived(msgId);
	}
}
