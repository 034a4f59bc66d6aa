/*
 * A centred message with a reload button. showError shows the panel with the given text, and reset
 * restores the default message and hides the panel.
 */
package com.qihoo.gamecenter.sdk.wukong.gamechannel;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Shown when a page's data did not load: the error and a button that loads it again. */
public class ReloadView extends LinearLayout {

    public interface OnReloadListener {
        void onReload();
    }

    private final TextView message;

    public ReloadView(Context context, final OnReloadListener listener) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        message = new TextView(context);
        message.setTextColor(0xFF4A4A4A);
        addView(message);
        Button reload = new Button(context);
        reload.setText("重新加载");
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides itself before calling the listener, so it does not cover the loading view
                // while the reload runs, and a new failure must call showError again.
                setVisibility(GONE);
                if (listener != null) {
                    listener.onReload();
                }
            }
        });
        addView(reload);
        // Starts hidden with the default message.
        reset();
    }

    public void showError(String error) {
        message.setText(error);
        setVisibility(VISIBLE);
    }

    public void reset() {
        message.setText("加载失败，请重试");
        setVisibility(GONE);
    }
}
