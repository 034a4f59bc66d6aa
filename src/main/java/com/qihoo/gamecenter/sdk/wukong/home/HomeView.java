/*
 * Builds the floating home page entirely in code: a themed header with a close button, a
 * pull-to-refresh list, loading and reload views that take the list's place, and an optional
 * start-live button pinned at the bottom. The list carries a banner and an ad row as headers and a
 * fixed text row as footer. init builds the layout and calls loadData. On failure loadData shows
 * the reload view (first load) or a toast (refresh); on success it hands the result to
 * renderHomeData, which rebuilds the headers, footer and adapter. Taps on the ad row or the
 * start-live button check whether a companion app is installed, then either launch it or open a
 * dialog offering to install a downloaded APK or download one. Dialogs are attached through the
 * layout callback, and scrolling slides the start-live button out of view and back.
 */
package com.qihoo.gamecenter.sdk.wukong.home;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belsanex.sdk.wukong.live.AdItem;
import com.belsanex.sdk.wukong.live.LiveHelper;
import com.belsanex.sdk.wukong.live.LiveLog;
import com.belsanex.sdk.wukong.live.LiveManager;
import com.belsanex.sdk.wukong.live.PlayerHelper;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.stat.StatEventReporter;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.wukong.cloudcontrol.CloudControl;
import com.qihoo.gamecenter.sdk.wukong.dialogview.ConfirmDialogView2;
import com.qihoo.gamecenter.sdk.wukong.image.ImageLoader;
import com.qihoo.gamecenter.sdk.wukong.floatview.BaseFloatViewCtrl;
import com.qihoo.gamecenter.sdk.wukong.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongLog;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongUtils;
import com.qihoo.gamecenter.sdk.wukong.gamechannel.LoadingView;
import com.qihoo.gamecenter.sdk.wukong.gamechannel.ReloadView;
import com.qihoo.gamecenter.sdk.wukong.gamechannel.VideoInfo;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode.DefaultModeGameVideoView;
import com.qihoo.gamecenter.sdk.wukong.home.banner.Banner;
import com.qihoo.gamecenter.sdk.wukong.ptr.external.RefreshableMyListView;
import com.qihoo.gamecenter.sdk.wukong.ptr.lib.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The two-argument constructor is the one that builds the view; the one-argument constructor on
 * its own leaves this FrameLayout empty.
 */
public class HomeView extends FrameLayout {
    /**
     * The dialog currently handed to layoutCallback, or null; showConfirmDialog dismisses any
     * previous one first, so at most one is kept.
     */
    private ConfirmDialogView2 confirmDialog;
    /**
     * Set by init to 24dp in pixels before the content layout is built, and that layout uses an
     * eighth of it as its outer margin.
     */
    private int edgeMargin = 0;
    private ListView listView = null;
    private ImageView startLiveImage;
    /**
     * Host that attaches and removes dialog views; while it is null, dialogs are still created but
     * never added anywhere.
     */
    private DefaultModeGameVideoView.LayoutCallback layoutCallback;
    private Banner banner = null;
    private BaseFloatViewCtrl.FloatViewListener closeListener = null;
    private LoadingView loadingView = null;
    private ReloadView reloadView = null;
    private RefreshableMyListView refreshListView = null;
    /**
     * adView is the whole header row that takes ad clicks, adContainer is its right-hand part
     * holding the ad title, and moreFooter is the text row under the videos.
     */
    private View adView, moreFooter, adContainer;
    private TextView adTitle;
    /**
     * True while the start-live button sits at its resting place; it keeps each slide animation to
     * a single run per change of state.
     */
    private boolean bottomBarShown = true;
    /**
     * Keep the banner and video show events to one report each per init, even though every refresh
     * renders again.
     */
    private boolean bannerReported = false, videoReported = false;


    /**
     * Builds nothing; only the two-argument constructor calls init.
     */
    public HomeView(Context context) {
        super(context);
    }

    /**
     * closeListener is set before init because the header close button reads it on click and
     * renderHomeData passes it to the banner and adapter.
     */
    public HomeView(Context context, BaseFloatViewCtrl.FloatViewListener closeListener2) {
        this(context);
        closeListener = closeListener2;
        init();
    }

