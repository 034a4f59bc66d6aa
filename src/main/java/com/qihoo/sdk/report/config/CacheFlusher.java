/*
 * Delegates to ReportStorage.flush, which writes every in-memory record to its own file and lets
 * an IOException reach the caller.
 */
package com.qihoo.sdk.report.config;

import android.content.Context;

import com.qihoo.sdk.report.storage.ReportStorage;

import java.io.IOException;

/** Writes the records held in memory to the on-disk queue, so they are sent oldest first. */
public class CacheFlusher {

	public static void flush(Context context) throws IOException {
		ReportStorage.flush(context);
	}
}
