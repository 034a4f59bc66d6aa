/*
 * Fetches remote configuration and the game-category list on background threads and stores the
 * results in one shared-preferences file. Each fetch makes up to three attempts and stops at the
 * first response whose content.errno is 0. The config fetch stores the time gap, ad entries,
 * switches and download info, then runs autoDownloadApks on the same worker thread. It also posts
 * the image-zip update back to the thread that started it. The public getters read those stored
 * values back by the same key prefixes the private setters use.
 */
package com.qihoo.gamecenter.sdk.wukong.cloudcontrol;

import android.content.Context;
import android.os.Handler;

import com.belsanex.sdk.wukong.live.ApkDownloader;
import com.belsanex.sdk.wukong.live.LiveHelper;
import com.belsanex.sdk.wukong.live.LiveLog;
import com.belsanex.sdk.wukong.live.PlayerHelper;
import com.qihoo.gamecenter.sdk.common.utils.SharedPrefUtils;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongLog;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongUtils;
import com.qihoo.gamecenter.sdk.wukong.utils.ZipUtils;
import com.qihoo.gamecenter.sdk.wukong.api.ApiUrls;

import org.json.JSONObject;

public class CloudControl {

    /**
     * Every value here lives in this one preferences file. Prefixes such as "wk", "ad_open",
     * "ad_text", "ad_url" and "ad_pname" keep the groups of keys apart.
     */
    private static final String SP_FILE = "WukongSDKPre";

    /**
     * In-memory copies set alongside the stored values. serverTimeGap also serves as a lazy cache
     * for getServerLocalTimeGap.
     */
    private static String videoPullBaseUrl = null;
    private static String serverTimeGap = null;

    private static String currentPackageCate = null;

    /**
     * All "wk" setters store under "wk" + sKey. For example, sKey "sdk_silent_dl_switch_living"
     * becomes "wksdk_silent_dl_switch_living", which getLiveDownloadApkOpenSwitch reads back when
     * given the same sKey.
     */
    private static void setLiveDownloadApkOpenSwitch(Context ctx, String sKey, String value) {
        WukongLog.log("WukongCloudControl", "setWKLiveDownloadApkOpenSwitch: sKey=" + sKey + ", value=" + value);
        SharedPrefUtils.putString(ctx, "wk" + sKey, value, SP_FILE);
    }

    private static void setPlayerDownloadApkOpenSwitch(Context ctx, String sKey, String value) {
        WukongLog.log("WukongCloudControl", "setWKPlayDownloadApkOpenSwitch: sKey=" + sKey + ", value=" + value);
        SharedPrefUtils.putString(ctx, "wk" + sKey, value, SP_FILE);
    }

    private static void setLiveGameCategory(Context ctx, String sKey, String value) {
        WukongLog.log("WukongCloudControl", "setWKLiveGameCategory: sKey=" + sKey + ", value=" + value);
        SharedPrefUtils.putString(ctx, "wk" + sKey, value, SP_FILE);
    }

    private static void setPlayerPkg(Context ctx, String sKey, String value) {
        WukongLog.log("WukongCloudControl", "setWKPlayerPkg: sKey=" + sKey + ", value=" + value);
        SharedPrefUtils.putString(ctx, "wk" + sKey, value, SP_FILE);
    }

    private static void setPlayerVersion(Context ctx, String sKey, String value) {
        WukongLog.log("WukongCloudControl", "setWKPlayerVersion: sKey=" + sKey + ", value=" + value);
        SharedPrefUtils.putString(ctx, "wk" + sKey, value, SP_FILE);
    }

    private static void setLivePkg(Context ctx, String sKey, String value) {
        WukongLog.log("WukongCloudControl", "setWKLivePkg: sKey=" + sKey + ", value=" + value);
        SharedPrefUtils.putString(ctx, "wk" + sKey, value, SP_FILE);
    }

    private static void setLiveVersion(Context ctx, String sKey, String value) {
        WukongLog.log("WukongCloudControl", "setWKLiveVersion: sKey=" + sKey + ", value=" + value);
        SharedPrefUtils.putString(ctx, "wk" + sKey, value, SP_FILE);
    }

