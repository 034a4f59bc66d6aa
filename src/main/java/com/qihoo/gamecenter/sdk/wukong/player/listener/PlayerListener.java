/*
 * Callbacks a video view uses to report playback state changes, playback errors and changes in
 * video size.
 */
package com.qihoo.gamecenter.sdk.wukong.player.listener;

/** Told how playback in a WKVideoView goes. */
public interface PlayerListener {

    /** playWhenReady and the state: one of WKVideoView's STATE_ values. */
    void onStateChanged(boolean playWhenReady, int state);

    void onError(Exception e);

    void onVideoSizeChanged(int width, int height, int rotation, float pixelRatio);
}
