/*
 * The constructor fixes the target file from a checksum of the URL. begin registers the download
 * under a new id, removes its paused entry, broadcasts down_start and starts a thread. download
 * resumes with a Range header from the existing file length, appends on 206 or rewrites the file
 * on 200, and copies data until the end or until paused. A finished copy goes to
 * DownloadCheckThread. Unless paused, the task leaves the tasks map when the thread ends.
 */
package com.qihoo.psdk.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.qihoo.psdk.local.PendingAppInfo;
import com.qihoo.psdk.util.CommonUtils;
import com.qihoo.psdk.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads an app a push offered to external storage, on its own thread. A paused download
 * keeps its part and goes on from there when begun again. The push client hears "down_start" and
 * "down_finish" as local commands; a finished download is checked and handed to the installer.
 */
public class Downloader {

	/** Paused downloads: their URL to the id they had. */
	public static Map taskMap = new HashMap();
	/**
	 * Running downloads by id. Access is guarded by the class lock, both in the synchronized
	 * static methods and in the block inside begin.
	 */
	private static final Map<Integer, Downloader> tasks = new HashMap<Integer, Downloader>();
	/**
	 * Ids start at 1, so the 0 returned by runningId can never be a real id.
	 */
	private static int nextId = 1;

	private final Context context;
	private final String msgId;
	private final int versionCode;
	private final String appPackName;
	final String url;
	final String localFile;
	/**
	 * Stays -1 until the server answers with an accepted code.
	 */
	long expectedSize = -1;
	/**
	 * Read by the copy loop between reads. It is volatile so that a write from another thread is
	 * seen.
	 */
	volatile boolean paused;
	private int id;

	public Downloader(Context context, String msgId, PendingAppInfo pendingApp, int versionCode, String appPackName,
			String url) {
		this.context = context.getApplicationContext();
		this.msgId = msgId;
		this.versionCode = versionCode;
		this.appPackName = appPackName;
		this.url = url;
		// The same URL always maps to the same file, which is what lets a later begin resume the
		// partial file.
		this.localFile = new File(Environment.getExternalStorageDirectory(), "psdk" + File.separator
				+ CommonUtils.checksum(url) + ".apk").getPath();
	}

	public static synchronized Downloader get(int id) {
		return tasks.get(id);
	}

	public static synchronized void stop(int id) {
		tasks.remove(id);
	}

	/** The id of the running download of the URL, or 0. */
	static synchronized int runningId(String url) {
		for (Map.Entry<Integer, Downloader> task : tasks.entrySet()) {
			if (task.getValue().url.equals(url)) {
				return task.getKey();
			}
		}
		return 0;
	}

	/** A download that knows its size and has a URL can be checked. */
	static boolean verify(String url, long expectedSize) {
		// Fails for a null or empty URL, and for an unknown or zero size.
		return url != null && url.length() > 0 && expectedSize > 0;
	}

	public void begin() {
		synchronized (Downloader.class) {
			id = nextId++;
			tasks.put(id, this);
			// A download that starts again is no longer paused, so it leaves taskMap.
			taskMap.remove(url);
		}
		sendLocalCommand("down_start");
		new Thread(new Runnable() {
			public void run() {
				download();
			}
		}, "psdk_download").start();
	}

	private void download() {
		File file = new File(localFile);
		try {
			file.getParentFile().mkdirs();
			long have = file.exists() ? file.length() : 0;
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// The Range header is sent only when part of the file already exists.
			if (have > 0) {
				conn.setRequestProperty("Range", "bytes=" + have + "-");
			}
			int code = conn.getResponseCode();
			// 206 means the server honoured the range, so data is appended. 200 means the whole
			// file is coming, so the file is overwritten from the start.
			boolean append = code == HttpURLConnection.HTTP_PARTIAL;
			if (code != HttpURLConnection.HTTP_OK && !append) {
				Logger.warn("QDownload", url + " answered " + code);
				return;
			}
			// For example, 4000 bytes already on disk plus a 206 response with a content length of
			// 6000 gives 10000.
			expectedSize = (append ? have : 0) + conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file, append);
			try {
				byte[] buffer = new byte[8192];
				int n;
				// The flag is checked before each read, so a pause stops the copy within one
				// buffer of data.
				while (!paused && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
			// A paused download skips the check and keeps its file for a later resume.
			if (!paused) {
				new DownloadCheckThread(this).start();
			}
		} catch (Exception e) {
			Logger.log("QDownload", e);
		} finally {
			// After an error, a rejected code or a completed copy, the task is removed unless
			// paused, so runningId no longer finds it.
			if (!paused) {
				stop(id);
			}
		}
	}

	boolean checkFinished() {
		return new File(localFile).length() == expectedSize;
	}

	/** Tells the push client the download finished and hands the APK to the installer. */
	void finish(String path) {
		sendLocalCommand("down_finish");
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_ACTIVITY_NEW_TASK is needed because context is the application context, not an
		// activity.
		context.startActivity(install);
	}

	private void sendLocalCommand(String type) {
		Intent intent = new Intent("com.qihoo.psdk.action.local");
		// Setting the package delivers the broadcast only to receivers in this application.
		intent.setPackage(context.getPackageName());
		intent.putExtra("type", type);
		intent.putExtra("data", msgId);
		intent.putExtra("targetPack", context.getPackageName());
		intent.putExtra("appPackName", appPackName);
		intent.putExtra("appVersionCode", versionCode);
		context.sendBroadcast(intent);
	}
}
