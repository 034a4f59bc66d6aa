/*
 * Listens for connectivity broadcasts between attach and release. When a network is connected
 * while the NotOpenView is visible, it calls the view's refresh. Because refresh hides the view,
 * later broadcasts do nothing until the view is shown again. release must run before the activity
 * goes away so that the receiver is unregistered.
 */
package com.qihoo.gamecenter.sdk.common.web.control;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.web.view.NotOpenView;

/** Refreshes the page that did not open as soon as a network is back. */
public class NetController {

    private final NotOpenView notOpenView;
    private Context context;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info != null && info.isConnected() && notOpenView.getVisibility() == View.VISIBLE) {
                notOpenView.refresh();
            }
        }
    };

    public NetController(NotOpenView notOpenView) {
        this.notOpenView = notOpenView;
    }

    public void attach(Activity activity) {
        context = activity;
        activity.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Clearing context makes a second release, or a release without an earlier attach, do nothing.
     */
    public void release() {
        if (context != null) {
            context.unregisterReceiver(receiver);
            context = null;
        }
    }
}
