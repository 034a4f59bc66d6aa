/*
 * Builds a white, centred error panel with a message and a refresh button. A tap on the button, or
 * NetController calling refresh, hands the reload to the RefreshCallback set through
 * setOnRefreshWebview. refresh disables the button and hides the panel first, so repeated taps or
 * broadcasts do not reload twice. reset enables the button again for the next failure.
 */
package com.qihoo.gamecenter.sdk.common.web.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

/**
 * Shown in place of a page that did not open: a message and a refresh button, which asks the
 * RefreshCallback to load the page again.
 */
public class NotOpenView extends LinearLayout {

    public interface RefreshCallback {
        void onRefresh();
    }

    private final TextView message;
    private final Button refresh;
    private RefreshCallback callback;

    public NotOpenView(Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        message = new TextView(activity);
        message.setTextColor(0xFF333333);
        message.setGravity(Gravity.CENTER);
        addView(message);
        refresh = new Button(activity);
        refresh.setText("刷新");
        // The button is 120 dp wide with a 12 dp gap above it, converted to pixels for this
        // display.
        LayoutParams lp = new LayoutParams(DisplayUtil.dip2px(activity, 120), LayoutParams.WRAP_CONTENT);
        lp.topMargin = DisplayUtil.dip2px(activity, 12);
        addView(refresh, lp);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        // Starts in the reset state, so the message and an enabled button are in place before any
        // failure.
        reset();
    }

    public void setOnRefreshWebview(RefreshCallback callback) {
        this.callback = callback;
    }

    /** Back to the first state: the message and an enabled refresh button. */
    public void reset() {
        message.setText("网页打开失败，请检查网络后刷新");
        refresh.setEnabled(true);
    }

    /** Hides the view and loads the page again. */
    public void refresh() {
        // With no callback set, refresh does nothing: the panel stays visible and the button stays
        // enabled.
        if (callback != null) {
            refresh.setEnabled(false);
            setVisibility(GONE);
            callback.onRefresh();
        }
    }
}
