/*
 * Shows a GameChannelVideoListView built with the args stored by show, sized and placed by
 * DrawableUtils.createLayoutParams, with showing, dragging and closing left entirely to the base
 * controller.
 */
package com.qihoo.gamecenter.sdk.wukong.floatview;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.wukong.WukongFloatManager.FloatListener;
import com.qihoo.gamecenter.sdk.wukong.gamechannel.GameChannelVideoListView;
import com.qihoo.gamecenter.sdk.wukong.utils.DrawableUtils;

public class GameChannelFloatViewCtrl extends BaseFloatViewCtrl {

	public GameChannelFloatViewCtrl(Activity pActivity, FloatListener cb) {
		super(pActivity, cb);
	}




	@Override
	public View createView(FloatViewListener listener) {
		return new GameChannelVideoListView(activity, listener, args);
	}

	@Override
	public WindowManager.LayoutParams createLayoutParams() {
		return DrawableUtils.createLayoutParams(activity);
	}
}
