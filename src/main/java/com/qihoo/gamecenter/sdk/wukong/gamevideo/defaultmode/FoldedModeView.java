/*
 * A frame holding one red button labelled 直播. Callers attach the unfold action with
 * setUnFoldClickListener, and in a shared click handler use isUnfoldView to tell this button's
 * clicks apart.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

/** The folded room: one small button that unfolds it again. */
public class FoldedModeView extends FrameLayout {

    private final Button unfold;

    public FoldedModeView(Context context) {
        super(context);
        unfold = new Button(context);
        unfold.setText("直播");
        unfold.setTextColor(0xFFFFFFFF);
        unfold.setBackgroundColor(0xFFF95151);
        addView(unfold);
    }

    public void setUnFoldClickListener(View.OnClickListener listener) {
        unfold.setOnClickListener(listener);
    }

    /**
     * This is an identity check, so only the button built in the constructor matches.
     */
    public boolean isUnfoldView(View view) {
        return view == unfold;
    }
}
