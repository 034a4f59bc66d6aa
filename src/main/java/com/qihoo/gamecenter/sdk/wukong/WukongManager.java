/*
 * Static entry point that ties the float manager to the current Activity. init() starts the
 * background cloud-config and category fetches, then creates or reuses a WukongFloatManager for
 * that Activity. show() and showRoom() work only after a successful init() and before uninit().
 * closeAll() just closes the floats. uninit() also drops the manager and Activity and resets the
 * stored video and user state.
 */
package com.qihoo.gamecenter.sdk.wukong;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.wukong.cloudcontrol.CloudControl;
import com.qihoo.gamecenter.sdk.wukong.floatview.BaseFloatViewCtrl.EventArgs;
import com.qihoo.gamecenter.sdk.wukong.floatview.MoveOnTouchListener;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongLog;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongUtils;
import com.qihoo.gamecenter.sdk.wukong.gamechannel.VideoInfo;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode.DefaultModeGameVideoView;
import com.qihoo.gamecenter.sdk.wukong.userinfo.WukongUserInfo;

public class WukongManager {

    /**
     * Shared by every static method. Both fields are null before a successful init() and after
     * uninit(), and the show methods return false in that state.
     */
    private static WukongFloatManager floatManager = null;
    private static Activity activity = null;

    /**
     * Floats are closed before the Activity reference is dropped. Afterwards show() and showRoom()
     * return false until init() runs again.
     */
    public static void uninit() {
        WukongLog.log("WuKong", "unInit");
        if (floatManager != null) {
            floatManager.release();
            floatManager = null;
        }
        if (activity != null) {
            activity = null;
        }
        DefaultModeGameVideoView.resetMobileDataFlag();
        WukongUserInfo.resetUserInfo();
    }
    /**
     * Returns false and changes nothing when act or its application context is null. The cloud
     * fetches start on every successful call, even when the same Activity is passed again.
     */
    public static boolean init(Activity act) {
        boolean rst = false;
        if (act != null) {
            Context applicationContext = act.getApplicationContext();
            if (applicationContext != null) {
                WukongLog.log("WuKong", "init");
                CloudControl.fetchCloudControl(applicationContext);
                CloudControl.fetchDownloadCategory(applicationContext);
                MoveOnTouchListener.resetSavedPosition();
                // A new activity gets new floats; the old ones go with the old activity.
                if (floatManager != null && activity != act) {
                    floatManager.release();
                    floatManager = null;
                }
                // Reached with null either on first use or after the release above, so a repeat
                // init with the same Activity keeps its existing floats.
                if (floatManager == null) {
                    floatManager = new WukongFloatManager(act);
                }
                activity = act;
                rst = true;
            }
        }
        return rst;
    }
    /**
     * Returns false for an empty roomId or before init. All floats, including home, are closed
     * first, so only the video float is left open. The manager object is kept and its video
     * controller is rebuilt.
     */
    public static boolean showRoom(String roomId) {
        boolean rst = false;
        if (!TextUtils.isEmpty(roomId) && (floatManager != null) && (activity != null)) {
            WukongLog.log("WuKong", "showRoom roomId=" + roomId);
            WukongUtils.checkNickName(activity);
            floatManager.release();
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.id = roomId;
            EventArgs eventArgs = new EventArgs();
            eventArgs.listener = null;
            eventArgs.data = videoInfo;
            rst = floatManager.show(WukongFloatManager.FloatShowType.Float_Show_GameVideo, eventArgs);
        }
        return rst;
    }

    /**
     * Opens the home float with null args. The result is false before init, or while the
     * game-video float is showing.
     */
    public static boolean show() {
        boolean rst = false;
        if ((activity != null) && (floatManager != null)) {
            WukongLog.log("WuKong", "show");
            WukongUtils.checkNickName(activity);
            rst = floatManager.show(WukongFloatManager.FloatShowType.Float_Show_Home, null);
        }
        return rst;
    }

    /**
     * Unlike uninit(), this keeps the manager and Activity, so show() still works afterwards.
     */
    public static void closeAll() {
        WukongLog.log("WuKong", "closeAll");
        if (floatManager != null) {
            floatManager.release();
        }
    }
}
