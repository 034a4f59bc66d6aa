/*
 * Live video view that stacks a cover strip, a background surface, the WKVideoView player and
 * three full-size overlays (tip, reload, loading), then switches overlays from the player's state
 * callbacks. setVideoPath stores the path and posts the player start. playerListener shows tips
 * while preparing or buffering, hides all overlays when ready and records the first ready time,
 * and shows the reload view on state 1. Preparing and buffering rearm a 30-second ReloadHandler
 * message, which ready, end, state 1 and stop cancel; if it fires, the reload view replaces the
 * tip. pause goes straight to the player, and resume does too unless the reload view is visible.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.videoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belsanex.sdk.wukong.live.LiveLog;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongLog;
import com.qihoo.gamecenter.sdk.wukong.player.WKVideoView;
import com.qihoo.gamecenter.sdk.wukong.player.listener.PlayerListener;

import java.lang.ref.WeakReference;

public class ExoGameVideoView extends GameVideoViewParent {
    private boolean playHasBegun;
    private BackgroundSurfaceView surfaceView;
    private GameVidePlayTipView tipView;
    private GameViewPlayReloadView reloadView;
    private GameVideoPlayerLoadingView loadingView;
    private String videoPath;
    private WKVideoView player;
    /**
     * Wall-clock time of the first ready state, 0 until then. getPlayedTime returns this
     * timestamp, not a duration.
     */
    private long playStartTime;
    /**
     * Incremented on every buffering callback and never reset in this class.
     */
    private int bufferTimes;
    private View.OnClickListener reloadClickListener;
    private ReloadHandler reloadHandler;
    private final int reloadMessageWhat;
    private final int reloadTimeoutMs;

    public ExoGameVideoView(Context context) {
        super(context);
        playHasBegun = false;
        playStartTime = 0L;
        bufferTimes = 0;
        reloadMessageWhat = 0;
        reloadTimeoutMs = 30000;
        initViews(context);
    }

    private void initViews(Context context) {
        // The handler is built with the default constructor, so the timeout messages run on the
        // looper of the thread that creates this view.
        reloadHandler = new ReloadHandler(this);
        setBackgroundDrawable(new ColorDrawable(-16777216));
        addView(createCoverView(context));

        player = new WKVideoView(context);
        player.setBackgroundColor(0);
        // The holder format and media-overlay Z order set here place the player surface over
        // surfaceView, which only paints a solid fill.
        player.getHolder().setFormat(-2);
        player.setZOrderMediaOverlay(true);
        RelativeLayout.LayoutParams playerLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        playerLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        player.setLayoutParams(playerLp);

        surfaceView = new BackgroundSurfaceView(context);
        surfaceView.setBackgroundColor(0);
        RelativeLayout.LayoutParams surfaceViewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        surfaceView.setLayoutParams(surfaceViewLp);

        // The order of addView calls is the stacking order: cover, background surface, player,
        // then the tip, reload and loading overlays on top.
        addView(surfaceView);
        addView(player);

        tipView = new GameVidePlayTipView(context);
        RelativeLayout.LayoutParams tipViewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tipView.setLayoutParams(tipViewLp);
        addView(tipView);

        reloadView = new GameViewPlayReloadView(context);
        RelativeLayout.LayoutParams reloadViewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        reloadView.setLayoutParams(reloadViewLp);
        addView(reloadView);

        loadingView = new GameVideoPlayerLoadingView(context);
        RelativeLayout.LayoutParams loadingViewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadingView.setLayoutParams(loadingViewLp);
        addView(loadingView);
    }

    private View coverView;

    private View createCoverView(Context context) {
        coverView = new View(context);
        RelativeLayout.LayoutParams coverViewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Full size but starting 33.9dp down; it is exposed through getHeaderView.
        coverViewLp.topMargin = DisplayUtil.dip2px(context, 33.9F);
        coverView.setLayoutParams(coverViewLp);
        coverView.setBackgroundColor(0);
        return coverView;
    }

    private View.OnClickListener currentReloadClickListener = null;

    /**
     * Hides the tip and loading views and sets the reload text and listener. When no listener is
     * passed it falls back to the one from setReloadViewClickListener, and it keeps the chosen
     * listener so resume can replay it.
     */
    private void showReloadView(String text, View.OnClickListener listener) {
        tipView.hide();
        reloadView.setText(text);
        loadingView.hide();
        if (listener == null) {
            listener = reloadClickListener;
        }
        currentReloadClickListener = listener;
        reloadView.setReloadClickListener(listener);
    }

    private void showTip(String text) {
        tipView.showTip(text);
        reloadView.hide();
        loadingView.hide();
    }

    @Override
    public final void setVideoPath(String path) {
        videoPath = path;
        startPlayback();
    }

    /**
     * Shows the loading tip at once and defers the player start to a runnable posted on the
     * current thread's looper. playerListener is added on each call.
     */
    private void startPlayback() {
        showTip("努力加载中...");
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                LiveLog.logWithTag("jw", "video start...");
                player.addListener(playerListener);
                WukongLog.debug("GameVideoView", "start video path: ", videoPath);
                player.setVideoPath(ExoGameVideoView.this.videoPath);
                player.start();
            }
        });
    }

    // Shows the reload view if the player does not become ready in time
    private void scheduleReloadTimeout() {
        // Cancels first, so repeated preparing or buffering callbacks restart a single 30 s
        // countdown rather than queueing several. For example, buffering at t=0 and again at t=20
        // s fires at t=50 s unless the player reaches ready first.
        if (reloadHandler != null) {
            WukongLog.info("GameVideoView", "post reloading message");
            cancelReloadTimeout();
            reloadHandler.sendEmptyMessageDelayed(0, 30000L);
        }
    }

    private void cancelReloadTimeout() {
        if (reloadHandler != null) {
            WukongLog.info("GameVideoView", "remove show reloading message");
            reloadHandler.removeMessages(0);
        }
    }

    private void onVideoReady() {
        player.setBackgroundColor(0);
        tipView.hide();
        reloadView.hide();
        loadingView.hide();
    }

    @Override
    public final void showError(String text, View.OnClickListener listener) {
        showReloadView(text, listener);
    }

    @Override
    public long getPlayedTime() {
        return playStartTime;
    }

    /**
     * Surface that paints a solid fill whenever it is created or resized. blackBackground is never
     * changed, so the fill colour is fixed.
     */
    private static class BackgroundSurfaceView extends SurfaceView {
        private boolean blackBackground = true;

        public BackgroundSurfaceView(Context context) {
            super(context);
            addSurfaceCallback();
        }

        private void addSurfaceCallback() {
            getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    drawBackground();
                }

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    drawBackground();
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                }
            });
        }

        /**
         * Any failure, such as lockCanvas returning null while the surface is not valid, is logged
         * and absorbed, so the surface callbacks do not throw.
         */
        private void drawBackground() {
            try {
                Canvas canvas = getHolder().lockCanvas();
                canvas.drawColor(blackBackground ? -16777216 : 0);
                getHolder().unlockCanvasAndPost(canvas);
            } catch (Throwable throwable) {
                WukongLog.error("BackGroudSurfaceView", "updateContent error: ", throwable);
            }
        }
    }

    /**
     * On the timeout message, removes any further queued timeout and shows the failure reload view
     * with the listener from setReloadViewClickListener.
     */
    private class ReloadHandler extends Handler {
        private WeakReference<ExoGameVideoView> owner;

        public ReloadHandler(ExoGameVideoView videoView) {
            owner = new WeakReference<>(videoView);
        }

        @Override
        public void handleMessage(Message message) {
            ExoGameVideoView gameVideoView = owner.get();
            if (gameVideoView != null) {
                gameVideoView.cancelReloadTimeout();
                WukongLog.info("GameVideoView", "handle reloading message");
                gameVideoView.showReloadView("加载失败\n点击刷新", gameVideoView.reloadClickListener);
            }
        }
    }

    PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onStateChanged(boolean playWhenReady, int playbackState) {
            WukongLog.debug("GameVideoView", "Player onStateChanged: ", playWhenReady, " ", playbackState, " ", playHasBegun);
            // The state numbers come from the player. The log lines name 4 as ready, 3 as
            // buffering, 2 as preparing and 5 as ended; 1 has no log and is treated as a load
            // failure.
            switch (playbackState) {
                case 1:
                    cancelReloadTimeout();
                    showReloadView("加载失败\n点击刷新", reloadClickListener);
                    break;
                case 4:
                    WukongLog.info("GameVideoView", " STATE_READY:");
                    cancelReloadTimeout();
                    playHasBegun = true;
                    onVideoReady();
                    // Only the first ready sets the start time; later ready states after buffering
                    // leave it unchanged.
                    if (playStartTime == 0L) {
                        playStartTime = System.currentTimeMillis();
                        WukongLog.debug("GameVideoView", "mT3=" + playStartTime);
                    }

                    break;
                case 3:
                    WukongLog.info("GameVideoView", "STATE_BUFFERING mPlayHasBegun:" + playHasBegun);
                    // Once playback has begun, buffering shows the loading view instead of the tip
                    // overlay, and every buffering event counts toward bufferTimes either way.
                    if (playHasBegun) {
                        hideOverlays();
                    } else {
                        showTip("缓冲中...");
                    }
                    bufferTimes += 1;
                    WukongLog.debug("GameVideoView", "mBufferTimes=" + bufferTimes);
                    scheduleReloadTimeout();
                    break;
                case 2:
                    WukongLog.info("GameVideoView", " STATE_PREPARING:");
                    if (playHasBegun) {
                        hideOverlays();
                    } else {
                        showTip("准备中...");
                    }
                    scheduleReloadTimeout();
                    break;
                case 5:
                    WukongLog.info("GameVideoView", " STATE_ENDED:");
                    cancelReloadTimeout();
                    showTip("播放结束");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(Exception exception) {
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int rotation, float pixelRatio) {
        }
    };

    /**
     * Shows the loading view and hides the tip and reload views. It is used for preparing and
     * buffering once playback has begun.
     */
    private void hideOverlays() {
        loadingView.show();
        tipView.hide();
        reloadView.hide();
    }

    /**
     * Pauses the player and clears playHasBegun, so the next preparing or buffering state shows a
     * tip again rather than the loading view.
     */
    private void releasePlayer() {
        try {
            if (player != null) {
                player.pause();
            }
            playHasBegun = false;
        } catch (Exception e) {
        }
    }

    @Override
    public int getBufferTimes() {
        return this.bufferTimes;
    }

    @Override
    public final void showLoading(String text) {
        showTip(text);
    }

    @Override
    public final void stop() {
        cancelReloadTimeout();
        releasePlayer();
    }

    @Override
    public final void pause() {
        LiveLog.logWithTag("jw", "video onPause...");
        WukongLog.debug("GameVideoView", "onPause");
        try {
            player.pause();
        } catch (Throwable throwable) {
            WukongLog.error("GameVideoView", "pause error: ", throwable);
        }
    }

    @Override
    public final void resume() {
        LiveLog.logWithTag("jw", "video onResume...");
        WukongLog.debug("GameVideoView", "onResume");
        try {
            // While the reload view is up, resume replays the listener last given to
            // showReloadView, or else the one from setReloadViewClickListener, instead of
            // restarting the player.
            if (reloadView.getVisibility() == View.VISIBLE) {
                if (currentReloadClickListener != null) {
                    currentReloadClickListener.onClick(reloadView);
                } else if (this.reloadClickListener != null) {
                    reloadClickListener.onClick(reloadView);
                }
            } else {
                player.start();
            }
        } catch (Throwable throwable) {
            WukongLog.error("GameVideoView", "resume error: ", throwable);
        }
    }

    @Override
    public final boolean isReloadView(View view) {
        return reloadView.isReloadView(view);
    }

    @Override
    public final void setBackgroundEnabled(boolean enabled) {
        try {
            player.setVideoEnabled(enabled);
        } catch (Throwable throwable) {
            WukongLog.error("GameVideoView", "enable video error: ", throwable);
        }
    }

    @Override
    public final View getHeaderView() {
        return coverView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Applies the listener to the reload view at once and keeps it as the fallback for
     * showReloadView, the timeout handler and resume.
     */
    @Override
    public final void setReloadViewClickListener(View.OnClickListener listener) {
        reloadView.setReloadClickListener(listener);
        reloadClickListener = listener;
    }
}
