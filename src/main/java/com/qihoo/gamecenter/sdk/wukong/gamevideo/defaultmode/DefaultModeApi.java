/*
 * Fetches a live room's info and its play URL through ApiUrls.get and copies the data object in
 * each answer into a result for the callback, which is always called, failures included. A result
 * succeeds only when data is present and errno is 0. Missing fields under data become empty
 * strings or defaults, except the host fields when userinfo is absent, which stay null.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode;

import android.content.Context;

import com.qihoo.gamecenter.sdk.wukong.api.ApiUrls;

import org.json.JSONObject;

/**
 * A live room's data from the live API, answered on the main thread: GET /live/info?room_id=
 * ({"room_id", "room_key", "name", "person_num", "stream_status", "client_ip", "gift", "video_url",
 * "userinfo": {"qid", "nickname", "avatar"}}) and GET /live/playurl?room_id= ({"url", "gift"}).
 */
public class DefaultModeApi {

    public interface LiveInfoCallback {
        void onLiveInfoFetched(LiveInfo info);
    }

    public interface PlayUrlCallback {
        void onPlayUrlFetched(PlayUrlResult result);
    }

    public static class LiveInfo {
        /**
         * Stays -1 unless a data object came back. errno is read only in that case, so content
         * with errno 0 but no data still fails.
         */
        int errorCode = -1;
        public String roomId;
        public String roomKey;
        public String roomName;
        public String personNum;
        public String liveStatus;
        public String clientIp;
        public boolean giftEnabled;
        public String videoUrl;
        public String authorQid;
        public String hostName;
        public String hostAvatar;

        public boolean isSuccess() { return errorCode == 0; }

        public int getErrorCode() { return errorCode; }
    }

    public static class PlayUrlResult {
        int errorCode = -1;
        public String url;
        public boolean giftEnabled;

        public boolean isSuccess() { return errorCode == 0; }
    }

    public static void fetchLiveInfo(Context context, final String roomId, final LiveInfoCallback callback) {
        ApiUrls.get(context, ApiUrls.url("/live/info", "room_id", roomId), new ApiUrls.ContentCallback() {
            public void onContent(JSONObject content) {
                LiveInfo info = new LiveInfo();
                JSONObject d = content == null ? null : content.optJSONObject("data");
                if (d != null) {
                    info.errorCode = content.optInt("errno", -1);
                    // Falls back to the requested room id; the audience count below falls back to
                    // "0".
                    info.roomId = d.optString("room_id", roomId);
                    info.roomKey = d.optString("room_key", "");
                    info.roomName = d.optString("name", "");
                    info.personNum = d.optString("person_num", "0");
                    info.liveStatus = d.optString("stream_status", "");
                    info.clientIp = d.optString("client_ip", "");
                    // Gifts are on only when the field is exactly 1.
                    info.giftEnabled = d.optInt("gift", 0) == 1;
                    info.videoUrl = d.optString("video_url", "");
                    JSONObject user = d.optJSONObject("userinfo");
                    // Without userinfo, the author and host fields stay null even on success.
                    if (user != null) {
                        info.authorQid = user.optString("qid", "");
                        info.hostName = user.optString("nickname", "");
                        info.hostAvatar = user.optString("avatar", "");
                    }
                }
                callback.onLiveInfoFetched(info);
            }
        });
    }

    public static void fetchPlayUrl(Context context, String roomId, final PlayUrlCallback callback) {
        ApiUrls.get(context, ApiUrls.url("/live/playurl", "room_id", roomId), new ApiUrls.ContentCallback() {
            public void onContent(JSONObject content) {
                PlayUrlResult result = new PlayUrlResult();
                JSONObject d = content == null ? null : content.optJSONObject("data");
                if (d != null) {
                    // Same rule as fetchLiveInfo: errorCode comes from errno only when data is
                    // present, and url defaults to an empty string.
                    result.errorCode = content.optInt("errno", -1);
                    result.url = d.optString("url", "");
                    result.giftEnabled = d.optInt("gift", 0) == 1;
                }
                callback.onPlayUrlFetched(result);
            }
        });
    }
}
