/*
 * The two calls a room view makes: onDismiss, and onToggle with the new shown state.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode;

/** Told when a room panel (chat, full-screen bars) is dismissed or toggled. */
public interface ViewActionCallback {

    void onDismiss();

    void onToggle(boolean shown);
}
