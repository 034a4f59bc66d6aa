/*
 * Turns one parsed push message into a posted system notification and reports its arrival. show
 * first makes sure the channel exists on Android 8 and later. It then derives a message id from
 * the payload and picks a tap target, falling back twice so that one always exists. It builds and
 * posts the notification under that id, and calls reportArrived last. AlertNotifier reuses
 * reportArrived for alerts.
 */
package com.qihoo.psdk.local;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.qihoo.psdk.StatsReporter;
import com.qihoo.psdk.app.QStatActivity;
import com.qihoo.psdk.util.CommonUtils;

import java.util.HashMap;

/**
 * Shows a pushed notification and reports its arrival. Tapping it opens the download prompt when
 * it offers an app, else the app itself.
 */
public class NotificationHelper {

	private static final String CHANNEL = "psdk";

	public static void show(Context context, PushMessage message, String payload) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
		}
		// The same payload always gives the same checksum. Its hashCode therefore serves as both
		// the PendingIntent request code and the notification id, so a repeated payload replaces
		// its earlier notification instead of adding a second one.
		String msgId = CommonUtils.checksum(payload);
		Intent open = message.downloadUrl != null ? QStatActivity.intentFor(context, message, msgId)
				: context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// getLaunchIntentForPackage returns null for an app with no launcher activity; an empty
		// intent keeps PendingIntent.getActivity from being handed null.
		if (open == null) {
			open = new Intent();
		}
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, CHANNEL)
				: new Notification.Builder(context);
		// An app without its own icon falls back to a system drawable, because a notification
		// needs a small icon.
		builder.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
				: android.R.drawable.stat_notify_chat)
				.setContentTitle(message.title)
				.setContentText(message.content)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, msgId.hashCode(), open,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		nm.notify(msgId.hashCode(), builder.build());
		reportArrived(msgId);
	}

	public static void reportArrived(String msgId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("msgId", msgId);
		StatsReporter.report("arrived", params);
	}
}
