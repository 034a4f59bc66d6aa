/*
 * Builds the profile URL, requests it through ApiUrls.get and turns the returned JSON content into
 * a Response that is passed to the callback. The callback is always invoked, whether or not the
 * data arrived.
 */
package com.qihoo.gamecenter.sdk.wukong.userprofile;

import android.content.Context;

import com.qihoo.gamecenter.sdk.wukong.api.ApiUrls;

import org.json.JSONObject;

/**
 * A host's profile from the live API (GET /user/profile?qid= : {"nickname", "avatar", "fans",
 * "followed"}), answered on the main thread.
 */
public class UserProfileApi {

    public interface Callback {
        void onResult(Response response);
    }

    public static class Profile {
        public String qid;
        public String nickname;
        public String avatar;
        public String fans;
        public boolean followed;
    }

    public static class Response {
        /**
         * Starts at -1 so that a Response built without data never counts as success.
         */
        int errorCode = -1;
        Profile profile;

        public boolean isSuccess() { return errorCode == 0 && profile != null; }

        public Profile getProfile() { return profile; }
    }

    public static void fetchProfile(Context context, final String qid, final Callback callback) {
        ApiUrls.get(context, ApiUrls.url("/user/profile", "qid", qid), new ApiUrls.ContentCallback() {
            public void onContent(JSONObject content) {
                Response response = new Response();
                // Null content or a missing "data" object leaves errorCode at -1 and profile null,
                // so isSuccess is false.
                JSONObject d = content == null ? null : content.optJSONObject("data");
                if (d != null) {
                    // errno is read from the top-level object, not from data. A nonzero errno
                    // still yields a filled profile, but isSuccess stays false.
                    response.errorCode = content.optInt("errno", -1);
                    Profile p = new Profile();
                    p.qid = qid;
                    p.nickname = d.optString("nickname", "");
                    p.avatar = d.optString("avatar", "");
                    // fans is kept as text exactly as sent, and is "0" when absent.
                    p.fans = d.optString("fans", "0");
                    // Only the number 1 means followed. A missing field or any other value means
                    // not followed.
                    p.followed = d.optInt("followed", 0) == 1;
                    response.profile = p;
                }
                callback.onResult(response);
            }
        });
    }
}
