/*
 * A translucent horizontal bar for the small simple-mode window, with a transparent back button
 * and a chat check box. Callers supply both listeners. isChatSwitch lets one shared
 * OnCheckedChangeListener recognise this check box, and showControls hides or shows the whole bar.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/** The bar of the small simple-mode window: back to default mode, and the chat switch. */
public class SimpleModeChatCtrlView extends LinearLayout {

    private final Button back;
    private final CheckBox chat;

    public SimpleModeChatCtrlView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0x66000000);
        back = new Button(context);
        back.setText("返回");
        back.setTextColor(0xFFFFFFFF);
        back.setBackgroundColor(0x00000000);
        addView(back);
        chat = new CheckBox(context);
        chat.setText("聊天");
        chat.setTextColor(0xFFFFFFFF);
        addView(chat);
    }

    public void setBackIconListener(View.OnClickListener listener) {
        back.setOnClickListener(listener);
    }

    public void setCheckBoxChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        chat.setOnCheckedChangeListener(listener);
    }

    /**
     * Identity comparison, so only this bar's own check box matches.
     */
    public boolean isChatSwitch(CompoundButton button) {
        return button == chat;
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden bar also gives up its layout space.
     */
    public void showControls(boolean shown) {
        setVisibility(shown ? VISIBLE : GONE);
    }
}
