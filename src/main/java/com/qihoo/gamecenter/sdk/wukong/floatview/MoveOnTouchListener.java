/*
 * Lets the user drag a view placed by a window manager. On each down it records the finger's
 * offset from the window's top-left corner. On each move it places the window at the finger minus
 * that offset, clamps it to the screen and pushes the new params. It returns false every time, so
 * the touch also reaches the view's own handling. With keepPosition set, the clamped position is
 * stored in static fields shared by every instance and restored when a new instance is built.
 */
package com.qihoo.gamecenter.sdk.wukong.floatview;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongLog;

public class MoveOnTouchListener implements View.OnTouchListener {
	private static String TAG = "MoveOnTouchListener";

	private View view = null;
	private WindowManager windowManager = null;
	private LayoutParams params = null;

	/**
	 * Static, so one saved position is shared by every listener created with keepPosition true; -1
	 * means nothing saved, and resetSavedPosition clears it.
	 */
	private static int savedX = -1;
	private static int savedY = -1;
	private float downX = 0, downY = 0;
	private int minX = 0, maxX = 0, minY = 0, maxY = 0;
	private boolean keepPosition = true;

	public MoveOnTouchListener(Context context, View view,
							   WindowManager windowManager, LayoutParams pParams,
							   boolean pKeepPosition) {
		if (context == null || view == null || windowManager == null
				|| pParams == null) {
			// With any null argument the fields stay null and onTouch does nothing.
			return;
		}

		this.view = view;
		this.params = pParams;
		this.windowManager = windowManager;

		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		// Keeps part of the window on screen: with width 600 and dip2px(80) of 160, x may range
		// from -440 to the screen width minus 160.
		minX = -params.width + DisplayUtil.dip2px(context, 80);
		maxX = dm.widthPixels - DisplayUtil.dip2px(context, 80);

		minY = 0;
		maxY = dm.heightPixels - DisplayUtil.dip2px(context, 100);

		keepPosition = pKeepPosition;

		if (keepPosition && savedX != -1 && savedY != -1) {

			this.params.x = savedX;
			this.params.y = savedY;
			if (this.windowManager != null) {
				this.windowManager.updateViewLayout(this.view, this.params);
			}
		}
	}

	public static void resetSavedPosition() {
		savedX = -1;
		savedY = -1;
	}

	protected void clampPosition() {
		// 横向坐标的修正
		if (params.x < minX) {
			params.x = minX;
		}
		if (params.x > maxX) {
			params.x = maxX;
		}

		// 纵向坐标的修正
		if (params.y < minY) {
			params.y = minY;
		}
		if (params.y > maxY) {
			params.y = maxY;
		}

		if (keepPosition) {
			savedX = params.x;
			savedY = params.y;
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {

		if (view == null || windowManager == null || params == null) {
			return false;
		}

		int action = ev.getAction();
		if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			// Example: a down at raw (300, 500) on a window at (100, 200) stores offsets 200 and
			// 300, so a move to (350, 520) puts the window at (150, 220) before clamping.
			downX = ev.getRawX() - params.x;
			downY = ev.getRawY() - params.y;

			WukongLog.logWithTag(TAG, "mDownLeftX=" + downX + ", mDownTopY="
					+ downY);
		}

		if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
			params.x = (int) (ev.getRawX() - downX);
			params.y = (int) (ev.getRawY() - downY);

			clampPosition();

			WukongLog.logWithTag(TAG, "mParams.x=" + params.x
					+ ", mParams.y=" + params.y);

			if (windowManager != null) {
				windowManager.updateViewLayout(view, params);
			}
		}

		return false;
	}
	


}
