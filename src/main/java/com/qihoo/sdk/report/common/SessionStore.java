/*
 * Keeps session state in PrefStore. shouldUpload opens a session when there is none, or when the
 * last pause is older than the timeout. recordPause and recordDuration update the open session,
 * and getCurrentTerminate reads it back as JSON. The methods that write are synchronized on the
 * class, so the check-then-write in shouldUpload cannot interleave with a pause being recorded.
 */
package com.qihoo.sdk.report.common;

import android.content.Context;

import org.json.JSONObject;

/**
 * Sessions: a resume more than 30 s after the last pause starts a new one, counted in
 * TotalSession and (per day) TodaySession. The current session's start, last pause and page
 * time make its terminate record.
 */
public class SessionStore {

	/**
	 * 30,000 ms. The test below is less than or equal, so a pause of exactly 30 s still continues
	 * the session.
	 */
	static final long SESSION_TIMEOUT = 30 * 1000L;

	/** Starts a new session when the last one has ended; true when it did. */
	public static synchronized Boolean shouldUpload(Context context) {
		long now = System.currentTimeMillis();
		long lastPause = PrefStore.get(context, "SessionEnd", 0L);
		// Example: paused at 10,000 and resumed at 39,000 gives 29,000, so the session goes on.
		// Resumed at 41,000 gives 31,000, and a new session starts. With no session key, a new
		// session always starts.
		if (getSessionKey(context) != null && now - lastPause <= SESSION_TIMEOUT) {
			return Boolean.FALSE;
		}
		String today = DateStore.today();
		// A stored count of 5 becomes 6 on the same date, and restarts at 1 when the stored date
		// is not today.
		long todaySessions = today.equals(PrefStore.get(context, "TodayDate", null))
				? PrefStore.get(context, "TodaySession", 0L) : 0L;
		PrefStore.put(context, "TodayDate", today);
		PrefStore.put(context, "TodaySession", todaySessions + 1);
		PrefStore.put(context, "TotalSession", PrefStore.get(context, "TotalSession", 0L) + 1);
		// The key is the start time in milliseconds, written as text.
		PrefStore.put(context, "SessionKey", String.valueOf(now));
		PrefStore.put(context, "SessionStart", now);
		// The end starts equal to the start, so a terminate record read before any pause shows
		// zero length.
		PrefStore.put(context, "SessionEnd", now);
		PrefStore.put(context, "SessionDuration", 0L);
		DateStore.set(context, DateStore.DateKey.StartDate.name());
		return Boolean.TRUE;
	}

	public static String getSessionKey(Context context) {
		return PrefStore.get(context, "SessionKey", null);
	}

	public static synchronized void recordPause(Context context, long time) {
		PrefStore.put(context, "SessionEnd", time);
	}

	public static synchronized void recordDuration(Context context, String pageId, long duration) {
		// Durations add into one total per session, which the next new session resets to 0.
		PrefStore.put(context, "SessionDuration", PrefStore.get(context, "SessionDuration", 0L) + duration);
	}

	/** The current session: its key, start, last pause and time spent; null before the first. */
	public static JSONObject getCurrentTerminate(Context context) {
		String session = getSessionKey(context);
		if (session == null) {
			return null;
		}
		JSONObject terminate = new JSONObject();
		JsonUtil.put(terminate, "session", session);
		JsonUtil.put(terminate, "st", PrefStore.get(context, "SessionStart", 0L));
		JsonUtil.put(terminate, "et", PrefStore.get(context, "SessionEnd", 0L));
		JsonUtil.put(terminate, "du", PrefStore.get(context, "SessionDuration", 0L));
		return terminate;
	}
}
