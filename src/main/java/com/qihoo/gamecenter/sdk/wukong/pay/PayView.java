/*
 * Builds the recharge screen in code: a title, three amount choices, an Alipay and a WeChat
 * button, and a status line. A tap passes the chosen amount to the matching payer with the shared
 * callback. For LOCAL_SUCCESS the callback starts PayStatusChecker on a new thread and feeds it
 * the same callback, so the checked result comes back through onResult. Callbacks may arrive off
 * the main thread, so every status change goes through show(), which also disables the buttons
 * while work is in progress.
 */
package com.qihoo.gamecenter.sdk.wukong.pay;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.gift.GiftBalanceManager;
import com.qihoo.gamecenter.sdk.wukong.pay.channel.AlipayPayer;
import com.qihoo.gamecenter.sdk.wukong.pay.channel.PayStatusChecker;
import com.qihoo.gamecenter.sdk.wukong.pay.channel.WeixinPayer;

/**
 * The recharge screen: the viewer picks an amount and pays with Alipay or WeChat. A payment the
 * pay SDK reports done (LOCAL_SUCCESS) is confirmed with the live API before it shows as paid.
 */
public class PayView extends LinearLayout implements View.OnClickListener {

    /** The result codes of PayCallback.onResult. */
    public static class PayResultCode {
        public static final int SUCCESS = 0;
        public static final int LOCAL_SUCCESS = 1;
        public static final int FAILURE = 2;
        public static final int ORDER_FAILURE = 3;
    }

    /** Told how a payment goes. */
    public interface PayCallback {
        void onPayStart();

        void onLoadingDone(boolean done, String message);

        void onResult(int code, String orderId, String message);
    }

    static final String[] AMOUNTS = {"6", "30", "98"};

    private final Activity activity;
    private final RadioGroup amounts;
    private final TextView status;
    private final Button alipay;
    private final Button weixin;

    private final PayCallback callback = new PayCallback() {
        @Override
        public void onPayStart() {
            // Both buttons are disabled while the order is being placed, so a second tap cannot
            // start another payment.
            show("正在下单...", false);
        }

        @Override
        public void onLoadingDone(boolean done, String message) {
            show(message, true);
        }

        @Override
        public void onResult(final int code, final String orderId, final String message) {
            if (code == PayResultCode.LOCAL_SUCCESS) {
                show("正在确认支付结果...", false);
                // The check runs on its own thread because it may block on the network; its result
                // re-enters this same callback.
                new Thread(new Runnable() {
                    public void run() {
                        new PayStatusChecker().checkStatus(activity, orderId, callback);
                    }
                }).start();
            } else if (code == PayResultCode.SUCCESS) {
                // Only a confirmed SUCCESS sets GiftBalanceManager.returnFromCharge; a
                // LOCAL_SUCCESS alone does not.
                GiftBalanceManager.returnFromCharge = true;
                show("充值成功", true);
            } else {
                // FAILURE, ORDER_FAILURE and any other code show the given message and re-enable
                // the buttons.
                show(message, true);
            }
        }
    };

    public PayView(Activity activity, boolean landscape) {
        super(activity);
        this.activity = activity;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        // Landscape uses half the padding (12 dp instead of 24 dp) and lays the amounts out in a
        // row.
        int pad = DisplayUtil.dip2px(activity, landscape ? 12 : 24);
        setPadding(pad, pad, pad, pad);
        TextView title = new TextView(activity);
        title.setText("充值");
        title.setTextColor(0xFF333333);
        title.setTextSize(20);
        addView(title);
        amounts = new RadioGroup(activity);
        amounts.setOrientation(landscape ? HORIZONTAL : VERTICAL);
        for (int i = 0; i < AMOUNTS.length; i++) {
            RadioButton amount = new RadioButton(activity);
            // Ids start at 1, so onClick maps an id back to its amount by subtracting one.
            amount.setId(i + 1);
            amount.setText(AMOUNTS[i] + " 元");
            amounts.addView(amount);
        }
        // Checking the first amount up front means a choice is always checked when a button is
        // tapped.
        amounts.check(1);
        addView(amounts);
        alipay = button("支付宝支付", 0xFF1677FF);
        weixin = button("微信支付", 0xFF07C160);
        status = new TextView(activity);
        status.setTextColor(0xFF666666);
        addView(status);
    }

    private Button button(String text, int colour) {
        Button button = new Button(activity);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(colour);
        button.setOnClickListener(this);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = DisplayUtil.dip2px(activity, 12);
        addView(button, lp);
        return button;
    }

    @Override
    public void onClick(View view) {
        // With the second option checked, id 2 gives AMOUNTS[1], which is "30".
        String amount = AMOUNTS[amounts.getCheckedRadioButtonId() - 1];
        if (view == alipay) {
            new AlipayPayer().pay(activity, amount, "", callback);
        } else if (view == weixin) {
            new WeixinPayer().pay(activity, amount, "", callback);
        }
    }

    private void show(final String message, final boolean enabled) {
        // Posting to the UI thread lets the callback call this from the payment or status-check
        // threads.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                status.setText(message);
                alipay.setEnabled(enabled);
                weixin.setEnabled(enabled);
            }
        });
    }
}
