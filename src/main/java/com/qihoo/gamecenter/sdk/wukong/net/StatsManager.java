/*
 * Reports live-room statistics through StatEventReporter from a process-wide singleton.
 * onEnterRoom records the room and start time. stop() then sends the leave event with the elapsed
 * milliseconds. release() calls stop() and drops the instance, so the next getInstance() starts
 * fresh.
 */
package com.qihoo.gamecenter.sdk.wukong.net;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.stat.StatEventReporter;

import java.util.HashMap;

/** Statistics of the live room the viewer is in: entering it, retries, and time spent. */
public class StatsManager {

    private static StatsManager instance;

    /**
     * Zero means no visit is being timed; stop() uses that to report each visit only once.
     */
    private long enterTime;
    private String roomId;
    private Context context;

    public static synchronized StatsManager getInstance() {
        if (instance == null) {
            instance = new StatsManager();
        }
        return instance;
    }

    public static synchronized void release() {
        if (instance != null) {
            instance.stop();
            instance = null;
        }
    }

    public void onEnterRoom(Context context, String roomId, String tag) {
        this.context = context.getApplicationContext();
        this.roomId = roomId;
        this.enterTime = System.currentTimeMillis();
        report("360sdk_wukong_enter_room", roomId, tag, 0);
    }

    /**
     * A retry reports an event but keeps the original enter time, so the leave duration still
     * counts from the first entry.
     */
    public void onRetry(Context context, String roomId, String tag) {
        this.context = context.getApplicationContext();
        report("360sdk_wukong_room_retry", roomId, tag, 0);
    }

    /** Reports the time spent in the room, once. */
    public void stop() {
        // Entering at t and stopping 90 s later reports duration "90000" and resets enterTime, so
        // a second stop() sends nothing.
        if (enterTime > 0 && context != null) {
            report("360sdk_wukong_leave_room", roomId, null, System.currentTimeMillis() - enterTime);
            enterTime = 0;
        }
    }

    private void report(String event, String roomId, String tag, long duration) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("roomid", roomId);
        if (tag != null) {
            params.put("tag", tag);
        }
        // A zero duration is left out of the parameters rather than sent as "0".
        if (duration > 0) {
            params.put("duration", String.valueOf(duration));
        }
        StatEventReporter.onEvent(context, event, params);
    }
}
