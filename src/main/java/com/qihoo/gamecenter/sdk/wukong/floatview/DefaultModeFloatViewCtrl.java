/*
 * Hosts a DefaultModeGameVideoView as a float window whose layout changes with the video's mode.
 * The base show adds it with the default params; afterwards the video view drives further layouts
 * through its LayoutCallback, which adds a view not yet attached and otherwise updates it with
 * small, expanded, default or full-window dialog params. Hiding swaps in zero-size off-screen
 * params and pauses the video, while showing restores the default params and resumes it. The
 * default params keep the first computed size and undo a rotation made by applyOrientation(false),
 * and each touch-listener attach rebuilds the drag listener from the current mode's params.
 */
package com.qihoo.gamecenter.sdk.wukong.floatview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.wukong.WukongFloatManager.FloatListener;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode.DefaultModeGameVideoView;
import com.qihoo.gamecenter.sdk.wukong.utils.DrawableUtils;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongLog;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongUtils;

@SuppressLint("NewApi")
public class DefaultModeFloatViewCtrl extends BaseFloatViewCtrl {

	private DefaultModeGameVideoView videoView;

	/**
	 * Size of the first default params built; -1 means none yet, and once set the size is reused
	 * by every later default layout.
	 */
	private int savedWidth = -1;
	private int savedHeight = -1;
	/**
	 * Set when applyOrientation(false) rotated the screen; the next applyOrientation(true) rotates
	 * it back and clears the flag.
	 */
	private boolean pendingRelayout = false;

	public DefaultModeFloatViewCtrl(Activity pActivity, FloatListener cb) {
		super(pActivity, cb);
	}

	private WindowManager.LayoutParams createDefaultParams(Activity activity) {
		WindowManager.LayoutParams layoutParams = null;

		if (activity == null) {
			return layoutParams;
		}
		// Runs before the params are built, so a pending rotation made for a video mode is undone
		// whenever the default layout is built again.
		applyOrientation(true);
		layoutParams = DrawableUtils.createLayoutParams(this.activity);
		// Example: if the first call yields 600x400, later calls return 600x400 too, even when
		// DrawableUtils.createLayoutParams would now give another size.
		if (-1 != savedWidth && -1 != savedHeight) {
			layoutParams.width = savedWidth;
			layoutParams.height = savedHeight;
		} else {
			savedWidth = layoutParams.width;
			savedHeight = layoutParams.height;
		}
		return layoutParams;
	}

	private WindowManager.LayoutParams createExpandedParams(Activity activity) {
		WindowManager.LayoutParams layoutParams = null;

		if (activity == null) {
			return layoutParams;
		}

		// Example: on a 1080x1920 screen where dip2px(16) is 48, dip2px(8) is 24 and the status
		// bar is 72, the window is 1032 by 1800 at (24, 24), an equal margin on each side.
		int statusBarHeight = WukongUtils.isFullScreen(activity) ? 0 : WukongUtils.getStatusBarHeight(activity);

		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int width = dm.widthPixels - DisplayUtil.dip2px(activity, 16);
		int height = dm.heightPixels - DisplayUtil.dip2px(activity, 16);

		WukongLog.logWithTag("DefaultModeGameVideoCtrl", "beforcheck: ", width, "x", height);
		WukongLog.logWithTag("DefaultModeGameVideoCtrl", "aftercheck: ", width, "x", height);
		layoutParams = new WindowManager.LayoutParams(width,
				height - statusBarHeight,
				WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSPARENT);
		// These assignments override the type and format passed to the constructor, so the window
		// is added as TYPE_APPLICATION with RGBA_8888.
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

		layoutParams.x = DisplayUtil.dip2px(activity, 8);
		layoutParams.y = DisplayUtil.dip2px(activity, 8);

		return layoutParams;
	}

	private WindowManager.LayoutParams createSmallParams(Activity activity) {
		WindowManager.LayoutParams layoutParams = null;

		if (activity == null) {
			return layoutParams;
		}

		int width = DisplayUtil.dip2px(activity, 192);
		int height = DisplayUtil.dip2px(activity, 108);
		// Reads videoView, so this runs only after createView. The three XOR steps swap the
		// values: 192x108 becomes 108x192 when isGiftEnabled is false.
		if(!videoView.isGiftEnabled()){
			width = width ^ height;
			height = width ^ height;
			width = width ^ height;
		}

		layoutParams = new WindowManager.LayoutParams(width, height,
				WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSPARENT);
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

		
			int statusBarHeight = WukongUtils.isFullScreen(activity) ? 0 : WukongUtils.getStatusBarHeight(activity);

			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			// 竖屏显示在中部偏下，横屏显示在右上角
			if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				layoutParams.x = 0;
				layoutParams.y = DisplayUtil.dip2px(activity, 220);
			} else {
				// Right-aligned with a margin: on a 1920-wide screen with a 576-wide window and
				// dip2px(10) of 30, x is 1314.
				layoutParams.x = dm.widthPixels - width - DisplayUtil.dip2px(activity, 10);
				layoutParams.y = statusBarHeight;
			}
		

