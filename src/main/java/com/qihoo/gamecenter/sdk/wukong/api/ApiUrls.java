/*
 * Builds live API URLs from a path and name-value query pairs, and runs each GET call on a new
 * thread, posting the parsed "content" object back to the main thread. The get helpers fix each
 * endpoint's path and parameters. get relies on WukongUtils to send the request with the login
 * cookies.
 */
package com.qihoo.gamecenter.sdk.wukong.api;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.wukong.utils.WukongUtils;

import org.json.JSONObject;

/** The live API's URLs. Its host, live.example, is mapped to this machine by stubs/hosts. */
public class ApiUrls {

    static final String BASE = "http://live.example:19100";

    /** The URL of an API path with its query parameters, given as name, value pairs. */
    public static String url(String path, String... params) {
        Uri.Builder builder = Uri.parse(BASE + path).buildUpon();
        // Pairs are read two at a time: an odd trailing name is dropped, and a pair with a null
        // value is skipped. So url("/live/list", "page", "1", "type", null) gets only page=1.
        // appendQueryParameter encodes both names and values.
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) {
                builder.appendQueryParameter(params[i], params[i + 1]);
            }
        }
        return builder.build().toString();
    }

    /** Told on the main thread what a call answered: its "content" object, or null on failure. */
    public interface ContentCallback {
        void onContent(JSONObject content);
    }

    /** Gets the URL with the login cookies on a new thread and hands the answer's content on. */
    public static void get(final Context context, final String url, final ContentCallback callback) {
        // Bound to the main looper rather than the caller's, so the callback runs on the main
        // thread whichever thread calls get.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                JSONObject content;
                try {
                    content = new JSONObject(WukongUtils.requestWithLoginCookies(context, url)).getJSONObject("content");
                } catch (Exception e) {
                    content = null;
                }
                final JSONObject answer = content;
                main.post(new Runnable() {
                    public void run() {
                        callback.onContent(answer);
                    }
                });
            }
        }).start();
    }

    public static String getConfigUrl(Context context) {
        return url("/sdk/config", "pkg", context.getPackageName());
    }

    public static String getCatsUrl(Context context) {
        return url("/sdk/cats");
    }

    public static String getActivityUrl(Context context) {
        return url("/sdk/activity");
    }

    public static String getLiveListUrl(Context context, String page, String count, String type, String orderBy) {
        // A null argument drops its parameter, because url skips null values.
        return url("/live/list", "page", page, "count", count, "type", type, "order", orderBy);
    }

    public static String getLiveListByCateUrl(Context context, String page, String count, String type, String orderBy,
            String category) {
        return url("/live/list", "page", page, "count", count, "type", type, "order", orderBy, "cate", category);
    }
}
