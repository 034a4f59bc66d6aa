/*
 * Horizontal balance strip for the gift panel, built entirely in code by initViews from every
 * constructor: a balance label, a count text, a reload button and a recharge target. Callers
 * switch it between two states. updateCounts shows the label and the banana/peach counts and hides
 * the reload button. showBalanceHint shows the reload button and hides the counts. The mode field
 * picks the text colours and which statistics event names a click reports, and sendGiftView, when
 * given, is passed to the balance reload and hidden when recharge is opened.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.gift.subview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.stat.StatEventReporter;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.wukong.image.ImageLoader;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.gift.GiftBalanceManager;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.gift.SendGiftView;

public class MoneyAndRechangeView extends LinearLayout {
    private TextView rechargeButton;
    private TextView countView;
    /**
     * Defaults to 0 in the one- and two-argument constructors. Here 0 selects the first colour in
     * showBalanceHint and updateCounts, while only 1 selects the default-mode event names in the
     * click handlers; every other value reports the full-screen names.
     */
    private int mode;
    /**
     * Null unless the three-argument constructor is used; the reload call receives it as given,
     * and the recharge click checks it before hiding it.
     */
    private SendGiftView sendGiftView;

    public MoneyAndRechangeView(Context context) {
        super(context);
        initViews(context);
    }

    public MoneyAndRechangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MoneyAndRechangeView(Context context, int mode, SendGiftView sendGiftView) {
        super(context);
        this.mode = mode;
        this.sendGiftView = sendGiftView;
        initViews(context);
    }

    /**
     * Switches to the hint state: the reload button is shown and the count text is gone. The
     * balance label keeps its current visibility, and only its colour follows mode.
     */
    public void showBalanceHint() {
        if (balanceLabel != null) {
            if (mode == 0) {
                balanceLabel.setTextColor(-1);
            } else {
                balanceLabel.setTextColor(-11908534);
            }
        }
        if (rechargeButton != null) {
            rechargeButton.setVisibility(View.VISIBLE);
        }
        if (countView != null) {
            countView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing if either text view is missing. Otherwise it makes both visible and hides the
     * reload button, undoing showBalanceHint.
     */
    public void updateCounts(int bananas, int peaches) {
        if ((countView == null) || (balanceLabel == null)) {
            return;
        }
        balanceLabel.setVisibility(View.VISIBLE);
        countView.setVisibility(View.VISIBLE);
        if (rechargeButton != null) {
            rechargeButton.setVisibility(View.GONE);
        }
        if (mode == 0) {
            balanceLabel.setTextColor(-1);
            countView.setTextColor(-1);
        } else {
            balanceLabel.setTextColor(-11908534);
            countView.setTextColor(-11908534);
        }
        // Negative counts display as 0. For example, bananas 12 and peaches -3 give "12个香蕉/0个桃子".
        String peachCount = peaches < 0 ? String.valueOf(0) : String.valueOf(peaches);
        String bananaCount = bananas < 0 ? String.valueOf(0) : String.valueOf(bananas);
        String totalText = bananaCount + "个香蕉/" + peachCount + "个桃子";
        SpannableStringBuilder ssb = new SpannableStringBuilder(totalText);
        // The banana span covers the digits at the start; in the example that is [0, 2). The peach
        // span starts after the four separator characters, so it runs from 2 + 4 = 6 to 7, the
        // single digit 0.
        ssb.setSpan(new ForegroundColorSpan(-678365), 0, bananaCount.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // 4 is the length of the separator text between the two counts
        ssb.setSpan(new ForegroundColorSpan(-11890462), bananaCount.length() + 4, bananaCount.length() + 4 + peachCount.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        countView.setText(ssb);
    }

    private TextView balanceLabel;

    /**
     * Adds children in this order: balance label, count text, reload button (starts GONE), then a
     * full-height padded FrameLayout holding the outlined recharge label. It is meant to run once
     * per instance, because each call appends a new set of children and repoints the fields at
     * them.
     */
    public void initViews(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        balanceLabel = new TextView(context);
        LayoutParams balanceLabelLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        balanceLabelLp.leftMargin = DisplayUtil.dip2px(context, 12.0F);
        balanceLabel.setLayoutParams(balanceLabelLp);
        balanceLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 11.0F));
        balanceLabel.setText("余额：");
        addView(balanceLabel);

        countView = new TextView(context);
        LayoutParams countViewLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        countView.setLayoutParams(countViewLp);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 11.0F));
        addView(countView);

        rechargeButton = new TextView(context);
        LayoutParams rechargeButtonLp = new LayoutParams(DisplayUtil.dip2px(context, 32.0F), DisplayUtil.dip2px(context, 17.0F));
        rechargeButtonLp.leftMargin = DisplayUtil.dip2px(context, 6.0F);
        rechargeButton.setLayoutParams(rechargeButtonLp);

        // The reload button's look comes from the shared ImageLoader theme with this id; no text
        // is set on it here.
        ImageLoader.getInstance(context).applyTheme(rechargeButton, 4195173);
        rechargeButton.setVisibility(View.GONE);

        rechargeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == 1) {
                    StatEventReporter.report(getContext(), "360sdk_wukong_default_mode_money_reload_click");
                } else {
                    StatEventReporter.report(getContext(), "360sdk_wukong_full_screen_money_reload_click");
                }
                // Reload click: reports a statistics event chosen by mode, then asks
                // GiftBalanceManager to reload the balance for sendGiftView, which may be null.
                GiftBalanceManager.reloadBalance(sendGiftView);
            }
        });
        addView(rechargeButton);
        // The click target is this container rather than the label inside it. Its 6dp side padding
        // and MATCH_PARENT height make the touch area larger than the 32x17dp label.
        LayoutParams rechargeContainerLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        FrameLayout rechargeContainer = new FrameLayout(context);
        int padding = DisplayUtil.dip2px(context, 6.0F);
        rechargeContainer.setPadding(padding, 0, padding, 0);
        rechargeContainer.setLayoutParams(rechargeContainerLp);
        addView(rechargeContainer);

        rechargeContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == 1) {
                    StatEventReporter.report(getContext(), "360sdk_wukong_default_mode_recharge_btn_click");
                } else {
                    StatEventReporter.report(getContext(), "360sdk_wukong_full_screen_recharge_btn_click");
                }
                // Opening recharge also hides the owning gift panel when one was supplied.
                GiftBalanceManager.openRecharge();
                if (sendGiftView != null) {
                    sendGiftView.setVisibility(View.GONE);
                }
            }
        });
        TextView rechargeLabel = new TextView(context);
        FrameLayout.LayoutParams rechargeLabelLp = new FrameLayout.LayoutParams(DisplayUtil.dip2px(context, 32.0F), DisplayUtil.dip2px(context, 17.0F));
        rechargeLabelLp.gravity = Gravity.CENTER_VERTICAL;
        rechargeLabel.setLayoutParams(rechargeLabelLp);

        int borderWidth = DisplayUtil.dip2px(context, 1.0F);
        int cornerRadius = DisplayUtil.dip2px(context, 2.0F);
        // Transparent fill with a 1dp stroke and 2dp corners; the stroke uses the same colour as
        // the label text set below.
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(0);
        backgroundDrawable.setCornerRadius(cornerRadius);
        backgroundDrawable.setStroke(borderWidth, -1626063);

        rechargeLabel.setBackgroundDrawable(backgroundDrawable);
        rechargeLabel.setText("充值");
        rechargeLabel.setTextColor(-1626063);
        rechargeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 11.0F));
        rechargeLabel.setGravity(Gravity.CENTER);
        rechargeContainer.addView(rechargeLabel);
    }
}
