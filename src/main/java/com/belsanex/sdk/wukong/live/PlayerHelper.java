/*
 * Static helpers for a companion player app, whose package comes from the "pname" configuration
 * key and whose APK URL, MD5 and minimum version come from their own keys. Launch methods open the
 * player's splash screen or a specific video room and pass the user's cookies, nickname and id.
 * Download methods start, query and verify the APK through ApkDownloader and DownloadUtils, and
 * the report methods send download, install and room-open statistics. No state is kept and every
 * call re-reads the configuration. isPlayerReady checks the installed app, while
 * isPlayerVersionValid and verifyPlayerApk check the downloaded file.
 */
package com.belsanex.sdk.wukong.live;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.stat.StatEventReporter;
import com.qihoo.gamecenter.sdk.wukong.userinfo.WukongUserInfo;
import com.qihoo.gamecenter.sdk.wukong.cloudcontrol.CloudControl;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongUtils;

import java.util.HashMap;

public final class PlayerHelper {

    /**
     * Opens the player's splash activity, named as the configured package plus a fixed suffix,
     * with the user's credentials as extras. A null context returns, and a missing component makes
     * startActivity throw ActivityNotFoundException, which is not caught.
     */
    public static void launchPlayer(final Context context) {
        if (context == null) {
            return;
        }
        final String pkgName = CloudControl.getGameCategory(context, "pname");
        final String clazz = pkgName + ".splash.SplashAcitity";
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("wukong_qt",WukongUserInfo.getCookies());
        intent.putExtra("wukong_username",WukongUtils.nickName);
        intent.putExtra("wukong_qid",WukongUserInfo.getQid());
        intent.setComponent(new ComponentName(pkgName, clazz));
        context.startActivity(intent);
    }

    /**
     * Opens the player's video activity directly for one room, passing roomId along with the same
     * credential extras as launchPlayer. A null roomId is passed as is. The log line records the
     * nickname and the qid joined together.
     */
    public static void launchVideoRoom(final Context context, final String roomId) {
        if (context == null) {
            return;
        }
        LiveLog.logWithTag("",",username:"+WukongUtils.nickName+""+WukongUserInfo.getQid());
        final String pkgName = CloudControl.getGameCategory(context, "pname");
        final String clazz = pkgName + ".video.WKVideoActivity";
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("roomid",roomId);
        intent.putExtra("wukong_qt",WukongUserInfo.getCookies());
        intent.putExtra("wukong_username",WukongUtils.nickName);
        intent.putExtra("wukong_qid",WukongUserInfo.getQid());
        // Needed because the context may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName(pkgName, clazz));
        context.startActivity(intent);
    }

    /**
     * Logs the event id, then sends three events: eventId with location, URL and package, then a
     * download counter keyed by location, then one with location and URL.
     */
    public static void reportEvent(final Context context,
                                   final String location,
                                   final String eventId) {
        LiveLog.logWithTag("report","report data:"+eventId);
        final String downloadUrl = CloudControl.getPlayerDownloadApkUrl(context, "downloadapk_url");
        final String pkgName = CloudControl.getGameCategory(context, "pname");
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put("from", location);
        attributes.put("downloadurl", downloadUrl);
        attributes.put("pkgname", pkgName);
        StatEventReporter.report(context, eventId, attributes);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("from", location);
        StatEventReporter.report(context, "360sdk_wukong_downloadapk_count", params);

        HashMap<String, String> params2 = new HashMap<String, String>();
        params2.put("from", location);
        params2.put("url", downloadUrl);
        StatEventReporter.report(context, "", params2);
    }

    /**
     * Configures a new downloader with the player URL, MD5 and the given debug, Wi-Fi-only and
     * auto-install flags. It returns true only if this call started the download, and false means
     * a download of that URL and MD5 was already reported as running.
     */
    public static boolean startPlayerDownload(final Context context,
                                              final boolean isDebug,
                                              final boolean wifiOnly,
                                              final boolean autoInstall) {
        boolean result = false;
        final String url = CloudControl.getPlayerDownloadApkUrl(context, "downloadapk_url");
        final String md5 = CloudControl.getPlayerDownloadApkMD5(context, "downloadapk_md5");
        ApkDownloader downloader = new ApkDownloader(context);
        downloader.setDebug(isDebug);
        downloader.setWifiOnly(wifiOnly);
        downloader.setAutoInstall(autoInstall);
        downloader.setUrlAndMd5(url, md5);
        downloader.setFileName("");
        // Without this guard a second call while downloading would start another transfer of the
        // same file.
        if (!downloader.isDownloading()) {
            downloader.startDownload();
            result = true;
        }
        return result;
    }

