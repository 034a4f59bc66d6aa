/*
 * Click handler for a dialog shown while a download runs: the positive button marks the download
 * paused, stops it and records it in the shared task map, and the negative button only closes the
 * dialog and activity.
 */
package com.qihoo.psdk.app;

import android.content.DialogInterface;

import com.qihoo.psdk.util.Logger;

class PauseDownloadClickListener implements DialogInterface.OnClickListener {
	final QStatActivity activity;
	private final int downloadId;
	private final String taskKey;
	
	PauseDownloadClickListener(QStatActivity activity, int downloadId, String taskKey) {
		this.activity = activity;
		this.downloadId = downloadId;
		this.taskKey = taskKey;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(which == DialogInterface.BUTTON_POSITIVE) { // Pause
			Logger.log("QStatActivity", "Pause...");
			try {
				// If get(downloadId) returns null here, the exception is caught below, so stop,
				// the map entry and the dismissal are all skipped and the dialog stays open.
				Downloader.get(downloadId).paused = true;
				Downloader.stop(downloadId);
				// Stores the id under taskKey in the static taskMap, which outlives this activity
				// instance.
				Downloader.taskMap.put(taskKey, downloadId);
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
