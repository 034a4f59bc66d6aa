/*
 * Builds the gift panel as a vertical layout: a horizontally scrolling row of gift buttons, then
 * the balance row that init adds. init must run before any send, since it sets the room and author
 * that send uses and registers this panel with GiftBalanceManager. Loading gifts, loading the
 * balance and sending each run on a new thread, and post their UI changes through the main
 * handler. The gift list is fetched once and then served from GiftCache.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.gift;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.wukong.api.ApiUrls;
import com.qihoo.gamecenter.sdk.wukong.dialogview.ConfirmDialogView;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.gift.subview.MoneyAndRechangeView;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.gift.subview.RechargeHintDialog;
import com.qihoo.gamecenter.sdk.wukong.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The gift panel of a live room: the gifts of the live API (GET /gift/list: {"gifts": [{"id",
 * "name", "price"}]}), the viewer's balance (GET /gift/balance: {"banana", "peach"}) and sending
 * the chosen gift; a balance too low offers the recharge screen. Style 0 is dark for full
 * screen, 1 light.
 */
public class SendGiftView extends LinearLayout {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final LinearLayout giftRow;
    private MoneyAndRechangeView balanceRow;
    /**
     * Stays light until setStyle or init changes it. It is read when gift buttons are built, so a
     * change only affects buttons built later.
     */
    private int mode = 1;
    private String roomId;
    private String authorQid;

    public SendGiftView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        giftRow = new LinearLayout(context);
        scroll.addView(giftRow);
        addView(scroll);
    }

    public void setStyle(int mode, Context context) {
        this.mode = mode;
        // Only the background changes here; existing gift buttons keep the text color of the mode
        // they were built in.
        setBackgroundColor(mode == 0 ? 0xB3000000 : 0xFFFFFFFF);
    }

    public void init(Context context, int mode, String roomId, String authorQid) {
        this.mode = mode;
        this.roomId = roomId;
        this.authorQid = authorQid;
        // A repeated init replaces the old balance row instead of stacking a second one.
        if (balanceRow != null) {
            removeView(balanceRow);
        }
        balanceRow = new MoneyAndRechangeView(context, mode, this);
        addView(balanceRow);
        GiftBalanceManager.setPanel(this);
    }

    public void setAuthorQid(String authorQid) {
        this.authorQid = authorQid;
    }

    public void loadGifts(final Context context) {
        JSONArray cached = GiftCache.get();
        // With a cached list, the buttons are built at once on the calling thread and no request
        // is made.
        if (cached != null) {
            showGifts(context, cached);
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    final JSONArray gifts = data(context, "/gift/list").getJSONArray("gifts");
                    // Cached before display, so later loadGifts calls in any panel reuse this list
                    // until GiftCache.clear.
                    GiftCache.put(gifts);
                    main.post(new Runnable() {
                        public void run() {
                            showGifts(context, gifts);
                        }
                    });
                } catch (Exception e) {
                    // Any failure, including a non-zero errno thrown from data, ends here: nothing
                    // is cached and the gift row stays as it was.
                    ToastUtil.show(context, "礼物加载失败");
                }
            }
        }).start();
    }

    public void loadBalance(final Context context) {
        new Thread(new Runnable() {
            public void run() {
                JSONObject balance = null;
                try {
                    balance = data(context, "/gift/balance");
                } catch (Exception e) {
                    balance = null;
                }
                final JSONObject shown = balance;
                main.post(new Runnable() {
                    public void run() {
                        // balanceRow is null until init, so a result that arrives earlier is
                        // dropped.
                        if (balanceRow == null) {
                            return;
                        }
                        // A failed request shows the hint instead of counts. A missing banana or
                        // peach field shows as 0 through optInt.
                        if (shown == null) {
                            balanceRow.showBalanceHint();
                        } else {
                            balanceRow.updateCounts(shown.optInt("banana"), shown.optInt("peach"));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Unwraps API answers for both loaders. content.errno must be 0, and a missing errno counts as
     * -1 and fails. Then content.data is returned. Anything else throws for the caller's catch.
     */
    private static JSONObject data(Context context, String path) throws Exception {
        JSONObject content = new JSONObject(WukongUtils.requestWithLoginCookies(context, ApiUrls.url(path)))
                .getJSONObject("content");
        if (content.optInt("errno", -1) != 0) {
            throw new IllegalStateException(content.optString("errmsg"));
        }
        return content.getJSONObject("data");
    }

    private void showGifts(final Context context, JSONArray gifts) {
        // Clears first, so a second call replaces the buttons rather than appending to them.
        giftRow.removeAllViews();
        for (int i = 0; i < gifts.length(); i++) {
            final JSONObject gift = gifts.optJSONObject(i);
            Button button = new Button(context);
            button.setText(gift.optString("name") + "\n" + gift.optString("price"));
            button.setTextColor(mode == 0 ? 0xFFFFFFFF : 0xFF333333);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each button keeps its own gift object, so the id is read when the button is
                    // clicked.
                    send(context, gift.optString("id"));
                }
            });
            // Every button is a fixed 72dp wide; the horizontal scroll view lets a row wider than
            // the panel scroll.
            giftRow.addView(button, new LayoutParams(DisplayUtil.dip2px(context, 72), LayoutParams.WRAP_CONTENT));
        }
    }

    private void send(final Context context, final String giftId) {
        new Thread(new Runnable() {
            public void run() {
                // The blocking POST runs off the main thread. roomId and authorQid are read when
                // this thread runs.
                final Integer errno = GiftManager.send(context, roomId, authorQid, giftId);
                // Null means GiftManager.clear ran during the send, so a closed room gets no
                // toast.
                if (errno == null) {
                    return;
                }
                main.post(new Runnable() {
                    public void run() {
                        if (errno == 0) {
                            ToastUtil.show(context, "赠送成功");
                            // After a success the balance is fetched again so the row shows the
                            // new counts.
                            loadBalance(context);
                        } else if (errno == GiftManager.NOT_ENOUGH_BALANCE) {
                            // Errno 1001 (NOT_ENOUGH_BALANCE) offers recharge instead of a failure
                            // toast.
                            offerRecharge(context);
                        } else {
                            ToastUtil.show(context, "赠送失败");
                        }
                    }
                });
            }
        }).start();
    }

    private void offerRecharge(Context context) {
        // A dialog needs an Activity context. From any other context, the recharge screen opens
        // straight away without asking.
        if (!(context instanceof Activity)) {
            GiftBalanceManager.openRecharge();
            return;
        }
        final RechargeHintDialog dialog = new RechargeHintDialog(context);
        dialog.setConfirmListener(new ConfirmDialogView.ConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                // The dialog is dismissed before the host is asked for the pay screen; cancel only
                // closes the dialog.
                GiftBalanceManager.openRecharge();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
