/*
 * Static helpers that manage a companion live app. Its package name, download URL, MD5 and minimum
 * version come from remote configuration read through CloudControl under fixed keys. Calls check
 * whether the app is installed and new enough, and whether a downloaded APK is present, current
 * and passes its MD5 check. Others start or query a download through ApkDownloader, launch the app
 * with the signed-in user's credentials, and send statistics events. No state is kept, so every
 * call re-reads the configuration, and the compound checks are built from the simpler ones.
 */
package com.belsanex.sdk.wukong.live;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.stat.StatEventReporter;
import com.qihoo.gamecenter.sdk.wukong.userinfo.WukongUserInfo;
import com.qihoo.gamecenter.sdk.wukong.cloudcontrol.CloudControl;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongUtils;

import java.util.HashMap;

public final class LiveHelper {

    /**
     * Opens the live app's splash activity, whose class name is the configured package plus a
     * fixed suffix, and passes the user's cookies, nickname and id as extras. A null context
     * returns at once. If that component does not exist, startActivity throws
     * ActivityNotFoundException, which is not caught here.
     */
    public static void launchLiveApp(final Context context) {
        if (context == null) {
            return;
        }
        final String pkgName = CloudControl.getLivePkg(context, "live_pname");
        final String clazz = pkgName + ".splash.SplashAcitity";
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK is required because the caller may pass a non-Activity context, and starting an
        // activity from one without this flag throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("wukong_qt",WukongUserInfo.getCookies());
        intent.putExtra("wukong_username",WukongUtils.nickName);
        intent.putExtra("wukong_qid",WukongUserInfo.getQid());
        intent.setComponent(new ComponentName(pkgName, clazz));
        context.startActivity(intent);
    }

