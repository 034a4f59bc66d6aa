/*
 * Dialog telling the user the balance is too low to keep sending gifts, with cancel and recharge
 * buttons. The constructor configures the window. onCreate builds a centred 277dp card holding a
 * message and a right-aligned button row, then fills in the texts. Both buttons share one click
 * listener that forwards to a ConfirmDialogView.ConfirmListener set through setConfirmListener. No
 * branch dismisses the dialog, so with no listener a button click leaves it open.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.gift.subview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.wukong.dialogview.ConfirmDialogView;
import com.qihoo.gamecenter.sdk.wukong.image.ImageLoader;

public class RechargeHintDialog extends Dialog {
    private TextView messageView;
    private CustButton cancelButton;
    private CustButton confirmButton;
    private ConfirmDialogView.ConfirmListener confirmListener;
    /**
     * Tells the buttons apart by identity: cancel calls onCancel, confirm calls onConfirm, and any
     * other view is ignored. confirmListener is read at click time, so setConfirmListener may be
     * called before or after the dialog is shown.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (cancelButton == view) {
                if (confirmListener != null) {
                    confirmListener.onCancel();
                }
            } else if ((confirmButton == view) && (confirmListener != null)) {
                confirmListener.onConfirm();
            }
        }
    };

    public RechargeHintDialog(Context context) {
        super(context);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setSoftInputMode(16);
        // The window feature request has to come before any content is set. setContentView only
        // runs later in onCreate, so this order holds.
        getWindow().requestFeature(1);
        getWindow().setGravity(Gravity.CENTER);
        // Back press and outside touches cancel the dialog without calling the listener's
        // onCancel, which fires only from the cancel button.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Full-window root with the themed card centred in it; the card has a fixed width and the
     * height of its content.
     */
    private View createContentView(Context context) {
        FrameLayout root = new FrameLayout(context);

        LinearLayout dialogContainer = new LinearLayout(context);
        FrameLayout.LayoutParams dialogContainerLp = new FrameLayout.LayoutParams(DisplayUtil.dip2px(context, 277.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogContainerLp.gravity = Gravity.CENTER;
        dialogContainer.setLayoutParams(dialogContainerLp);
        dialogContainer.setOrientation(LinearLayout.VERTICAL);
        ImageLoader.getInstance(context).applyTheme(dialogContainer, 12583765);
        root.addView(dialogContainer);

        dialogContainer.addView(createMessageView(context));
        dialogContainer.addView(createButtonRow(context));

        // Consume clicks on the backdrop
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        });

        return root;
    }

    /**
     * Keeps the view in messageView so bindTexts can fill it once the tree exists.
     */
    private View createMessageView(Context context) {
        messageView = new TextView(context);
        LinearLayout.LayoutParams messageViewLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageViewLp.leftMargin = DisplayUtil.dip2px(context, 16.0F);
        messageViewLp.topMargin = DisplayUtil.dip2px(context, 21.0F);
        messageViewLp.bottomMargin = DisplayUtil.dip2px(context, 18.0F);
        messageView.setLayoutParams(messageViewLp);

        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 16.0F));
        messageView.setTextColor(-11908534);
        messageView.setIncludeFontPadding(false);
        messageView.setPadding(0, 0, 0, 0);
        return messageView;
    }

    /**
     * Must run after createContentView, because the three views it writes are only created there;
     * onCreate keeps that order.
     */
    private final void bindTexts() {
        messageView.setText("当前余额不足，充值才能继续送礼物哦~");
        cancelButton.setText("取消");
        confirmButton.setText("充值");
    }

    private View createButtonRow(Context context) {
        LinearLayout buttonRowContainer = new LinearLayout(context);
        buttonRowContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        buttonRowContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Right gravity pushes both buttons to the card's right edge, cancel first and then
        // recharge. There are 20dp between them and 18dp after the last one.
        buttonRowContainer.setGravity(Gravity.RIGHT);

        cancelButton = new CustButton(context);
        LinearLayout.LayoutParams cancelButtonLp = new LinearLayout.LayoutParams(DisplayUtil.dip2px(context, 28.0F), DisplayUtil.dip2px(context, 17.0F));
        cancelButtonLp.setMargins(0, 0, DisplayUtil.dip2px(context, 20.0F), DisplayUtil.dip2px(context, 17.0F));
        cancelButton.setLayoutParams(cancelButtonLp);
        cancelButton.setIncludeFontPadding(false);
        cancelButton.setPadding(0, 0, 0, 0);
        cancelButton.setTextColor(-1626063);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 14.0F));
        cancelButton.setBackgroundColor(16777215);
        buttonRowContainer.addView(cancelButton);

        confirmButton = new CustButton(context);
        LinearLayout.LayoutParams confirmButtonLp = new LinearLayout.LayoutParams(DisplayUtil.dip2px(context, 28.0F), DisplayUtil.dip2px(context, 17.0F));
        confirmButtonLp.setMargins(0, 0, DisplayUtil.dip2px(context, 18.0F), DisplayUtil.dip2px(context, 17.0F));
        confirmButton.setLayoutParams(confirmButtonLp);
        confirmButton.setIncludeFontPadding(false);
        confirmButton.setPadding(0, 0, 0, 0);
        confirmButton.setTextColor(-1626063);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 14.0F));
        confirmButton.setBackgroundColor(16777215);
        buttonRowContainer.addView(confirmButton);

        cancelButton.armListener();
        cancelButton.unlockListener();
        cancelButton.setOnClickListener(buttonClickListener);

        confirmButton.armListener();
        confirmButton.unlockListener();
        confirmButton.setOnClickListener(buttonClickListener);

        return buttonRowContainer;
    }

    /**
     * Width is the screen width in pixels, or 600 when there is no context; height wraps content.
     * For example, a 1080-pixel-wide screen gives 1080 x WRAP_CONTENT for the content view in
     * onCreate.
     */
    protected FrameLayout.LayoutParams getDialogLayoutParams() {
        int width;
        Context context = getContext();
        if (context != null) {
            width = context.getResources().getDisplayMetrics().widthPixels;
        } else {
            width = 600;
        }
        return new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public final void setConfirmListener(ConfirmDialogView.ConfirmListener listener) {
        confirmListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is built when the dialog is first created rather than in the constructor, so the
        // views and texts exist only from then on.
        setContentView(createContentView(getContext()), getDialogLayoutParams());
        bindTexts();
    }
}
