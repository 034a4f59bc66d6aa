/*
 * Runs a room's chat in a vertical layout. start fetches the chat server's address and sign-in on
 * a background thread, then connects a MiopClient with this view as its callback. onEvent moves
 * each event-3 message to the main thread and renders it as a line. The lines sit in a scroll view
 * that takes all leftover height. release closes the client and clears the lines, after which
 * start may connect again.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode.chatroom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixlefen.EmojiHandler;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.wukong.api.ApiUrls;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode.ViewActionCallback;
import com.qihoo.gamecenter.sdk.wukong.net.LiveMessage;
import com.qihoo.gamecenter.sdk.wukong.net.MiopClient;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongLog;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongUtils;

import org.json.JSONObject;

/**
 * The chat of a live room. start asks the live API for the room's chat server and sign-in (GET
 * /chat/server?room_id= : {"host", "port", "user", "domain", "ts", "sign", "authtype"}), connects,
 * and shows each chat line and gift as it arrives, with its emoji. At most 100 lines are kept.
 * With a callback, a gift button below the lines toggles the room's gift panel (onToggle), and a
 * tap on the lines dismisses it (onDismiss).
 */
public class ChatRoomView extends LinearLayout implements MiopClient.MiopCallback {

    static final int MAX_LINES = 100;

    private final String roomId;
    private final ViewActionCallback callback;
    private final LinearLayout lines;
    private final ScrollView scroll;
    /**
     * onEvent hands its view work to this handler, so lines are only added on the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Non-null from start until release; start returns early while it is set.
     */
    private MiopClient client;

    public ChatRoomView(Context context, String roomId, ViewActionCallback callback) {
        super(context);
        this.roomId = roomId;
        this.callback = callback;
        setOrientation(VERTICAL);
        scroll = new ScrollView(context);
        lines = new LinearLayout(context);
        lines.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(lines);
        // Height 0 with weight 1 lets the scroll view fill whatever space the gift button leaves.
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        if (callback != null) {
            lines.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatRoomView.this.callback.onDismiss();
                }
            });
            Button gift = new Button(context);
            gift.setText("礼物");
            gift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatRoomView.this.callback.onToggle(true);
                }
            });
            addView(gift, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void start() {
        // Prevents a second connection while one exists or is being set up.
        if (client != null) {
            return;
        }
        client = new MiopClient();
        // The thread uses this local copy rather than the field, which release may set to null in
        // the meantime.
        final MiopClient connecting = client;
        new Thread(new Runnable() {
            public void run() {
                try {
                    // This is a blocking network call, so it runs off the main thread. A missing
                    // content, data, host or port throws and is only logged. The client stays set,
                    // so start will not try again until release.
                    JSONObject content = new JSONObject(WukongUtils.requestWithLoginCookies(getContext(),
                            ApiUrls.url("/chat/server", "room_id", roomId))).getJSONObject("content");
                    JSONObject s = content.getJSONObject("data");
                    // user, domain, ts, sign and authtype become empty strings through optString
                    // when absent.
                    connecting.connect(s.getString("host"), s.getInt("port"), s.optString("user"), s.optString("domain"),
                            s.optString("ts"), s.optString("sign"), s.optString("authtype"), ChatRoomView.this);
                } catch (Exception e) {
                    WukongLog.error("ChatRoomView", roomId, e);
                }
            }
        }).start();
    }

    @Override
    public void onEvent(int event, final LiveMessage message) {
        // Only event code 3 with a non-null message is shown; the same code is passed to
        // createStatusText below.
        if (event != 3 || message == null) {
            return;
        }
        main.post(new Runnable() {
            public void run() {
                SpannableStringBuilder text = WukongUtils.createStatusText(getContext(), 3, message, true);
                // When createStatusText returns null, no line is added and nothing scrolls.
                if (text == null) {
                    return;
                }
                // Emoji are drawn 18dp high, converted to pixels for this screen.
                EmojiHandler.addEmojis(getContext(), text, DisplayUtil.dip2px(getContext(), 18));
                TextView line = new TextView(getContext());
                line.setText(text);
                line.setTextColor(0xFF333333);
                lines.addView(line);
                if (lines.getChildCount() > MAX_LINES) {
                    lines.removeViewAt(0);
                }
                // Scrolls so the newest line stays in view after each add.
                scroll.fullScroll(FOCUS_DOWN);
            }
        });
    }

    public void release() {
        if (client != null) {
            client.close();
            // Nulling the field lets a later start open a new connection.
            client = null;
        }
        lines.removeAllViews();
    }
}
