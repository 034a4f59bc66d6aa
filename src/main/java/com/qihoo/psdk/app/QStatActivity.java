/*
 * intentFor packs a push message's fields into extras. onCreate rebuilds them into a dialog that
 * cannot be cancelled. With no URL it shows a single confirm button. With a URL, it chooses
 * between a running download, a paused one recorded in Downloader.taskMap, and a fresh offer, and
 * gives both buttons to the matching listener. Closing the dialog in any way finishes the
 * activity.
 */
package com.qihoo.psdk.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.psdk.local.PendingAppInfo;
import com.qihoo.psdk.local.PushMessage;

/**
 * The dialog a pushed alert or download offer shows. For an app offered for download it asks to
 * download it, to go on with a paused download, or to pause the running one.
 */
public class QStatActivity extends Activity {

	public static Intent intentFor(Context context, PushMessage message, String msgId) {
		Intent intent = new Intent(context, QStatActivity.class);
		intent.putExtra("title", message.title);
		intent.putExtra("content", message.content);
		intent.putExtra("msgId", msgId);
		intent.putExtra("downloadUrl", message.downloadUrl);
		intent.putExtra("appPackName", message.appPackName);
		intent.putExtra("versionCode", message.versionCode);
		return intent;
	}

	AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String url = intent.getStringExtra("downloadUrl");
		// Not cancelable, so back and outside touches cannot dismiss the dialog; only its buttons
		// can.
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(intent.getStringExtra("title"))
				.setMessage(intent.getStringExtra("content"))
				.setCancelable(false);
		if (TextUtils.isEmpty(url)) {
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
		} else {
			String msgId = intent.getStringExtra("msgId");
			String appPackName = intent.getStringExtra("appPackName");
			// A missing versionCode extra becomes 0.
			int versionCode = intent.getIntExtra("versionCode", 0);
			PendingAppInfo pendingApp = new PendingAppInfo();
			pendingApp.msgId = msgId;
			pendingApp.appPackName = appPackName;
			pendingApp.versionCode = versionCode;
			// A running download is checked first, so a URL that is both running and listed in
			// taskMap is treated as running.
			int running = Downloader.runningId(url);
			if (running != 0) {
				// One listener instance handles both buttons, and it is given the running id and
				// the URL.
				DialogInterface.OnClickListener pause = new PauseDownloadClickListener(this, running, url);
				builder.setPositiveButton("暂停", pause).setNegativeButton("继续", pause);
			} else if (Downloader.taskMap.containsKey(url)) {
				DialogInterface.OnClickListener resume = new StartDownloadClickListener(this, this, msgId,
						pendingApp, versionCode, appPackName, url);
				builder.setPositiveButton("取消", resume).setNegativeButton("继续下载", resume);
			} else {
				DialogInterface.OnClickListener confirm = new ConfirmDownloadClickListener(this, this, msgId,
						pendingApp, versionCode, appPackName, url);
				builder.setPositiveButton("取消", confirm).setNegativeButton("下载", confirm);
			}
		}
		// However the prompt closes, the translucent activity goes with it.
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		// The shown dialog is kept in a field.
		dialog = builder.show();
	}
}
