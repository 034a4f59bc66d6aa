/*
 * Plays a stream path on a SurfaceView with android.media.MediaPlayer while exposing ijk-style
 * listener setters. Listeners are only stored by the setters and are wired to a fresh player each
 * time b() runs. Each is then called with null in place of the player. The surface callbacks
 * attach and detach the display as the surface comes and goes, because the player may be built
 * before the surface exists. Calls go b() to start, then c() and d() any number of times, and e()
 * to release, with setVideoPath set before b().
 */
package com.qihoo.gamecenter.sdk.wukong.ijkplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.wukong.utils.WukongLog;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * A live stream in a surface, played by the device's media player and reported through the ijk
 * listener types. b() starts the stream set by setVideoPath, c() pauses, d() resumes, e() releases.
 */
public class IjkVideoView extends FrameLayout implements SurfaceHolder.Callback {

    private final SurfaceView surface;
    /**
     * Null before b() and after e(); every control method checks it.
     */
    private MediaPlayer player;
    private String path;
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnBufferingUpdateListener bufferingListener;
    private IMediaPlayer.OnErrorListener errorListener;
    private IMediaPlayer.OnInfoListener infoListener;

    public IjkVideoView(Context context) {
        super(context);
        surface = new SurfaceView(context);
        surface.getHolder().addCallback(this);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoPath(String path) {
        this.path = path;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) { preparedListener = l; }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) { completionListener = l; }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) { bufferingListener = l; }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) { errorListener = l; }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) { infoListener = l; }

    /** Starts playing the stream. */
    public void b() {
        // Releasing any previous player first means calling b() again restarts rather than
        // stacking two players.
        e();
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // Playback begins as soon as preparation finishes, before the prepared listener
                // hears of it.
                mp.start();
                if (preparedListener != null) preparedListener.onPrepared(null);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) completionListener.onCompletion(null);
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (bufferingListener != null) bufferingListener.onBufferingUpdate(null, percent);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false when no listener handles the error lets MediaPlayer go on to its
                // completion callback.
                return errorListener != null && errorListener.onError(null, what, extra);
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return infoListener != null && infoListener.onInfo(null, what, extra);
            }
        });
        try {
            player.setDataSource(path);
            // The display is attached now only if the surface is already valid; otherwise
            // surfaceCreated attaches it later.
            if (surface.getHolder().getSurface() != null && surface.getHolder().getSurface().isValid()) {
                player.setDisplay(surface.getHolder());
            }
            player.prepareAsync();
        } catch (Exception e) {
            WukongLog.error("IjkVideoView", path, e);
            // A failure in setDataSource or prepareAsync is reported as MEDIA_ERROR_UNKNOWN with
            // extra 0, and the player is left as built.
            if (errorListener != null) errorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /** Pauses. */
    public void c() {
        // Checking isPlaying keeps pause from being called on a player that is still preparing or
        // already stopped.
        if (player != null && player.isPlaying()) player.pause();
    }

    /** Resumes. */
    public void d() {
        if (player != null) player.start();
    }

    /** Releases the player. */
    public void e() {
        if (player != null) {
            player.release();
            player = null;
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
        // Detaching here keeps the player from drawing to a surface that no longer exists; the
        // player itself keeps running.
        if (player != null) player.setDisplay(null);
    }
}