		return layoutParams;
	}

	/**
	 * 隐藏浮窗时使用的参数：尺寸为0、位于屏幕外且完全透明的window
	 */
	private WindowManager.LayoutParams createHiddenParams(Activity activity) {
		WindowManager.LayoutParams layoutParams = null;

		if (activity == null) {
			return layoutParams;
		}
		layoutParams = new WindowManager.LayoutParams(0, 0,
				WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSPARENT);
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.x = -10000;
		layoutParams.y = -10000;
		layoutParams.windowAnimations = 0;
		layoutParams.alpha = 0.0f;

		return layoutParams;
	}

	private WindowManager.LayoutParams createFullscreenParams() {
		WindowManager.LayoutParams layoutParams = null;

		if (activity == null) {
			return layoutParams;
		}

		int width = -1; // ViewGroup.LayoutParams.MATCH_PARENT;
		int height = -1; // ViewGroup.LayoutParams.MATCH_PARENT;

		layoutParams = new WindowManager.LayoutParams(width, height, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.RGBA_8888);

		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.x = 0;
		layoutParams.y = 0;
		return layoutParams;
	}

	/*
	 * 处理屏幕横竖屏切换：isSaved为true时恢复之前切换过的方向，
	 * 否则在当前方向与视频要求的方向不一致时进行切换
	 */
	private boolean applyOrientation(boolean isSaved) {
		boolean changed = false;
		if (activity != null) {
			boolean isOrientationLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			boolean isGiftLandscape = videoView.isGiftEnabled();
			if(isSaved){
				if(pendingRelayout){
					pendingRelayout = false;
					// Rotates to the opposite of the current orientation, so a portrait screen
					// turned landscape by the other branch returns to portrait.
					WukongUtils.setScreenOrientation(!isOrientationLandscape , activity);
					changed = true;
				}
			}else {
				// Rotation happens only on a mismatch: with the screen in portrait and
				// isGiftEnabled true, setScreenOrientation(true, ...) is called and
				// pendingRelayout is set.
				if(isOrientationLandscape != isGiftLandscape){
					pendingRelayout = true;
					WukongUtils.setScreenOrientation(isGiftLandscape, activity);
					changed = true;
				}
			}
		}
		return changed;
	}

	@Override
	public View createView(FloatViewListener listener) {
		videoView = new DefaultModeGameVideoView(activity, listener, args);
		videoView.setLayoutCallback(new DefaultModeGameVideoView.LayoutCallback() {

			// A view with no parent is added and one already attached only gets new params, so the
			// video view can request the same layout repeatedly.
			private void addOrUpdateView(View view, WindowManager.LayoutParams params) {
				if (view != null) {
					if (view.getParent() == null) {
						windowManager.addView(view, params);
					} else {
						windowManager.updateViewLayout(view, params);
					}
				}
			}

			@Override
			public void attachSimpleView(View view) {
				addOrUpdateView(view, createSmallParams(activity));
			}

			@Override
			public void attachFullScreenView(View view) {
				addOrUpdateView(view, createExpandedParams(activity));
			}

			@Override
			public void attachDefaultView(View view) {
				addOrUpdateView(view, createDefaultParams(activity));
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

		return videoView;
	}

	@Override
	public WindowManager.LayoutParams createLayoutParams() {
		return activity == null ? null : createDefaultParams(activity);
	}

	@Override
	public void setVisibility(int visibility) {
		// Unlike the base version, this leaves the view's own visibility alone and moves the
		// window between the hidden and default layouts; any value other than GONE, INVISIBLE
		// included, counts as showing.
		if (windowManager != null && activity != null && floatView != null) {
			if (View.GONE == visibility) {
				// 重置一个尺寸为0的view
				windowManager.updateViewLayout(floatView, createHiddenParams(activity));
				videoView.pause();
			} else {
				windowManager.updateViewLayout(floatView, createDefaultParams(activity));
				videoView.resume();

				// 需要重新attachTouchListener,因为updateViewLayout后，最新的params才能传给touchListener，实现后续的移动操作
				attachTouchListener();
			}
		}
	}

	@Override
	public void close() {
		// videoView is the same object as floatView, so it is released here before super.close
		// detaches the touch listener and removes it from the window.
		if (videoView != null) {
			videoView.setVisibility(View.GONE);
			videoView.release();
			videoView = null;
		}

		super.close();
	}

	@Override
	protected void attachTouchListener() {
		// Always drops the current listener first, so touchListener is null below and a new one is
		// built from the params of the current mode.
		detachTouchListener();
		if (floatView != null && windowManager != null && activity != null) {
			// 根据视频模式的不同，使用不同的params初始化touchListener
			if (touchListener == null) {
				DefaultModeGameVideoView.ModeType modeType = videoView.getModeType();
				// Default mode restores and records the shared drag position; simple mode starts
				// from its own computed position and does not record it. Any other mode gets no
				// listener, leaving the view with none.
				if (modeType == DefaultModeGameVideoView.ModeType.Type_Mode_Default) {
					touchListener = new MoveOnTouchListener(activity, floatView, windowManager,
							createDefaultParams(activity), true);
				} else if (modeType == DefaultModeGameVideoView.ModeType.Type_Mode_Simple) {
					touchListener = new MoveOnTouchListener(activity, floatView, windowManager,
							createSmallParams(activity), false);
				}
			}
			floatView.setOnTouchListener(touchListener);
		}
	}
}
