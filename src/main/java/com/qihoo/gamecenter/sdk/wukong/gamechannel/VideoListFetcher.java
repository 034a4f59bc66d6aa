/*
 * Requests one page of live streams from the server and turns the JSON reply into a
 * VideoListResult. The result holds VideoInfo objects, an error code and message, a category name
 * and a has-more flag. fetchVideoList does the work on the calling thread: it picks the URL by
 * category, sends the request with login cookies, and hands the parsed JSON to
 * VideoListResult.parseJson. fetchVideoListAsync runs the same call on a new thread and posts the
 * result to the main thread. Errors are caught and come back as an unsuccessful result instead of
 * an exception.
 */
package com.qihoo.gamecenter.sdk.wukong.gamechannel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.wukong.api.ApiUrls;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongLog;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoListFetcher {
    private static final String[][] sampleStreams = {new String[]{"cctv-1 高清", "http://ivi.bupt.edu.cn/hls/cctv1hd.m3u8"}, new String[]{"Apple Test", "https://devimages.apple.com.edgekey.net/streaming/examples/bipbop_4x3/bipbop_4x3_variant.m3u8"}, new String[]{"巴黎宝贝", "http://jq.v.ismartv.tv/cdn/1/81/95e68bbdce46b5b8963b504bf73d1b/normal/slice/index.m3u8"}, new String[]{"海门1", "http://haimentv.2500city.com/livetv/Livestream1/index.m3u8"}, new String[]{"海门2", "http://haimentv.2500city.com/livetv/Livestream2/index.m3u8"}, new String[]{"海门3", "http://haimentv.2500city.com/livetv/Livestream3/index.m3u8"}, new String[]{"海门5", "http://haimentv.2500city.com/livetv/Livestream5/index.m3u8"}};
    private static final String[] sampleCoverUrls = {"http://p0.cdn.example/bdr/_240_/t01746d1d983b269e3a.jpg", "http://p0.cdn.example/bdr/_240_/t016ede24520947339a.jpg", "http://p1.cdn.example/bdr/_240_/t01d8fff3d9aca0056b.jpg", "http://p2.cdn.example/bdr/_240_/t013d61fffad41b23bc.jpg", "http://p1.cdn.example/bdr/_240_/t018002fc9d1d1c0e16.jpg", "http://p0.cdn.example/bdr/_240_/t01d326a35614314e50.jpg", "http://p3.cdn.example/bdr/_240_/t01964cc0fb6617c2c8.jpg", "http://p3.cdn.example/bdr/_240_/t017dbd73941d7fda48.png", "http://p2.cdn.example/bdr/_240_/t017de563b2c9ae125c.jpg", "http://p0.cdn.example/bdr/_240_/t01ec699db54f1fc9a5.jpg"};

    public interface FetchCallback {
        void onResult(VideoListResult videoListResult);
    }

    /**
     * Starts out as a failure: errorCode -1, success false and videos null. Only parseJson writes
     * these fields.
     */
    public static class VideoListResult {
        private int errorCode;
        private String errorMsg;
        private boolean success;
        private String categoryName;
        /**
         * Raw list whose elements are VideoInfo objects. It stays null unless the reply has errno
         * 0 and reaches the items array.
         */
        private ArrayList videos;
        private boolean hasMore = false;

        public VideoListResult() {
            this.errorCode = -1;
            this.errorMsg = null;
            this.success = false;
            this.categoryName = null;
            this.videos = null;
        }

        private void parseJson(JSONObject json) {
            try {
                // The top-level error_code and error_msg never survive. Either content.errno and
                // errmsg overwrite them, or a missing content object makes getJSONObject throw and
                // the catch replaces them.
                this.errorCode = json.optInt("error_code", -1);
                this.errorMsg = json.optString("error_msg", "");
                JSONObject content = json.getJSONObject("content");
                this.errorCode = content.optInt("errno", -1);
                this.errorMsg = content.optString("errmsg", "");
                // Only errno 0 counts as success. data and items must then exist, or the catch
                // records a parse error.
                if (this.errorCode == 0) {
                    this.success = true;
                    JSONObject data = content.getJSONObject("data");
                    JSONObject type = data.optJSONObject("type");
                    if (type != null) {
                        this.categoryName = type.optString("cname", "");
                    }
                    // A missing has_more defaults to "1", so paging continues unless the server
                    // says otherwise. For example, "0" gives false and "1" gives true.
                    if (data.optString("has_more", "1").compareToIgnoreCase("1") == 0) {
                        this.hasMore = true;
                    }
                    JSONArray jsonVideos = data.getJSONArray("items");
                    this.videos = new ArrayList();
                    int innerCount = jsonVideos.length();
                    // An empty items array overrides has_more. A reply with has_more "1" and zero
                    // items still stops paging.
                    if (innerCount <= 0) {
                        this.hasMore = false;
                    }
                    for (int i = 0; i < innerCount; i++) {
                        JSONObject jsonVideo = jsonVideos.getJSONObject(i);
                        VideoInfo videoInfo = new VideoInfo();
                        videoInfo.parseJson(jsonVideo);
                        this.videos.add(videoInfo);
                    }
                    WukongLog.debug("VideoListFetchTask", "hasMore:" + this.hasMore);
                }
            } catch (Throwable e) {
                WukongLog.error("VideoListFetchTask", "fromJSON error: ", e);
                this.errorCode = -1;
                this.errorMsg = "解析错误： " + e.getLocalizedMessage();
            }
        }

        public int getErrorCode() {
            return this.errorCode;
        }

        public String getErrorMsg() {
            return this.errorMsg;
        }

        public boolean isSuccess() {
            return this.success;
        }

        public String getCategoryName() {
            return this.categoryName;
        }

        public ArrayList getVideos() {
            return this.videos;
        }

        public boolean hasMore() {
            return this.hasMore;
        }
    }

    public static VideoListResult fetchVideoList(Context context, int page, int count, String category, String orderBy) {
        VideoListResult result = new VideoListResult();
        try {
            String url;
            // Only a category equal to "hot", ignoring case, uses the overall live list. Every
            // other value, null included, goes to the per-category URL with the category appended.
            // page and count are passed as decimal strings; for example, page 2 becomes "2".
            if ("hot".equalsIgnoreCase(category)) {
                url = ApiUrls.getLiveListUrl(context, new StringBuilder().append(page).toString(), new StringBuilder().append(count).toString(), "2", orderBy);
            } else {
                url = ApiUrls.getLiveListByCateUrl(context, new StringBuilder().append(page).toString(), new StringBuilder().append(count).toString(), "2", orderBy, category);
            }
            WukongLog.debug("VideoListFetchTask", "url: ", url);
            // Runs on the caller's thread, so the caller waits for the whole network round trip.
            String response = WukongUtils.requestWithLoginCookies(context, url);
            WukongLog.debug("VideoListFetchTask", "res: ", response);
            JSONObject json = new JSONObject(response);
            result.parseJson(json);
        } catch (Throwable e) {
            WukongLog.error("VideoListFetchTask", "fetchVideoList error: ", e);
        }
        return result;
    }

    // Fetches on a background thread and delivers the result on the main thread
    public static void fetchVideoListAsync(final Context context, final int page, final int count, final String category, final String orderBy, final FetchCallback callback) {
        // Bound to the main looper, so the callback runs on the UI thread no matter which thread
        // calls this method.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Each call starts its own thread. Calls are neither queued nor cancelled, so overlapping
        // requests can deliver results in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final VideoListResult result = VideoListFetcher.fetchVideoList(context, page, count, category, orderBy);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback still performs the request; the result is simply
                        // dropped.
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
            }
        }).start();
    }
}
