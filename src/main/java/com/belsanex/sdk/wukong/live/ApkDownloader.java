/*
 * Downloads an APK through the system DownloadManager, checks its MD5 and can launch the
 * installer. Callers set the URL and MD5, the file name, and the Wi-Fi-only and auto-install flags
 * through the setters, then call startDownload. startDownload skips a URL that is already queued
 * and reuses an existing file whose MD5 matches; otherwise it enqueues a request and registers a
 * receiver for that download id. When the download finishes, the file is found, hashed on a worker
 * thread, and the result is handled back on the main-thread Handler. downloadInBackground is a
 * separate synchronous path that also records the timestamp isUpdateDue reads.
 */
package com.belsanex.sdk.wukong.live;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.http.Downloader;
import com.qihoo.gamecenter.sdk.common.stat.StatEventReporter;
import com.qihoo.gamecenter.sdk.common.util.CommonUtil;
import com.qihoo.gamecenter.sdk.common.utils.SharedPrefUtils;
import com.qihoo.gamecenter.sdk.wukong.utils.ToastUtil;

import java.io.File;
import java.util.HashMap;

public final class ApkDownloader {
	private Context context;
	/**
	 * The expected hex digest, compared ignoring case; if it is empty or null every check fails,
	 * so nothing is installed and finished downloads are deleted.
	 */
	private String md5;
	private String downloadUrl;
	/**
	 * An optional name inside the download directory; when it is empty the path becomes the URL's
	 * MD5 plus .apk.
	 */
	private String fileName;
	private boolean wifiOnly = true;
	private boolean autoInstall = true;
	private DownloadManager downloadManager;
	/**
	 * A main-looper handler: worker threads post back through it, so toasts, installs and
	 * DownloadManager calls run on the UI thread.
	 */
	private Handler handler;
	/**
	 * May be null; every callback site checks for null before calling it.
	 */
	private DownloadListener listener;

