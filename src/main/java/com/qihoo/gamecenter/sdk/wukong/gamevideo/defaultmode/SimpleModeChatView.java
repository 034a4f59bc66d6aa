/*
 * A container whose toggle flips it between VISIBLE and GONE, and whose release drops every child
 * view.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode;

import android.content.Context;
import android.widget.LinearLayout;

/** The chat beside the small simple-mode window; toggle shows or hides it. */
public class SimpleModeChatView extends LinearLayout {

    public SimpleModeChatView(Context context) {
        super(context);
    }

    public void toggle() {
        // INVISIBLE counts as hidden here, so it becomes VISIBLE.
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    public void release() {
        removeAllViews();
    }
}
