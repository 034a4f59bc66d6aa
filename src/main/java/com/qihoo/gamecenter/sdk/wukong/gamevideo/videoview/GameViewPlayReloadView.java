/*
 * Builds a dark full-size panel whose centered row holds an icon, a caller-set message and an
 * arrow, used as the tap-to-retry state of the video player. setText fills in the message and
 * shows the panel, and hide removes it from layout. The click listener is attached only to the
 * row, so isReloadView lets a shared listener tell whether a tap came from that row.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.videoview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.wukong.image.ImageLoader;

public class GameViewPlayReloadView extends FrameLayout {

	private LinearLayout reloadLayout;
	private TextView reloadText;

	public GameViewPlayReloadView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		setBackgroundColor(0xff2e2e2e);
		
		//刷新View
		LinearLayout reloadLayout = new LinearLayout(context);
        FrameLayout.LayoutParams reloadLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        reloadLp.gravity = Gravity.CENTER;
        reloadLayout.setLayoutParams(reloadLp);
        reloadLayout.setOrientation(LinearLayout.HORIZONTAL);
        reloadLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(reloadLayout);
        // The row is kept in a field because it, not the panel, receives the click listener and is
        // the view isReloadView compares against.
        this.reloadLayout = reloadLayout;
        
        ImageView videoReloadImg = new ImageView(context);
        videoReloadImg.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dip2px(context, 26f), DisplayUtil.dip2px(context, 22f)));
        videoReloadImg.setScaleType(ScaleType.FIT_XY);
        ImageLoader.getInstance(context).setImage(videoReloadImg, 4195240);
        reloadLayout.addView(videoReloadImg);
        
        //刷新文字
        TextView videoText = new TextView(context);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 6 dp left margin separates the text from the icon; the arrow below gets a 3.9 dp
        // margin in the same way.
        textParams.leftMargin = DisplayUtil.dip2px(context, 6f);
        videoText.setLayoutParams(textParams);
        // Turning off font padding and zeroing the padding lets the single text line sit at the
        // same vertical center as the two images in the row.
        videoText.setIncludeFontPadding(false);
        videoText.setPadding(0, 0, 0, 0);
        videoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 12f));
        videoText.setTextColor(0xffe0e0e0);
        videoText.setGravity(Gravity.CENTER);
        reloadLayout.addView(videoText);
        this.reloadText = videoText;
        
        ImageView arrowImgView = new ImageView(context);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(context, 13.1f), DisplayUtil.dip2px(context, 13.1f));
        arrowParams.leftMargin = DisplayUtil.dip2px(context, 3.9f);
        arrowImgView.setLayoutParams(arrowParams);
        arrowImgView.setScaleType(ScaleType.FIT_XY);
        ImageLoader.getInstance(context).setImage(arrowImgView, 4195207);
        reloadLayout.addView(arrowImgView);
	}
	
	public final void hide() {
	    setVisibility(GONE);
	}
	
	public final void setText(String text) {
		reloadText.setText(text);
		// Setting the text is also the way to show the panel; there is no separate show method.
		setVisibility(VISIBLE);
	}
	
	public final boolean isReloadView(View vw) {
    	// Compares by identity, so it is true only for the exact row instance built in initView,
    	// not for the panel around it.
    	return vw == reloadLayout;
    }
	
	public final void setReloadClickListener(OnClickListener l) {
	    reloadLayout.setOnClickListener(l);
	}
}
