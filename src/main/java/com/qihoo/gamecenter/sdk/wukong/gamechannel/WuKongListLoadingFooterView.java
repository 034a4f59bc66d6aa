/*
 * Shows a spinner and a line of text at the end of a list and turns taps into load-more requests.
 * showLoading and showLoadMore switch between the two states. Each does nothing when its state is
 * already set, so repeated calls neither restart the spinner nor rewrite the text. A tap acts only
 * in the load-more state: it switches to loading and then calls the LoadMoreListener. The owner
 * must call showLoadMore again before taps work once more.
 */
package com.qihoo.gamecenter.sdk.wukong.gamechannel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.wukong.image.ImageLoader;

public class WuKongListLoadingFooterView extends LinearLayout {
    private LoadMoreListener loadMoreListener;
    private ProgressBar progressBar;
    private TextView loadingText;
    // -1: initial, 1: loading, 2: "load more" shown
    private int loadState = -1;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (2 == WuKongListLoadingFooterView.this.loadState) {
                // Switching to loading before the callback blocks further taps until showLoadMore
                // is called, also when the listener calls it at once.
                WuKongListLoadingFooterView.this.showLoading();
                if (WuKongListLoadingFooterView.this.loadMoreListener != null) {
                    WuKongListLoadingFooterView.this.loadMoreListener.onLoadMore();
                }
            }
        }
    };

    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * width and height go into AbsListView.LayoutParams, so they are pixel sizes or the
     * MATCH_PARENT and WRAP_CONTENT constants, for a direct child of a list.
     */
    public WuKongListLoadingFooterView(Context context, int width, int height) {
        super(context);
        initLayout(width, height);
    }

    private void initLayout(int sw, int sh) {
        Context context = getContext();
        setLayoutParams(new AbsListView.LayoutParams(sw, sh));
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        FrameLayout iconLayout = new FrameLayout(context);
        LinearLayout.LayoutParams iconLoayoutParams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(context, 25.0f), DisplayUtil.dip2px(context, 25.0f));
        iconLoayoutParams.rightMargin = DisplayUtil.dip2px(context, 10.0f);
        iconLayout.setLayoutParams(iconLoayoutParams);
        this.progressBar = new ProgressBar(context);
        FrameLayout.LayoutParams progressBarLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.progressBar.setLayoutParams(progressBarLayoutParams);
        // The spinner's look comes from the drawable the image loader returns. The rotation is
        // added in showLoading.
        Drawable pdDrawable = ImageLoader.getInstance(getContext()).getDrawable(4195256);
        this.progressBar.setIndeterminateDrawable(pdDrawable);
        iconLayout.addView(this.progressBar);
        addView(iconLayout);
        this.loadingText = new TextView(context);
        LinearLayout.LayoutParams loadingTextLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.loadingText.setLayoutParams(loadingTextLayoutParams);
        addView(this.loadingText);
        // The whole footer takes the tap, not just the text.
        setOnClickListener(this.clickListener);
    }

    public void showLoading() {
        if (1 != this.loadState) {
            setVisibility(View.VISIBLE);
            // Clears any earlier animation, so each switch into loading starts one fresh rotation.
            this.progressBar.clearAnimation();
            // Spins from 0 to 359 degrees about its own centre. Each turn takes one second at
            // constant speed, repeating forever.
            RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 359.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setDuration(1000L);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            this.progressBar.setIndeterminate(true);
            this.progressBar.setAnimation(rotateAnimation);
            this.progressBar.setVisibility(View.VISIBLE);
            this.loadingText.setText("加载中");
            this.loadingText.setVisibility(View.VISIBLE);
            this.loadState = 1;
        }
    }

    public void showLoadMore() {
        if (2 != this.loadState) {
            setVisibility(View.VISIBLE);
            // Hides and stops the spinner; showLoading makes it visible again.
            this.progressBar.setVisibility(View.GONE);
            this.progressBar.clearAnimation();
            this.loadingText.setVisibility(View.VISIBLE);
            this.loadingText.setText("加载更多");
            this.loadState = 2;
        }
    }

    /**
     * Replaces any earlier listener. With null, a tap still switches to loading but requests
     * nothing, so the footer stays in loading until showLoadMore is called.
     */
    public void setCallback(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }
}
