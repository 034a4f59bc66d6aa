/*
 * Runs a live-video room as an in-activity view: a player area with control overlays, a host bar
 * with a follow button, a chat room, a gift panel and an ad icon. The constructor builds the view
 * tree, reads room and author ids from the show parameters, fetches live info, and starts playback
 * once the network check passes. The fields modeType and controlsHidden are shared by the default,
 * full-screen and simple layouts; each layout is put on screen through a LayoutCallback, and
 * dialogs are shown the same way. Background threads fetch ad data, round bitmaps and verify the
 * player APK, then post their results back to the main thread. release reports play stats,
 * unregisters receivers and callbacks and frees the wake lock; the destroyed flag makes late
 * network callbacks do nothing.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsanex.sdk.wukong.live.AdItem;
import com.belsanex.sdk.wukong.live.LiveLog;
import com.belsanex.sdk.wukong.live.PlayerHelper;
import com.qihoo.gamecenter.sdk.common.stat.StatEventReporter;
import com.qihoo.gamecenter.sdk.common.utils.BitmapUtil;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.lib.imageloader.assist.LoadFailReason;
import com.qihoo.gamecenter.sdk.lib.imageloader.listener.ImageLoadListener;
import com.qihoo.gamecenter.sdk.wukong.WukongFloatManager;
import com.qihoo.gamecenter.sdk.wukong.WukongManager;
import com.qihoo.gamecenter.sdk.wukong.api.ApiUrls;
import com.qihoo.gamecenter.sdk.wukong.cloudcontrol.CloudControl;
import com.qihoo.gamecenter.sdk.wukong.dialogview.ConfirmDialogView2;
import com.qihoo.gamecenter.sdk.wukong.floatview.BaseFloatViewCtrl.EventArgs;
import com.qihoo.gamecenter.sdk.wukong.floatview.BaseFloatViewCtrl.FloatViewListener;
import com.qihoo.gamecenter.sdk.wukong.gamechannel.VideoInfo;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode.chatroom.ChatRoomView;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.gift.GiftBalanceManager;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.gift.GiftCache;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.gift.GiftManager;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.gift.SendGiftView;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.videoview.ExoGameVideoView;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.videoview.GameVideoViewParent;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.videoview.IjkPlayerGameVideoView;
import com.qihoo.gamecenter.sdk.wukong.image.ImageLoader;
import com.qihoo.gamecenter.sdk.wukong.net.StatsManager;
import com.qihoo.gamecenter.sdk.wukong.userprofile.UserProfileApi;
import com.qihoo.gamecenter.sdk.wukong.utils.DrawableUtils;
import com.qihoo.gamecenter.sdk.wukong.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongLog;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongUtils;
import com.qihoo.sdkplugging.host.PluggingCommandDef;
import com.qihoo.sdkplugging.plugging.ApkPlugging;
import com.qihoo.sdkplugging.plugging.ApkPluggingWorker;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DefaultModeGameVideoView extends FrameLayout
{
    /**
     * The activity is compared by identity in every lifecycle callback, so only its own pause and
     * resume drive the player; it is also the context for several stat events.
     */
    private Activity activity;
    /**
     * Told when the room closes, when visibility changes (true in default and simple mode, false
     * in full screen), and when the author profile should open.
     */
    private FloatViewListener hostCallback;
    /**
     * Its listener is set to GONE when the room opens and back to VISIBLE in returnToHost; its
     * data, when it is a VideoInfo, supplies the room id, author qid and channel info.
     */
    private EventArgs showParams;
    /**
     * Read in loadRoomInfo before any child view is built, because the gift view, full-screen bars
     * and chat room all receive it in their constructors; an empty value makes follow and ad
     * clicks launch the player without a room.
     */
    private String roomId;
    /**
     * First taken from the VideoInfo, then overwritten by each successful live-info fetch; it is
     * used for follow status, gifts and the profile request.
     */
    private String authorQid;
    /**
     * The top-right close button from initViews; it is hidden in full-screen and simple mode and
     * shown again in default mode.
     */
    private ImageView closeView;

    private LinearLayout contentLayout;
    private ImageView hostAvatarIcon;
    private TextView hostNameView;
    private ImageView hostAvatarView;
    private CustButton followButton;
    /**
     * Set only from a successful profile fetch; updateFollowButton turns it into the button's
     * text, colour and enabled state.
     */
    private boolean isFollowed;
    private String hostName;
    private String hostAvatarUrl;
    private ImageView adPlaceholderView;
    private ImageView adView;
    /**
     * Rounded copies made by setBitmapAsync and held here so that each one can be recycled before
     * the next replaces it.
     */
    private Bitmap avatarBitmap;
    private Bitmap adBitmap;
    private FrameLayout videoContainer;
    /**
     * Either the IjkPlayerGameVideoView or the ExoGameVideoView implementation, chosen in
     * createPlayerArea from isIjkPlayer.
     */
    private GameVideoViewParent videoView;
    /**
     * Registered only while mobile data has not been allowed; each register call first drops any
     * receiver already held.
     */
    private BroadcastReceiver wifiReceiver = null;
    /**
     * Registered application-wide from playLiveStream and removed in release, so pause and resume
     * reach the player only after playback has started.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = null;
    private DefaultModeCtrlView ctrlView;

    private FullScreenTopBottomView topBottomView;
    private SimpleModeChatCtrlView chatCtrlView;
    private SendGiftView giftView;
    private boolean isGiftEnabled;
    private ChatRoomView chatRoomView;
    private ImageView closeIconView;
    private RelativeLayout rootLayout;
    private FoldedModeView foldedView;

    private ConfirmDialogView2 wifiDialog;
    private ConfirmDialogView2 alertDialog;
    /**
     * True after setControlsVisible(false); toggleControls passes it as the new visibility, so a
     * tap shows hidden controls and hides shown ones.
     */
    private boolean controlsHidden = false;
    /**
     * At most one auto-hide task is pending, because scheduleHideControls cancels the previous one
     * before posting a new one.
     */
    private Runnable hideControlsTask = null;
    private Handler handler = new Handler(Looper.getMainLooper());
    private SimpleModeChatView simpleChatView;
    /**
     * Set at the end of release; the live-info and play-url callbacks return at once when it is
     * true, so they never touch views that have been torn down.
     */
    private boolean destroyed = false;
    /**
     * Created lazily on the first switch to simple mode, then removed and set to null when default
     * mode is restored.
     */
    private DanMuView danMuView = null;

    /**
     * Appended to by parseRoomList on a background thread and read by showAd on the main thread
     * after a post; only the first entry is ever shown.
     */
    private ArrayList<AdItem> adList = new ArrayList<AdItem>();
    private String videoRoomKey;
    /**
     * Milliseconds. startTime is set once, on the first successful live info; endTime is set once,
     * on the first reportStats call; reportStats does nothing while startTime is 0.
     */
    private long startTime = 0;
    private long endTime = 0;
    private String cdnUrl;
    private String clientIp;
    private LayoutCallback layoutCallback;
    /**
     * Posted on contentLayout three minutes after initViews; the back button and release remove
     * it.
     */
    private InstallCheckTask installCheckTask = new InstallCheckTask();

    private boolean isIjkPlayer = true;

    /**
     * The wake lock is acquired in initViews and is not reference counted, so the back, close and
     * release paths can each call release and a single call frees it.
     */
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;

    public enum ModeType {
        Type_Mode_Default, Type_Mode_FullScreen, Type_Mode_Simple, Type_Mode_Folder
    }

    /**
     * Current layout mode. Each switch method sets it, and toggleControls and setControlsVisible
     * read it to decide which overlays to touch.
     */
    ModeType modeType = ModeType.Type_Mode_Default;

    /**
     * Static, so once the user accepts mobile data every later room in the process skips the
     * confirm dialog until resetMobileDataFlag is called.
     */
    private static boolean mobileDataAllowed = false;

    /**
     * One listener serves the control bar buttons, the small close icon, the full-screen return
     * button, the unfold button and the player's reload view. It asks each owner whether the
     * clicked view belongs to it and handles only the first match.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The back button hands control to the host, then frees the wake lock, the player and
            // the pending install check; the rest of the teardown is left to release.
            if (ctrlView != null && ctrlView.isBackView(v)) {
                StatEventReporter.onEvent(getContext(), "360sdk_wukong_default_mode_back_click");
                returnToHost();

                if (wakeLock != null)
                    wakeLock.release();

                if(videoView != null)
                    videoView.release();

                if (installCheckTask != null && contentLayout != null) {
                    contentLayout.removeCallbacks(installCheckTask);
                }
                return;
            }
            if (ctrlView != null && ctrlView.isSimpleModeView(v)) {
                StatEventReporter.onEvent(getContext(), "360sdk_wukong_default_mode_simple_click");
                switchToSimpleMode();
                return;
            }
            if (ctrlView != null && ctrlView.isFullscreenView(v)) {
                StatEventReporter.onEvent(getContext(), "360sdk_wukong_default_mode_fullscreen_click");
                switchToFullScreen();
                return;
            }
            // The small close icon and the full-screen return button both lead back to default
            // mode.
            if (closeIconView == v) {
                StatEventReporter.onEvent(getContext(), "360sdk_wukong_simple_mode_video_close_click");
                restoreDefaultMode();
                return;
            }
            if (topBottomView != null && topBottomView.isReturnView(v)) {
                StatEventReporter.onEvent(getContext(), "360sdk_wukong_click_return_fullscreen_play");
                restoreDefaultMode();
                return;
            }
            if (ctrlView != null && ctrlView.isAuthorView(v)) {
                StatEventReporter.onEvent(getContext(), "360sdk_wukong_default_mode_author_head_click");
                openAuthorProfile();
                return;
            }


            // Unfolding goes to simple mode, not to default mode.
            if (foldedView != null && foldedView.isUnfoldView(v)) {
                switchToSimpleMode();
                return;
            }
            // The reload view is the player's error overlay; clicking it fetches a fresh play URL.
            if (videoView != null && videoView.isReloadView(v)) {
                reloadVideo();
                return;
            }
        }
    };

    /**
     * Any earlier registration is removed first, so repeated calls from playLiveStream, such as
     * after a retry or a mobile-data confirm, leave exactly one set of callbacks. Every callback
     * ignores activities other than the stored one.
     */
    private void registerLifecycleCallbacks() {
        if (activity == null)
            return;

        if (lifecycleCallbacks != null)
            unregisterLifecycleCallbacks();

        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

            public void onActivityStopped(Activity activity) {
                if (DefaultModeGameVideoView.this.activity != activity)
                    return;
                WukongLog.debug("DefaultModeGameVideoView", "onActivityStopped");
            }

            public void onActivityStarted(Activity activity) {
                if (DefaultModeGameVideoView.this.activity != activity)
                    return;
                WukongLog.debug("DefaultModeGameVideoView", "onActivityStarted");
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                if (DefaultModeGameVideoView.this.activity != activity)
                    return;
                WukongLog.debug("DefaultModeGameVideoView", "onActivitySaveInstanceState");
            }

            // On resume the player restarts and follow status is fetched again, so the button
            // shows the current profile. If the returnFromCharge flag is set, the gift balance is
            // refreshed and the flag is cleared so the refresh happens only once per return.
            public void onActivityResumed(Activity activity) {
                if (DefaultModeGameVideoView.this.activity != activity)
                    return;
                WukongLog.debug("DefaultModeGameVideoView", "onActivityResumed");
                if (videoView != null) {
                    LiveLog.logWithTag("wkplayer", "video resumed...");
                    videoView.resume();
                }
                loadFollowStatus(authorQid);
                if (GiftBalanceManager.returnFromCharge) {
                    WukongLog.debug("UserBalanceManager", "back from chargeactivity");
                    if (topBottomView != null) {
                        GiftBalanceManager.refresh(null);
                    }
                    if (chatRoomView != null) {
                        GiftBalanceManager.refresh(null);
                    }
                    GiftBalanceManager.returnFromCharge = false;
                }
            }

            // Pausing the activity pauses the player; onActivityResumed resumes it.
            public void onActivityPaused(Activity activity) {
                if (DefaultModeGameVideoView.this.activity != activity)
                    return;
                WukongLog.debug("DefaultModeGameVideoView", "onActivityPaused");

                if (videoView != null) {
                    LiveLog.logWithTag("wkplayer", "video pause...");
                    videoView.pause();
                }
            }

            public void onActivityDestroyed(Activity activity) {
                if (DefaultModeGameVideoView.this.activity != activity)
                    return;
                WukongLog.debug("DefaultModeGameVideoView", "onActivityDestroyed");
            }

            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (DefaultModeGameVideoView.this.activity != activity)
                    return;
                WukongLog.debug("DefaultModeGameVideoView", "onActivityCreated");
            }

        };

        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Does nothing unless callbacks are registered and an activity is known; it clears the field
     * so that a later register starts fresh.
     */
    private void unregisterLifecycleCallbacks() {
        if (lifecycleCallbacks == null || activity == null)
            return;

        activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        lifecycleCallbacks = null;
    }

    /**
     * initViews runs inside the constructor and both builds the views and starts network requests,
     * so the listener and params must be complete when the view is constructed.
     */
    public DefaultModeGameVideoView(Activity context, FloatViewListener callback, EventArgs params) {
        super(context);
        activity = context;
        hostCallback = callback;
        showParams = params;
        initViews(context);
    }

    /**
     * In full screen with the top/bottom panel open, a tap first closes the panel and hides the
     * controls. Otherwise the visibility flips: if the controls are shown, controlsHidden is false
     * and they are hidden; if they are hidden, they are shown again and the 3-second auto-hide
     * starts.
     */
    private void toggleControls() {
        if (giftView != null && modeType == ModeType.Type_Mode_Default)
            giftView.setVisibility(View.GONE);
        if(topBottomView != null && modeType == ModeType.Type_Mode_FullScreen && topBottomView.isPanelShowing()) {
            topBottomView.hidePanel(true);
            setControlsVisible(false);
        } else
            setControlsVisible(controlsHidden);
    }

    /**
     * Replaces any pending auto-hide, so each call restarts the full 3000 ms delay and not
     * whatever time was left on the old one.
     */
    private void scheduleHideControls() {
        if (hideControlsTask != null) {
            handler.removeCallbacks(hideControlsTask);
            hideControlsTask = null;
        }
        hideControlsTask = new Runnable() {

            @Override
            public void run() {
                setControlsVisible(false);
            }
        };
        handler.postDelayed(hideControlsTask, 3000);
    }
    /**
     * 重新加载视频流
     */
    private void reloadVideo() {
        videoView.showLoading("加载中...");
        videoView.stop();

        DefaultModeApi.fetchPlayUrl(getContext(), roomId, new DefaultModeApi.PlayUrlCallback()
        {

            @Override
            public void onPlayUrlFetched(DefaultModeApi.PlayUrlResult result) {
                if (destroyed)
                    return;

                String errorMsg = null;
                if (result == null || !result.isSuccess()) {
                    errorMsg = "加载失败\n点击重试";
                } else if (TextUtils.isEmpty(result.url)){
                    errorMsg = "加载错误\n点击重试";
                }
                if (!TextUtils.isEmpty(errorMsg))
                {
                    videoView.showError(errorMsg, null);
                } else {
                    isGiftEnabled = result.giftEnabled;
                    videoView.setVideoPath(result.url);
                }
            }
        });

        StatsManager.getInstance().onRetry(getContext(), roomId, WukongUtils.getReportTag());
    }

    /**
     * Synchronized with the other recycle method and the bitmap swap. The view is reset to its
     * default drawable before recycling, so it never draws a recycled bitmap.
     */
    private synchronized void recycleAvatarBitmap() {
        if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
            ImageLoader.getInstance(getContext()).setDrawable(hostAvatarView, 4195174);
            avatarBitmap.recycle();
            avatarBitmap = null;
        }
    }

    /**
     * Same order as recycleAvatarBitmap: the ad image goes back to its default drawable first,
     * then the old rounded bitmap is recycled and cleared.
     */
    private synchronized void recycleAdBitmap() {
        if (adBitmap != null && !adBitmap.isRecycled()) {
            ImageLoader.getInstance(getContext()).setDrawable(adView, 4195188);
            adBitmap.recycle();
            adBitmap = null;
        }
    }

    /**
     * Makes the next room ask again before using mobile data.
     */
    public static void resetMobileDataFlag() {
        mobileDataAllowed = false;
    }


    @SuppressLint("RtlHardcoded")
    private void initViews(final Context context) {
        if(context == null)
            return;

        StatEventReporter.onEvent(context, "360sdk_wukong_roompage_show_roomview");
        // A dim-screen wake lock is taken for as long as the room is open.
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Lock");
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();

        // The host is asked for its version, which is only logged here.
        Object parentVersion = ApkPluggingWorker.getInstance().doHostCallback(PluggingCommandDef.COMMAND_ID_GETPARENT_VERSION, null);
        LiveLog.logWithTag("wkplayer", "player version:" + parentVersion);

        if (parentVersion == null) {
            isIjkPlayer = false;
        } else {
            int version = (Integer)parentVersion;
            isIjkPlayer = version >= 500;
        }

        // Decides which player view createPlayerArea builds: the IJK view only when the player
        // library folder is on the plugin class loader's path.
        isIjkPlayer = isPlayerLibLoaded(context);
        LiveLog.logWithTag("wkplayer", "isIjk:" + isIjkPlayer);

        loadRoomInfo();
        setBackgroundColor(Color.TRANSPARENT);
        FrameLayout bgView = new FrameLayout(context);
        // Sizes are in pixels from 24 dp; for example at density 2 that is 48 px for the close
        // button, and the background inset is 48 / 8 = 6 px on every side.
        int viewHeight = DisplayUtil.dipToPx(context, 24);
        FrameLayout.LayoutParams bgViewLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int margin = viewHeight / 8;
        bgViewLayoutParams.setMargins(margin, margin, margin, margin);
        bgView.setLayoutParams(bgViewLayoutParams);
        addView(bgView);
        ImageView closeButton = new ImageView(context);
        FrameLayout.LayoutParams closeButtonLayoutParams = new FrameLayout.LayoutParams(viewHeight, viewHeight, Gravity.RIGHT | Gravity.TOP);
        closeButton.setLayoutParams(closeButtonLayoutParams);
        ImageLoader.getInstance(context).setStateDrawable(closeButton, 4195241, 4195241, 4195241);
        // Closing from here shuts down every floating view through the manager, then frees the
        // wake lock and the player directly.
        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                HashMap<String, String> statMap = new HashMap<String, String>();
                statMap.put("from", "DefaultModeGameVideoView");
                StatEventReporter.onEvent(context, "360sdk_wukong_click_close_total", statMap);
                WukongManager.closeAll();

                if (wakeLock != null)
                    wakeLock.release();

                if(videoView != null)
                    videoView.release();

            }

        });
        addView(closeButton);
        closeView = closeButton;
        // Vertical stack: a 150 dp player area, the host bar, then the chat room, which takes the
        // remaining height through weight 1 and height 0.
        contentLayout = new LinearLayout(context);
        FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(contentLayoutParams);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        ImageLoader.getInstance(context).setDrawable(contentLayout, 12583765);
        bgView.addView(contentLayout);

        // ad entry
        bgView.addView(createAdView());

        // add player area
        View playerView = createPlayerArea(context);
        contentLayout.addView(playerView);
        View hostInfoBar = createHostInfoBar();

        contentLayout.addView(hostInfoBar);
        // gift view
        bgView.addView(createGiftView());

        // chat room area
        chatRoomView = new ChatRoomView(context, roomId, new ViewActionCallback()
        {
            @Override
            public void onDismiss() {
                if (giftView != null)
                    giftView.setVisibility(View.GONE);
            }

            @Override
            public void onToggle(boolean isVisible) {

                //小窗弹窗礼物入口
                if (!WukongUtils.ensureLogin(getContext(), null, "room"))
                    return;

                if (giftView == null)
                    return;

                if (giftView.getVisibility() == View.GONE) {
                    StatEventReporter.onEvent(getContext(), "360sdk_wukong_default_mode_gift_btn_click");
                    giftView.loadGifts(context);
                    giftView.loadBalance(context);
                }
                giftView.setVisibility(giftView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        // Height 0 with weight 1 lets the chat room fill whatever the player area and host bar
        // leave.
        LinearLayout.LayoutParams chatRoomParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        chatRoomParams.weight = 1.0f;
        chatRoomView.setLayoutParams(chatRoomParams);
        contentLayout.addView(chatRoomView);
        View closeBtnView = createCloseButton(context);
        bgView.addView(closeBtnView);

        // The folded view gets the shared listener so its unfold button switches to simple mode;
        // the mode switches remove it through layoutCallback.
        foldedView = new FoldedModeView(context);
        foldedView.setUnFoldClickListener(clickListener);

        // The view that opened the room is hidden, and channel data from the list shows at once
        // while live info loads.
        if (showParams != null) {
            if (showParams.listener != null) {
                showParams.listener.onVisibilityChanged(View.GONE);
            }
            if (showParams.data instanceof VideoInfo) {
                applyChannelData((VideoInfo) showParams.data);
            }
        }

        StatsManager.getInstance().onEnterRoom(context, roomId, WukongUtils.getReportTag());

        fetchAdAsync();

        // 60 * 1000 * 3 = 180000 ms, so the install check runs once, three minutes after opening,
        // unless back or release removes it first.
        contentLayout.postDelayed(installCheckTask, 60 * 1000 * 3);
    }

    /**
     * Starts the stream only after the network decision has been made: the Wi-Fi watcher is armed
     * unless mobile data is already allowed, and lifecycle callbacks are registered so the player
     * follows pause and resume.
     */
    private void playLiveStream(Context context, DefaultModeApi.LiveInfo liveInfo) {
        if(!mobileDataAllowed)
            registerWifiReceiver(context);


        registerLifecycleCallbacks();

        String v_url = liveInfo.videoUrl;
        WukongLog.debug("DefaultModeGameVideoView", "videourl: ", v_url);
        videoView.setVideoPath(v_url);
    }

    /**
     * Three outcomes set an error: a failed request gets a refresh text with the error code and a
     * retry flag; live status other than "2" means the host is absent; an empty video URL is a
     * load error. Room info, gifts, the chat room and the stats fields are applied even when the
     * status or URL check fails. The error overlay's click fetches again, and only the
     * failed-request case counts it as a retry.
     */
    private void fetchLiveInfo(final Context context, final String roomId) {
        videoView.showLoading("加载中...");

        DefaultModeApi.fetchLiveInfo(context, roomId, new DefaultModeApi.LiveInfoCallback()
        {
            @Override
            public void onLiveInfoFetched(final DefaultModeApi.LiveInfo liveInfo) {
                if (destroyed)
                    return;

                WukongLog.debug("DefaultModeGameVideoView", "[onLiveInfoFetched]roomId=" + liveInfo.roomId + ", authorQid=" + liveInfo.authorQid);
                WukongLog.debug("DefaultModeGameVideoView", "[onLiveInfoFetched]roomName=" + liveInfo.roomName + ", roomPersonNum=" + liveInfo.personNum + ", hostName=" + liveInfo.hostName + ", hostAvator=" + liveInfo.hostAvatar);
                String errorMsg = null;
                // A one-element final array, because the retry click listener can only capture
                // final locals.
                final boolean[] retryOnError = {false};
                if (liveInfo == null || !liveInfo.isSuccess()) {
                    errorMsg = "加载失败\n点击刷新(" + liveInfo.getErrorCode() + ")";
                    retryOnError[0] = true;
                } else {
                    if (!"2".equals(liveInfo.liveStatus))
                        errorMsg = "主播不在\n稍后再试";
                    else if (TextUtils.isEmpty(liveInfo.videoUrl))
                        errorMsg = "加载错误\n点击刷新";

                    if (null != ctrlView)
                    {
                        hostName = liveInfo.hostName;
                        hostAvatarUrl = liveInfo.hostAvatar;
                        updateHostInfo();
                        ctrlView.setRoomInfo(liveInfo.roomName, liveInfo.personNum, liveInfo.hostName, liveInfo.hostAvatar);
                    }
                    isGiftEnabled = liveInfo.giftEnabled;
                    authorQid = liveInfo.authorQid;
                    if (null != topBottomView)
                    {
                        topBottomView.setTitle(liveInfo.roomName);
                        topBottomView.setAuthorQid(authorQid);
                    }
                    if (null != giftView)
                    {
                        giftView.setAuthorQid(authorQid);
                    }

                    WukongUtils.setAuthorNickName(liveInfo.hostName);
                    //init danmu
                    if (chatRoomView != null)
                    {
                        chatRoomView.start();
                    }

                    // Set only on the first success, so retries keep the original start time for
                    // reportStats.
                    if(startTime == 0)
                    {
                        startTime = System.currentTimeMillis();
                        WukongLog.debug("DefaultModeGameVideoView", "mT1=" + startTime);
                    }

                    videoRoomKey = liveInfo.roomKey;
                    WukongLog.debug("DefaultModeGameVideoView", "mVideoRoomKey=" + videoRoomKey);
                    cdnUrl = liveInfo.videoUrl;
                    WukongLog.debug("DefaultModeGameVideoView", "mCDN=" + cdnUrl);
                    clientIp = liveInfo.clientIp;
                    WukongLog.debug("DefaultModeGameVideoView", "mClientIP=" + clientIp);
                }

                if (!TextUtils.isEmpty(errorMsg))
                {
                    videoView.showError(errorMsg,
                            new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    fetchLiveInfo(context, roomId);

                                    if (retryOnError[0])
                                        StatsManager.getInstance().onRetry(getContext(), roomId, WukongUtils.getReportTag());
                                }

                            });
                } else {
                    LiveLog.log("is mobile:" + WukongUtils.isMobileConnected(context) + ",iswifi:" + mobileDataAllowed);
                    // On mobile data without earlier consent, a dialog decides: cancel returns to
                    // the host, and confirm records consent for the process and plays.
                    if (WukongUtils.isMobileConnected(context) && !mobileDataAllowed) {
                        StatEventReporter.onEvent(context, "360sdk_wukong_network_confirm_show");
                        showConfirmDialog(context, "当前为非wifi网络，继续观看会消耗手机流量。", null , "取消", "继续观看", new ConfirmDialogView2.DialogListener()
                        {

                            @Override
                            public void onCancel() {
                                dismissAlertDialog();
                                StatEventReporter.onEvent(context, "360sdk_wukong_network_confirm_cancel_click");
                                returnToHost();
                            }

                            @Override
                            public void onConfirm() {
                                StatEventReporter.onEvent(context, "360sdk_wukong_network_confirm_confirm_click");
                                mobileDataAllowed = true;
                                dismissAlertDialog();
                                playLiveStream(context, liveInfo);
                            }
                        });
                    } else {
                        playLiveStream(context, liveInfo);
                    }
                }
            }

        });
    }

    /**
     * Stops early when there is no network or a download is already running. Otherwise it reports
     * the show event and offers a download. Confirm checks the network again; on mobile data it
     * asks once more through showDownloadConfirm, and otherwise it starts the download right away.
     * The direct call and the one in showDownloadConfirm differ only in their second boolean
     * argument.
     */
    private void showDownloadPrompt(final Context context, String text1, String text2, final String roomId) {

        if (!WukongUtils.isNetworkAvailable(getContext()))
        {
            ToastUtil.show(context, "请检查网络...");
            return;
        }

        boolean isDownloading = PlayerHelper.isPlayerDownloading(context);
        LiveLog.logWithTag("wkplayer", "isdownload:" + isDownloading);
        if (isDownloading) {
            ToastUtil.show(context, "正在下载中...");
            return;
        }

        PlayerHelper.reportEvent(context, roomId, "360sdk_wukong_downloadapk_show");
        showConfirmDialog(context, text1, text2, "取消", "点我下载", new ConfirmDialogView2.DialogListener()
        {

            @Override
            public void onCancel() {
                dismissAlertDialog();
                PlayerHelper.reportEvent(context, roomId, "360sdk_wukong_downloadapk_click_cancel");
            }

            @Override
            public void onConfirm() {
                dismissAlertDialog();

                if (!WukongUtils.isNetworkAvailable(getContext()))
                {
                    ToastUtil.show(context, "请检查网络");
                    return;
                }
                PlayerHelper.reportEvent(context, roomId, "360sdk_wukong_downloadapk_click_ok");
                if (WukongUtils.isNetworkAvailable(getContext()) && WukongUtils.isMobileConnected(getContext()))
                {
                    showDownloadConfirm();

                }
                else
                {
                    PlayerHelper.startPlayerDownload(getContext(), false, true, true);
                }
            }

        });
    }

    /**
     * Only one alert dialog exists at a time; a new one replaces the old. It is shown only through
     * layoutCallback, so with no callback set the dialog is built but never appears.
     */
    private void showConfirmDialog(Context context, String text1, String text2, String buttonCancel, String buttonConfirm, ConfirmDialogView2.DialogListener listener)
    {
        if(alertDialog != null)
        {
            dismissAlertDialog();
        }

        alertDialog = new ConfirmDialogView2(context, true);
        alertDialog.setListener(listener);
        // The dialog confirms with its left button and cancels with its right one.
        alertDialog.setContent(text1, buttonConfirm, buttonCancel);
        // text2 may be null; every caller in this view passes null.
        alertDialog.setSubContent(text2);

        if (layoutCallback != null)
        {
            layoutCallback.addDialogView(alertDialog);
        }

    }

    /**
     * Rounding runs on a new thread and the result is applied on the main thread. Applying it
     * recycles the earlier bitmap of the same kind first, so avatar and ad bitmaps are each held
     * one at a time. A null input or a null rounded result leaves the view unchanged.
     */
    private void setBitmapAsync(final ImageView view, final boolean isAvatar, final Bitmap bitmap)
    {
        if(bitmap == null)
            return;

        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {

            @Override
            public void run() {

                final Bitmap roundBitmap = BitmapUtil.toRoundBitmap(bitmap);
                if(roundBitmap == null)
                    return;

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (isAvatar)
                        {
                            recycleAvatarBitmap();
                            avatarBitmap = roundBitmap;
                            view.setImageDrawable(new BitmapDrawable(avatarBitmap));
                        }
                        else
                        {
                            recycleAdBitmap();
                            adBitmap = roundBitmap;
                            view.setImageDrawable(new BitmapDrawable(adBitmap));
                        }
                    }

                });
            }
        }).start();
    }

    /**
     * With no URL the default resource is set directly. Otherwise the loader draws into
     * imageCache, a separate ImageView that is not added to the layout here, and the visible view
     * gets only the rounded copy made on load completion. Failure and cancel leave the default
     * image in place.
     */
    private void loadImage(final ImageView view, final boolean isAvatar, ImageView imageCache, String url, int defaultRes)
    {
        if(TextUtils.isEmpty(url))
        {
            ImageLoader.getInstance(getContext()).setDrawable(view, defaultRes);
            return;
        }

        ImageLoader.getInstance(getContext()).displayImage(imageCache, url, defaultRes, defaultRes, defaultRes, new ImageLoadListener()
        {

            @Override
            public void onLoadStarted(String imageUri, View loadingView) {

            }

            @Override
            public void onLoadComplete(String imageUri, View loadingView, Bitmap loadedImage) {
                setBitmapAsync(view, isAvatar, loadedImage);

            }

            @Override
            public void onLoadFailed(String imageUri, View loadingView, LoadFailReason failReason) {

            }

            @Override
            public void onLoadCancelled(String imageUri, View loadingView) {

            }
        }, null);
    }

    /**
     * Shows list data (title, audience, author, avatar) at once; fetchLiveInfo then replaces it
     * with live values.
     */
    private void applyChannelData(VideoInfo channel) {
        if (channel == null)
            return;

        ctrlView.setRoomInfo(channel.title,
                channel.audienceCount,
                channel.author,
                channel.authorAvatar);
        topBottomView.setTitle(channel.title);
        fetchLiveInfo(getContext(), channel.id);
    }

    /**
     * Rules: reject null, an empty id and gift bags; a link needs an image URL and a target URL;
     * an app needs an image URL. For example, an app item with an image URL and no target URL
     * passes, while a link item with the same fields fails.
     */
    private boolean isAdValid(AdItem item)
    {
        if (item == null)
            return false;
        //id
        if(TextUtils.isEmpty(item.getId()))
            return false;

        //first check
        boolean isGiftBag = item.isGiftBag();
        if(isGiftBag)
            return false;

        boolean isLink = item.isLink();
        if (isLink)
        {
            String imageUrl = item.getImageUrl();
            if (TextUtils.isEmpty(imageUrl))
                return false;
        }
        boolean isLinkItem = item.isLink();
        if (isLinkItem)
        {
            String url = item.getUrl();
            if (TextUtils.isEmpty(url))
                return false;
        }

        boolean isApp = item.isApp();
        if(isApp)
        {
            String imageUrl = item.getImageUrl();
            if (TextUtils.isEmpty(imageUrl))
                return false;
        }

        return true;
    }

    /**
     * Reports the show event, then offers installation; confirm reports the click and hands over
     * to PlayerHelper.isPlayerApkValid.
     */
    private void showInstallPrompt(final Context context, String text1, String text2, final String roomId)
    {
        PlayerHelper.reportInstallEvent(context, roomId, "360sdk_wukong_installapk_show");
        showConfirmDialog(context, text1, text2, "取消", "免流量安装", new ConfirmDialogView2.DialogListener()
        {

            @Override
            public void onCancel() {
                dismissAlertDialog();
                PlayerHelper.reportInstallEvent(context, roomId, "360sdk_wukong_installapk_click_cancel");
            }

            @Override
            public void onConfirm() {
                dismissAlertDialog();

                PlayerHelper.reportInstallEvent(context, roomId, "360sdk_wukong_installapk_click_ok");
                PlayerHelper.isPlayerApkValid(getContext());
            }

        });
    }

    /**
     * A link ad only passes its URL to the host. For other ads the player must be installed at the
     * cloud-controlled minimum version, or else an install or download prompt is shown. A local
     * APK is verified on a new thread because verification runs off the UI thread, and the prompt
     * is posted back through adView. The last prompt argument is a source tag that the prompts
     * forward to their report calls.
     */
    private void onAdClicked(final AdItem item)
    {
        final Context context = getContext();
        HashMap<String, String> statMap = new HashMap<String, String>();
        statMap.put("from", "roomview_ad");
        statMap.put("type", item.isApp() ? "app" : "link");
        statMap.put("url", item.getUrl());
        StatEventReporter.onEvent(context, "360sdk_wukong_ad_click", statMap);

        if (item.isLink())
        {
            WukongUtils.sendHostCallback(getContext(), item.getUrl());
            return;
        }

        boolean playerInstalled = PlayerHelper.isPlayerInstalled(context);
        boolean versionOk = PlayerHelper.isPlayerInstalledWithVersion(context, CloudControl.getPlayerVersion(context, "player_version"));
        // The same as !installed || !versionOk; both mean the player cannot be launched.
        if (!playerInstalled || (playerInstalled && !versionOk))
        {
            if (PlayerHelper.isPlayerApkExists(context))
            {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        boolean pluginExists = PlayerHelper.verifyPlayerApk(context);

                        if (pluginExists)
                        {
                            adView.post(new Runnable() {

                                @Override
                                public void run() {
                                    showInstallPrompt(context, "登录悟空TV，立即领取800桃子", null, "roomview_ad");
                                }
                            });
                        }
                        else
                        {
                            adView.post(new Runnable() {

                                @Override
                                public void run() {
                                    showDownloadPrompt(context, "登录悟空TV，立即领取800桃子", null, "roomview_ad");
                                }
                            });
                        }
                    }
                }).start();
            }
            else
            {
                showDownloadPrompt(context, "登录悟空TV，立即领取800桃子", null, "roomview_ad");
            }
        }
        else
        {
            // Without a room id the player app opens on its own; otherwise it opens this room.
            if (TextUtils.isEmpty(roomId))
            {
                PlayerHelper.launchPlayer(context);
            }
            else
            {
                PlayerHelper.launchVideoRoom(context, roomId);
            }
            PlayerHelper.reportOpenRoomEvent(context, roomId, "roomview_ad");
        }
    }

    /**
     * Does nothing for an empty id; a failed response leaves isFollowed and the button as they
     * are.
     */
    private void loadFollowStatus(String authorId) {
        if(TextUtils.isEmpty(authorId))
            return;

        UserProfileApi.fetchProfile(getContext(), authorId, new UserProfileApi.Callback() {

            @Override
            public void onResult(UserProfileApi.Response response) {
                if (response.isSuccess())
                {
                    isFollowed = response.getProfile().followed;
                    LiveLog.logWithTag("wkplayer", "isfollowed:" + isFollowed);
                    updateFollowButton(getContext());
                }
            }
        });
    }

    /**
     * The simple-mode chat control bar is touched only in simple mode. Showing the controls always
     * starts the auto-hide timer; hiding them does not cancel one already pending.
     */
    private void setControlsVisible(boolean isVisible) {

        if (topBottomView != null)
        {
            topBottomView.showControls(isVisible);
        }

        if (ctrlView != null)
            ctrlView.showControls(isVisible);
        if(chatCtrlView != null && modeType == ModeType.Type_Mode_Simple)
            chatCtrlView.showControls(isVisible);

        controlsHidden = !isVisible;
        if (isVisible) {
            scheduleHideControls();
        }

    }

    // The player library counts as loaded when the plugin class loader's dex path list contains its folder.
    private boolean isPlayerLibLoaded(Context context) {
        try {
            ClassLoader originClassLoader = ApkPlugging.class.getClassLoader();
            Class<?> classLoaderClz = originClassLoader.getClass().getSuperclass();
            Field field = classLoaderClz.getDeclaredField("pathList");
            field.setAccessible(true);
            String list = field.get(originClassLoader).toString();
            String path = context.getFilesDir() + File.separator + "playerlib";
            LiveLog.logWithTag("wkplayer", "dexList:" + list + ",soPath:" + path);
            if (list.contains(path)) {
                return true;
            }
        } catch (Exception e) {
            LiveLog.logWithTag("wkplayer", "getloaderpath error:" + Log.getStackTraceString(e));
        }

        return false;
    }

    /**
     * Called from fetchAdAsync's background thread; returns null when there is no context or no
     * activity URL, and parseRoomList ignores empty input.
     */
    private String requestActivityData(Context context)
    {
        String json = null;
        if(context == null)
            return json;

        String url = ApiUrls.getActivityUrl(context);
        if(TextUtils.isEmpty(url))
            return json;

        json = WukongUtils.requestWithLoginCookies(context, url);
        WukongLog.debug("DefaultModeGameVideoView", "[requestActivityData]" + json);
        return json;
    }

    /**
     * Layers in add order, each drawn above the one before: video, default controls, the 31 dp
     * simple-mode bar (hidden), and the full-screen bars (hidden, full size). The area is 150 dp
     * tall until a mode switch resizes it through rootLayout.
     */
    private View createPlayerArea(Context context) {
        RelativeLayout rlContainer = new RelativeLayout(context);
        LinearLayout.LayoutParams rlContainerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(context, (float) 150));
        rlContainer.setLayoutParams(rlContainerParams);

        videoContainer = new FrameLayout(context);
        videoView = isIjkPlayer ? new IjkPlayerGameVideoView(context) : new ExoGameVideoView(context);
        FrameLayout.LayoutParams playerViewParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoView.setLayoutParams(playerViewParams);
        videoContainer.addView(videoView);
        LiveLog.logWithTag("wkplayer", "isIjkPlayerView:" + isIjkPlayer);

        RelativeLayout.LayoutParams videoContainerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoContainer.setLayoutParams(videoContainerParams);
        rlContainer.addView(videoContainer);

        ctrlView = new DefaultModeCtrlView(context);
        RelativeLayout.LayoutParams ctrlViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ctrlView.setLayoutParams(ctrlViewLayoutParams);
        rlContainer.addView(ctrlView);

        //Simple mode ctrl
        chatCtrlView = new SimpleModeChatCtrlView(context);
        RelativeLayout.LayoutParams chatCtrlLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(context, 31));
        chatCtrlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        chatCtrlView.setLayoutParams(chatCtrlLayoutParams);
        chatCtrlView.setVisibility(View.GONE);
        chatCtrlView.setCheckBoxChangeListener(checkedChangeListener);
        chatCtrlView.setBackIconListener(backListener);
        rlContainer.addView(chatCtrlView);

        //Fullscreen top bottom bar
        topBottomView = new FullScreenTopBottomView(context, clickListener, roomId, authorQid, new ViewActionCallback() {
            @Override
            public void onDismiss() {

            }

            @Override
            public void onToggle(boolean isVisible) {
                if(isVisible) {
                    if (hideControlsTask != null) {
                        handler.removeCallbacks(hideControlsTask);
                        hideControlsTask = null;
                    }
                    if (topBottomView != null)
                        topBottomView.showControls(true);
                    if (ctrlView != null)
                        ctrlView.showControls(true);
                    controlsHidden = false;
                }
                else {
                    // The controls stay shown until the restarted timer hides them.
                    controlsHidden = false;
                    scheduleHideControls();
                }
            }
        });
        RelativeLayout.LayoutParams topBottomViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        topBottomView.setLayoutParams(topBottomViewParams);
        rlContainer.addView(topBottomView);
        topBottomView.setVisibility(View.GONE);

        ctrlView.setBackClickListener(clickListener);
        ctrlView.setAuthorClickListener(clickListener);
        ctrlView.setSimpleModeClickListener(clickListener);
        ctrlView.setFullscreenModeClickListener(clickListener);

        // Taps on the video surface toggle the overlays, and toggleControls also hides the gift
        // panel in default mode.
        videoView.getTouchView().setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v) {
                toggleControls();
            }
        });

        videoView.setReloadViewClickListener(clickListener);

        // The controls start visible, so the 3-second auto-hide begins when the room opens.
        setControlsVisible(true);

        rootLayout = rlContainer;
        return rlContainer;
    }

    @SuppressLint("RtlHardcoded")
    private View createCloseButton(Context context) {
        ImageView closeButton = closeIconView = new ImageView(context);
        FrameLayout.LayoutParams closeButtonLayoutParams = new FrameLayout.LayoutParams(DisplayUtil.dipToPx(context, 18), DisplayUtil.dipToPx(context, 18));
        closeButtonLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        closeButton.setLayoutParams(closeButtonLayoutParams);
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.getInstance(context).setDrawable(closeButton, 4195182);
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(clickListener);
        return closeButton;
    }

    /**
     * Triggered when the receiver sees a mobile connection. It pauses the player and asks again;
     * confirm resumes and records consent, cancel leaves the room. wifiDialog holds the same
     * dialog object as alertDialog, so dismissWifiDialog removes that view.
     */
    private void showWifiConfirm(final Context context) {
        if(mobileDataAllowed)
            return;

        videoView.pause();
        StatEventReporter.onEvent(context, "360sdk_wukong_network_confirm_show");
        showConfirmDialog(context, "当前为非wifi网络，继续观看会消耗手机流量。", null, "取消", "继续观看", new ConfirmDialogView2.DialogListener() {

            @Override
            public void onCancel() {
                StatEventReporter.onEvent(context, "360sdk_wukong_network_confirm_cancel_click");
                dismissWifiDialog();
                returnToHost();
            }

            @Override
            public void onConfirm() {
                StatEventReporter.onEvent(context, "360sdk_wukong_network_confirm_confirm_click");
                mobileDataAllowed = true;
                dismissWifiDialog();
                videoView.resume();
            }
        });
        wifiDialog = alertDialog;
    }

    /**
     * When the profile says followed but the player app is missing or too old, the button is left
     * as it was. Otherwise it is disabled and grey when followed, and enabled and red with the
     * follow text when not, with 2 dp corners.
     */
    private void updateFollowButton(Context context)
    {
        if (isFollowed)
        {
            boolean playerInstalled = PlayerHelper.isPlayerInstalled(context);
            boolean versionOk = PlayerHelper.isPlayerInstalledWithVersion(context, CloudControl.getPlayerVersion(context, "player_version"));
            if (!playerInstalled || (playerInstalled && !versionOk))
            {
                return;
            }
        }

        float cornner = DisplayUtil.dipToPx(context, 2);
        followButton.setEnabled(!isFollowed);
        if (isFollowed)
        {
            Drawable normalDrawable = DrawableUtils.createStateDrawable(context, 0xffb4b4b4, 0xff818181, 0xff818181, cornner, cornner, cornner, cornner);
            followButton.setBackgroundDrawable(normalDrawable);
        }
        else
        {
            Drawable normalDrawable = DrawableUtils.createStateDrawable(context, 0xfff95151, 0xfff95151, 0xfff95151, cornner, cornner, cornner, cornner);
            followButton.setBackgroundDrawable(normalDrawable);
        }
        followButton.setText(isFollowed ? "已关注": "+关注");

    }

    /**
     * Listens for Wi-Fi and connectivity broadcasts. It acts only when the network is available
     * and a mobile connection is reported, and then posts to the view's thread to ask about mobile
     * data. Registration errors are caught and logged.
     */
    private void registerWifiReceiver(final Context context)
    {
        if(wifiReceiver != null)
            unregisterWifiReceiver(context);

        try
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.wifi.STATE_CHANGE");
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

            wifiReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    WukongLog.debug("DefaultModeGameVideoView", "wifi state receive");
                    if (intent != null) {
                        WukongLog.debug("DefaultModeGameVideoView", "wifi state receive action: ", intent.getAction());
                        boolean cwifi = WukongUtils.isNetworkAvailable(context);
                        boolean b3g = WukongUtils.isMobileConnected(context);
                        WukongLog.debug("DefaultModeGameVideoView", "net: ", cwifi, " mobile: ", b3g);
                        if (!WukongUtils.isNetworkAvailable(context) || !WukongUtils.isMobileConnected(context))
                            return;

                        DefaultModeGameVideoView.this.post(new Runnable() {

                            @Override
                            public void run() {

                                showWifiConfirm(getContext());
                            }

                        });
                    }
                }
            };
            context.registerReceiver(wifiReceiver, filter);
        }
        catch (Throwable t)
        {
            WukongLog.error("DefaultModeGameVideoView", "registerWifiStateReceiver error: ", t);
        }
    }

    /**
     * Unregister errors are caught and logged; the field is cleared either way, so a second call
     * does nothing.
     */
    private void unregisterWifiReceiver(Context context) {
        if(wifiReceiver != null)
        {
            try
            {
                context.unregisterReceiver(wifiReceiver);
            }
            catch (Throwable t)
            {
                WukongLog.error("DefaultModeGameVideoView", "unregisterWifiStateReceiver error: ", t);
            }
            wifiReceiver = null;
        }
    }

    /**
     * Ids are read only when the data is a VideoInfo, but follow status is requested whenever data
     * exists; loadFollowStatus returns at once for an empty qid.
     */
    private void loadRoomInfo() {
        if (showParams != null && showParams.data != null) {

            if(showParams.data instanceof VideoInfo)
            {
                roomId = ((VideoInfo) showParams.data).id;

                authorQid = ((VideoInfo) showParams.data).authorQid;
                String authorNickName = ((VideoInfo) showParams.data).author;
                WukongUtils.setAuthorNickName(authorNickName);
                WukongLog.debug("DefaultModeGameVideoView","[initId]mRoomId=" + roomId + ", mAuthorQid=" + authorQid + ", authorNickName=" + authorNickName);
            }

            loadFollowStatus(authorQid);
        }
    }

    /**
     * Sets the name at once and loads the avatar into the 27 dp view as a rounded bitmap.
     */
    private void updateHostInfo()
    {
        hostNameView.setText(hostName);
        loadImage(hostAvatarView, true, hostAvatarIcon, hostAvatarUrl, 4195174);
    }

    @SuppressLint("RtlHardcoded")
    private View createHostInfoBar() {
        final Context context = getContext();
        FrameLayout frameLayout = new FrameLayout(context);
        LinearLayout layout = new LinearLayout(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.LEFT;
        lp.bottomMargin = DisplayUtil.dipToPx(context, (float) 6);
        lp.topMargin = DisplayUtil.dipToPx(context, (float) 6);
        lp.leftMargin = DisplayUtil.dipToPx(context, (float) 8);
        frameLayout.addView(layout, lp);

        hostAvatarView = new ImageView(context);
        LinearLayout.LayoutParams avatarLp = new LinearLayout.LayoutParams(DisplayUtil.dipToPx(context, (float) 27),
                DisplayUtil.dipToPx(context, (float) 27));
        avatarLp.rightMargin = DisplayUtil.dipToPx(context, (float) 8);
        avatarLp.gravity = Gravity.CENTER_VERTICAL;
        hostAvatarView.setLayoutParams(avatarLp);
        layout.addView(hostAvatarView);

        hostAvatarIcon = new ImageView(context);

        hostNameView = new TextView(context);
        LinearLayout.LayoutParams nameLp = new LinearLayout.LayoutParams(DisplayUtil.dipToPx(context, (float) 150),
                LayoutParams.WRAP_CONTENT);
        nameLp.gravity = Gravity.CENTER_VERTICAL;
        hostNameView.setLayoutParams(nameLp);
        hostNameView.setIncludeFontPadding(false);
        hostNameView.setTextColor(0xff4a4a4a);
        hostNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 11));
        hostNameView.setSingleLine(true);
        hostNameView.setEllipsize(TextUtils.TruncateAt.END);
        hostNameView.setText(hostName);

        layout.addView(hostNameView);

        followButton = new CustButton(context);
        FrameLayout.LayoutParams buttonLp = new FrameLayout.LayoutParams(DisplayUtil.dipToPx(context, (float) 60),
                DisplayUtil.dipToPx(context, (float) 22));
        buttonLp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        followButton.setLayoutParams(buttonLp);
        buttonLp.topMargin = DisplayUtil.dipToPx(context, (float) 6);
        buttonLp.bottomMargin = DisplayUtil.dipToPx(context, (float) 6);
        buttonLp.rightMargin = DisplayUtil.dipToPx(context, (float) 8);
        followButton.setIncludeFontPadding(false);
        followButton.setPadding(0, 0, 0, 0);
        followButton.setGravity(Gravity.CENTER);
        followButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, (float) 11));
        followButton.setTextColor(0xffffffff);
        float cornner = DisplayUtil.dipToPx(context, 2);
        Drawable normalDrawable = DrawableUtils.createStateDrawable(context, 0xfff95151, 0xfff95151, 0xfff95151, cornner, cornner, cornner, cornner);
        followButton.setBackgroundDrawable(normalDrawable);

        followButton.setText("+关注");
        followButton.setEnabled(true);
        followButton.armListener();
        followButton.unlockListener();
        followButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onFollowClicked();
            }
        });

        View dividerView = new View(context);
        dividerView.setBackgroundColor(0xffd3d3d3);
        FrameLayout.LayoutParams dividerLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        dividerLp.gravity = Gravity.BOTTOM;
        dividerView.setLayoutParams(dividerLp);
        frameLayout.addView(dividerView);
        frameLayout.setBackgroundColor(Color.WHITE);
        frameLayout.addView(followButton);

        HashMap<String, String> statMap = new HashMap<String, String>();
        statMap.put("from", "roomview_follow");
        StatEventReporter.onEvent(getContext(), "360sdk_wukong_ad_show", statMap);
        return frameLayout;
    }

    /**
     * Following is not done here: the click is reported, then the player app is opened on this
     * room. If the app is missing or outdated, the same verify, install or download flow as an app
     * ad runs, with a different prompt text and the roomview_follow tag.
     */
    private void onFollowClicked() {
        final Context context = getContext();
        HashMap<String, String> statMap = new HashMap<String, String>();
        statMap.put("from", "roomview_follow");
        StatEventReporter.onEvent(context, "360sdk_wukong_ad_click", statMap);

        boolean playerInstalled = PlayerHelper.isPlayerInstalled(context);
        boolean versionOk = PlayerHelper.isPlayerInstalledWithVersion(context, CloudControl.getPlayerVersion(context, "player_version"));
        if (!playerInstalled || (playerInstalled && !versionOk))
        {
            if (PlayerHelper.isPlayerApkExists(context))
            {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        boolean pluginExists = PlayerHelper.verifyPlayerApk(context);

                        if (pluginExists)
                        {
                            followButton.post(new Runnable() {

                                @Override
                                public void run() {
                                    showInstallPrompt(context, "此功能需要在App中使用", null, "roomview_follow");
                                }
                            });
                        }
                        else
                        {
                            followButton.post(new Runnable() {

                                @Override
                                public void run() {
                                    showDownloadPrompt(context, "此功能需要在App中使用", null, "roomview_follow");
                                }
                            });
                        }
                    }
                }).start();
            }
            else
            {
                showDownloadPrompt(context, "此功能需要在App中使用", null, "roomview_follow");
            }
        }
        else
        {
            if (TextUtils.isEmpty(roomId))
            {
                PlayerHelper.launchPlayer(context);
            }
            else
            {
                PlayerHelper.launchVideoRoom(context, roomId);
            }
            PlayerHelper.reportOpenRoomEvent(context, roomId, "roomview_follow");
        }
    }

    @SuppressLint("RtlHardcoded")
    private View createAdView() {

        adView = new ImageView(getContext());
        adPlaceholderView = new ImageView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DisplayUtil.dipToPx(getContext(), 40), DisplayUtil.dipToPx(getContext(), 40));
        params.bottomMargin = DisplayUtil.dipToPx(getContext(), 60);
        params.rightMargin = DisplayUtil.dipToPx(getContext(), 16);
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        adView.setLayoutParams(params);

        return adView;
    }

    /**
     * The network request and parsing run on a new thread, and showAd is posted through adView so
     * it runs on the main thread.
     */
    private void fetchAdAsync() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                parseRoomList(requestActivityData(getContext()));

                adView.post(new Runnable() {

                    @Override
                    public void run() {
                        showAd();
                    }
                });
            }
        }).start();
    }

    /**
     * Only the first parsed item is considered. An empty list or a failed isAdValid check hides
     * the icon; otherwise the show is reported, the rounded image is loaded and the click handler
     * is set.
     */
    private void showAd() {
        LiveLog.log("size:" + adList.size());
        if (adList == null || adList.size() == 0) {
            adView.setVisibility(View.GONE);
            return;
        }

        final AdItem item = adList.get(0);
        boolean check = isAdValid(item);
        LiveLog.log("check:" + check);
        if(!check)
        {
            adView.setVisibility(View.GONE);
        }
        else
        {
            HashMap<String, String> statMap = new HashMap<String, String>();
            statMap.put("from", "roomview_ad");
            statMap.put("type", item.isApp() ? "app" : "link");
            statMap.put("url", item.getUrl());
            StatEventReporter.onEvent(getContext(), "360sdk_wukong_ad_show", statMap); // 展示次数

            adView.setVisibility(View.VISIBLE);
            String url = item.getImageUrl();
            LiveLog.log("img url:" + url);
            loadImage(adView, false, adPlaceholderView, url, 4195188);
            adView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    onAdClicked(item);
                }
            });
        }
    }

    /**
     * A white 116 dp panel anchored 44 dp above the bottom with 3 dp side margins; it stays hidden
     * until the chat room's onToggle opens it.
     */
    private View createGiftView()
    {
        giftView = new SendGiftView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(getContext(), 116));
        params.bottomMargin = DisplayUtil.dipToPx(getContext(), 44);
        params.leftMargin = DisplayUtil.dipToPx(getContext(), 3);
        params.rightMargin = DisplayUtil.dipToPx(getContext(), 3);
        params.gravity = Gravity.BOTTOM;
        giftView.setLayoutParams(params);
        giftView.setBackgroundColor(Color.WHITE);
        giftView.setStyle(1, getContext());
        giftView.init(getContext(), 1, roomId, authorQid);
        giftView.setVisibility(View.GONE);

        return giftView;
    }

    /**
     * Reacts only to the simple-mode chat switch: it reports on or off and toggles the simple chat
     * view if one exists.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (chatCtrlView != null && chatCtrlView.isChatSwitch(buttonView)) {
                if (isChecked)
                    StatEventReporter.onEvent(activity, "360sdk_wukong_simple_mode_player_chaton_click");
                else
                    StatEventReporter.onEvent(activity, "360sdk_wukong_simple_mode_player_chatoff_click");
                if (simpleChatView != null)
                    simpleChatView.toggle();
            }
        }
    };

    /**
     * The simple-mode back icon returns to default mode.
     */
    private View.OnClickListener backListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (chatCtrlView != null)
            {
                StatEventReporter.onEvent(activity, "360sdk_wukong_simple_mode_back_click");
                restoreDefaultMode();
            }
        }
    };

    /**
     * The simple chat view is hidden, removed through layoutCallback and released, but the field
     * keeps its reference.
     */
    private void hideSimpleChat()
    {
        if (simpleChatView != null)
        {
            simpleChatView.setVisibility(View.GONE);

            if (layoutCallback != null)
                layoutCallback.removeView(simpleChatView);

            simpleChatView.release();

        }
        if (chatCtrlView != null)
        {
            Log.d("wkchat", "mSimpleModeChatCtrlView != null");
            chatCtrlView.setVisibility(View.GONE);
        }
    }

    /**
     * Reverses both other modes. It shows the chat room, controls and close button, sets the
     * player area back to 150 dp, restores the background, zeroes the 3 dp margins from simple
     * mode, re-attaches through the callback and closes the simple chat. modeType is set to
     * default before setControlsVisible, so the simple-mode bar is not shown again. The host is
     * told the room is visible, and the danmu view is closed and dropped.
     */
    private void restoreDefaultMode() {
        giftView.setVisibility(View.GONE);
        topBottomView.hidePanel(true);
        chatRoomView.setVisibility(View.VISIBLE);
        ctrlView.setVisibility(View.VISIBLE);
        if (closeView != null)
        {
            closeView.setVisibility(View.VISIBLE);
        }

        LinearLayout.LayoutParams rootLayoutParams = (LinearLayout.LayoutParams) rootLayout.getLayoutParams();
        rootLayoutParams.width = LayoutParams.MATCH_PARENT;
        rootLayoutParams.height = DisplayUtil.dipToPx(getContext(), (float)150);
        rootLayout.setLayoutParams(rootLayoutParams);

        ImageLoader.getInstance(getContext()).setDrawable(contentLayout, 12583765);

        FrameLayout.LayoutParams contentLayoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        contentLayoutParams.rightMargin = 0;
        contentLayoutParams.topMargin = 0;
        contentLayout.setLayoutParams(contentLayoutParams);

        closeIconView.setVisibility(View.GONE);
        adView.setVisibility(View.VISIBLE);
        if (layoutCallback != null)
        {
            layoutCallback.attachDefaultView(this);
            layoutCallback.removeView(foldedView);
        }

        hideSimpleChat();

        videoView.setActive(true);
        videoView.getTouchView().setClickable(true);
        if(topBottomView != null)
            topBottomView.stop();
        modeType = ModeType.Type_Mode_Default;
        setControlsVisible(true);
        if(hostCallback != null)
            hostCallback.onVisibleChanged(true);

        if (danMuView != null) {
            danMuView.setDanMuOpen(false);
            videoContainer.removeView(danMuView);
            danMuView = null;
        }
    }

    /**
     * Hides the panels and the default controls, starts the full-screen bars, and makes the player
     * area and transparent content fill the view before the callback attaches it full-screen. The
     * host is told the room is not visible.
     */
    private void switchToFullScreen()
    {
        topBottomView.hidePanel(true);
        giftView.setVisibility(View.GONE);
        chatRoomView.setVisibility(View.GONE);
        ctrlView.setVisibility(View.GONE);
        if(topBottomView != null)
            topBottomView.start();
        if (closeView != null)
            closeView.setVisibility(View.GONE);

        LinearLayout.LayoutParams rootLayoutParams = (LinearLayout.LayoutParams) rootLayout.getLayoutParams();
        rootLayoutParams.width = LayoutParams.MATCH_PARENT;
        rootLayoutParams.height = LayoutParams.MATCH_PARENT;
        rootLayout.setLayoutParams(rootLayoutParams);
        contentLayout.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (layoutCallback != null)
        {
            layoutCallback.attachFullScreenView(this);
            layoutCallback.removeView(foldedView);
        }

        videoView.setActive(true);
        videoView.getTouchView().setClickable(true);
        setControlsVisible(true);
        modeType = ModeType.Type_Mode_FullScreen;
        if(hostCallback != null)
            hostCallback.onVisibleChanged(false);
    }

    /**
     * Hides every panel, stretches the player area, and insets the content 3 dp from the top and
     * right. The danmu view is created once and added to the video container only if it has no
     * parent, so repeated switches never add it twice. The ad icon is hidden until
     * restoreDefaultMode shows it again.
     */
    private void switchToSimpleMode()
    {
        giftView.setVisibility(View.GONE);
        chatRoomView.setVisibility(View.GONE);
        ctrlView.setVisibility(View.GONE);
        topBottomView.setVisibility(View.GONE);
        chatCtrlView.setVisibility(View.GONE);
        if (closeView != null)
            closeView.setVisibility(View.GONE);

        LinearLayout.LayoutParams rootLayoutParams = (LinearLayout.LayoutParams) rootLayout.getLayoutParams();
        rootLayoutParams.width = LayoutParams.MATCH_PARENT;
        rootLayoutParams.height = LayoutParams.MATCH_PARENT;
        rootLayout.setLayoutParams(rootLayoutParams);
        contentLayout.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        FrameLayout.LayoutParams contentLayoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        contentLayoutParams.topMargin = contentLayoutParams.rightMargin = DisplayUtil.dipToPx(getContext(), 3);
        contentLayout.setLayoutParams(contentLayoutParams);

        if (danMuView == null)
            danMuView = createDanMuView();

        if (danMuView.getParent() == null) {
            videoContainer.addView(danMuView);
            danMuView.setDanMuOpen(true);
        }

        closeIconView.setVisibility(View.GONE);
        adView.setVisibility(View.GONE);
        if (layoutCallback != null)
        {
            layoutCallback.attachSimpleView(this);
            layoutCallback.removeView(foldedView);
        }
        videoView.setActive(true);
        videoView.getTouchView().setClickable(true);
        setControlsVisible(true);
        modeType = ModeType.Type_Mode_Simple;
        if(hostCallback != null)
            hostCallback.onVisibleChanged(true);
    }

    /**
     * Needs a login, a host callback and a known author qid; with an empty qid it only shows a
     * toast.
     */
    private void openAuthorProfile() {
        if (!WukongUtils.ensureLogin(getContext(), null, "room"))
            return;

        if(hostCallback == null)
            return;

        if (TextUtils.isEmpty(authorQid))
        {
            ToastUtil.showWithGravity(getContext(), "主播qid为空", Gravity.BOTTOM);
            return;
        }

        hostCallback.onEvent(WukongFloatManager.FloatShowType.Float_Show_UserProfile, authorQid);
    }

    /**
     * A second confirm for downloading over mobile data; confirm starts the download and cancel
     * only closes the dialog.
     */
    private void showDownloadConfirm()
    {
        showConfirmDialog(getContext(), "当前为非wifi网络，是否继续下载。", null, "取消", "继续下载", new ConfirmDialogView2.DialogListener() {

            @Override
            public void onCancel() {
                dismissAlertDialog();
            }

            @Override
            public void onConfirm() {
                dismissAlertDialog();
                PlayerHelper.startPlayerDownload(getContext(), false, false, true);
            }
        });
    }

    /**
     * Removes the view only when a callback exists, but always clears the field.
     */
    private void dismissWifiDialog()
    {
        if (wifiDialog != null) {
            if (layoutCallback != null)
                layoutCallback.removeView(wifiDialog);
            wifiDialog = null;
        }
    }

    private void dismissAlertDialog()
    {
        if (alertDialog != null) {
            if (layoutCallback != null)
                layoutCallback.removeView(alertDialog);
            alertDialog = null;
        }
    }

    /**
     * The host closes the room first. Then either the opening view is shown again through its
     * listener, or, if the params have no listener, the floating manager's show is called. With no
     * params at all, nothing is shown.
     */
    private void returnToHost()
    {
        if(hostCallback != null)
            hostCallback.onClose();

        if(showParams != null)
        {
            if (showParams.listener != null)
            {
                WukongLog.debug("DefaultModeGameVideoView", "mShowParams.mFrom.setVisibility(View.VISIBLE)");
                showParams.listener.onVisibilityChanged(View.VISIBLE);
            }
            else
            {
                WukongLog.debug("DefaultModeGameVideoView", "WuKong.show()");
                WukongManager.show();
            }
        }
    }

    /**
     * Expects error_code 0, then content.errno 0, then an array data.room; for example two room
     * objects with ids add two items. Entries with an empty id are skipped. Items are appended,
     * never cleared. Any exception, such as a missing key thrown by getJSONObject, is logged and
     * keeps the items added before it.
     */
    public void parseRoomList(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonResponse = new JSONObject(json);
                int errno = jsonResponse.optInt("error_code", -1);

                if (errno == 0) {
                    JSONObject jsonContent = jsonResponse.getJSONObject("content");
                    if (jsonContent != null) {
                        int nerrno = jsonContent.optInt("errno", -1);
                        if (nerrno == 0) {
                            JSONObject jdata = jsonContent.getJSONObject("data");
                            if (jdata != null) {
                                JSONArray roomArray = jdata.getJSONArray("room");
                                if (roomArray != null) {
                                    int roomSize = roomArray.length();
                                    for (int roomIndex = 0; roomIndex < roomSize; roomIndex++) {
                                        JSONObject roomEntry = roomArray.getJSONObject(roomIndex);
                                        if (roomEntry == null)
                                            continue;

                                        AdItem item = new AdItem();
                                        item.parse(roomEntry);
                                        if(TextUtils.isEmpty(item.getId()))
                                            continue;

                                        adList.add(item);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            WukongLog.error("DefaultModeGameVideoView", "parse error", t.getLocalizedMessage());
        }
    }

    /**
     * Sends one record built from this session's fields. For example, with startTime 1000 and the
     * first call at 61000, endTime stays 61000 for any later call. The played time and buffer
     * count come from the player when it exists, and the error code and result are always reported
     * as zero.
     */
    public void reportStats() {

        if(startTime == 0)
            return;

        if(endTime == 0)
        {
            endTime = System.currentTimeMillis();
            WukongLog.debug("DefaultModeGameVideoView", "mT2="  + endTime);
        }


        PlayStatsReporter.Entry entry = new PlayStatsReporter.Entry();
        entry.startTime = startTime;
        entry.endTime = endTime;
        if (videoView != null)
        {
            entry.playedTime = videoView.getPlayedTime();
            entry.bufferTimes = videoView.getBufferTimes();
        }
        entry.errorCode = 0;
        entry.clientIp = clientIp;
        entry.cdnUrl = cdnUrl;
        entry.roomKey = videoRoomKey;
        entry.result = "0";
        entry.roomId = roomId;

        PlayStatsReporter.report(getContext(), entry);
    }

    /**
     * Stats are reported first, while the player still holds its played time and buffer count.
     * Then children, receivers, dialogs, callbacks and gift caches are torn down, the wake lock
     * and pending tasks go, and destroyed is set last so pending network callbacks drop their
     * results.
     */
    public final void release() {
        reportStats();

        if (videoView != null)
            videoView.stop();

        if (chatRoomView != null)
        {
            chatRoomView.release();
            chatRoomView = null;
        }

        if(ctrlView != null)
        {
            ctrlView.release();
            ctrlView = null;
        }

        if (topBottomView != null)
        {
            topBottomView.stop();
            topBottomView = null;
        }

        if (simpleChatView != null)
        {
            simpleChatView.release();
            simpleChatView = null;
        }

        StatsManager.getInstance().stop();
        StatsManager.release();
        unregisterWifiReceiver(getContext());
        dismissWifiDialog();
        unregisterLifecycleCallbacks();
        GiftBalanceManager.clear();
        GiftManager.clear();
        GiftCache.clear();

        // Whatever way the room was left, its wake lock and pending tasks end with it.
        if (wakeLock != null)
            wakeLock.release();
        if (contentLayout != null)
            contentLayout.removeCallbacks(installCheckTask);
        if (hideControlsTask != null)
            handler.removeCallbacks(hideControlsTask);

        destroyed = true;

        WukongUtils.setAuthorNickName("");
    }

    /**
     * Stops rendering and Wi-Fi checks while hidden; resume re-arms the receiver unless mobile
     * data is allowed, and shows the controls with a fresh auto-hide.
     */
    public final void pause() {
        videoView.setActive(false);
        dismissWifiDialog();
        unregisterWifiReceiver(getContext());
    }

    public final void resume() {
        if(!mobileDataAllowed)
            registerWifiReceiver(getContext());
        setControlsVisible(true);
    }



    public ModeType getModeType() {
        return modeType;
    }

    public boolean isGiftEnabled() {
        return isGiftEnabled;
    }

    /**
     * Implemented by the container that places this view: each mode calls its attach method, and
     * dialogs, the folded view and the simple chat view are added or removed through it.
     */
    public interface LayoutCallback {
        void attachSimpleView(View view);
        void attachFullScreenView(View view);
        void attachDefaultView(View view);
        void addDialogView(View view);
        void removeView(View view);
    }


    /**
     * Runs once on the main thread from contentLayout's delayed post. It acts only when the player
     * app is missing or outdated and an APK file exists; the APK is verified on a new thread, and
     * an install prompt is posted only if it is valid. This task never shows a download prompt.
     */
    private class InstallCheckTask implements Runnable {
        @Override
        public void run() {
            final Context context = getContext();
            boolean playerInstalled = PlayerHelper.isPlayerInstalled(context);
            boolean pluginExists = PlayerHelper.isPlayerApkExists(context);
            LiveLog.log("install:" + playerInstalled+",exist:" + pluginExists);
            boolean versionOk = PlayerHelper.isPlayerInstalledWithVersion(context, CloudControl.getPlayerVersion(context, "player_version"));
            if (!playerInstalled || (playerInstalled && !versionOk) )
            {
                if (pluginExists)
                {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            boolean pluginExists = PlayerHelper.verifyPlayerApk(getContext());

                            if (pluginExists)
                            {
                                contentLayout.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        showInstallPrompt(getContext(), "安装悟空TV，领取价值20元桃子", null, "roomview_fiveminute");
                                    }
                                });
                            }
                        }
                    }).start();
                }
            }

        }

    }

    /**
     * Returns null without a context. The view fills the video area with 50 dp cleared at the top
     * and bottom.
     */
    protected DanMuView createDanMuView() {
        Context context = getContext();
        if (context == null)
            return null;

        DanMuView danMuView = new DanMuView(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.topMargin = DisplayUtil.dipToPx(context, 50);
        lp.bottomMargin = DisplayUtil.dipToPx(context, 50);
        danMuView.setLayoutParams(lp);
        return danMuView;
    }

    /**
     * Needed before any dialog or mode switch can show anything, since those go only through this
     * callback.
     */
    public final void setLayoutCallback(LayoutCallback v) {
        layoutCallback = v;

    }

}
