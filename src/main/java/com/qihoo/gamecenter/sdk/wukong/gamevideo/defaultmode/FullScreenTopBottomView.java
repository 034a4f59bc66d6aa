/*
 * Lays two translucent 44dp bars over the full-screen video: the top one holds return and the
 * title, the bottom one a chat button. A 240dp chat panel can be pinned to the right edge. The
 * caller passes one click listener for return and recognises it with isReturnView. The chat button
 * does nothing until start has built and connected the panel. stop releases and removes the panel,
 * so a later start builds a fresh one. showControls hides only the two bars, never the panel.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode.chatroom.ChatRoomView;

/**
 * The bars over the full-screen video: return and the room title at the top, a chat button at
 * the bottom that opens the room's chat as a side panel (ViewActionCallback.onToggle tells it).
 */
public class FullScreenTopBottomView extends RelativeLayout {

    private final LinearLayout top;
    private final LinearLayout bottom;
    private final Button returnButton;
    private final TextView title;
    private final String roomId;
    private final ViewActionCallback callback;
    /**
     * Null until start and again after stop; while it is null, the chat button and hidePanel do
     * nothing.
     */
    private ChatRoomView panel;
    private String authorQid;

    public FullScreenTopBottomView(Context context, View.OnClickListener clickListener, String roomId,
            String authorQid, ViewActionCallback callback) {
        super(context);
        this.roomId = roomId;
        this.authorQid = authorQid;
        this.callback = callback;
        // Bar height in pixels for both bars, so they stay 44dp at any screen density.
        int bar = DisplayUtil.dip2px(context, 44);
        top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        top.setBackgroundColor(0x66000000);
        returnButton = new Button(context);
        returnButton.setText("返回");
        returnButton.setTextColor(0xFFFFFFFF);
        returnButton.setBackgroundColor(0x00000000);
        returnButton.setOnClickListener(clickListener);
        top.addView(returnButton);
        title = new TextView(context);
        title.setTextColor(0xFFFFFFFF);
        top.addView(title);
        LayoutParams topLp = new LayoutParams(LayoutParams.MATCH_PARENT, bar);
        topLp.addRule(ALIGN_PARENT_TOP);
        addView(top, topLp);
        bottom = new LinearLayout(context);
        bottom.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        bottom.setBackgroundColor(0x66000000);
        Button chat = new Button(context);
        chat.setText("聊天");
        chat.setTextColor(0xFFFFFFFF);
        chat.setBackgroundColor(0x00000000);
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles the panel. A visible panel closes and notifies the callback;
                // otherwise the panel opens, but only if start has built it.
                if (isPanelShowing()) {
                    hidePanel(true);
                } else if (panel != null) {
                    panel.setVisibility(VISIBLE);
                    // The callback may be null; the panel then opens without notifying anyone.
                    if (FullScreenTopBottomView.this.callback != null) {
                        FullScreenTopBottomView.this.callback.onToggle(true);
                    }
                }
            }
        });
        bottom.addView(chat);
        LayoutParams bottomLp = new LayoutParams(LayoutParams.MATCH_PARENT, bar);
        bottomLp.addRule(ALIGN_PARENT_BOTTOM);
        addView(bottom, bottomLp);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setAuthorQid(String authorQid) {
        this.authorQid = authorQid;
    }

    public boolean isReturnView(View view) {
        return view == returnButton;
    }

    /**
     * Only VISIBLE counts as showing; a GONE or null panel reads as closed.
     */
    public boolean isPanelShowing() {
        return panel != null && panel.getVisibility() == VISIBLE;
    }

    /** Closes the chat panel; with notify, the callback hears it. */
    public void hidePanel(boolean notify) {
        // The visibility check keeps a second call from sending onToggle(false) twice.
        if (panel != null && panel.getVisibility() == VISIBLE) {
            panel.setVisibility(GONE);
            // With notify false the panel closes silently.
            if (notify && callback != null) {
                callback.onToggle(false);
            }
        }
    }

    public void showControls(boolean shown) {
        top.setVisibility(shown ? VISIBLE : GONE);
        bottom.setVisibility(shown ? VISIBLE : GONE);
    }

    /** Shows the bar and opens the room's chat for the panel, hidden until the chat button is pressed. */
    public void start() {
        setVisibility(VISIBLE);
        // The null check means repeated start calls build the panel and its chat connection only
        // once until stop.
        if (panel == null) {
            // With a null callback, ChatRoomView adds no gift button and ignores taps on its
            // lines.
            panel = new ChatRoomView(getContext(), roomId, null);
            panel.setBackgroundColor(0x99000000);
            LayoutParams lp = new LayoutParams(DisplayUtil.dip2px(getContext(), 240), LayoutParams.MATCH_PARENT);
            lp.addRule(ALIGN_PARENT_RIGHT);
            addView(panel, lp);
            // The panel is added hidden, so its chat connects in the background and already holds
            // lines when first opened.
            panel.setVisibility(GONE);
            panel.start();
        }
    }

    /** Hides the bar and closes the panel's chat. */
    public void stop() {
        setVisibility(GONE);
        if (panel != null) {
            // The chat client is closed before the view leaves the layout. Nulling the field lets
            // the next start rebuild it. No onToggle is sent here, even if the panel was open.
            panel.release();
            removeView(panel);
            panel = null;
        }
    }
}
