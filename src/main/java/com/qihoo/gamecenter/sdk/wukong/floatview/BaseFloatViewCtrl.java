/*
 * Manages one floating window for an activity. show asks the subclass for a view through
 * createView and for params through createLayoutParams. It adds the view to the activity's
 * WindowManager and attaches a MoveOnTouchListener so the window can be dragged. close detaches
 * that listener, removes the view and clears args, and a non-null floatView is the only record
 * that the window is showing. The created view calls back into the inner listener: close requests
 * run close, visibility requests run setVisibility or setVisible, and events are wrapped in
 * EventArgs and forwarded to the FloatListener.
 */
package com.qihoo.gamecenter.sdk.wukong.floatview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.belsanex.sdk.wukong.live.LiveLog;
import com.qihoo.gamecenter.sdk.wukong.WukongFloatManager.FloatListener;
import com.qihoo.gamecenter.sdk.wukong.WukongFloatManager.FloatShowType;
import com.qihoo.gamecenter.sdk.wukong.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongLog;

public abstract class BaseFloatViewCtrl {

	/**
	 * Set by show just before createView, so a subclass can hand it to the view it builds; close
	 * resets it to null.
	 */
	protected EventArgs args = null;

	protected WindowManager windowManager = null;
	protected Activity activity = null;
	protected View floatView = null;
	protected FloatListener callback = null;
	/**
	 * Whether dragging is enabled; refreshTouchListener attaches the touch listener when true and
	 * detaches it when false.
	 */
	protected boolean visible = true;
	protected MoveOnTouchListener touchListener = null;

	protected FloatViewListener listener = new FloatViewListener() {

		@Override
		public void onClose() {
			close();
		}

		@Override
		public void onVisibilityChanged(int visibility) {
			setVisibility(visibility);
		}

		@Override
		public void onEvent(FloatShowType eventType, Object pEventArgs) {
			if (callback != null) {
				// The listener travels with the event so the receiver can call back into this
				// controller.
				EventArgs eArgs = new EventArgs();
				eArgs.listener = listener;
				eArgs.data = pEventArgs;
				callback.onShow(eventType, eArgs);
			}
		}

		@Override
		public void onVisibleChanged(boolean visible) {
			setVisible(visible);
		}
	};

	public BaseFloatViewCtrl(Activity pActivity, FloatListener cb) {
		activity = pActivity;
		callback = cb;
	}

	public abstract View createView(FloatViewListener listener);

	public abstract WindowManager.LayoutParams createLayoutParams();

	public void setVisibility(int visibility) {
		if (floatView != null) {
			floatView.setVisibility(visibility);
			if (visibility == View.VISIBLE) {
				// Detaching first drops the old MoveOnTouchListener, so the attach in
				// refreshTouchListener builds a new one from fresh createLayoutParams.
				detachTouchListener();
				refreshTouchListener();
			}
		}
	}

	protected void removeView(View view) {
		if (view != null && windowManager != null) {
			windowManager.removeView(view);
		}
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		refreshTouchListener();
	}

	protected boolean addView(View view, WindowManager.LayoutParams layoutParams) {
		LiveLog.logWithTag("jw", "add WindowManager...");
		boolean result = false;

		if (activity != null && view != null && layoutParams != null) {
			// Fetched once, on the first add, and reused afterwards; until then removeView and
			// attachTouchListener do nothing.
			if (windowManager == null) {
				windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			}

			// The decor view has no window token until the activity window is attached, and the
			// window manager rejects an add before then, so a toast is shown and false is returned
			// instead.
			if (activity.getWindow().getDecorView().getWindowToken() != null) {
				windowManager.addView(view, layoutParams);
				result = true;

			} else {
				ToastUtil.show(activity, "由于activity初始化未完成，导致浮窗无法显示!!");
				result = false;
			}
		}

		return result;
	}

	public boolean show(EventArgs args) {

		LiveLog.logWithTag("jw", "activity:" + activity + ",mView:" + floatView);
		boolean result = false;
		if (activity != null) {
			// A second show while already showing keeps the existing view and args and just
			// returns true.
			if (null == floatView) {
				this.args = args;
				LiveLog.logWithTag("jw", "add 11...");
				floatView = createView(listener);
				LiveLog.logWithTag("jw", "add ...");
				if (!addView(floatView, createLayoutParams())) {
					// Cleared so isShowing stays false and a later show can try again.
					floatView = null;
					return result;
				}
				refreshTouchListener();
			} 
			
			result = true;
		}

		return result;
	}

	
	public void close() {
		WukongLog.logWithTag("BaseFloatViewCtrl", "closeFloatView");
		detachTouchListener();
		if (floatView != null) {
			removeView(floatView);
			floatView = null;
		}
		args = null;
	}

	public boolean isShowing() {
		return floatView != null;
	}

	protected void refreshTouchListener() {
		if (visible) {
			attachTouchListener();
		} else {
			detachTouchListener();
		}
	}

	protected void attachTouchListener() {
		if (floatView != null && windowManager != null && activity != null) {
			// 如果touchListener对像已经不存在，则新建一个
			if (touchListener == null) {
				touchListener = new MoveOnTouchListener(activity, floatView, windowManager, createLayoutParams(), true);
			}
			floatView.setOnTouchListener(touchListener);
		}
	}

	protected void detachTouchListener() {
		if (touchListener != null) {
			touchListener = null;
		}
		if (floatView != null) {
			floatView.setOnTouchListener(null);
		}
	}

	public static class EventArgs {
		public FloatViewListener listener;
		public Object data;
	}

	public interface FloatViewListener {

		// 关闭浮窗
		public void onClose();

		public void onVisibilityChanged(int visibility);

		public void onEvent(FloatShowType eventType, Object eArgs);

		public void onVisibleChanged(boolean visible);
	}
}