    /**
     * Sends three events for one download action: the caller's eventId with location, URL and
     * package, then a counter keyed only by location, then one with location and URL.
     */
    public static void reportDownloadEvent(final Context context,
                                           final String location,
                                           final String eventId) {
        final String downloadUrl = CloudControl.getLiveDownloadApkUrl(context, "live_downloadapk_url");
        final String pkgName = CloudControl.getLivePkg(context, "live_pname");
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
     * Asks DownloadUtils whether the configured package is installed at the given version, and
     * DownloadUtils decides what counts as a match. A null context gives false.
     */
    public static boolean isLiveInstalledWithVersion(final Context context, final String version) {
        boolean isVersionMatch = false;
        if (context != null) {
            final String pkgName = CloudControl.getLivePkg(context, "live_pname");
            int originVersion = 0;
            try {
                // A null or non-numeric version leaves originVersion at 0, so "15" is checked as
                // 15 and "abc" as 0.
                originVersion = Integer.parseInt(version);
            } catch (Exception e) {
            }
            isVersionMatch = DownloadUtils.isPackageInstalledWithVersion(context, pkgName, originVersion);
        }
        return isVersionMatch;
    }

    /**
     * Sets up a new ApkDownloader with the configured URL and MD5 and the given options. It starts
     * the download only if none is reported as running, and returns true only when this call
     * started one.
     */
    public static boolean startLiveDownload(final Context context,
                                            final boolean isDebug,
                                            final boolean wifiOnly,
                                            final boolean autoInstall) {
        boolean result = false;
        final String url = CloudControl.getLiveDownloadApkUrl(context, "live_downloadapk_url");
        final String md5 = CloudControl.getLiveDownloadApkMD5(context, "live_downloadapk_md5");
        ApkDownloader downloader = new ApkDownloader(context);
        downloader.setDebug(isDebug);
        downloader.setWifiOnly(wifiOnly);
        downloader.setAutoInstall(autoInstall);
        downloader.setUrlAndMd5(url, md5);
        downloader.setFileName("");
        if (!downloader.isDownloading()) {
            downloader.startDownload();
            result = true;
        }
        return result;
    }

    public static void reportOpenAppEvent(final Context context,
                                          final String location,
                                          final String roomId) {
        final String downloadUrl = CloudControl.getLiveDownloadApkUrl(context, "live_downloadapk_url");
        final String pkgName = CloudControl.getLivePkg(context, "live_pname");
        // 统计参数
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put("from", location);
        attributes.put("downloadurl", downloadUrl);
        attributes.put("pkgname", pkgName);
        // A null room id is sent as an empty string so the attribute is always present.
        attributes.put("roomid",roomId==null?"":roomId);
        StatEventReporter.report(context, "360sdk_wukong_openapp", attributes);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("from", location);
        StatEventReporter.report(context, "360sdk_wukong_openapp_count", params);
    }

    /**
     * Returns true only on API level 20 or above when the remote switch is exactly "1". A null or
     * any other value means off, and on lower levels the switch is not read at all.
     */
    public static boolean isOpenSwitchOn(Context context) {
        boolean onOrOff = false;
        if (Build.VERSION.SDK_INT >= 20) {
            final String openSwitch = CloudControl.getOpenSwitch(context,"live_open_switch");
            LiveLog.logWithTag("","openswitch:"+openSwitch);
            if("1".equals(openSwitch)) {
                onOrOff = true;
            }
        }
        return onOrOff;
    }

    /**
     * Uses the same URL, MD5 and empty file name as startLiveDownload, so isDownloading is asked
     * about the same download.
     */
    public static boolean isDownloadInProgress(final Context context) {
        final String url = CloudControl.getLiveDownloadApkUrl(context, "live_downloadapk_url");
        final String md5 = CloudControl.getLiveDownloadApkMD5(context, "live_downloadapk_md5");
        ApkDownloader downloader = new ApkDownloader(context);
        downloader.setUrlAndMd5(url, md5);
        downloader.setFileName("");
        return downloader.isDownloading();
    }

    /**
     * Starts a background download of the configured APK. It is skipped when the context is null
     * or the URL is null or empty, since TextUtils.isEmpty covers both cases.
     */
    public static void downloadLiveApk(final Context context) {
        if (context == null) {
            return;
        }
        //初始化参数
        final String url = CloudControl.getLiveDownloadApkUrl(context, "live_downloadapk_url");
        final String md5 = CloudControl.getLiveDownloadApkMD5(context, "live_downloadapk_md5");
        final String pkg = CloudControl.getLivePkg(context, "live_pname");
        if (!TextUtils.isEmpty(url)) {
            ApkDownloader downloader = new ApkDownloader(context);
            downloader.setFileName("");
            downloader.downloadInBackground(context, url, md5, pkg);
        }
    }

    public static boolean checkLiveInstalled(final Context context) {
        boolean isInstall = false;
        if (context == null) {
            return isInstall;
        }
        //初始化参数
        final String pkg = CloudControl.getLivePkg(context, "live_pname");
        isInstall = DownloadUtils.isPackageInstalled(context, pkg);
        LiveLog.logWithTag("","pkgname:"+pkg+",isInstall:"+isInstall);
        return isInstall;
    }

    /**
     * Passes the same empty name argument as the other DownloadUtils calls, so it checks the same
     * local file.
     */
    public static boolean isLiveApkFileExists(final Context context) {
        boolean isExist = false;
        if (context == null) {
            return isExist;
        }
        //初始化参数
        final String url = CloudControl.getLiveDownloadApkUrl(context, "live_downloadapk_url");
        isExist = DownloadUtils.isApkExists(url, "");
        return isExist;
    }

    /**
     * Returns whatever DownloadUtils.installApkFromPath reports for the local APK path of the
     * configured URL. A null context gives false.
     */
    public static boolean isLiveApkFileValid(final Context context) {
        boolean isValid = false;
        if (context == null) {
            return isValid;
        }
        //初始化参数
        final String url = CloudControl.getLiveDownloadApkUrl(context, "live_downloadapk_url");
        String path = DownloadUtils.getApkPath(url, "");
        isValid = DownloadUtils.installApkFromPath(context, path);
        return isValid;
    }

    /**
     * Checks the local APK against the configured value with checkApkMd5 and returns that result.
     * A failing file is deleted only when no download is in progress, so a file still being
     * written is left alone.
     */
    public static boolean isLiveApkVerified(final Context context) {
        boolean isChecked = false;
        if (context == null) {
            return isChecked;
        }
        //初始化参数
        final String url = CloudControl.getLiveDownloadApkUrl(context, "live_downloadapk_url");
        final String md5 = CloudControl.getLiveDownloadApkUrl(context, "live_downloadapk_md5");
        String apkPath = DownloadUtils.getApkPath(url, "");
        isChecked = DownloadUtils.checkApkMd5(apkPath, md5);
        boolean isDownloading = isDownloadInProgress(context);
        if (!isChecked && !isDownloading) {
            DownloadUtils.deleteApk(url, "");
        }
        return isChecked;
    }

    /**
     * True only when the package is installed and passes the version check against the configured
     * version. Any exception along the way is swallowed and gives false.
     */
    public static boolean isLiveInstalledAndCompatible(final Context context) {
        boolean isCompatible = false;
        try {
            final String version = CloudControl.getLiveVersion(context,"live_version");
            boolean isInstalled = checkLiveInstalled(context);
            if (isInstalled && isLiveInstalledWithVersion(context, version)) {
                isCompatible = true;
            }
        } catch (Exception e) {
        }
        return isCompatible;
    }

    /**
     * True when the downloaded APK exists and its versionCode is at least the configured version.
     * For example, a file at 120 against "118" gives true, and against "125" gives false.
     */
    public static boolean isLiveApkVersionValid(final Context context) {
        boolean isValid = false;
        try {
            final String version = CloudControl.getLiveVersion(context,"live_version");
            isValid = isLiveApkFileExists(context);
            LiveLog.logWithTag("","live exist:"+isValid);
            if (!isValid) {
                return isValid;
            }
            String path = DownloadUtils.getApkPath(CloudControl.getLiveDownloadApkUrl(context, "live_downloadapk_url"), "");
            // getPackageArchiveInfo returns null for a file it cannot parse. The resulting
            // NullPointerException, like a NumberFormatException from a non-numeric configured
            // version, falls into the catch and gives false.
            int versionLive = context.getPackageManager().getPackageArchiveInfo(path, 1).versionCode;
            int version1 = Integer.parseInt(version);
            LiveLog.logWithTag("","live version:"+versionLive+",version1:"+version);
            isValid = versionLive >= version1;
        } catch (Exception e) {
            isValid = false;
        }
        return isValid;
    }

}