    private static void setLiveSdkAppTimeInterval(Context ctx, String sKey, String value) {
        WukongLog.log("WukongCloudControl", "setWKLiveSdkAppTime: sKey=" + sKey + ", value=" + value);
        SharedPrefUtils.putString(ctx, "wk" + sKey, value, SP_FILE);
    }

    /**
     * sKey is one of "s1", "s2" or "s3" as written by the fetch. The result is "" until a fetch
     * has stored a value.
     */
    public static String getADOpen(Context ctx, String sKey) {
        String value = SharedPrefUtils.getString(ctx, "ad_open" + sKey, "", SP_FILE);
        WukongLog.log("WukongCloudControl", "getADOpen: sKey=" + sKey + ", value=" + value);
        return value;
    }

    // Fetches the cloud configuration in the background, trying up to three times with a growing delay.
    public static void fetchCloudControl(final Context ctx) {
        // The Handler binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread. The zip update posted later runs on that thread.
        final Handler handler = new Handler();
        new Thread(new Runnable(){
            @Override
            public void run() {
                boolean fetchOk = false;
                // Three attempts, with sleeps of 1 s, 2 s and 3 s after failures.
                for (int i = 0; i < 3; i++) {
                    try {
                        WukongLog.log("WukongCloudControl", "try count: ", i);
                        String url = ApiUrls.getConfigUrl(ctx);
                        WukongLog.log("WukongCloudControl", "url: ", url);
                        String res = WukongUtils.requestWithLoginCookies(ctx, url);
                        WukongLog.log("WukongCloudControl", "res: ", res);
                        LiveLog.logWithTag("jw", "conf url:" + url);
                        // A missing or malformed response, or a missing "content" object, throws
                        // here. The catch below turns that into a retry.
                        JSONObject json = new JSONObject(res);
                        JSONObject content = json.getJSONObject("content");
                        // The default of -1 makes a response without errno count as a failure and
                        // be retried.
                        int errno = content.optInt("errno", -1);
                        if (errno == 0) {
                            fetchOk = true;

                            JSONObject data = content.getJSONObject("data");

                            // server time is in seconds, the gap is stored in seconds
                            long serverTimeStamp = data.getLong("time");
                            long now = System.currentTimeMillis();
                            WukongLog.log("WukongCloudControl", "now: ", now);
                            // now is in milliseconds, so it is divided down to seconds first.
                            // Server time 1000100 with now 1000000500 ms gives 1000100 - 1000000 =
                            // 100.
                            long timeGap = serverTimeStamp - now / 1000;
                            setServerLocalTimeGap(ctx, timeGap);

                            // optString gives "" for a missing key, and that "" overwrites
                            // whatever was stored before.
                            String pull_base_url = data.optString("pull_base_url", "");
                            setVideoPullBaseUrl(ctx, pull_base_url);

                            String cate = data.optString("cate", "");
                            setCurrentPackageCate(ctx, cate);

                            String wkgift_s1 = data.optString("s1", "");
                            setADOpen(ctx, "s1", wkgift_s1);

                            String wkgift_s2 = data.optString("s2", "");
                            setADOpen(ctx, "s2", wkgift_s2);

                            String wkgift_s3 = data.optString("s3", "");
                            setADOpen(ctx, "s3", wkgift_s3);

                            // When "share" is absent, the earlier ad texts, urls and pnames stay
                            // as they were.
                            JSONObject share = data.optJSONObject("share");
                            if (share != null) {
                                setADText(ctx, "s1", share.optString("s1", ""));
                                setADText(ctx, "s2", share.optString("s2", ""));
                                setADText(ctx, "s3", share.optString("s3", ""));

                                setADUrl(ctx, "s1", share.optString("s1_url", ""));
                                setADUrl(ctx, "s2", share.optString("s2_url", ""));
                                setADUrl(ctx, "s3", share.optString("s3_url", ""));

                                setADPName(ctx, "s1", share.optString("p1", ""));
                                setADPName(ctx, "s2", share.optString("p2", ""));
                                setADPName(ctx, "s3", share.optString("p3", ""));
                            }

                            final String imgzip = data.optString("img_zip","");
                            LiveLog.logWithTag("jw", "img_zip:" + imgzip);
                            // The zip update runs on the Handler's thread rather than this worker
                            // thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ZipUtils.updateZipResource(ctx, imgzip);
                                }
                            });
                            // Switches default to "0". autoDownloadApks acts only on "1".
                            String live_open_switch = data.optString("sdk_live_switch","0");
                            setLiveOpenSwitch(ctx, "live_open_switch", live_open_switch);
                            String live_silent_dl_switch = data.optString("sdk_silent_dl_switch_living","0");
                            setLiveDownloadApkOpenSwitch(ctx, "sdk_silent_dl_switch_living", live_silent_dl_switch);

                            String player_silent_dl_switch = data.optString("sdk_silent_dl_switch_user","0");
                            setPlayerDownloadApkOpenSwitch(ctx, "sdk_silent_dl_switch_user", player_silent_dl_switch);

                            // Stored under "wklive_sdk_app_timeinterval" and read through
                            // getLiveSdkToAppTimeInterval with the key
                            // "live_sdk_app_timeinterval".
                            String wk_live_silent_timeinterval = data.optString("sdk_app_timeinterval","5");
                            setLiveSdkAppTimeInterval(ctx,"live_sdk_app_timeinterval",wk_live_silent_timeinterval);

                            // The same url, md5, package and version are written under both player
                            // and live keys. When the block is absent, all of them keep their old
                            // values.
                            JSONObject sdk_andriod_dl = data.optJSONObject("sdk_andriod_dl");
                            if (sdk_andriod_dl != null) {
                                String live_android_url = sdk_andriod_dl.optString("url","");
                                setPlayerDownloadApkUrl(ctx, "downloadapk_url", live_android_url);
                                setLiveDownloadApkUrl(ctx,"live_downloadapk_url",live_android_url);
                                String live_android_md5 = sdk_andriod_dl.optString("md5","");
                                setPlayerDownloadApkMD5(ctx, "downloadapk_md5", live_android_md5);
                                setLiveDownloadApkMD5(ctx, "live_downloadapk_md5", live_android_md5);
                                String pname = sdk_andriod_dl.optString("pname","com.wukongtv.wukongtv");
                                setPlayerPkg(ctx, "pname", pname);
                                setLivePkg(ctx, "live_pname", pname);
                                String version = sdk_andriod_dl.optString("version", "0");
                                setPlayerVersion(ctx, "player_version", version);
                                setLiveVersion(ctx, "live_version", version);
                            }

                            // Runs after the switches above are stored, so it reads the values
                            // this response just wrote.
                            autoDownloadApks(ctx);

                            fetchOk = true;
                        }
                    } catch (Throwable tt) {
                        WukongLog.logError("WukongCloudControl", "fetchCloudControl error: ", tt);
                    }
                    WukongLog.log("WukongCloudControl", "fetch ok: ", fetchOk);
                    if (fetchOk) {
                        break;
                    }
                    try {
                        // This also sleeps after the third failure before the loop ends.
                        Thread.sleep((i + 1) * 1000);
                    } catch (Throwable tt) {
                    }
                }
            }
        }).start();
    }

    public static String getADText(Context ctx, String sKey) {
        String value = SharedPrefUtils.getString(ctx, "ad_text" + sKey, "", SP_FILE);
        WukongLog.log("WukongCloudControl", "getADText: sKey=" + sKey + ", value=" + value);
        return value;
    }


    /**
     * Same retry scheme as fetchCloudControl, but without a Handler. The whole "data" object is
     * stored as a JSON string under "wk" + "wklive_gamecategory", so readers must pass
     * "wklive_gamecategory".
     */
    public static void fetchDownloadCategory(final Context ctx) {
        new Thread(new Runnable(){
            @Override
            public void run() {
                boolean fetchOk = false;
                for (int i = 0; i < 3; i++) {
                    try {
                        String url = ApiUrls.getCatsUrl(ctx);
                        LiveLog.log("url:" + url);
                        String res = WukongUtils.requestWithLoginCookies(ctx, url);
                        WukongLog.log("WukongCloudControl", "res: ", res);
                        JSONObject json = new JSONObject(res);
                        JSONObject content = json.getJSONObject("content");
                        int errno = content.optInt("errno", -1);
                        if (errno == 0) {
                            fetchOk = true;
                            JSONObject data = content.getJSONObject("data");
                            setLiveGameCategory(ctx, "wklive_gamecategory", data.toString());
                            fetchOk = true;
                        }
                    } catch (Throwable tt) {
                        WukongLog.logError("WukongCloudControl", "fetchCloudControl error: ", tt);
                    }
                    WukongLog.log("WukongCloudControl", "fetch ok: ", fetchOk);
                    if (fetchOk) {
                        break;
                    }
                    try {
                        Thread.sleep((i + 1) * 1000);
                    } catch (Throwable tt) {
                    }
                }
            }
        }).start();
    }

    private static void setServerLocalTimeGap(Context ctx, long timeGap) {
        WukongLog.log("WukongCloudControl", "setServerLocalTimeGap: ", timeGap);
        // The string cache is updated too, so getServerLocalTimeGap returns the new gap without
        // reading preferences.
        serverTimeGap = timeGap + "";
        SharedPrefUtils.putString(ctx, "server_local_time_gap", timeGap + "", SP_FILE);
    }

    /**
     * Loads from preferences only while the cache is null, defaulting to "0". An unparsable value
     * yields 0, and the result is in seconds.
     */
    public static long getServerLocalTimeGap(Context ctx) {
        if (serverTimeGap == null) {
            serverTimeGap = SharedPrefUtils.getString(ctx, "server_local_time_gap", "0", SP_FILE);
        }
        long gap = 0;
        try {
            gap = Long.parseLong(serverTimeGap);
        } catch(Throwable tt) {
        }
        return gap;
    }

    public static String getADUrl(Context ctx, String sKey) {
        String value = SharedPrefUtils.getString(ctx, "ad_url" + sKey, "", SP_FILE);
        WukongLog.log("WukongCloudControl", "getADUrl: sKey=" + sKey + ", value=" + value);
        return value;
    }

    public static String getADPName(Context ctx, String sKey) {
        String value = SharedPrefUtils.getString(ctx, "ad_pname" + sKey, "", SP_FILE);
        WukongLog.log("WukongCloudControl", "getADPName: sKey=" + sKey + ", value=" + value);
        return value;
    }

    /**
     * Returns "" before any fetch. The fetch's own default is "5" when the server omits the value.
     */
    public static String getLiveSdkToAppTimeInterval(Context ctx, String sKey) {
        String value = SharedPrefUtils.getString(ctx, "wk" + sKey, "", SP_FILE);
        WukongLog.log("WukongCloudControl", "getWKLiveSdkToAppTimeInterval: sKey=" + sKey + ", value=" + value);
        return value;
    }

    // Downloads the live and player apks when switched on and neither an up-to-date install nor a valid apk exists.
    private static void autoDownloadApks(Context ctx) {
        // When no update is due, neither apk is checked.
        boolean update = ApkDownloader.isUpdateDue(ctx);
        if (!update) {
            LiveLog.logWithTag("jw", "time is not arrive don't downlaod...");
            return;
        }

        String live_isConf = getLiveDownloadApkOpenSwitch(ctx, "sdk_silent_dl_switch_living");
        LiveLog.logWithTag("jw", "livedownload switch:" + live_isConf);
        // Requires the stored switch to be exactly "1" and the live player to be supported.
        if ("1".equals(live_isConf) && WukongUtils.isLivePlayerSupported(ctx)) {
            boolean isNewestApkValid = LiveHelper.isLiveApkVersionValid(ctx);
            boolean isLiveReady = LiveHelper.isLiveInstalledAndCompatible(ctx);
            LiveLog.logWithTag("jw", "live isNewsapp:" + isNewestApkValid + "," + isLiveReady);
            // Downloads only when there is neither a compatible install nor a valid newest apk.
            if (!isLiveReady && !isNewestApkValid) {
                LiveHelper.downloadLiveApk(ctx);
            }
        }

        String player_isConf = getPlayerDownloadApkOpenSwitch(ctx, "sdk_silent_dl_switch_user");
        LiveLog.logWithTag("jw", "playerdownload switch:" + player_isConf);
        // Same gate as the live branch, using the player switch and helpers.
        if("1".equals(player_isConf) && WukongUtils.isLivePlayerSupported(ctx)) {
            boolean isNewestApkValid = PlayerHelper.isPlayerVersionValid(ctx);
            boolean isPlayerReady = PlayerHelper.isPlayerReady(ctx);
            LiveLog.logWithTag("jw", "player isNewsapp:" + isNewestApkValid + "," + isPlayerReady);
            if (!isPlayerReady && !isNewestApkValid) {
                PlayerHelper.downloadPlayerApk(ctx);
            }
        }
    }

    /**
     * Reads "wk" + sKey. The fetch writes the live switch under sKey "live_open_switch".
     */
    public static String getOpenSwitch(Context ctx, String sKey) {
        String value = SharedPrefUtils.getString(ctx, "wk" + sKey, "", SP_FILE);
        WukongLog.log("WukongCloudControl", "getOpenSwitch: sKey=" + sKey + ", value=" + value);
        return value;
    }

    public static String getLiveDownloadApkOpenSwitch(Context ctx, String sKey) {
        String value = SharedPrefUtils.getString(ctx, "wk" + sKey, "", SP_FILE);
        WukongLog.log("WukongCloudControl", "get download apk OpenSwitch: sKey=" + sKey + ", value=" + value);
        return value;
    }

    public static String getPlayerDownloadApkOpenSwitch(Context ctx, String sKey) {
        String value = SharedPrefUtils.getString(ctx, "wk" + sKey, "", SP_FILE);
        WukongLog.log("WukongCloudControl", "get download apk OpenSwitch: sKey=" + sKey + ", value=" + value);
        return value;
    }

    /**
     * Holds the same url as getPlayerDownloadApkUrl, since the fetch writes one value to both
     * keys.
     */
    public static String getLiveDownloadApkUrl(Context ctx, String sKey) {
        String value = SharedPrefUtils.getString(ctx, "wk" + sKey, "", SP_FILE);
        WukongLog.log("WukongCloudControl", "getDownloadApkUrl: sKey=" + sKey + ", value=" + value);
        return value;
    }

    public static String getLiveDownloadApkMD5(Context ctx, String sKey) {
        String value = SharedPrefUtils.getString(ctx, "wk" + sKey, "", SP_FILE);
        WukongLog.log("WukongCloudControl", "getDownloadApkMD5: sKey=" + sKey + ", value=" + value);
        return value;
    }

    public static String getPlayerDownloadApkUrl(Context ctx, String sKey) {
        String value = SharedPrefUtils.getString(ctx, "wk" + sKey, "", SP_FILE);
        WukongLog.log("WukongCloudControl", "getDownloadApkUrl: sKey=" + sKey + ", value=" + value);
        return value;
    }

    public static String getPlayerDownloadApkMD5(Context ctx, String sKey) {
        String value = SharedPrefUtils.getString(ctx, "wk" + sKey, "", SP_FILE);
        WukongLog.log("WukongCloudControl", "getDownloadApkMD5: sKey=" + sKey + ", value=" + value);
        return value;
    }

    public static String getLiveGameCategory(Context ctx, String sKey) {
        String value = SharedPrefUtils.getString(ctx, "wk" + sKey, "", SP_FILE);
        WukongLog.log("WukongCloudControl", "getWKLiveGameCategory: sKey=" + sKey + ", value=" + value);
        return value;
    }

    public static String getLivePkg(Context ctx, String sKey) {
        String value = SharedPrefUtils.getString(ctx, "wk" + sKey, "", SP_FILE);
        WukongLog.log("WukongCloudControl", "getWKLivePkg: sKey=" + sKey + ", value=" + value);
        return value;
    }

    public static String getLiveVersion(Context ctx, String sKey) {
        String value = SharedPrefUtils.getString(ctx, "wk" + sKey, "", SP_FILE);
        WukongLog.log("WukongCloudControl", "getWKLiveVersion: sKey=" + sKey + ", value=" + value);
        return value;
    }


    /**
     * Reads the same "wk" + sKey key as getLiveGameCategory.
     */
    public static String getGameCategory(Context ctx, String sKey) {
        String value = SharedPrefUtils.getString(ctx, "wk" + sKey, "", SP_FILE);
        WukongLog.log("WukongCloudControl", "getWKLiveGameCategory: sKey=" + sKey + ", value=" + value);
        return value;
    }

    public static String getPlayerVersion(Context ctx, String sKey) {
        String value = SharedPrefUtils.getString(ctx, "wk" + sKey, "", SP_FILE);
        WukongLog.log("WukongCloudControl", "getWKPlayerVersion: sKey=" + sKey + ", value=" + value);
        return value;
    }

    /**
     * ad setters store under their own prefix + sKey. For example, "s2" becomes "ad_opens2", which
     * getADOpen reads back.
     */
    private static void setADOpen(Context ctx, String sKey, String value) {
        WukongLog.log("WukongCloudControl", "setADOpen: sKey=" + sKey + ", value=" + value);
        SharedPrefUtils.putString(ctx, "ad_open" + sKey, value, SP_FILE);
    }

    private static void setADText(Context ctx, String sKey, String value) {
        WukongLog.log("WukongCloudControl", "setADText: sKey=" + sKey + ", value=" + value);
        SharedPrefUtils.putString(ctx, "ad_text" + sKey, value, SP_FILE);
    }

    /**
     * Stored both in memory and under "video_pull_base_url". A missing server value stores "".
     */
    private static void setVideoPullBaseUrl(Context ctx, String baseUrl) {
        WukongLog.log("WukongCloudControl", "setVideoPullBaseUrl: ", baseUrl);
        videoPullBaseUrl = baseUrl;
        SharedPrefUtils.putString(ctx, "video_pull_base_url", baseUrl, SP_FILE);
    }

    private static void setADUrl(Context ctx, String sKey, String value) {
        WukongLog.log("WukongCloudControl", "setADUrl: sKey=" + sKey + ", value=" + value);
        SharedPrefUtils.putString(ctx, "ad_url" + sKey, value, SP_FILE);
    }

    /**
     * Stored both in memory and under "current_package_cate".
     */
    private static void setCurrentPackageCate(Context ctx, String packageCate) {
        WukongLog.log("WukongCloudControl", "setCurrentPackageCate: ", packageCate);
        currentPackageCate = packageCate;
        SharedPrefUtils.putString(ctx, "current_package_cate", packageCate, SP_FILE);
    }

    private static void setADPName(Context ctx, String sKey, String value) {
        WukongLog.log("WukongCloudControl", "setADPName: sKey=" + sKey + ", value=" + value);
        SharedPrefUtils.putString(ctx, "ad_pname" + sKey, value, SP_FILE);
    }

    private static void setLiveOpenSwitch(Context ctx, String sKey, String value) {
        WukongLog.log("WukongCloudControl", "setWKLive OpenSwitch: sKey=" + sKey + ", value=" + value);
        SharedPrefUtils.putString(ctx, "wk" + sKey, value, SP_FILE);
    }

    private static void setLiveDownloadApkUrl(Context ctx, String sKey, String value) {
        WukongLog.log("WukongCloudControl", "setWKLive DownloadApkUrl: sKey=" + sKey + ", value=" + value);
        SharedPrefUtils.putString(ctx, "wk" + sKey, value, SP_FILE);
    }

    private static void setLiveDownloadApkMD5(Context ctx, String sKey, String value) {
        WukongLog.log("WukongCloudControl", "setWKLive DownloadApkUrl: sKey=" + sKey + ", value=" + value);
        SharedPrefUtils.putString(ctx, "wk" + sKey, value, SP_FILE);
    }

    private static void setPlayerDownloadApkUrl(Context ctx, String sKey, String value) {
        WukongLog.log("WukongCloudControl", "setWKPlayerDownloadApkUrl: sKey=" + sKey + ", value=" + value);
        SharedPrefUtils.putString(ctx, "wk" + sKey, value, SP_FILE);
    }

    private static void setPlayerDownloadApkMD5(Context ctx, String sKey, String value) {
        WukongLog.log("WukongCloudControl", "setWKPlayerDownloadApkMD5: sKey=" + sKey + ", value=" + value);
        SharedPrefUtils.putString(ctx, "wk" + sKey, value, SP_FILE);
    }
}