    /**
     * Same three-event pattern as reportEvent, except the second event is the install counter
     * rather than the download counter.
     */
    public static void reportInstallEvent(final Context context,
                                          final String location,
                                          final String eventId) {
        LiveLog.logWithTag("report","report data:"+eventId);
        final String downloadUrl = CloudControl.getPlayerDownloadApkUrl(context, "downloadapk_url");
        final String pkgName = CloudControl.getGameCategory(context, "pname");
        // 统计参数
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put("from", location);
        attributes.put("downloadurl", downloadUrl);
        attributes.put("pkgname", pkgName);
        StatEventReporter.report(context, eventId, attributes);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("from", location);
        StatEventReporter.report(context, "360sdk_wukong_installapk_count", params);

        HashMap<String, String> params2 = new HashMap<String, String>();
        params2.put("from", location);
        params2.put("url", downloadUrl);
        StatEventReporter.report(context, "", params2);
    }

    /**
     * Must use the same URL, MD5 and empty file name as startPlayerDownload for the answer to
     * refer to that download.
     */
    public static boolean isPlayerDownloading(final Context context) {
        final String url = CloudControl.getPlayerDownloadApkUrl(context, "downloadapk_url");
        final String md5 = CloudControl.getPlayerDownloadApkMD5(context, "downloadapk_md5");
        ApkDownloader downloader = new ApkDownloader(context);
        downloader.setUrlAndMd5(url, md5);
        downloader.setFileName("");
        return downloader.isDownloading();
    }

    /**
     * Checks with DownloadUtils whether the player package is installed at the given version. A
     * null context gives false.
     */
    public static boolean isPlayerInstalledWithVersion(final Context context, final String version) {
        boolean isVersionMatch = false;
        if (context != null) {
            final String pkgName = CloudControl.getGameCategory(context, "pname");
            int originVersion = 0;
            try {
                // A version that fails to parse, such as null or "v2", leaves 0 as the value
                // checked, while "30" is checked as 30.
                originVersion = Integer.parseInt(version);
            } catch (Exception e) {
            }
            isVersionMatch = DownloadUtils.isPackageInstalledWithVersion(context, pkgName, originVersion);
        }
        return isVersionMatch;
    }

    /**
     * Note the parameter order (roomId, then location), which is the reverse of the other report
     * methods. A null roomId is recorded as an empty string.
     */
    public static void reportOpenRoomEvent(final Context context,
                                           final String roomId,
                                           final String location) {
        final String downloadUrl = CloudControl.getPlayerDownloadApkUrl(context, "downloadapk_url");
        final String pkgName = CloudControl.getGameCategory(context, "pname");
        // 统计参数
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put("from", location);
        attributes.put("downloadurl", downloadUrl);
        attributes.put("pkgname", pkgName);
        attributes.put("roomid",roomId == null ? "" : roomId);
        StatEventReporter.report(context, "360sdk_wukong_openapp", attributes);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("from", location);
        StatEventReporter.report(context, "360sdk_wukong_openapp_count", params);
    }

    /**
     * Hands URL, MD5 and package to downloadInBackground. Nothing happens for a null context or a
     * null or empty URL.
     */
    public static void downloadPlayerApk(final Context context) {
        if (context == null) {
            return;
        }
        //初始化参数
        final String url = CloudControl.getPlayerDownloadApkUrl(context, "downloadapk_url");
        final String md5 = CloudControl.getPlayerDownloadApkMD5(context, "downloadapk_md5");
        final String pkg = CloudControl.getGameCategory(context, "pname");
        if (!TextUtils.isEmpty(url)) {
            ApkDownloader downloader = new ApkDownloader(context);
            downloader.setFileName("");
            downloader.downloadInBackground(context, url, md5, pkg);
        }
    }