    /**
     * Replaces any open dialog with a new one and hands it to layoutCallback; every caller here
     * passes null for subContent.
     */
    private void showConfirmDialog(Context context, String content, String subContent, String leftbtntext, String rightBtnText, ConfirmDialogView2.DialogListener listener) {
        if (this.confirmDialog != null) {
            dismissDialog();
        }
        this.confirmDialog = new ConfirmDialogView2(context, true);
        this.confirmDialog.setListener(listener);
        this.confirmDialog.setSubContent(subContent);
        this.confirmDialog.setContent(content, leftbtntext, rightBtnText);
        if (this.layoutCallback != null) {
            this.layoutCallback.addDialogView(this.confirmDialog);
        }
    }


    /**
     * Offers a download of the companion app, for the ad when isAd is true or for live streaming
     * when false. It returns early with a toast when there is no network or a download for that
     * target is already running; otherwise it reports the dialog show event and opens the confirm
     * dialog.
     */
    private void handleDownload(final Context context, final boolean isAd) {
        boolean isDownloading;
        if (!WukongUtils.isNetworkAvailable(getContext())) {
            ToastUtil.showToast(context, "无网络连接...");
        } else {
            if (isAd) {
                isDownloading = PlayerHelper.isPlayerDownloading(context);
                LiveLog.logWithTag("jw", "isdownload:" + isDownloading);
                if (isDownloading) {
                    ToastUtil.showToast(context, "正在下载中...");
                    return;
                }
                PlayerHelper.reportEvent(context, "homeview_ad", "360sdk_wukong_downloadapk_show");
            } else {
                isDownloading = LiveHelper.isDownloadInProgress(context);
                LiveLog.logWithTag("jw", "isdownload:" + isDownloading);
                if (isDownloading) {
                    ToastUtil.showToast(context, "正在下载中...");
                    return;
                }
                LiveHelper.reportDownloadEvent(context, "homeview_startlive", "360sdk_wukong_downloadapk_show");
            }
            // In this dialog onConfirm is the declining branch, dismissing and reporting the
            // cancel event, while onCancel carries the download.
            showConfirmDialog(context, isAd ? "此功能需要在App中使用" : "需安装悟空TV，才可进行直播", null, "取消", "点我下载", new ConfirmDialogView2.DialogListener() {
                @Override
                public void onConfirm() {
                    HomeView.this.dismissDialog();
                    if (isAd) {
                        PlayerHelper.reportEvent(context, "homeview_ad", "360sdk_wukong_downloadapk_click_cancel");
                    } else {
                        LiveHelper.reportDownloadEvent(context, "homeview_startlive", "360sdk_wukong_downloadapk_click_cancel");
                    }
                }

                @Override
                public void onCancel() {
                    HomeView.this.dismissDialog();
                    // The network is checked again because it may have dropped while the dialog
                    // was open.
                    if (WukongUtils.isNetworkAvailable(HomeView.this.getContext())) {
                        if (isAd) {
                            PlayerHelper.reportEvent(context, "homeview_ad", "360sdk_wukong_downloadapk_click_ok");
                        } else {
                            LiveHelper.reportDownloadEvent(context, "homeview_startlive", "360sdk_wukong_downloadapk_click_ok");
                        }
                        // On a mobile connection the download waits for a second confirmation in
                        // showMobileDataDialog; on any other connection it starts at once.
                        if (WukongUtils.isNetworkAvailable(HomeView.this.getContext()) && WukongUtils.isMobileConnected(HomeView.this.getContext())) {
                            HomeView.this.showMobileDataDialog(isAd);
                        } else if (isAd) {
                            PlayerHelper.startPlayerDownload(HomeView.this.getContext(), false, true, true);
                        } else {
                            LiveHelper.startLiveDownload(HomeView.this.getContext(), false, true, true);
                        }
                    } else {
                        ToastUtil.showToast(context, "请检查网络...");
                    }
                }
            });
        }
    }