	/**
	 * Caches the DownloadManager service and a main-thread Handler; the given context is kept for
	 * receiver registration and toasts for as long as this object lives.
	 */
	public ApkDownloader(Context context) {
		this.context = context;
		downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Registers a one-shot receiver for the download-complete broadcast, so each enqueued download
	 * gets its own receiver that ignores other ids.
	 */
	private void watchDownloadComplete(final long downloadId) {
		IntentFilter downloadCompleteIntentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Another download's completion leaves this receiver waiting for its own.
				if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
					return;
				}
				// Handling errors are swallowed so that the finally block still unregisters the
				// receiver after the matching broadcast.
				try {

					handleDownloadComplete(downloadId, intent);
				} catch (Throwable e) {
				} finally {
					context.unregisterReceiver(this);
				}
			}
		};
		this.context.registerReceiver(downloadCompleteReceiver, downloadCompleteIntentFilter);
	}

	private void handleDownloadComplete(final long downloadId, Intent intent) {
		final long recvDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		if (downloadId != recvDownloadId) {
			return;
		}

		// Only a successful row gives a URI; a failed or missing download ends here silently, with
		// no callback, toast or cleanup.
		final Uri uri = queryDownloadUri(recvDownloadId);
		if (uri != null) {
			if (listener!=null) {
				// onComplete fires as soon as the file is found, before its MD5 has been checked.
				listener.onComplete();
			}
		} else {
			return;
		}

		// Hashing reads the whole file, so it runs off the main thread; the outcome is posted back
		// for the toast, install or removal.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// md5 is read from the field at this moment, so a later setUrlAndMd5 call changes
				// what this download is checked against.
				final boolean checkPassed = DownloadUtils.checkApkMd5(uri.getPath(), md5);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (checkPassed) {
							if (autoInstall) {
								DownloadUtils.installApk(context, uri);
							}
						} else {
							ToastUtil.show(context, "安装包校验失败！");
							CommonUtil.delete(new File(uri.getPath()));
							// On a mismatch both the file and the DownloadManager entry are
							// removed, so a retry starts from scratch.
							downloadManager.remove(downloadId);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Due when at least UPDATE_INTERVAL has passed since the last verified background download.
	 * With no stored timestamp the default 0 makes it due at once. Example: last 1,000,000 and now
	 * 605,800,000 gives exactly 604,800,000, which counts as due.
	 */
	public static boolean isUpdateDue(Context context) {
		long last = SharedPrefUtils.getLong(context, "wukong_downloadapk_timestamp", 0L, "WukongSDKPre");
		long now = System.currentTimeMillis();
		long timeI = now - last;
		LiveLog.logWithTag("jw", "timeI:" + timeI + ",i:" + UPDATE_INTERVAL);
		if (timeI >= UPDATE_INTERVAL) {
			return true;
		}
		return false;
	}

	// one week in milliseconds
	private static final long UPDATE_INTERVAL = 604800000L;

	/**
	 * Returns the local URI only when the row's status is successful. Failed, pending, running or
	 * paused rows, or no row at all, give null; the cursor is closed before returning.
	 */
	private Uri queryDownloadUri(long downloadId) {
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);
		Cursor cursor = manager.query(query);
		Uri uri = null;
		if ((cursor != null) && (cursor.moveToFirst())) {
			int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
			case DownloadManager.STATUS_SUCCESSFUL:
				uri = Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
				break;
			case DownloadManager.STATUS_FAILED:
				uri = null;
				break;
			default:
				uri = null;
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return uri;
	}

	/**
	 * Targets the same path that startDownload checks, so a later call can find and reuse the
	 * file; the returned id is the one watchDownloadComplete filters on.
	 */
	private long enqueueDownload() {
		Uri source = Uri.parse(downloadUrl);
		DownloadManager.Request request = new DownloadManager.Request(source);
		request.setMimeType("application/vnd.android.package-archive");
		int network;
		// Wi-Fi-only allows just NETWORK_WIFI; otherwise the two flags are OR-ed so either network
		// can carry the download.
		if (wifiOnly) {
			network = DownloadManager.Request.NETWORK_WIFI;
		} else {
			network = DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE;
		}
		LiveLog.logWithTag("jw", "network:" + network);
		request.setAllowedNetworkTypes(network);
		request.allowScanningByMediaScanner();
		request.setVisibleInDownloadsUi(true);
		// The notification stays visible while the download runs and after it completes.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

		String filePath = DownloadUtils.getApkPath(downloadUrl, this.fileName);
		request.setDestinationUri(Uri.fromFile(new File(filePath)));
		return downloadManager.enqueue(request);
	}

	/**
	 * Call setUrlAndMd5 first. If the same URL is already pending, running or paused, only a toast
	 * is shown. Otherwise a worker thread checks any file already at the target path, and a
	 * download is enqueued only if that file is missing, mismatched or unreadable.
	 */
	@SuppressLint("NewApi")
	public void startDownload() {
		try {
			if (isDownloading()) {
				ToastUtil.show(context, "正在下载中...");
				return;
			}

			final String apkPath = DownloadUtils.getApkPath(downloadUrl, fileName);

			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean installed = false;
					try {
						if (DownloadUtils.checkApkMd5(apkPath, md5)) {
							if (autoInstall) {
								DownloadUtils.installApk(context, Uri.fromFile(new File(apkPath)));
							}
							// A verified file counts as handled even when autoInstall is off, so
							// it is never downloaded again.
							installed = true;
						}
					} catch (Throwable th) {
					}
					if (!installed) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								try {
									// Enqueue, the listener callback and receiver registration all
									// happen on the main thread; if enqueue throws, it is only
									// logged and no receiver is registered.
									long downloadId = enqueueDownload();
									if (listener!=null) {
                                        listener.onStart();
                                    }
									
									ToastUtil.show(context, "已开始下载...");
									watchDownloadComplete(downloadId);
								} catch (Throwable th) {
									LiveLog.log("download apk error:" + Log.getStackTraceString(th));
								}
							}
						});
					}
				}
			}).start();

		} catch (Throwable th) {
		}
	}

	/**
	 * Runs on its own thread without DownloadManager. It reports two stat events, deletes any file
	 * already at the target so the fetch starts fresh, downloads synchronously and checks the md5
	 * parameter rather than the field. The target name comes from the fileName field. A mismatch
	 * deletes the file; a match reports success and stores the time.
	 */
	public void downloadInBackground(final Context callerContext, 
			final String url,
			final String md5,
			final String packageName)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				LiveLog.logWithTag("report", "360sdk_wukong_downloadapk_bg_total_count");
				HashMap totalParams = new HashMap();
				totalParams.put("downloadurl", url);
				totalParams.put("pkgname", packageName);
				StatEventReporter.report(callerContext, "360sdk_wukong_downloadapk_bg_total_count", totalParams);
				
				HashMap downloadParams = new HashMap();
				downloadParams.put("from", "download_bg");
				downloadParams.put("url", url);
				StatEventReporter.report(callerContext, "360sdk_webview_apk_download", downloadParams);
				
				String filepath = DownloadUtils.getApkPath(url, fileName);
				if (DownloadUtils.isApkExists(url, fileName)) {
					DownloadUtils.deleteApk(url, fileName);
				}

				LiveLog.logWithTag("jw", "download url:" + url);
				Downloader.getInstance(context).download(url, filepath);

				LiveLog.logWithTag("jw", "download apk :" + filepath);

				boolean isCheck = DownloadUtils.checkApkMd5(filepath, md5);
				LiveLog.logWithTag("jw", "ischeck:" + isCheck);
				if(!isCheck){
					DownloadUtils.deleteApk(url, fileName);
				}else{
					LiveLog.logWithTag("report", "360sdk_wukong_downloadapk_bg_success_count");
					HashMap successParams = new HashMap();
					successParams.put("downloadurl", url);
					successParams.put("pkgname", packageName);
					StatEventReporter.report(callerContext, "360sdk_wukong_downloadapk_bg_success_count", successParams);

					long nowTime = System.currentTimeMillis();
					SharedPrefUtils.putLong(callerContext, "wukong_downloadapk_timestamp", nowTime, "WukongSDKPre");
				}
				
			}
		}).start();
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * isDownloading also uses this URL, comparing it by exact string equality with the URI
	 * DownloadManager stores.
	 */
	public void setUrlAndMd5(String url, String md5) {
		this.downloadUrl = url;
		this.md5 = md5;
	}

	public void setDebug(boolean debug) {
	}

	public void setWifiOnly(boolean isWifiOnly) {
		this.wifiOnly = isWifiOnly;
	}

	/**
	 * Scans all pending, running and paused entries, with the three status bits OR-ed into one
	 * filter, and returns true on an exact URI match. A query failure is logged and reported as
	 * not downloading, and the cursor is always closed.
	 */
	public boolean isDownloading() {
		Cursor cursor = null;
		try {
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING
					| DownloadManager.STATUS_PAUSED);
			cursor = downloadManager.query(query);
			LiveLog.logWithTag("jw", "count:" + cursor.getCount());
			while (cursor.moveToNext()) {
				String url = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
				LiveLog.logWithTag("jw", "url:" + url);
				if (!TextUtils.isEmpty(url)) {
					if (url.equals(downloadUrl)) {
						return true;
					}
				}
			}
		} catch (Throwable th) {
			LiveLog.logWithTag("jw", "downloading:" + Log.getStackTraceString(th));
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Throwable th) {
				}
			}
		}
		return false;
	}

	public void setAutoInstall(boolean autoInstall) {
		this.autoInstall = autoInstall;
	}
	
	/**
	 * onStart runs on the main thread right after enqueue; onComplete runs in the receiver once
	 * the file is located.
	 */
	public static interface DownloadListener{
		public void onStart();
		public void onComplete();
	}

}
