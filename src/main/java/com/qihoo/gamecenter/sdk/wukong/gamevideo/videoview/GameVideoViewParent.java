package com.qihoo.gamecenter.sdk.wukong.gamevideo.videoview;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Base for video views. Every method is a no-op or returns a fixed default: 0, true, or null. In
 * this base class, isReloadView treats every view as the reload view.
 */
public class GameVideoViewParent extends RelativeLayout {
	
	public GameVideoViewParent(Context context) {
		super(context);
	}
	
	public long getPlayedTime() {
		return 0;
	};
	
	public void setVideoPath(String mVideoPath) {};
	
	public void showError(String errorDesc, View.OnClickListener listener)  {};
	
	public void setFlag(boolean flag) {}

	/** Pauses the player while the room is in the background, and resumes it after. */
	public void setActive(boolean active) {
		if (active) {
			resume();
		} else {
			pause();
		}
	}

	/** The view over the video that takes the taps which show and hide the room's controls. */
	public View getTouchView() {
		return this;
	}

	/** Shows or hides the video picture while the sound goes on. */
	public void setBackgroundEnabled(boolean enabled) {}
	
	public boolean isReloadView(View view) {
		return true;
	}
	
	public int getBufferTimes() {
		return 0;
	};
	
	public void showLoading(String tip) {};
	
	public void stop() {};
	
	public void pause() {};
	
	public void resume() {};
	
	public View getHeaderView() {
		return null;
	}
	
	public void release() {}

	public void setReloadViewClickListener(OnClickListener reloadClickListener) {};
}
