/*
 * A singleton that, when installed as the default uncaught-exception handler after init, writes
 * one error record for the crash and flushes the cache before passing the crash on. init must run
 * first, because uncaughtException reads the context it stores.
 */
package com.qihoo.sdk.report.common;

import android.content.Context;

import com.qihoo.sdk.report.config.CacheFlusher;
import com.qihoo.sdk.report.storage.ReportStorage;

/**
 * Records an uncaught exception as an error report on disk before the process ends, then hands
 * it to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler instance = new CrashHandler();

	private Context context;
	private Thread.UncaughtExceptionHandler previous;

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping itself keeps a repeated init from making the handler its own predecessor, which
		// would recurse on every crash.
		if (current != this) {
			previous = current;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable error) {
		// Storage is set up here because a crash can come before the agent has done so. Any
		// failure is caught so the earlier handler still runs.
		try {
			if (!ReportStorage.isReady()) {
				ReportStorage.initialize(context);
			}
			ReportStorage.enqueue(context, SessionStore.getSessionKey(context),
					EventBuilder.buildError(Logger.stackTraceOf(error), context, null), true);
			CacheFlusher.flush(context);
		} catch (Throwable e) {
			Logger.error("CrashHandler", "", e);
		}
		// With no earlier handler, the exception goes no further than this record.
		if (previous != null) {
			previous.uncaughtException(thread, error);
		}
	}
}
