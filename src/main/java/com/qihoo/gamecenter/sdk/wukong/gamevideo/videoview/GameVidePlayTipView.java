/*
 * Full-size overlay with a solid background and a centred row holding a themed icon and a short
 * text, used to show status messages over the video. showTip makes it visible with the given text.
 * hide sets it GONE, so it takes no layout space.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.videoview;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.wukong.image.ImageLoader;

public class GameVidePlayTipView extends FrameLayout {
    private TextView tipText;

    public GameVidePlayTipView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * The icon is drawn by the shared ImageLoader theme with this id and stretched to 26x22dp.
     */
    private void initView(Context context) {
        setBackgroundColor(-13750738);
        LinearLayout container = new LinearLayout(context);
        LayoutParams containerLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerLp.gravity = Gravity.CENTER;
        container.setLayoutParams(containerLp);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        this.addView(container);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dip2px(context, 26.0F), DisplayUtil.dip2px(context, 22.0F)));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.getInstance(context).applyTheme(imageView, 4195240);
        container.addView(imageView);

        tipText = new TextView(context);
        LinearLayout.LayoutParams tipTextLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipTextLp.leftMargin = DisplayUtil.dip2px(context, 6.0F);
        tipText.setLayoutParams(tipTextLp);
        tipText.setIncludeFontPadding(false);
        tipText.setPadding(0, 0, 0, 0);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 12.0F));
        tipText.setTextColor(-2039584);
        container.addView(tipText);
    }

    public final void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Visibility is set before the text. TextUtils.isEmpty treats null and "" alike, so both leave
     * an empty label beside the icon.
     */
    public final void showTip(String tip) {
        setVisibility(View.VISIBLE);
        String text;
        if (TextUtils.isEmpty(tip)) {
            text = "";
        } else {
            text = tip;
        }
        tipText.setText(text);
    }
}
