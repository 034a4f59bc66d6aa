/*
 * Static state linking the open gift panel to the recharge flow. SendGiftView.init registers
 * itself as the panel. openRecharge sets returnFromCharge and messages the host handler. refresh
 * then reloads the registered panel's balance. clear drops the panel and resets the flag.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.gift;

import android.os.Handler;

import com.qihoo.sdkplugging.host.PluggingCommandDef;
import com.qihoo.sdkplugging.plugging.ApkPluggingWorker;

/**
 * The viewer's balance in the open gift panel, and the way to the recharge screen. The room sets
 * returnFromCharge when the viewer comes back from paying, and refreshes the balance then.
 */
public class GiftBalanceManager {

    public static boolean returnFromCharge = false;

    private static SendGiftView panel;

    static void setPanel(SendGiftView view) {
        panel = view;
    }

    /** Asks the game to open the plug-in's pay screen (view type 1) in its proxy activity. */
    public static void openRecharge() {
        returnFromCharge = true;
        Handler host = ApkPluggingWorker.getInstance().mHostHandler;
        if (host != null) {
            // Without a host handler nothing is sent, yet returnFromCharge is already true.
            host.sendMessage(host.obtainMessage(1, PluggingCommandDef.WU_KONG_PLUGGING_ID, 0));
        }
    }

    public static void reloadBalance(SendGiftView view) {
        if (view != null) {
            // The reload runs on its own thread inside SendGiftView, so this returns at once.
            view.loadBalance(view.getContext());
        }
    }

    /** Reloads the balance of the given panel, or of the open one for null. */
    public static void refresh(Object view) {
        // Any other object, including null, falls back to the registered panel; with no panel
        // registered, nothing loads.
        reloadBalance(view instanceof SendGiftView ? (SendGiftView) view : panel);
    }

    public static void clear() {
        panel = null;
        returnFromCharge = false;
    }
}
