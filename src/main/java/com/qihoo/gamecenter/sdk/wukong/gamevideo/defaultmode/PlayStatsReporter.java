/*
 * Flattens one play record into string parameters and sends them as a single stat event,
 * 360sdk_wukong_play_stats, through StatEventReporter.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.stat.StatEventReporter;

import java.util.HashMap;

/** Reports how a room's video played, when the room is released. */
public class PlayStatsReporter {

    /** One play of a room's stream. */
    public static class Entry {
        public String roomId;
        public String roomKey;
        public String cdnUrl;
        public String clientIp;
        public String result;
        public int errorCode;
        public int bufferTimes;
        public long startTime;
        public long endTime;
        public long playedTime;
    }

    /**
     * Numbers go through String.valueOf, so an unset int or long field is sent as "0". Unset
     * string fields go in as null values, which HashMap accepts.
     */
    public static void report(Context context, Entry entry) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("roomid", entry.roomId);
        params.put("roomkey", entry.roomKey);
        params.put("cdn", entry.cdnUrl);
        params.put("ip", entry.clientIp);
        params.put("result", entry.result);
        params.put("errcode", String.valueOf(entry.errorCode));
        params.put("buffer", String.valueOf(entry.bufferTimes));
        params.put("start", String.valueOf(entry.startTime));
        params.put("end", String.valueOf(entry.endTime));
        params.put("played", String.valueOf(entry.playedTime));
        StatEventReporter.onEvent(context, "360sdk_wukong_play_stats", params);
    }
}
