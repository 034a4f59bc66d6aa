/*
 * Shows a transparent overlay with a small image centered in it that spins while visible; show
 * starts the spin and makes the overlay visible, and hide reverses both so no animation runs while
 * it is gone.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.videoview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.wukong.image.ImageLoader;

public class GameVideoPlayerLoadingView extends FrameLayout {

	private ImageView loadingImage;

    public GameVideoPlayerLoadingView(Context context) {
        super(context);
        initView(context);
    }
    
    private void initView(Context context) {
    	setBackgroundColor(Color.TRANSPARENT);
        loadingImage = new ImageView(context);
        // The image is a 23.9 dp square, converted to pixels for the screen density; CENTER
        // gravity keeps it in the middle of whatever size the overlay is given.
        FrameLayout.LayoutParams containLp = new FrameLayout.LayoutParams(DisplayUtil.dip2px(context, 23.9f), DisplayUtil.dip2px(context, 23.9f));
        containLp.gravity = Gravity.CENTER;
        loadingImage.setLayoutParams(containLp);
        ImageLoader.getInstance(context).setImage(loadingImage, 4195200);
        addView(loadingImage);
    }
    
    private Animation createRotateAnimation() {
		// The pivot is at 0.5 of the image's own width and height, so it turns about its center. It
		// never ends, at one full turn per 1000 ms and constant speed.
		RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }

    public final void show() {
    	// Clearing first makes each call restart the spin from 0 degrees with a fresh animation
    	// instead of carrying on the old one.
    	loadingImage.clearAnimation();
    	loadingImage.startAnimation(createRotateAnimation());
        setVisibility(VISIBLE);
    }
    
    public final void hide() {
        setVisibility(GONE);
        loadingImage.clearAnimation();
    }
}
