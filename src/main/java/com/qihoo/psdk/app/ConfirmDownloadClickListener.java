/*
 * Handles the two buttons of a download confirmation dialog: the positive button only dismisses
 * the dialog and finishes the hosting activity, while the negative button checks network
 * availability and free space before it builds a Downloader from the captured message and app
 * details and starts it. Every path catches Exception and Error and only logs them, so no failure
 * escapes into the dialog's click dispatch.
 */
package com.qihoo.psdk.app;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.qihoo.psdk.SystemChecks;
import com.qihoo.psdk.local.PendingAppInfo;
import com.qihoo.psdk.util.CommonUtils;
import com.qihoo.psdk.util.Logger;

class ConfirmDownloadClickListener implements DialogInterface.OnClickListener {
	final QStatActivity activity;
	private final Context context;
	private final String msgId;
	private final PendingAppInfo pendingApp;
	private final int versionCode;
	private final String appPackName;
	private final String downloadUrl;
	
	ConfirmDownloadClickListener(QStatActivity activity,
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
		} else if(which == DialogInterface.BUTTON_NEGATIVE) { // OK
			Logger.log("QStatActivity", "OK...");
			try{
				if(CommonUtils.isNetworkAvailable(context)) {
					// A free-space value of zero or less counts as no usable storage, so the
					// download is not started and the dialog stays open after the toast, which
					// lets the user try again.
					if(SystemChecks.getFreeSpace() > 0){
						new Downloader(context, msgId,
								pendingApp, versionCode, appPackName, downloadUrl).begin();
						// Dismissal and finish happen only after begin() returns; if the
						// constructor or begin() throws, the catch below logs it and the dialog
						// stays shown.
						dialog.dismiss();
						activity.finish();
					} else {
						Toast.makeText(context, "当前SD卡不可用，请检查您的SD卡!",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(context, "当前网络环境不可用，请检查您的网络设置!",
							Toast.LENGTH_LONG).show();
				}
			} catch(Exception e){
				Logger.log("QStatActivity", e);
			} catch(Error e){
				Logger.log("QStatActivity", e);
			}
		}
	}
}
