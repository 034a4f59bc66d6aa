/*
 * Wraps QHStatAgent behind static methods and shared static version fields. setVersion stores the
 * plug-in version, and from then on every event through any onEvent, report or reportEvent
 * overload carries it. Events sent before setVersion go out without version keys.
 */
package com.qihoo.gamecenter.sdk.common.stat;

import android.app.Activity;
import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent;

import java.util.HashMap;

/**
 * The SDK's bridge into the statistics agent: every event goes to QHStatAgent with its
 * parameters and the plug-in version set by setVersion ("ver" and "vc"). onEvent, report and
 * reportEvent are the same call under the names the SDK's parts use.
 */
public class StatEventReporter {

    /**
     * Set by setVersion and read on every event, with no locking.
     */
    private static String versionName;
    private static String versionCode;

    /** Starts the agent; with catchCrashes, uncaught exceptions are reported too. */
    public static void init(Context context, boolean catchCrashes) {
        QHStatAgent.init(context);
        // Crash reporting is switched on only when catchCrashes is true.
        if (catchCrashes) {
            QHStatAgent.onError(context);
        }
    }

    public static void setVersion(String name, String code) {
        versionName = name;
        versionCode = code;
    }

    /** The host activity has started: the agent's session starts and queued records go out. */
    public static void onStart(Activity activity) {
        QHStatAgent.onResume(activity);
    }

    /** Parameters for a failure event: its message under "msg". */
    public static HashMap<String, String> buildParams(String message) {
        // The returned map is new on each call, so callers may add more keys to it.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("msg", message);
        return params;
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    public static void onEvent(Context context, String eventId, HashMap<String, String> params) {
        // The caller's map is copied, so adding the version keys never changes it; null becomes an
        // empty map.
        HashMap<String, String> map = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
        // Only the name decides: once a name is set, "vc" is added even when the code is null, and
        // both keys override any "ver" or "vc" the caller passed.
        if (versionName != null) {
            map.put("ver", versionName);
            map.put("vc", versionCode);
        }
        QHStatAgent.onEvent(context, eventId, map);
    }

    public static void report(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    public static void report(Context context, String eventId, HashMap<String, String> params) {
        onEvent(context, eventId, params);
    }

    public static void reportEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    public static void reportEvent(Context context, String eventId, HashMap<String, String> params) {
        onEvent(context, eventId, params);
    }
}
