/*
 * Parses one chat-room message from JSON text in the constructor, filling the type, the content
 * and optional user and gift parts. Text that fails to parse leaves type 0, which isValid()
 * rejects. Missing string fields fall back to empty strings, so callers need not null-check them.
 */
package com.qihoo.gamecenter.sdk.wukong.net;

import org.json.JSONObject;

/**
 * A chat-room message: the JSON text {"type", "content", "user": {"nickname"}, "gift": {"nickname",
 * "name", "count", "combo"}}. Type 1 is a chat line, type 206 a gift.
 */
public class LiveMessage {

    public static class User {
        public String nickName;
    }

    public static class Gift {
        public String nickName;
        public String giftName;
        public String count;
        public String combo;
    }

    /**
     * The ids are kept as given and are not read from the JSON.
     */
    public final long id;
    public final long appId;
    public int type;
    public String content;
    public User user;
    public Gift gift;

    public LiveMessage(long id, long appId, String text) {
        this.id = id;
        this.appId = appId;
        try {
            JSONObject json = new JSONObject(text);
            type = json.optInt("type");
            content = json.optString("content", "");
            JSONObject userJson = json.optJSONObject("user");
            if (userJson != null) {
                user = new User();
                user.nickName = userJson.optString("nickname", "");
            }
            JSONObject giftJson = json.optJSONObject("gift");
            if (giftJson != null) {
                gift = new Gift();
                gift.nickName = giftJson.optString("nickname", "");
                gift.giftName = giftJson.optString("name", "");
                // A gift without count or combo counts as 1, so {"gift": {"name": "x"}} gives
                // count "1" and combo "1".
                gift.count = giftJson.optString("count", "1");
                gift.combo = giftJson.optString("combo", "1");
            }
        } catch (Exception e) {
            // Any parse failure forces type 0, so the message fails isValid() even if some fields
            // were set before the error.
            type = 0;
        }
    }

    /** A chat line from a user, or a gift. */
    public boolean isValid() {
        // A type 1 message without a user object, or type 206 without a gift, is rejected.
        return (type == 1 && user != null) || (type == 206 && gift != null);
    }
}
