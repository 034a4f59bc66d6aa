package com.qihoo.gamecenter.sdk.wukong.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.wukong.api.ApiUrls;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongUtils;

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

    public static void request(final Context context, final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                final UserInfo info = new UserInfo();
                try {
                    String res = WukongUtils.requestWithLoginCookies(context, ApiUrls.url("/user/info"));
                    if (res != null) {
                        info.errorCode = 0;
                        JSONObject content = new JSONObject(res).getJSONObject("content");
                        info.resultCode = content.optInt("errno", -1);
                        JSONObject data = content.optJSONObject("data");
                        if (data != null) {
                            info.nickname = data.optString("nickname", "");
                            info.newUser = data.optInt("new", 0) == 1;
                        }
                    }
                } catch (Exception e) {
                    info.errorCode = -1;
                }
                main.post(new Runnable() {
                    public void run() {
                        callback.onResult(info);
                    }
                });
            }
        }).start();
    }
}
