/*
 * An EditText that accepts the first text watcher, editor-action listener and focus listener set
 * on it and drops later ones; each kind has its own gate that starts at 0x11 and drops to 0 after
 * one use.
 */
package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 控制输入框监听器的设置。仅能设置一定次数
 *
 */
public final class CustEditText extends EditText {

    /**
     * 值为0x11时允许设置一次对应的监听器
     */
    private int textWatcherGate = 0x11;
    private int focusGate = 0x11;
    private int editorActionGate = 0x11;

    public CustEditText(Context context) {
        super(context);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        if (textWatcherGate == 0x11) {
            super.addTextChangedListener(watcher);
            textWatcherGate = 0x00;
        } else {
            // A later watcher is also removed, so passing the first watcher again unregisters it.
            if (watcher != null)
                removeTextChangedListener(watcher);
        }
    }

    @Override
    public void setOnEditorActionListener(OnEditorActionListener l) {
        if (editorActionGate == 0x11) {
            super.setOnEditorActionListener(l);
            editorActionGate = 0x00;
        }
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        if (focusGate == 0x11) {
            super.setOnFocusChangeListener(l);
            focusGate = 0x00;
        }
    }
}
