/*
 * Plays a video from a path through an embedded player and layers status views over it: a
 * background surface, a text tip, a tap-to-retry panel and a spinner. Player callbacks decide
 * which layer shows: buffering starts a 30 second timeout on a handler, and a rendered frame or
 * the end of buffering cancels it and reveals the picture. Errors, completion or an expired
 * timeout switch to the tip or the retry panel. The listener from setReloadViewClickListener is
 * the fallback whenever no other is given, and resume calls it for the caller while the panel is
 * up.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.videoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.belsanex.sdk.wukong.live.LiveLog;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongLog;
import com.qihoo.gamecenter.sdk.wukong.ijkplayer.IjkVideoView;

import java.lang.ref.WeakReference;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkPlayerGameVideoView extends GameVideoViewParent {
    
    /**
     * Bound to the looper of the thread that constructs this view; it only carries messages with
     * id messageId.
     */
    private ReloadHandler messageHandler;
    private GameVideoPlayerLoadingView loadingView;
    private View.OnClickListener reloadListener;
    /**
     * False until the first frame renders or buffering ends; it decides whether later buffering
     * shows the spinner over the picture or the text tip.
     */
    private boolean firstFrameShown = false;
    private GameViewPlayReloadView reloadView;
    private GameVidePlayTipView tipView;
    private String videoPath;
    private IjkVideoView videoView;
    /**
     * Wall-clock time in ms of the first shown frame, or 0 until then; it is set once and returned
     * by getPlayedTime.
     */
    private long firstFrameTime = 0;
    /**
     * Counts every buffering start over the view's life; nothing in this class resets it.
     */
    private int bufferTimes = 0;
    private BackgroundSurfaceView backgroundSurface;
    /**
     * The listener on the retry panel right now; resume calls it first, and reloadListener only if
     * this is null.
     */
    private View.OnClickListener currentReloadListener = null;
    private View headerView;
    private final int messageId = 0;
    /**
     * In ms: if nothing cancels the message within 30000 ms after buffering starts, the retry
     * panel is shown.
     */
    private final int messageDelay = 30000;//30秒超时
    
    /**
     * A surface that paints itself solid black or fully transparent, redrawn whenever the surface
     * is created or resized and whenever the color is switched.
     */
    private static class BackgroundSurfaceView extends SurfaceView {
        
        private boolean blackBackground = true;

        public BackgroundSurfaceView(Context context) {
            super(context);
            setupCallback();
        }
        
        private void setupCallback() {
            getHolder().addCallback(new SurfaceHolder.Callback() {
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                        drawBackground();
                }

                public void surfaceCreated(SurfaceHolder holder) {
                        drawBackground();
                }

                public void surfaceDestroyed(SurfaceHolder holder) {

                }
        
        });
    }
    
    private void drawBackground() {
            Canvas canvas = null;
            try {
                    // lockCanvas returns null while the surface does not exist, so drawColor then
                    // throws, and the catch logs it and skips that frame.
                    canvas = getHolder().lockCanvas();
                    canvas.drawColor(blackBackground ? 0xff000000 : 0x00000000);
                    getHolder().unlockCanvasAndPost(canvas);
            } catch (Throwable e) {
                    WukongLog.error("BackGroudSurfaceView", "updateContent error: ", e);
            }
    }
        
        public final void setBlackBackground(boolean isBlack) {
            blackBackground = isBlack;
            // The redraw runs on a new thread instead of the caller's; the flag is written before
            // the thread starts, so that draw uses the new color.
            new Thread(new Runnable() {
                public void run() {
                    drawBackground();
                }
            }).start();
        }
}
    
    public IjkPlayerGameVideoView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        messageHandler = new ReloadHandler(this);
        // parent view
        setBackgroundDrawable(new ColorDrawable(0xff000000));
        
        // header view
        View headerView = createHeaderView(context);
        // Children are added bottom to top, so later ones draw over earlier ones: header,
        // background surface, video, tip, retry panel, spinner.
        addView(headerView);
        
        // background surface view
        BackgroundSurfaceView backgroundSurface = new BackgroundSurfaceView(context);
        backgroundSurface.setBackgroundColor(0x00000000);
        LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        backgroundSurface.setLayoutParams(lp1);
        this.backgroundSurface = backgroundSurface;
        addView(backgroundSurface);
        
        // video view
        IjkVideoView videoView = new IjkVideoView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(CENTER_IN_PARENT, TRUE);
        videoView.setBackgroundColor(0x00000000);
        videoView.setLayoutParams(lp);
        this.videoView = videoView;
        addView(videoView);

        //播放提示
        GameVidePlayTipView tipView = new GameVidePlayTipView(context);
        LayoutParams tipLayoutParams = new LayoutParams(
        		LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        tipView.setLayoutParams(tipLayoutParams);
        this.tipView = tipView;
        addView(tipView);

        // reload view
        GameViewPlayReloadView reloadView = new GameViewPlayReloadView(context);
        LayoutParams reloadLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        reloadView.setLayoutParams(reloadLayoutParams);
        this.reloadView = reloadView;
        addView(reloadView);
        
        // loading view
        GameVideoPlayerLoadingView loadingView = new GameVideoPlayerLoadingView(context);
        LayoutParams loadingParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        loadingView.setLayoutParams(loadingParams);
        this.loadingView = loadingView;
        addView(loadingView);

        setupPlayerListeners();
    }

    private View createHeaderView(Context context) {
		View headerView = new View(context); 
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The header fills the parent below a 33.9 dp top margin and is transparent; getHeaderView
		// hands it out, and it lies under every other child.
		lp.topMargin = DisplayUtil.dip2px(context, 33.9f);
		headerView.setLayoutParams(lp);
		headerView.setBackgroundColor(Color.TRANSPARENT);
		this.headerView = headerView;
		return headerView;
	}

    private void showReloadView(String text, OnClickListener reloadClickListener) {
        tipView.hide();
        reloadView.setText(text);
        loadingView.hide();
        // A null listener falls back to the one from setReloadViewClickListener, which may also be
        // null, leaving no listener on the row.
        this.currentReloadListener = reloadClickListener != null ? reloadClickListener : this.reloadListener;
        reloadView.setReloadClickListener(this.currentReloadListener);
    }

	/**
	 * Shows only the text tip; the retry panel and spinner are hidden, while the video and
	 * background surface are left as they are.
	 */
	private void showTip(String text) {
		tipView.showTip(text);
        reloadView.hide();
        loadingView.hide();
	}

    private void setupPlayerListeners() {
        videoView.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            }
        });
        
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            public void onCompletion(IMediaPlayer mp) {
                LiveLog.logWithTag("jw", "complete...");
                cancelTimeout();
                // Cancelling first keeps a pending timeout from later replacing the end-of-play
                // tip with the retry panel.
                showTip("播放结束");
            }
        });
        
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                LiveLog.logWithTag("jw", "error:" + extra);
                cancelTimeout();
                // Errors use reloadListener directly, so a listener passed earlier to showError is
                // not reused here.
                showReloadView("加载失败\n点击刷新", reloadListener);
                return false;
            }
        });
        
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                LiveLog.logWithTag("jw", "info:" + what);
                switch (what) {
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: //像素显示开始
                	// First rendered frame: the timeout is cancelled, every overlay is hidden, and
                	// the background surface is repainted transparent as well as made invisible.
                	cancelTimeout();
                    firstFrameShown = true;
                    showVideoFrame();
                    backgroundSurface.setBlackBackground(false);
                    if (firstFrameTime == 0) {
                        firstFrameTime = System.currentTimeMillis();
                        WukongLog.debug("GameVideoView", "mT3=" + firstFrameTime);
                    }
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    // Example: buffering before any frame shows the text tip; buffering after the
                    // first frame shows the spinner over the last frame instead.
                    if (firstFrameShown) {
                        showBuffering();
                    } else {
                        showTip("缓冲中...");
                    }
                    bufferTimes++;
                    WukongLog.debug("GameVideoView", "mBufferTimes=" + bufferTimes);
                    // Each buffering start restarts the 30 s window rather than adding a second
                    // timer, because scheduleTimeout removes the pending message first.
                    scheduleTimeout();
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED: // 视频角度改变
                    LiveLog.logWithTag("jw", "rotate:" + extra);
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END: // 缓冲结束
                	cancelTimeout();
                    // Buffering end is handled like the first rendered frame, so firstFrameTime
                    // may be set here if buffering ends before rendering is reported.
                    firstFrameShown = true;
                    showVideoFrame();
                    backgroundSurface.setBlackBackground(false);
                    if (firstFrameTime == 0) {
                        firstFrameTime = System.currentTimeMillis();
                        WukongLog.debug("GameVideoView", "mT3=" + firstFrameTime);
                    }
                    break;
                }
                return true;
            }
        });
        
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            public void onPrepared(IMediaPlayer mp) {
                LiveLog.logWithTag("jw", "pre...");
            }
        });
    }
    
    private void startPlayback() {
    	// The tip shows at once, while the path reaches the player in a runnable posted to this
    	// thread's looper, so it runs after setVideoPath returns; new Handler() needs a looper on
    	// the calling thread.
    	showTip("努力加载中...");
        Handler hand = new Handler();
        hand.post(new Runnable() {
            public void run() {
                LiveLog.logWithTag("jw", "video start..." + videoPath);
                videoView.setVideoPath(videoPath);
                videoView.b();
                LiveLog.logWithTag("jw", "start video...");
            }
        });
    }
    
    private void scheduleTimeout() {
        if (messageHandler != null) {
        	cancelTimeout();
        	messageHandler.sendEmptyMessageDelayed(messageId, messageDelay);
        }
    }
    
    private void cancelTimeout() {
    	if (messageHandler != null) {
    		messageHandler.removeMessages(messageId);
        }
    }
    
    private void showVideoFrame() {
        videoView.setBackgroundColor(0x00000000);
        tipView.hide();
        reloadView.hide();
        loadingView.hide();
        backgroundSurface.setVisibility(View.INVISIBLE);
    }
    
    private void showBuffering() {
        loadingView.show();
        tipView.hide();
        reloadView.hide();
    }
    
    @Override
    public long getPlayedTime() {
        // A wall-clock timestamp in ms, not a duration; 0 means no frame has shown yet.
        return firstFrameTime;
    }

    @Override
    public final void setVideoPath(String mVideoPath) {
        videoPath = mVideoPath;
        // Only the path and the tip change here; bufferTimes, firstFrameTime and firstFrameShown
        // keep their values from earlier playback.
        startPlayback();
    }

    @Override
    public final void showError(String errorDesc, View.OnClickListener listener) {
        showReloadView(errorDesc, listener);
    }
    
    private static class ReloadHandler extends Handler {
        
        private WeakReference<IjkPlayerGameVideoView> viewRef;
        
        public ReloadHandler(IjkPlayerGameVideoView view) {
            // Only a weak reference is kept, so a pending delayed message does not keep the view
            // alive; if the view was collected the message is dropped.
            viewRef = new WeakReference<IjkPlayerGameVideoView>(view);
        }
        
        public void handleMessage(Message msg) {
            IjkPlayerGameVideoView view = viewRef.get();
            if (view != null) {
            	view.cancelTimeout();
                WukongLog.info("GameVideoView", "handle reloading message");
                // When the 30 s run out, the retry panel shows the failure text with the default
                // listener.
                view.showReloadView("加载失败\n点击刷新", view.reloadListener);
            }
        }
    }

    @Override
    public final boolean isReloadView(View vw) {
    	return reloadView.isReloadView(vw);
    }

    @Override
    public int getBufferTimes() {
        return bufferTimes;
    }

    @Override
    public final void showLoading(String tip) {
    	showTip(tip);
    }

    @Override
    public final void stop() {
        // stop does exactly what release does.
        release();
    }

    @Override
    public final void pause() {
        LiveLog.logWithTag("jw", "video onPause...");
        WukongLog.debug("GameVideoView", "onPause");
        try {
        	// Player errors are logged and swallowed, so pause does not throw.
        	videoView.c();
        } catch (Throwable t) {
            WukongLog.error("GameVideoView", "pause error: ", t);
        }
    }

    @Override
    public final void resume() {
        LiveLog.logWithTag("jw", "video onResume...");
        try {
            // While the retry panel is up, the player is not resumed; the listener is called as if
            // tapped, with the whole panel as the view, so isReloadView returns false for it.
            if (reloadView.getVisibility() == View.VISIBLE) {
                if (currentReloadListener != null) {
                    currentReloadListener.onClick(reloadView);
                } else if (reloadListener != null) {
                    reloadListener.onClick(reloadView);
                }
            } else {
            	videoView.d();
            }
        } catch (Throwable t) {
            WukongLog.error("GameVideoView", "resume error: ", t);
        }
    }

    @Override
    public final View getHeaderView() {
        return headerView;
    }
    @Override
    public final void release() {
        // The timeout is cancelled first so no retry panel appears after release; failures from
        // the player are ignored.
        cancelTimeout();
        try {
        	videoView.e();
        } catch (Throwable t) {

        }
    }

    @Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public final void setReloadViewClickListener(OnClickListener reloadClickListener) {
    	// The listener goes on the panel now and is also kept as the default for errors, timeouts
    	// and showReloadView calls without a listener.
    	reloadView.setReloadClickListener(reloadClickListener);
        this.reloadListener = reloadClickListener;
    }
}
