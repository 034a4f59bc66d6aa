/*
 * Every enqueue overload builds a JSON record and passes it to store. store adds the record to an
 * in-memory list under the class lock and may start an upload. flush later writes the list to
 * files named by time and a counter, so sorting the names gives the order of storage. readFirst
 * and removeFirst both pick the file whose name sorts first, so a reader calls readFirst, handles
 * the data, then removeFirst to move on. The folder is created lazily on the first store or flush
 * if initialize was not called.
 */
package com.qihoo.sdk.report.storage;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent.DataUploadLevel;
import com.qihoo.sdk.report.common.JsonUtil;
import com.qihoo.sdk.report.common.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The queue of records waiting for the collector. Each record is one report as it is posted:
 * {"header": client data, "type": n}, or {kind: [item]} with kind "event", "activity" (pages),
 * "exception" or "social", and "type": 1 when it is to go at once. Records are kept in memory
 * until flush writes them, encoded, one file each, to a folder of the app's files; they are read
 * back oldest first. An L1 record, or any record under report policy 1, starts an upload as soon
 * as it is stored.
 */
public class ReportStorage {

	/**
	 * Records stored but not yet flushed. Every access happens inside a synchronized method or
	 * block on the class.
	 */
	private static final List<JSONObject> pending = new ArrayList<JSONObject>();
	private static File dir;
	/**
	 * Appended to file names so that files written in the same millisecond still sort in write
	 * order. It starts at 0 in each process.
	 */
	private static long sequence;

	public static synchronized void initialize(Context context) {
		// The application context makes the folder the same whichever Context is passed. mkdirs
		// leaves an existing folder as it is.
		dir = new File(context.getApplicationContext().getFilesDir(), "qhstat_queue");
		dir.mkdirs();
	}

	public static synchronized boolean isReady() {
		return dir != null;
	}

	/** Client data, with its type when above 0. */
	public static void enqueue(Context context, JSONObject header, long type, DataUploadLevel level) {
		JSONObject record = new JSONObject();
		JsonUtil.put(record, "header", header);
		// A type of 0 or less is left out, so type 0 gives just {"header": {...}}.
		if (type > 0) {
			JsonUtil.put(record, "type", type);
		}
		store(context, record, level);
	}

	public static void enqueue(Context context, JSONObject event, boolean instant, DataUploadLevel level) {
		store(context, wrap("event", null, event, instant), level);
	}

	public static void enqueue(Context context, Object sessionKey, JSONObject page, DataUploadLevel level) {
		store(context, wrap("activity", sessionKey, page, false), level);
	}

	/**
	 * Exceptions and social records always use L5, so only report policy 1 makes them start an
	 * upload at once.
	 */
	public static void enqueue(Context context, Object sessionKey, JSONObject error, boolean instant) {
		store(context, wrap("exception", sessionKey, error, instant), DataUploadLevel.L5);
	}

	public static void enqueue(Context context, JSONObject social) {
		store(context, wrap("social", null, social, false), DataUploadLevel.L5);
	}

	/**
	 * The session key is added to the caller's own object. Example: wrap("activity", "k", page,
	 * false) gives {"activity": [page with "session": "k"]}.
	 */
	private static JSONObject wrap(String kind, Object sessionKey, JSONObject item, boolean instant) {
		if (sessionKey != null) {
			JsonUtil.put(item, "session", sessionKey);
		}
		JSONObject record = new JSONObject();
		JsonUtil.put(record, kind, new JSONArray().put(item));
		if (instant) {
			JsonUtil.put(record, "type", 1);
		}
		return record;
	}

	private static void store(Context context, JSONObject record, DataUploadLevel level) {
		synchronized (ReportStorage.class) {
			if (dir == null) {
				initialize(context);
			}
			pending.add(record);
		}
		// The check runs after the lock is released. Example: an L5 record under policy 0 only
		// waits in memory. Under policy 1, or as an L1 record, it starts an upload, but only while
		// online.
		if ((level == DataUploadLevel.L1 || Logger.reportPolicy(context) == 1) && Logger.isOnline(context)) {
			Logger.uploadData(context, true);
		}
	}

	/** Writes the records held in memory to the folder, in the order they were stored. */
	public static synchronized void flush(Context context) throws IOException {
		if (dir == null) {
			initialize(context);
		}
		while (!pending.isEmpty()) {
			// Example: time 1234 and counter 7 give "0000000001234_00000007". The fixed widths
			// make string order match numeric order, which first relies on.
			File file = new File(dir, String.format("%013d_%08d", System.currentTimeMillis(), sequence++));
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(Logger.encode(pending.get(0).toString()).getBytes("UTF-8"));
			} finally {
				out.close();
			}
			// A record leaves memory only after its file is written, so an IOException stops the
			// loop with that record still first in the list.
			pending.remove(0);
		}
	}

	private static File first() {
		// list returns null for a missing or unreadable folder, which is treated like an empty
		// one.
		String[] names = dir == null ? null : dir.list();
		if (names == null || names.length == 0) {
			return null;
		}
		// Because flush writes fixed-width names, the smallest name is the oldest record.
		Arrays.sort(names);
		return new File(dir, names[0]);
	}

	/** The oldest record on disk, encoded; empty when there is none. */
	public static synchronized byte[] readFirst(Context context) {
		File file = first();
		if (file == null) {
			return new byte[0];
		}
		try {
			byte[] data = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			try {
				int read = 0;
				while (read < data.length) {
					read += in.read(data, read, data.length - read);
				}
			} finally {
				in.close();
			}
			return data;
		} catch (IOException e) {
			// An unreadable file is deleted so it cannot block the queue forever. The caller gets
			// the same empty array as for an empty queue.
			Logger.error("ReportStorage", file.getPath(), e);
			file.delete();
			return new byte[0];
		}
	}

	public static synchronized void removeFirst(Context context) {
		// Picks the same file readFirst returns, so call it only after that file has been handled.
		File file = first();
		if (file != null) {
			file.delete();
		}
	}

	/** True while records wait, in memory or on disk. */
	public static synchronized boolean hasPending(Context context) {
		// Memory is checked first, so an unflushed record counts even when the folder is empty.
		return !pending.isEmpty() || first() != null;
	}
}
