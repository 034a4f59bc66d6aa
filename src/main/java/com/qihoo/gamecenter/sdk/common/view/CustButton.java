/*
 * A Button whose click listener can be set only after an arm-then-unlock sequence, once per
 * sequence, and whose long-click, focus, key and touch listener setters ignore every call.
 */
package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.widget.Button;

/**
 * 控制按钮的监听器设置。仅能设置一定次数
 *
 */
public final class CustButton extends Button {

    private int state = 0;

    public CustButton(Context context) {
        super(context);
    }

    /**
     * 打开改变监听器的开关
     */
    public void armListener() {
        state = 1;
    }

    /**
     * 与armListener一起允许设置一次点击监听器
     */
    public void unlockListener() {
        state |= 0x10;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // 17 is 0x11: armListener sets 1 and unlockListener adds 0x10, so arming must come first,
        // since arming after unlocking resets to 1, and the reset to 0 needs both again.
        if (state == 17) {
            super.setOnClickListener(l);
            state = 0;
        }
    }

    /**
     * 屏蔽方法
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
    }

    @Override
    public void setOnKeyListener(OnKeyListener l) {
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
    }
}