    /**
     * Shown when a downloaded APK passed verification, offering to install it rather than download
     * again. As in handleDownload, onConfirm only dismisses and reports the cancel event, and
     * onCancel reports the ok event and runs the APK check for the chosen target.
     */
    private void showInstallDialog(final Context context, final boolean isAd) {
        if (isAd) {
            PlayerHelper.reportEvent(context, "homeview_ad", "360sdk_wukong_installapk_show");
        } else {
            LiveHelper.reportDownloadEvent(context, "homeview_startlive", "360sdk_wukong_installapk_show");
        }
        showConfirmDialog(context, isAd ? "此功能需要在App中使用" : "需安装悟空TV，才可进行直播", null, "取消", "免流量安装", new ConfirmDialogView2.DialogListener() {
            @Override
            public void onConfirm() {
                HomeView.this.dismissDialog();
                if (isAd) {
                    PlayerHelper.reportEvent(context, "homeview_ad", "360sdk_wukong_installapk_click_cancel");
                } else {
                    LiveHelper.reportDownloadEvent(context, "homeview_startlive", "360sdk_wukong_installapk_click_cancel");
                }
            }

            @Override
            public void onCancel() {
                HomeView.this.dismissDialog();
                if (isAd) {
                    PlayerHelper.reportEvent(context, "homeview_ad", "360sdk_wukong_installapk_click_ok");
                    PlayerHelper.isPlayerApkValid(HomeView.this.getContext());
                    return;
                }
                LiveHelper.isLiveApkFileValid(HomeView.this.getContext());
                LiveHelper.reportDownloadEvent(context, "homeview_startlive", "360sdk_wukong_installapk_click_ok");
            }
        });
    }

    /**
     * Second step of a download on mobile data: only the onCancel branch starts the download, for
     * the same target as the dialog that opened this one.
     */
    private void showMobileDataDialog(final boolean isAd) {
        showConfirmDialog(getContext(), "当前为非wifi网络，是否继续下载。", null, "取消", "继续下载", new ConfirmDialogView2.DialogListener() {
            @Override
            public void onConfirm() {
                HomeView.this.dismissDialog();
            }

            @Override
            public void onCancel() {
                HomeView.this.dismissDialog();
                if (isAd) {
                    PlayerHelper.startPlayerDownload(HomeView.this.getContext(), false, false, true);
                } else {
                    LiveHelper.startLiveDownload(HomeView.this.getContext(), false, false, true);
                }
            }
        });
    }

    /**
     * An ad passes when it is non-null, has a non-empty id and is not closed; a host-action ad
     * also needs a title and a URL, and an app ad needs a title. Any other ad passes with an id
     * alone, so a link ad with an empty title is accepted and shows an empty title text.
     */
    private boolean isAdValid(AdItem ad) {
        if (ad == null || TextUtils.isEmpty(ad.getId()) || ad.isClosed()) {
            return false;
        }

        LiveLog.log("1111");
        if (ad.isHostAction() && TextUtils.isEmpty(ad.getTitle())) {
            return false;
        }
        LiveLog.log("2222");
        if (ad.isHostAction() && TextUtils.isEmpty(ad.getUrl())) {
            return false;
        }
        LiveLog.log("3333");
        if (ad.isApp() && TextUtils.isEmpty(ad.getTitle())) {
            return false;
        }
        LiveLog.log("4444");

        return true;
    }

