/*
 * Fetches the signed-in user's info through ApiUrls.get and turns the content object into a
 * UserInfo for the callback, which is always called. A failed request leaves the defaults: both
 * codes -1, no nickname and not a new user.
 */
package com.qihoo.gamecenter.sdk.wukong.account;

import android.content.Context;

import com.qihoo.gamecenter.sdk.wukong.api.ApiUrls;

import org.json.JSONObject;

/**
 * Asks the live API about the signed-in user ({"content": {"errno", "data": {"nickname", "new"}}});
 * the answer comes on the main thread.
 */
public class UserInfoRequest {

    public interface Callback {
        void onResult(UserInfo info);
    }

    public static class UserInfo {
        /** 0 when the request went through. */
        public int errorCode = -1;
        /** The API's errno: 0 when it answered. */
        public int resultCode = -1;
        public String nickname;
        boolean newUser;

        /** A user who has not chosen a nickname yet. */
        public boolean isNewUser() {
            return newUser;
        }
    }

    public static void request(Context context, final Callback callback) {
        ApiUrls.get(context, ApiUrls.url("/user/info"), new ApiUrls.ContentCallback() {
            public void onContent(JSONObject content) {
                UserInfo info = new UserInfo();
                if (content != null) {
                    // Any content at all counts as the request going through, even when errno is
                    // missing and resultCode stays -1.
                    info.errorCode = 0;
                    info.resultCode = content.optInt("errno", -1);
                    JSONObject data = content.optJSONObject("data");
                    if (data != null) {
                        info.nickname = data.optString("nickname", "");
                        // Only a "new" value of 1 marks a new user, and the nickname defaults to
                        // an empty string.
                        info.newUser = data.optInt("new", 0) == 1;
                    }
                }
                callback.onResult(info);
            }
        });
    }
}
