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