    /**
     * Called on every successful render with the first index entry. An invalid ad hides only the
     * right-hand part of the header row, leaving the hot-live title visible. A valid one sets the
     * title, binds a fresh click listener and reports a show event each time.
     */
    private void showAd(final AdItem ad) {
        if (!isAdValid(ad)) {
            adContainer.setVisibility(GONE);
            return;
        }
        adContainer.setVisibility(VISIBLE);
        adTitle.setText(ad.getTitle());
        adView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onAdClick(ad);
            }
        });
        // The same from, type and url extras are built again in onAdClick for the click event.
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("from", "homeview_ad");
        extra.put("type", ad.isApp() ? "app" : "link");
        extra.put("url", ad.getUrl());
        StatEventReporter.reportEvent(getContext(), "360sdk_wukong_ad_show", extra);
    }

    /**
     * Resolves an ad tap in order: report the click; for a host action, pass the URL to the host
     * and stop; if the player is installed with the version cloud control names, open it; if an
     * APK file is present, verify it and offer install or download; otherwise offer download.
     */
    private void onAdClick(AdItem ad) {

        final Context context = getContext();

        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("from", "homeview_ad");
        extra.put("type", ad.isApp() ? "app" : "link");
        extra.put("url", ad.getUrl());
        StatEventReporter.reportEvent(context, "360sdk_wukong_ad_click", extra);

        if (ad.isHostAction()) {
            WukongUtils.sendHostCallback(context, ad.getUrl());
            return;
        }

        // launch only when the player is installed with a supported version
        boolean isInstall = PlayerHelper.isPlayerInstalled(context);
        boolean isVersionSupport = PlayerHelper.isPlayerInstalledWithVersion(context, CloudControl.getPlayerVersion(context, "player_version"));
        if (isInstall && isVersionSupport) {
            // An empty room key opens the player's main screen and any other key opens that room;
            // both cases report the open event with the key as given.
            String roomId = ad.getRoomKey();
            if (TextUtils.isEmpty(roomId)) {
                PlayerHelper.launchPlayer(context);
            } else {
                PlayerHelper.launchVideoRoom(context, roomId);
            }
            PlayerHelper.reportOpenRoomEvent(context, roomId, "homeview_ad");
            return;
        }

        if (PlayerHelper.isPlayerApkExists(context)) {
            // Verification runs on a new thread and each outcome is posted back through adView, so
            // the dialog is built on the UI thread. Two quick taps start two checks, and the later
            // dialog replaces the earlier one in showConfirmDialog.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (PlayerHelper.verifyPlayerApk(context)) {
                        adView.post(new Runnable() {
                            @Override
                            public void run() {
                                showInstallDialog(context, true);
                            }
                        });
                    } else {
                        adView.post(new Runnable() {
                            @Override
                            public void run() {
                                handleDownload(context, true);
                            }
                        });
                    }
                }
            }).start();
        } else {
            handleDownload(context, true);
        }
    }


    /**
     * Same decision chain as onAdClick, but for the live-streaming app. It checks the network
     * before anything else and tests the installed version against "9". When that passes, it
     * starts live only if ensureLogin returns true; a false return ends the tap here.
     */
    private void onStartLiveClick() {
        final Context context = getContext();
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("from", "homeview_startlive");
        // The tap is reported under the ad click event with from set to homeview_startlive, the
        // same pair init uses for the button's show event.
        StatEventReporter.reportEvent(getContext(), "360sdk_wukong_ad_click", extra);
        if (!WukongUtils.isNetworkAvailable(getContext())) {
            ToastUtil.showToast(context, "请检查网络...");
            return;
        }
        boolean isInstall = LiveHelper.checkLiveInstalled(context);
        boolean isVersionSupport = LiveHelper.isLiveInstalledWithVersion(context, "9");
        LiveLog.logWithTag("jw", "isinstall:" + isInstall + "," + isVersionSupport);
        if (isInstall && isVersionSupport) {
            if (WukongUtils.ensureLogin(context, (IDispatcherCallback) null, "HomeView_startlive")) {
                LiveHelper.reportOpenAppEvent(context, "homeview_startlive", null);
                LiveManager.getInstance().startLive(context);
            }
        } else if (LiveHelper.isLiveApkFileExists(context)) {
            // Posted back through startLiveImage for the same UI-thread reason as in onAdClick.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (LiveHelper.isLiveApkVerified(context)) {
                        startLiveImage.post(new Runnable() {
                            @Override
                            public void run() {
                                showInstallDialog(context, false);
                            }
                        });
                    } else {
                        startLiveImage.post(new Runnable() {
                            @Override
                            public void run() {
                                handleDownload(context, false);
                            }
                        });
                    }
                }
            }).start();
        } else {
            handleDownload(context, false);
        }
    }

    /**
     * Footer row with a single centered line of text on the list background colour; renderHomeData
     * adds it only when there are videos.
     */
    private View createMoreFooter() {
        Context context = getContext();
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        layout.setBackgroundColor(0xfff1f5f8);

        TextView title = new TextView(context);
        FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        titleLp.gravity = Gravity.CENTER_HORIZONTAL;
        titleLp.bottomMargin = DisplayUtil.dp2px(context, 11);
        titleLp.topMargin = DisplayUtil.dp2px(context, 11);
        title.setLayoutParams(titleLp);
        title.setIncludeFontPadding(false);
        title.setTextColor(0xff8da4b4);
        title.setText("更多精彩直播，尽在悟空TV");
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                (float) DisplayUtil.sp2px(context, 12));
        title.setSingleLine(true);
        title.setEllipsize(TruncateAt.END);
        layout.addView(title);

        return layout;
    }

    /**
     * Builds the view tree and starts the first load, returning false without doing anything only
     * when there is no context. Order matters: edgeMargin must be set before createContentLayout
     * reads it, and the content layout must exist before loadData, which returns at once while
     * listView is null.
     */
    public boolean init() {
        boolean result = false;
        Context context = getContext();
        LiveLog.log("context:" + context);
        if (context != null) {
            StatEventReporter.reportEvent(context, "360sdk_wukong_homepage_show_homeview");
            this.edgeMargin = DisplayUtil.dp2px(context, 24);
            addView(createContentLayout());
            // Added after the content, so as the later child of this FrameLayout the button draws
            // over the list.
            if (LiveHelper.isOpenSwitchOn(getContext())) {
                addView(createStartLiveButton());
                HashMap<String, String> extra = new HashMap<String, String>();
                extra.put("from", "homeview_startlive");
                StatEventReporter.reportEvent(getContext(), "360sdk_wukong_ad_show", extra);
            }
            LiveLog.logWithTag("jw", "nickname:" + WukongUtils.nickName);
            loadData(true);
            // The ad header and footer are built after the load is started; renderHomeData skips
            // each one while it is still null.
            adView = createHotLiveHeader();
            moreFooter = createMoreFooter();
            // Resetting here means a second init reports the banner and video show events again.
            videoReported = false;
            bannerReported = false;
            result = true;
        }
        return result;
    }

    /**
     * Rebuilds the list from a loaded result. Banner, ad row and videos are each handled only when
     * their data is present. A result without slides therefore keeps the previous banner, and one
     * without videos keeps the previous adapter.
     */
    protected void renderHomeData(HomeDataRequest.HomeData data) {
        Context context = getContext();
        if (context == null || data == null || listView == null) {
            return;
        }

        // render banner
        if (data.slides != null && data.slides.size() > 0) {
            // The old banner is removed and destroyed so a refresh never stacks a second banner
            // header.
            if (banner != null) {
                this.listView.removeHeaderView(banner);
                banner.destroy();
            }
            banner = new Banner(context, data.slides,
                    closeListener);
            listView.addHeaderView(banner);
            if (!bannerReported) {
                LiveLog.logWithTag("report", "report banner show...");
                StatEventReporter.reportEvent(context, "360sdk_wukong_homepage_show_banner");
                bannerReported = true;
            }
        }

        // Removing and re-adding keeps a single copy of the ad row and moves it after the banner,
        // since headers appear in the order added; without this a freshly added banner would sit
        // below the ad row.
        if (adView != null) {
            listView.removeHeaderView(adView);
            listView.addHeaderView(adView);
        }
        // Only the first entry of indexList is shown.
        if (data.indexList != null && data.indexList.size() > 0) {
            showAd(data.indexList.get(0));
        }


        //render video
        if (data.videos != null && data.videos.size() > 0) {
            // Each video becomes its own item with an empty CategoryInfo, so the adapter gets one
            // row per video in the order received.
            List<HomeAdapter.HomeItem> items = new ArrayList<HomeAdapter.HomeItem>();
            HomeAdapter.HomeItem item = null;
            for (VideoInfo video : data.videos) {
                item = new HomeAdapter.HomeItem();
                item.category = new HomeDataRequest.CategoryInfo();
                item.video = video;
                items.add(item);
            }

            // The footer is removed and added again before the new adapter is set, so it is never
            // listed twice.
            if (moreFooter != null) {
                listView.removeFooterView(moreFooter);
                listView.addFooterView(moreFooter);
            }

            HomeAdapter adapter = new HomeAdapter(
                    context, items, closeListener);
            listView.setAdapter(adapter);

            if (!videoReported) {
                LiveLog.logWithTag("report", "report video show...");
                StatEventReporter.reportEvent(context, "360sdk_wukong_homepage_show_video");
                videoReported = true;
            }
        }
    }

    /**
     * Replaces the list with the reload view carrying the message; the reload view's retry calls
     * loadData(true).
     */
    protected void showError(final String error) {
        hideStatusViews();

        if (reloadView != null) {
            reloadView.setVisibility(VISIBLE);
            reloadView.showError(error);
        }
        if (refreshListView != null) {
            refreshListView.setVisibility(GONE);
        }
    }

    /**
     * Loads home data and does nothing while there is no context or list. A first load shows the
     * loading view and, on failure, the reload view. A refresh (firstLoad false) keeps the current
     * list and only toasts the error.
     */
    public void loadData(final boolean firstLoad) {
        final Context context = getContext();
        if (context == null || listView == null) {
            return;
        }

        if (firstLoad) {
            showLoading();
        }

        HomeDataRequest.loadHomeData(context, new HomeDataRequest.DataCallback() {

            @Override
            public void onDataLoaded(HomeDataRequest.HomeData result) {
                // Ends the pull-to-refresh spinner whether the load succeeded or failed.
                if (refreshListView != null && refreshListView.isRefreshing()) {
                    refreshListView.stopRefresh();
                }

                hideStatusViews();
                // Failure is a null result or a nonzero errorCode or errno. errorCode 4001 picks
                // the login message and any other failure picks the network message; for example,
                // errorCode 0 with errno 5 shows the network message.
                if (result == null || result.errorCode != 0 || result.errno != 0) { // loading failed
                    String error = "无法连接到网络，请检查您的手机网络设置!";
                    if (result != null && result.errorCode == 4001) {
                        error = "登录已经已经失效，请重新登录!";
                    }
                    if (firstLoad) {
                        showError(error);
                    } else {
                        ToastUtil.showToast(context, error);
                    }
                    return;
                }

                renderHomeData(result);
            }
        });
    }

    /**
     * Slides the start-live button 48dp down over 300 ms and marks it hidden; showBottomBar runs
     * the reverse. At a density of 3, 48dp is about 144 px, so translationY moves from 0 to about
     * 144.
     */
    private void hideBottomBar() {
        if (bottomBarShown) {
            bottomBarShown = false;
            int distance = DisplayUtil.dp2px(getContext(), 48);
            ObjectAnimator o = ObjectAnimator.ofFloat(startLiveImage, "translationY", 0, distance);
            o.setDuration(300);
            o.start();
        }
    }

    private void showBottomBar() {
        if (!bottomBarShown) {
            bottomBarShown = true;
            int distance = DisplayUtil.dp2px(getContext(), 48);
            ObjectAnimator o = ObjectAnimator.ofFloat(startLiveImage, "translationY", distance, 0);
            o.setDuration(300);
            o.start();
        }
    }

    /**
     * Vertical column of header, list, loading and reload views. The last three each have zero
     * height and weight 1, so whichever are visible share the space below the 40dp header. The
     * margin uses integer division: 24dp at density 2 is 48 px, giving 6 px on each side.
     */
    protected View createContentLayout() {
        Context context = getContext();
        if (context == null) {
            return null;
        }

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.setMargins(edgeMargin / 8, edgeMargin / 8, edgeMargin / 8,
                edgeMargin / 8);
        layout.setLayoutParams(lp);
        ImageLoader.getInstance(context).applyTheme(layout, 12583765);

        //header
        layout.addView(createHeaderView());
        // list view
        layout.addView(createListView());
        // loading
        layout.addView(createLoadingView());
        // reload
        layout.addView(createReloadView());

        // Leaves only the list visible until a load changes the status.
        hideStatusViews();
        return layout;
    }


    @SuppressLint("RtlHardcoded")
    protected View createHeaderView() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        FrameLayout layout = new FrameLayout(context);
        ImageLoader.getInstance(context).applyTheme(layout, 12583830);

        final int headerHeight = DisplayUtil.dp2px(context, 40);

        FrameLayout.LayoutParams logoLp = new FrameLayout.LayoutParams(DisplayUtil.dp2px(context, 68), DisplayUtil.dp2px(context, 33));
        logoLp.gravity = Gravity.CENTER;
        ImageView logo = new ImageView(context);
        ImageLoader.getInstance(context).applyTheme((View) logo, 4195221);
        logo.setLayoutParams(logoLp);
        layout.addView(logo);

        //close
        FrameLayout closeLayout = new FrameLayout(context);
        FrameLayout.LayoutParams closeLp = new FrameLayout.LayoutParams(headerHeight, headerHeight);
        closeLp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        layout.addView(closeLayout, closeLp);
        FrameLayout.LayoutParams closeCrossLp = new FrameLayout.LayoutParams(DisplayUtil.dp2px(context, 13), DisplayUtil.dp2px(context, 13));
        closeCrossLp.gravity = Gravity.CENTER_VERTICAL;
        closeCrossLp.leftMargin = DisplayUtil.dp2px(context, 17);
        ImageView closeCross = new ImageView(context);
        ImageLoader.getInstance(context).applyTheme((View) closeCross, 4195181);
        closeCross.setLayoutParams(closeCrossLp);
        closeLayout.addView(closeCross);
        closeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close tap is reported even when no listener is set, and the listener field
                // is read at tap time.
                StatEventReporter.reportEvent(getContext(), "360sdk_wukong_homepage_click_close");
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });


        LinearLayout.LayoutParams layoutLp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, headerHeight);
        layout.setLayoutParams(layoutLp);
        return layout;
    }

    /**
     * Creates the pull-to-refresh wrapper and stores both it and its inner ListView in fields; the
     * load, render and status methods check these for null.
     */
    protected View createListView() {
        Context context = getContext();
        if (context == null) {
            return null;
        }

        // Zero height with weight 1 lets the list take the space left under
        // the header.
        LinearLayout.LayoutParams listLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        listLp.weight = 1;
        RefreshableMyListView rlv = new RefreshableMyListView(context);
        rlv.setLayoutParams(listLp);
        ListView listView = rlv.getListView();
        // A zero divider, transparent selector and zero cache colour hint leave rows with no
        // separators or press highlight from the list itself.
        listView.setDividerHeight(0);
        listView.setSelector(new ColorDrawable(0));
        listView.setDivider(new ColorDrawable(0));
        listView.setCacheColorHint(0);
        listView.setFooterDividersEnabled(false);
        this.listView = listView;
        refreshListView = rlv;
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Loads only when getState() returns 1, and as a refresh, so a failure only
                // toasts.
                if (refreshListView.getState() == 1) {
                    loadData(false);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Previous first visible position, kept between callbacks and starting at 0.
            int lastFirstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int i1, int i2) {
                View firstView = absListView.getChildAt(firstVisibleItem);
                // The listener is installed even when init skipped the start-live button, so it
                // does nothing while startLiveImage is null.
                if (HomeView.this.startLiveImage != null) {
                    // At position 0 the button returns once the first child's top is 0 or there is
                    // no such child. Further down, a rising position hides it and a falling one
                    // shows it: 3 to 5 hides, 5 to 4 shows, and an unchanged position does
                    // nothing.
                    if (firstVisibleItem == 0) {
                        if (firstView == null || firstView.getTop() == 0) {
                            showBottomBar();
                        }
                    }

                    if (firstVisibleItem > 0) {
                        if (firstVisibleItem > lastFirstVisibleItem) {
                            hideBottomBar();
                        }
                        if (firstVisibleItem < lastFirstVisibleItem) {
                            showBottomBar();
                        }
                    }
                    lastFirstVisibleItem = firstVisibleItem;
                }
            }
        });
        rlv.setBackgroundColor(0xfff1f5f8);
        return rlv;
    }

    /**
     * 80 by 28dp button centered 20dp above the bottom edge. The 48dp slide in hideBottomBar
     * equals the 20dp margin plus the 28dp height, so hiding puts the button's top exactly at the
     * bottom edge.
     */
    protected View createStartLiveButton() {
        startLiveImage = new ImageView(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DisplayUtil.dp2px(getContext(), 80), DisplayUtil.dp2px(getContext(), 28));
        lp.bottomMargin = DisplayUtil.dp2px(getContext(), 20);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        ImageLoader.getInstance(getContext()).applyTheme(startLiveImage, 4195170);
        startLiveImage.setLayoutParams(lp);
        startLiveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStartLiveClick();
            }
        });
        return startLiveImage;
    }

    @SuppressLint("RtlHardcoded")
    protected View createHotLiveHeader() {
        Context context = getContext();
        FrameLayout layout = new FrameLayout(context);
        layout.setPadding(DisplayUtil.dp2px(context, 8), DisplayUtil.dp2px(context, 11), DisplayUtil.dp2px(context, 8), DisplayUtil.dp2px(context, 5));
        // title
        LinearLayout title = new LinearLayout(context);
        FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        title.setLayoutParams(titleLp);
        layout.addView(title);
        //mark
        ImageView mark = new ImageView(context);
        LinearLayout.LayoutParams markLp = new LinearLayout.LayoutParams(DisplayUtil.dp2px(context, 4), DisplayUtil.dp2px(context, 13));
        markLp.gravity = Gravity.CENTER_VERTICAL;
        markLp.rightMargin = DisplayUtil.dp2px(context, 4);
        ImageLoader.getInstance(context).applyTheme(mark, 4195214);
        title.addView(mark, markLp);
        // title text
        TextView hotLiveTitle = new TextView(context);
        LinearLayout.LayoutParams queryTitleLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        queryTitleLp.gravity = Gravity.CENTER_VERTICAL;
        hotLiveTitle.setLayoutParams(queryTitleLp);
        hotLiveTitle.setIncludeFontPadding(false);
        hotLiveTitle.setTextColor(0xff577087);
        hotLiveTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) DisplayUtil.sp2px(context, 12));
        hotLiveTitle.setText("最热直播");
        hotLiveTitle.setSingleLine(true);
        hotLiveTitle.setEllipsize(TruncateAt.END);
        title.addView(hotLiveTitle, queryTitleLp);
        // right
        LinearLayout right = new LinearLayout(context);
        FrameLayout.LayoutParams rightLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightLp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        right.setLayoutParams(rightLp);
        layout.addView(right);

        adTitle = new TextView(context);
        LinearLayout.LayoutParams adTitleLp = new LinearLayout.LayoutParams(DisplayUtil.dp2px(context, 150), LayoutParams.WRAP_CONTENT);
        adTitleLp.gravity = Gravity.CENTER_VERTICAL;
        adTitle.setLayoutParams(queryTitleLp);
        adTitle.setGravity(Gravity.RIGHT);
        adTitle.setIncludeFontPadding(false);
        adTitle.setTextColor(0xff577087);
        adTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) DisplayUtil.sp2px(context, 12));
        adTitle.setSingleLine(true);
        adTitle.setEllipsize(TruncateAt.END);
        right.addView(adTitle, adTitleLp);

        ImageView arrow = new ImageView(context);
        LinearLayout.LayoutParams arrowLp = new LinearLayout.LayoutParams(DisplayUtil.dp2px(context, 11), DisplayUtil.dp2px(context, 11));
        arrowLp.gravity = Gravity.CENTER_VERTICAL;
        arrowLp.leftMargin = DisplayUtil.dp2px(context, 4);
        ImageLoader.getInstance(context).applyTheme(arrow, 4195194);
        right.addView(arrow, arrowLp);

        // AbsListView params because the row is added to the ListView as a header.
        layout.setLayoutParams(new AbsListView.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout.setBackgroundColor(0xfff1f5f8); //bg

        // The right part starts hidden and is shown only once showAd finds a valid ad.
        adContainer = right;
        adContainer.setVisibility(GONE);
        return layout;
    }

    /**
     * Takes the same weighted slot as the list and is shown in its place by showLoading.
     */
    protected View createLoadingView() {
        Context context = getContext();
        if (context == null) {
            return null;
        }

        LinearLayout.LayoutParams loadingLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        loadingLp.weight = 1;
        LoadingView loadingView = new LoadingView(context);
        loadingView.setLayoutParams(loadingLp);
        this.loadingView = loadingView;

        return loadingView;
    }

    /**
     * The reload view's retry runs a full first load, bringing the loading view back.
     */
    protected View createReloadView() {
        Context context = getContext();
        if (context == null) {
            return null;
        }

        LinearLayout.LayoutParams reloadLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        reloadLp.weight = 1;
        ReloadView reloadView = new ReloadView(context, new ReloadView.OnReloadListener() {
            @Override
            public void onReload() {
                loadData(true);
            }
        });
        reloadView.setLayoutParams(reloadLp);
        this.reloadView = reloadView;

        return reloadView;
    }

    /**
     * Shows the spinner in place of the list; hideStatusViews runs first so the reload view is
     * reset and hidden.
     */
    protected void showLoading() {
        hideStatusViews();

        if (loadingView != null) {
            loadingView.setVisibility(VISIBLE);
            loadingView.show();
        }
        if (refreshListView != null) {
            refreshListView.setVisibility(GONE);
        }
    }

    /**
     * Returns the status area to rest: loading stopped and hidden, reload reset and hidden, list
     * visible. Because showLoading and showError both start here, each leaves exactly one of the
     * three views visible.
     */
    protected void hideStatusViews() {
        if (loadingView != null) {
            loadingView.hide();
            loadingView.setVisibility(GONE);
        }
        if (reloadView != null) {
            reloadView.reset();
            reloadView.setVisibility(GONE);
        }
        if (refreshListView != null) {
            refreshListView.setVisibility(VISIBLE);
        }
    }

    /**
     * Releases only the banner; the dialog, list and status views are left as they are.
     */
    public void destroy() {
        WukongLog.log("HomeView", "destroy");

        if (this.banner != null) {
            banner.destroy();
            banner = null;
        }
    }

    /**
     * Detaches the current dialog through layoutCallback when one is set, and clears the field
     * either way.
     */
    private void dismissDialog() {
        if (this.confirmDialog != null) {
            if (this.layoutCallback != null) {
                this.layoutCallback.removeView(this.confirmDialog);
            }
            this.confirmDialog = null;
        }
    }

    /**
     * Must be set before a dialog opens for that dialog to be shown.
     */
    public final void setLayoutCallback(DefaultModeGameVideoView.LayoutCallback callback) {
        this.layoutCallback = callback;
    }
}
