/*
 * A list footer row that shows either a spinning progress icon with a loading caption or a
 * tappable load-more caption. loadState records which one is shown (-1 before any call, 1 loading,
 * 2 load more), and both show methods skip their work when already in their state. A tap in state
 * 2 switches to loading and then calls the RetryCallback. The row stays in loading until
 * showLoadMore is called again.
 */
package com.qihoo.gamecenter.sdk.common.view;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.drawable.GsDrawableLoader;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

/**
 * список底部的提示+加载
 */

public class ListLoadingFooterView extends LinearLayout {

    public interface RetryCallback {
        void onRetry();
    }

    private ProgressBar progressBar;
    private TextView loadingText;

    /**
     * -1 until the first show call, so either show method runs its body on the first call.
     */
    private int loadState = -1;
    private RetryCallback callback;

    public ListLoadingFooterView(Context context, int width, int height) {
        super(context);
        initLayout(width, height); // 设置主布局
    }

    private void initLayout(int width, int height) {
        Context context = getContext();
        // AbsListView.LayoutParams let the row sit in a ListView as a footer with the given width
        // and height in pixels.
        setLayoutParams(new AbsListView.LayoutParams(width, height));
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        FrameLayout progressViewLayout = new FrameLayout(context);
        // A 25dp square frame with a 10dp gap before the caption; its image is added first and so
        // is drawn beneath the progress bar.
        LayoutParams progressLayoutParams = new LayoutParams(DisplayUtil.dip2px(context, 25.0F),
                DisplayUtil.dip2px(context, 25.0F));
        progressLayoutParams.rightMargin = DisplayUtil.dip2px(context, 10.0F);

        progressViewLayout.setLayoutParams(progressLayoutParams);

        ImageView progressBackImage = new ImageView(getContext());

        progressBackImage.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBackImage.setScaleType(ImageView.ScaleType.FIT_XY);
        Drawable drawable = GsDrawableLoader.loadDrawable(context,"360sdk_res/res_500_1.dat", 1073741834);
        progressBackImage.setImageDrawable(drawable);

        progressViewLayout.addView(progressBackImage);
        // 创建进度控件
        progressBar = new ProgressBar(context);
        FrameLayout.LayoutParams progressBarParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressBar.setLayoutParams(progressBarParams);

        // A different id from the same resource file gives the spinner its indeterminate drawable.
        drawable = GsDrawableLoader.loadDrawable(context,"360sdk_res/res_500_1.dat", 1073741833);

        progressBar.setIndeterminateDrawable(drawable);

        progressViewLayout.addView(progressBar);

        addView(progressViewLayout); // 添加进度控件

        // 创建文字控件
        loadingText = new TextView(context);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        loadingText.setLayoutParams(textParams);
        addView(loadingText); // 添加文字控件

        // Set on the whole row, so a tap anywhere on it counts.
        setOnClickListener(clickListener); // 设置点击事件
    }

    /**
     * 显示正在加载条
     */
    public void showLoading() {
        // Returning early when already loading keeps repeated calls from restarting the rotation.
        if (1 != loadState) {
            setVisibility(VISIBLE);
            progressBar.clearAnimation();

            // Turns 0 to 360 degrees around the bar's centre; with 1000 ms, an infinite repeat
            // count and a linear interpolator it spins at one steady turn per second.
            RotateAnimation animation = new RotateAnimation(0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            animation.setRepeatCount(Animation.INFINITE);
            animation.setDuration(1000);
            animation.setInterpolator(new LinearInterpolator());

            progressBar.setIndeterminate(true);
            progressBar.setAnimation(animation);
            progressBar.setVisibility(VISIBLE);
            loadingText.setText("加载中");
            loadingText.setVisibility(VISIBLE);
            loadState = 1;
        }
    }

    /**
     * 显示加载更多, 点击重试 (state 2, the only state in which a tap calls the callback)
     */
    public void showLoadMore() {
        if (2 != loadState) {
            setVisibility(VISIBLE);
            // Hiding the bar and clearing its animation stops the rotation set by showLoading; the
            // caption then invites a tap.
            progressBar.setVisibility(GONE);
            progressBar.clearAnimation();
            loadingText.setVisibility(VISIBLE);
            loadingText.setText("加载更多");
            loadState = 2;
        }
    }

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Taps act only in state 2. showLoading first moves the state to 1, so further taps do
            // nothing until the state goes back to 2, also when the callback (which may be null)
            // does that at once.
            if (2 == loadState) {
                showLoading();

                if (null != callback)
                    callback.onRetry();
            }
        }

    };

    /**
     * May be null; the click listener then only switches the row to loading.
     */
    public void setCallback(RetryCallback callback) {
        this.callback = callback;
    }
}
