/*
 * Is itself the surface a stream plays on, driving android.media.MediaPlayer and turning its
 * callbacks into numbered states for registered PlayerListeners. start() either resumes the
 * existing player or builds a new one and prepares it asynchronously. fail() releases the player
 * and reports the error and then STATE_IDLE, so the next start() builds a fresh player. Listeners
 * are always notified over a copy of the list, so a listener may add listeners during a callback
 * without breaking the loop.
 */
package com.qihoo.gamecenter.sdk.wukong.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.qihoo.gamecenter.sdk.wukong.player.listener.PlayerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A surface that plays a live stream with the device's media player and reports its state to
 * its listeners: 1 idle (failed), 2 preparing, 3 buffering, 4 ready, 5 ended.
 */
public class WKVideoView extends SurfaceView implements SurfaceHolder.Callback {

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    private final List<PlayerListener> listeners = new ArrayList<PlayerListener>();
    private MediaPlayer player;
    private String path;

    public WKVideoView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    /** Adds the listener once; adding it again changes nothing. */
    public void addListener(PlayerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setVideoPath(String path) {
        this.path = path;
    }

    public void setVideoEnabled(boolean enabled) {
        // INVISIBLE rather than GONE keeps the view's space in the layout.
        setVisibility(enabled ? VISIBLE : INVISIBLE);
    }

    /** Starts the stream set by setVideoPath, or resumes it when it is paused. */
    public void start() {
        // An existing player is assumed to be prepared; READY is reported straight away, without
        // waiting for a callback.
        if (player != null) {
            player.start();
            state(STATE_READY);
            return;
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                state(STATE_READY);
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Only buffering start and end are turned into states; other info codes are
                // ignored, and returning false marks them unhandled.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    state(STATE_BUFFERING);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    state(STATE_READY);
                }
                return false;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                state(STATE_ENDED);
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                for (PlayerListener listener : new ArrayList<PlayerListener>(listeners)) {
                    // Only width and height come from the player; the third and fourth arguments
                    // are always 0 and 1f.
                    listener.onVideoSizeChanged(width, height, 0, 1f);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                fail(new Exception("media error " + what + "/" + extra));
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            player.setDataSource(path);
            // The display is attached now only if the surface is already valid; otherwise
            // surfaceCreated attaches it.
            if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
                player.setDisplay(getHolder());
            }
            // PREPARING is reported before prepareAsync, so listeners see it before READY.
            state(STATE_PREPARING);
            player.prepareAsync();
        } catch (Exception e) {
            fail(e);
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    private void fail(Exception e) {
        if (player != null) {
            player.release();
            player = null;
        }
        for (PlayerListener listener : new ArrayList<PlayerListener>(listeners)) {
            listener.onError(e);
        }
        // Listeners hear onError before STATE_IDLE, and by then the player is already released.
        state(STATE_IDLE);
    }

    private void state(int state) {
        for (PlayerListener listener : new ArrayList<PlayerListener>(listeners)) {
            listener.onStateChanged(true, state);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) player.setDisplay(null);
    }
}
