/*
 * A vertical layout that stacks a hidden header above a ListView and watches touches for a
 * downward pull that starts with the list at its top. onInterceptTouchEvent records where such a
 * gesture began in downY and takes over the touch stream once the finger moves down. onTouchEvent
 * measures the drag when the finger lifts. The refreshing state blocks any further refresh until
 * the owner calls stopRefresh.
 */
package com.qihoo.gamecenter.sdk.wukong.ptr.external;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.wukong.ptr.lib.PullToRefreshBase;

/**
 * A list that refreshes when pulled down from its top by more than 60 dp: the state turns 1
 * (refreshing) and the listener is told, until stopRefresh turns it back to 0.
 */
public class RefreshableMyListView extends LinearLayout {

    public static final int STATE_IDLE = 0;
    public static final int STATE_REFRESHING = 1;

    private final ListView listView;
    private final TextView header;
    /**
     * Pixel value of the 60 dp, used both as the header's height and as the minimum drag that
     * starts a refresh.
     */
    private final int threshold;
    private PullToRefreshBase.OnRefreshListener listener;
    private int state = STATE_IDLE;
    /**
     * Y of the ACTION_DOWN when the gesture began with the list at its top, or -1 when the current
     * gesture cannot become a pull.
     */
    private float downY = -1;

    public RefreshableMyListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        threshold = DisplayUtil.dip2px(context, 60);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setTextColor(0xFF9B9B9B);
        header.setText("正在刷新...");
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, threshold));
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ListView getListView() {
        return listView;
    }

    public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    public boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    public void stopRefresh() {
        state = STATE_IDLE;
        header.setVisibility(GONE);
    }

    /**
     * An empty list counts as being at its top. Otherwise the first item must be visible and its
     * top must not be scrolled above the list's edge.
     */
    private boolean atTop() {
        return listView.getChildCount() == 0
                || (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Decided once per gesture. A gesture that starts mid-list never pulls, even if it
            // later scrolls the list to its top.
            downY = atTop() ? event.getY() : -1;
        }
        // The down event itself is never intercepted, so it reaches the list and taps and scrolls
        // still work. Only a downward move steals the stream.
        return downY >= 0 && event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getY() - downY > 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (downY >= 0 && event.getActionMasked() == MotionEvent.ACTION_UP) {
            // The drag is judged only on release. With a threshold of 180 px, a down at y=100 and
            // an up at y=300 give 200, so a refresh starts. While already refreshing, a release
            // only resets downY.
            if (event.getY() - downY > threshold && state == STATE_IDLE) {
                state = STATE_REFRESHING;
                header.setVisibility(VISIBLE);
                if (listener != null) {
                    listener.onRefresh();
                }
            }
            downY = -1;
        }
        // Events are consumed while a pull is being tracked. After the up event downY is -1, so
        // handling falls through to super.
        return downY >= 0 || super.onTouchEvent(event);
    }
}
