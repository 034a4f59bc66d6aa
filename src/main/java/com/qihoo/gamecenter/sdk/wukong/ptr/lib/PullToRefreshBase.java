/*
 * Holds only the callback a pull-to-refresh list calls when refreshing.
 */
package com.qihoo.gamecenter.sdk.wukong.ptr.lib;

/** Pull-to-refresh lists. */
public class PullToRefreshBase {

    public interface OnRefreshListener {
        void onRefresh();
    }
}
