/*
 * Shows a HomeView as a float window. The base show adds it with DrawableUtils.createLayoutParams.
 * After that, the home view can use the LayoutCallback it is given to add or update an expanded
 * panel sized to the screen, or a view covering the whole window. Simple and default layout
 * requests change nothing. close runs the base teardown first and then destroys the home view, and
 * unlike the video and profile controllers, createView passes no args to the view.
 */
package com.qihoo.gamecenter.sdk.wukong.floatview;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belsanex.sdk.wukong.live.LiveLog;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.wukong.WukongFloatManager.FloatListener;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode.DefaultModeGameVideoView;
import com.qihoo.gamecenter.sdk.wukong.home.HomeView;
import com.qihoo.gamecenter.sdk.wukong.utils.DrawableUtils;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongLog;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongUtils;

public class HomeFloatViewCtrl extends BaseFloatViewCtrl {

	private HomeView homeView=null;

	public HomeFloatViewCtrl(Activity pActivity, FloatListener cb) {
		super(pActivity, cb);
	}

	
	private WindowManager.LayoutParams createHomeParams(Activity activity) {
		WindowManager.LayoutParams layoutParams = null;

		if (activity == null) {
			return layoutParams;
		}

		// The status bar is subtracted from the height only when the activity is not full screen.
		int statusBarHeight = WukongUtils.isFullScreen(activity) ? 0 : WukongUtils.getStatusBarHeight(activity);

		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// Example: a 1080x1920 screen where dip2px(16) is 48, dip2px(8) is 24 and the status bar
		// is 72 gives a 1032x1800 window at (24, 24), an even margin on each side.
		int width = dm.widthPixels - DisplayUtil.dip2px(activity, 16);
		int height = dm.heightPixels - DisplayUtil.dip2px(activity, 16);

		WukongLog.logWithTag("HomeFloatViewCtrl", "beforcheck: ", width, "x", height);
		
		WukongLog.logWithTag("HomeFloatViewCtrl", "aftercheck: ", width, "x", height);
		layoutParams = new WindowManager.LayoutParams(width, height - statusBarHeight,
				WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSPARENT);
		// These override the type and format given to the constructor.
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

		layoutParams.x = DisplayUtil.dip2px(activity, 8);
		layoutParams.y = DisplayUtil.dip2px(activity, 8);

		LiveLog.logWithTag("jw", "w:" + width + ",height:" + (height - statusBarHeight) + ",x:" + layoutParams.x + ",y:" + layoutParams.y);

		return layoutParams;
	}

	private WindowManager.LayoutParams createFullscreenParams() {
		WindowManager.LayoutParams layoutParams = null;

		if (activity == null) {
			return layoutParams;
		}

		// Dialogs cover the whole activity window.
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		int height = ViewGroup.LayoutParams.MATCH_PARENT;

		layoutParams = new WindowManager.LayoutParams(width, height, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.RGBA_8888);

		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.x = 0;
		layoutParams.y = 0;
		return layoutParams;
	}

	@Override
	public WindowManager.LayoutParams createLayoutParams() {
		return activity == null ? null : DrawableUtils.createLayoutParams(activity);
	}

	@Override
	public View createView(FloatViewListener listener) {
		LiveLog.logWithTag("jw", "activity:" + this.activity);
		homeView = new HomeView(this.activity, listener);
		// The home view reuses the video view's callback type; addOrUpdateView adds a view with no
		// parent and only updates the layout of one already attached.
		homeView.setLayoutCallback(new DefaultModeGameVideoView.LayoutCallback() {

			private void addOrUpdateView(View view, WindowManager.LayoutParams params) {
				if (view != null) {
					if (view.getParent() == null) {
						windowManager.addView(view, params);
					} else {
						windowManager.updateViewLayout(view, params);
					}
				}
			}

			// Left empty, so simple and default layout requests from the home view change nothing.
			@Override
			public void attachSimpleView(View view) {
			}

			@Override
			public void attachFullScreenView(View view) {
				addOrUpdateView(view, createHomeParams(activity));
			}

			@Override
			public void attachDefaultView(View view) {
			}

			@Override
			public void addDialogView(View view) {
				addOrUpdateView(view, createFullscreenParams());
			}

			@Override
			public void removeView(View view) {
				if (view != null && view.getParent() != null) {
					windowManager.removeView(view);
				}
			}

		});
		return this.homeView;
	}

	@Override
	public void close() {
		// The base close removes the float view from the window first; the home view is destroyed
		// only afterwards.
		super.close();
		WukongLog.logWithTag("HomeFloatViewCtrl", "closeFloatView");
		if (homeView != null) {
			homeView.destroy();
			homeView = null;
		}
		
	}


}
