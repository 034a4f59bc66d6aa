/*
 * Builds the room's video overlay in code. A translucent top bar holds back, the host avatar and
 * two single-line texts, and a translucent bottom bar holds the simple-mode and full-screen
 * buttons aligned right. The owner fills it through setRoomInfo and attaches click listeners
 * through the set methods. One shared listener can serve all controls and tell them apart with the
 * is*View checks, which compare by identity. showControls shows or hides both bars together.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.wukong.image.ImageLoader;

/**
 * The controls over the room's video in default mode: back and the host (avatar, name, room
 * title and audience) at the top, the simple-mode and full-screen buttons at the bottom.
 */
public class DefaultModeCtrlView extends RelativeLayout {

    private final LinearLayout top;
    private final LinearLayout bottom;
    private final Button back;
    private final LinearLayout author;
    private final ImageView avatar;
    private final TextView title;
    private final TextView host;
    private final Button simpleMode;
    private final Button fullscreen;

    public DefaultModeCtrlView(Context context) {
        super(context);
        // Both bars are 40 dp tall; from here on the value is in pixels.
        int bar = DisplayUtil.dip2px(context, 40);
        top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        top.setBackgroundColor(0x66000000);
        back = button(context, "返回");
        top.addView(back);
        author = new LinearLayout(context);
        author.setGravity(Gravity.CENTER_VERTICAL);
        avatar = new ImageView(context);
        // Sets a drawable at once, so the avatar is not blank before setRoomInfo loads the host's
        // image.
        ImageLoader.getInstance(context).setDrawable(avatar, 4195174);
        // The avatar is square at bar minus 8 pixels, not 8 dp: on a display where 40 dp is 80 px,
        // it is 72 px.
        author.addView(avatar, new LinearLayout.LayoutParams(bar - 8, bar - 8));
        LinearLayout names = new LinearLayout(context);
        names.setOrientation(LinearLayout.VERTICAL);
        title = text(context, 14);
        host = text(context, 11);
        names.addView(title);
        names.addView(host);
        author.addView(names);
        top.addView(author);
        LayoutParams topLp = new LayoutParams(LayoutParams.MATCH_PARENT, bar);
        topLp.addRule(ALIGN_PARENT_TOP);
        addView(top, topLp);
        bottom = new LinearLayout(context);
        bottom.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        bottom.setBackgroundColor(0x66000000);
        simpleMode = button(context, "小窗");
        fullscreen = button(context, "全屏");
        bottom.addView(simpleMode);
        bottom.addView(fullscreen);
        LayoutParams bottomLp = new LayoutParams(LayoutParams.MATCH_PARENT, bar);
        bottomLp.addRule(ALIGN_PARENT_BOTTOM);
        addView(bottom, bottomLp);
    }

    private static Button button(Context context, String text) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(0xFFFFFFFF);
        // Transparent, so the buttons show the bar's translucent background through them.
        button.setBackgroundColor(0x00000000);
        return button;
    }

    private static TextView text(Context context, int size) {
        TextView view = new TextView(context);
        view.setTextColor(0xFFFFFFFF);
        view.setTextSize(size);
        // Keeps long titles and names on one line inside the fixed-height bar.
        view.setSingleLine(true);
        return view;
    }

    public void setRoomInfo(String roomName, String personNum, String hostName, String hostAvatar) {
        title.setText(roomName);
        // The host line joins the name and the audience count: hostName "A" with personNum "12"
        // gives "A  12人".
        host.setText(hostName + "  " + personNum + "人");
        // Loads the host image into the avatar, passing the drawable used at construction for each
        // of the loader's three drawable arguments.
        ImageLoader.getInstance(getContext()).loadImage(avatar, hostAvatar, 4195174, 4195174, 4195174);
    }

    public void setBackClickListener(View.OnClickListener listener) { back.setOnClickListener(listener); }

    /**
     * The listener goes on the whole avatar-and-names group, so a tap on either part counts.
     */
    public void setAuthorClickListener(View.OnClickListener listener) { author.setOnClickListener(listener); }

    public void setSimpleModeClickListener(View.OnClickListener listener) { simpleMode.setOnClickListener(listener); }

    public void setFullscreenModeClickListener(View.OnClickListener listener) { fullscreen.setOnClickListener(listener); }

    public boolean isBackView(View view) { return view == back; }

    public boolean isAuthorView(View view) { return view == author; }

    public boolean isSimpleModeView(View view) { return view == simpleMode; }

    public boolean isFullscreenView(View view) { return view == fullscreen; }

    /**
     * Both bars always change together, so the controls are never left half shown.
     */
    public void showControls(boolean shown) {
        top.setVisibility(shown ? VISIBLE : GONE);
        bottom.setVisibility(shown ? VISIBLE : GONE);
    }

    public void release() {
        // Removes every child view, leaving the overlay empty.
        removeAllViews();
    }
}
