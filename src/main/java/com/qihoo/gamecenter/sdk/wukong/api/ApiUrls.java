package com.qihoo.gamecenter.sdk.wukong.api;

import android.content.Context;
import android.net.Uri;

/** The live API's URLs. Its host, live.example, is mapped to this machine by stubs/hosts. */
public class ApiUrls {

    static final String BASE = "http://live.example:19100";

    /** The URL of an API path with its query parameters, given as name, value pairs. */
    public static String url(String path, String... params) {
        Uri.Builder builder = Uri.parse(BASE + path).buildUpon();
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) {
                builder.appendQueryParameter(params[i], params[i + 1]);
            }
        }
        return builder.build().toString();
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
        return url("/live/list", "page", page, "count", count, "type", type, "order", orderBy);
    }

    public static String getLiveListByCateUrl(Context context, String page, String count, String type, String orderBy,
            String category) {
        return url("/live/list", "page", page, "count", count, "type", type, "order", orderBy, "cate", category);
    }
}