    /**
     * Null context gives false, and otherwise DownloadUtils decides whether the configured package
     * is installed.
     */
    public static boolean isPlayerInstalled(final Context context) {
        if (context == null) {
            return false;
        }
        final String pkgName = CloudControl.getGameCategory(context, "pname");
        return DownloadUtils.isPackageInstalled(context, pkgName);
    }

    /**
     * Looks for the local APK using the configured URL and the same empty name argument used for
     * every other file lookup.
     */
    public static boolean isPlayerApkExists(final Context context) {
        boolean isExist = false;
        if (context == null) {
            return isExist;
        }
        //初始化参数
        final String url = CloudControl.getPlayerDownloadApkUrl(context, "downloadapk_url");
        isExist = DownloadUtils.isApkExists(url, "");
        return isExist;
    }

    /**
     * Returns the result of DownloadUtils.installApkFromPath on the local APK path. A null context
     * gives false.
     */
    public static boolean isPlayerApkValid(final Context context) {
        boolean isValid = false;
        if (context == null) {
            return isValid;
        }
        //初始化参数
        final String url = CloudControl.getPlayerDownloadApkUrl(context, "downloadapk_url");
        String path = DownloadUtils.getApkPath(url, "");
        isValid = DownloadUtils.installApkFromPath(context, path);
        return isValid;
    }

    /**
     * Compares the local APK with the configured MD5 and logs both the result and the download
     * state. A failed check deletes the file only when no download is running, so an unfinished
     * file is kept. The return value is the check result, not whether deletion happened.
     */
    public static boolean verifyPlayerApk(final Context context) {
        boolean isChecked = false;
        if (context == null) {
            return isChecked;
        }
        //初始化参数
        final String url = CloudControl.getPlayerDownloadApkUrl(context, "downloadapk_url");
        final String md5 = CloudControl.getPlayerDownloadApkMD5(context, "downloadapk_md5");
        String apkPath = DownloadUtils.getApkPath(url, "");
        isChecked = DownloadUtils.checkApkMd5(apkPath, md5);
        boolean isDownloading = isPlayerDownloading(context);
        LiveLog.logWithTag("", "ischeck:" + isChecked + ",isdownloading:" + isDownloading);
        if (!isChecked && !isDownloading) {
            DownloadUtils.deleteApk(url, "");
        }
        return isChecked;
    }

    /**
     * Combines isPlayerInstalled with the version check against the configured player version. Any
     * exception gives false.
     */
    public static boolean isPlayerReady(final Context context) {
        boolean isCompatible = false;
        try {
            final String version = CloudControl.getPlayerVersion(context,"player_version");
            boolean isInstalled = isPlayerInstalled(context);
            if (isInstalled && isPlayerInstalledWithVersion(context, version)) {
                isCompatible = true;
            }
        } catch (Exception e) {
        }
        return isCompatible;
    }

    /**
     * Reads the downloaded archive's versionCode and requires it to be at least the configured
     * version. For example, 45 against "40" passes and 38 fails. A missing file returns false
     * before any parsing.
     */
    public static boolean isPlayerVersionValid(final Context context) {
        boolean isValid = false;
        try {
            final String version = CloudControl.getPlayerVersion(context,"player_version");
            isValid = isPlayerApkExists(context);
            LiveLog.logWithTag("","live exist:"+isValid);
            if (!isValid) {
                return isValid;
            }
            String path = DownloadUtils.getApkPath(CloudControl.getPlayerDownloadApkUrl(context, "downloadapk_url"), "");
            // A file that cannot be parsed yields null here, and the NullPointerException that
            // follows is caught below and gives false, as does a non-numeric configured version.
            int versionApk = context.getPackageManager().getPackageArchiveInfo(path, 1).versionCode;
            int version1 = Integer.parseInt(version);
            LiveLog.logWithTag("","live version:"+versionApk+",version1:"+version);
            isValid = versionApk >= version1;
        } catch (Exception e) {
            isValid = false;
        }
        return isValid;
    }

}
