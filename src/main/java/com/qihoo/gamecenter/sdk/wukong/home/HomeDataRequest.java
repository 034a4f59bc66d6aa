/*
 * Fetches the home page through ApiUrls.get and turns the content object into a HomeData: slides
 * and index become AdItem lists, videos a VideoInfo list. The callback always receives a HomeData,
 * even when the request fails, so callers check errorCode and errno before reading the lists.
 */
package com.qihoo.gamecenter.sdk.wukong.home;

import android.content.Context;

import com.belsanex.sdk.wukong.live.AdItem;
import com.qihoo.gamecenter.sdk.wukong.api.ApiUrls;
import com.qihoo.gamecenter.sdk.wukong.gamechannel.VideoInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page's data from the live API (GET /home: {"slides": [ad], "index": [ad], "videos":
 * [video]}), answered on the main thread.
 */
public class HomeDataRequest {

    public interface DataCallback {
        void onDataLoaded(HomeData data);
    }

    /** The category a home item belongs to. */
    public static class CategoryInfo {
        public String name;
    }

    public static class HomeData {
        /** 0 when the request went through. */
        public int errorCode = -1;
        /** The API's errno. */
        public int errno = -1;
        /**
         * All three lists are null when content or its data object is missing; otherwise they are
         * non-null, possibly empty.
         */
        public List<AdItem> slides;
        public List<AdItem> indexList;
        public List<VideoInfo> videos;
    }

    public static void loadHomeData(Context context, final DataCallback callback) {
        ApiUrls.get(context, ApiUrls.url("/home"), new ApiUrls.ContentCallback() {
            public void onContent(JSONObject content) {
                HomeData data = new HomeData();
                // With null content, errorCode and errno both stay -1 and every list stays null.
                if (content != null) {
                    data.errorCode = 0;
                    // errorCode 0 with a non-zero errno means an answer came back carrying an API
                    // error; an absent errno also reads as -1.
                    data.errno = content.optInt("errno", -1);
                    JSONObject d = content.optJSONObject("data");
                    if (d != null) {
                        data.slides = ads(d.optJSONArray("slides"));
                        data.indexList = ads(d.optJSONArray("index"));
                        List<VideoInfo> videos = new ArrayList<VideoInfo>();
                        JSONArray list = d.optJSONArray("videos");
                        // A missing videos array gives an empty list, not null.
                        for (int i = 0; list != null && i < list.length(); i++) {
                            VideoInfo video = new VideoInfo();
                            video.parseJson(list.optJSONObject(i));
                            videos.add(video);
                        }
                        data.videos = videos;
                    }
                }
                // Called exactly once per request, whether or not any data was parsed.
                callback.onDataLoaded(data);
            }
        });
    }

    private static List<AdItem> ads(JSONArray list) {
        List<AdItem> ads = new ArrayList<AdItem>();
        // The null check in the loop condition turns a missing array into an empty list.
        for (int i = 0; list != null && i < list.length(); i++) {
            AdItem ad = new AdItem();
            ad.parse(list.optJSONObject(i));
            ads.add(ad);
        }
        return ads;
    }
}
