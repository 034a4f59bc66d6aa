/*
 * Click handler for a dialog that asks whether to start a download. It follows the same pattern as
 * the confirm listener but starts the Downloader on the negative button at once, with no network
 * or storage check. Either choice dismisses the dialog and finishes the hosting activity once its
 * work succeeds, and any Exception or Error is logged and swallowed, which leaves the dialog open.
 */
package com.qihoo.psdk.app;

import android.content.Context;
import android.content.DialogInterface;

import com.qihoo.psdk.local.PendingAppInfo;
import com.qihoo.psdk.util.Logger;

class StartDownloadClickListener implements DialogInterface.OnClickListener {
	final QStatActivity activity;
	private final Context context;
	private final String msgId;
	private final PendingAppInfo pendingApp;
	private final int versionCode;
	private final String appPackName;
	private final String downloadUrl;
	
	StartDownloadClickListener(QStatActivity activity,
			Context context, String msgId, PendingAppInfo pendingApp, int versionCode,
			String appPackName, String downloadUrl) {
		this.activity = activity;
		this.context = context;
		this.msgId = msgId;
		this.pendingApp = pendingApp;
		this.versionCode = versionCode;
		this.appPackName = appPackName;
		this.downloadUrl = downloadUrl;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(which == DialogInterface.BUTTON_POSITIVE) { // Cancel
			Logger.log("QStatActivity", "Cancel...");
			try {
				dialog.dismiss();
				activity.finish();
			} catch(Exception e){
				Logger.log("QStatActivity", e);
			} catch(Error e){
				Logger.log("QStatActivity", e);
			}
		} else if(which == DialogInterface.BUTTON_NEGATIVE) { // Continue
			Logger.log("QStatActivity", "Going...");
			try {
				// Because begin() runs first, a throw from the constructor or begin() skips
				// dismiss and finish, so the dialog stays on screen.
				new Downloader(context, msgId,
						pendingApp, versionCode, appPackName, downloadUrl).begin();
				dialog.dismiss();
				activity.finish();
			} catch(Exception e){
				Logger.log("QStatActivity", e);
			} catch(Error e){
				Logger.log("QStatActivity", e);
			}
		}
	}
}
