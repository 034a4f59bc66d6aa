/*
 * Keeps one float-view controller per kind of float over a single Activity and opens them on
 * request. show() builds the controller for the chosen FloatShowType the first time it is needed,
 * then reuses it on later calls. Every controller gets the same callback, which leads back into
 * show(), so one float can open another through this manager. release() closes every controller
 * and drops it, so the next show() builds a fresh one.
 */
package com.qihoo.gamecenter.sdk.wukong;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.wukong.floatview.BaseFloatViewCtrl.EventArgs;
import com.qihoo.gamecenter.sdk.wukong.floatview.DefaultModeFloatViewCtrl;
import com.qihoo.gamecenter.sdk.wukong.floatview.GameChannelFloatViewCtrl;
import com.qihoo.gamecenter.sdk.wukong.floatview.HomeFloatViewCtrl;
import com.qihoo.gamecenter.sdk.wukong.floatview.UserProfileFloatViewCtrl;

public class WukongFloatManager {

    /**
     * Picks which controller show() drives; each value maps to exactly one field below.
     */
    public static enum FloatShowType {
        Float_Show_Home,
        Float_Show_GameChannel,
        Float_Show_UserProfile,
        Float_Show_GameVideo
    }

    private Activity activity = null;
    private HomeFloatViewCtrl homeFloat;
    private GameChannelFloatViewCtrl channelFloat;
    private UserProfileFloatViewCtrl profileFloat;
    /**
     * Used for Float_Show_GameVideo; while it is showing, show() refuses to open the home float.
     */
    private DefaultModeFloatViewCtrl videoFloat;

    public WukongFloatManager(Activity activity) {
        this.activity = activity;
    }
    /**
     * Each controller is closed before its field is cleared, so the next show() builds a new one.
     * Fields that are already null are skipped, so a second call does nothing.
     */
    public void release() {
        if (homeFloat != null) {
            homeFloat.close();
            homeFloat = null;
        }
        if (channelFloat != null) {
            channelFloat.close();
            channelFloat = null;
        }
        if (profileFloat != null) {
            profileFloat.close();
            profileFloat = null;
        }
        if (videoFloat != null) {
            videoFloat.close();
            videoFloat = null;
        }
    }
    /**
     * Returns false only when the home float is blocked by a showing video float. Every other case
     * returns true, including a null type, which matches no branch and shows nothing.
     */
    public boolean show(FloatShowType type, EventArgs args) {
        if (type == FloatShowType.Float_Show_Home) {
            // the home float is not shown while a game video is playing
            if (videoFloat != null && videoFloat.isShowing()) {
                return false;
            }
            if (homeFloat == null) {
                homeFloat = new HomeFloatViewCtrl(activity, callback);
            }
            homeFloat.show(args);
        } else if (type == FloatShowType.Float_Show_GameChannel) {
            if (channelFloat == null) {
                channelFloat = new GameChannelFloatViewCtrl(activity, callback);
            }
            channelFloat.show(args);
        } else if (type == FloatShowType.Float_Show_UserProfile) {
            if (profileFloat == null) {
                profileFloat = new UserProfileFloatViewCtrl(activity, callback);
            }
            profileFloat.show(args);
        } else if (type == FloatShowType.Float_Show_GameVideo) {
            if (videoFloat == null) {
                videoFloat = new DefaultModeFloatViewCtrl(activity, callback);
            }
            videoFloat.show(args);
        }
        return true;
    }

    /**
     * Hook handed to every controller so it can ask for another float type without holding this
     * manager.
     */
    public static interface FloatListener {
        public boolean onShow(FloatShowType type, EventArgs args);
    }

    /**
     * Built when the instance is created, before the constructor body runs, so it is ready before
     * any controller that receives it exists.
     */
    FloatListener callback = new FloatListener() {
        @Override
        public boolean onShow(FloatShowType type, EventArgs args) {
            return show(type, args);
        }
    };
}
