/*
 * A full-size, initially hidden overlay that centres a box holding a stacked pair of 25dp icons,
 * another icon and a short black caption. Being clickable, it takes taps while shown, so they do
 * not reach the views it covers. It starts GONE, and its visibility is left to its owner.
 * setViewTips changes the caption, and setProgressBgTransparent drops the box background.
 */
package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.drawable.GsDrawableLoader;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

/**
 * 数据加载提示框
 *
 */
public class ProgressView extends LinearLayout {

    private View contentLayout;
    private ImageView progressIcon;
    private ImageView baseIcon;
    private ImageView trailingIcon;
    private TextView tipText;

    public ProgressView(Context context) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
        setClickable(true);
        initViews(context);
    }

    private void initViews(Context context) {

        LinearLayout contentLayout = new LinearLayout(context);

        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        contentLayout.setGravity(Gravity.CENTER);
        // The box keeps at least 300 by 90 dp even for a short caption, and its background comes
        // from GsDrawableLoader.
        contentLayout.setMinimumWidth(DisplayUtil.dip2px(context, 300.0F));
        contentLayout.setMinimumHeight(DisplayUtil.dip2px(context, 90.0F));

        Drawable drawable = GsDrawableLoader.loadDrawable(context,"360sdk_res/res_500_1.dat", -1073741813);
        contentLayout.setBackgroundDrawable(drawable);

        addView(contentLayout);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // iconLayout and trailingIcon share this params object, with its 8dp right margin, so a
        // change to it affects both.
        lp.rightMargin = DisplayUtil.dip2px(context, 8.0F);
        FrameLayout iconLayout = new FrameLayout(context);
        iconLayout.setLayoutParams(lp);
      // Both stacked icons share this 25dp square params object; baseIcon is added after
      // progressIcon, so it is drawn on top.
      FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
                DisplayUtil.dip2px(context, 25.0F), DisplayUtil.dip2px(context, 25.0F));
        progressIcon = new ImageView(context);
        progressIcon.setLayoutParams(lp2);
        baseIcon = new ImageView(context);
        baseIcon.setLayoutParams(lp2);
        drawable = GsDrawableLoader.loadDrawable(context,"360sdk_res/res_500_1.dat",1073741834);
        baseIcon.setImageDrawable(drawable);
        iconLayout.addView(progressIcon);
        iconLayout.addView(baseIcon);
        contentLayout.addView(iconLayout);

        trailingIcon = new ImageView(context);
        trailingIcon.setLayoutParams(lp);
        contentLayout.addView(trailingIcon);

        tipText = new TextView(context);
        tipText.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tipText.setTextColor(0XFF000000);
        // 13.3 dip text with no padding and no font padding, so the caption's height stays close
        // to its glyphs beside the icons.
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3f);
        tipText.setPadding(0, 0, 0, 0);
        tipText.setIncludeFontPadding(false);
        contentLayout.addView(tipText);
        this.contentLayout = contentLayout;
    }

    /**
     * Removes only the box background; the overlay itself has no background set here.
     */
    public void setProgressBgTransparent() {
        if (contentLayout != null) {
            contentLayout.setBackgroundDrawable(null);
        }
    }

    public void setViewTips(String tips) {
        tipText.setText(tips);
    }
}
