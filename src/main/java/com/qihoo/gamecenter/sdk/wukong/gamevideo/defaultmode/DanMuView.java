/*
 * An empty frame layer that starts hidden. setDanMuOpen only shows or hides it, so its children
 * appear only while it is open.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode;

import android.content.Context;
import android.widget.FrameLayout;

/** The layer over the full-screen video where the room's comments fly; it shows only while open. */
public class DanMuView extends FrameLayout {

    public DanMuView(Context context) {
        super(context);
        setDanMuOpen(false);
    }

    public void setDanMuOpen(boolean open) {
        setVisibility(open ? VISIBLE : GONE);
    }
}
