/*
 * Shows a UserProfileView as a float window. The base show adds it using
 * DrawableUtils.createLayoutParams and the stored args. After that, the profile view can use its
 * LayoutCallback to add or update a view covering the whole activity window. close releases the
 * profile view before the base teardown removes it.
 */
package com.qihoo.gamecenter.sdk.wukong.floatview;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;

import com.qihoo.gamecenter.sdk.wukong.WukongFloatManager.FloatListener;
import com.qihoo.gamecenter.sdk.wukong.userprofile.UserProfileView;
import com.qihoo.gamecenter.sdk.wukong.utils.DrawableUtils;

public class UserProfileFloatViewCtrl extends BaseFloatViewCtrl {

	private UserProfileView userProfileView;

	public UserProfileFloatViewCtrl(Activity pActivity, FloatListener cb) {
		super(pActivity, cb);
	}

	/**
	 * The profile view covers the whole activity window.
	 */
	private LayoutParams createFullscreenParams() {
		LayoutParams params = null;

		if (activity == null) {
			return params;
		}

		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		int height = ViewGroup.LayoutParams.MATCH_PARENT;

		params = new LayoutParams(width, height,
				LayoutParams.TYPE_APPLICATION,
				LayoutParams.FLAG_NOT_FOCUSABLE
						| LayoutParams.FLAG_NOT_TOUCH_MODAL
						| LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.RGBA_8888);

		params.format = PixelFormat.RGBA_8888;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.x = 0;
		params.y = 0;
		return params;
	}

	@Override
	public View createView(FloatViewListener listener) {

		this.userProfileView = new UserProfileView(activity, listener, args);

		// addOrUpdateView adds a view that has no parent and otherwise only updates its params;
		// removal requests from the profile view do nothing here.
		userProfileView.setLayoutCallback(new UserProfileView.LayoutCallback() {

			private void addOrUpdateView(View view, LayoutParams params) {
				if (view != null) {
					if (view.getParent() == null) {
						windowManager.addView(view, params);
					} else {
						windowManager.updateViewLayout(view, params);
					}
				}
			}

			@Override
			public void attachFullScreenView(View view) {
				addOrUpdateView(view, createFullscreenParams());
			}

			@Override
			public void removeView(View view) {
			}

		});

		return userProfileView;
	}

	@Override
	public LayoutParams createLayoutParams() {
		return DrawableUtils.createLayoutParams(activity);
	}

	@Override
	public void close() {
		// userProfileView is the float view itself, so it is hidden and released before
		// super.close removes it from the window.
		if (userProfileView != null) {
			userProfileView.setVisibility(View.GONE);
			userProfileView.release();
			userProfileView = null;
		}

		super.close();
	}

}
