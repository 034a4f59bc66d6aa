/*
 * Cycles an ad carousel on the main thread: the constructor shows the first slide and, when there
 * are several, posts a self-rescheduling runnable that advances every SLIDE_TIME ms through
 * show(). The current field is shared by the timer and the tap handler, so a tap always acts on
 * the slide on screen. Taps either raise a room event through the float-view listener or pass the
 * slide's link to the host, and destroy() must be called to stop the timer.
 */
package com.qihoo.gamecenter.sdk.wukong.home.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belsanex.sdk.wukong.live.AdItem;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.wukong.WukongFloatManager;
import com.qihoo.gamecenter.sdk.wukong.floatview.BaseFloatViewCtrl;
import com.qihoo.gamecenter.sdk.wukong.gamechannel.VideoInfo;
import com.qihoo.gamecenter.sdk.wukong.image.ImageLoader;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongUtils;

import java.util.List;

/**
 * The home page's banner: its slides (ads) shown in turn, 4 s each. Tapping a slide opens its room
 * (an app ad with a room key) or hands its link to the game.
 */
public class Banner extends FrameLayout implements View.OnClickListener {

    static final long SLIDE_TIME = 4000;

    private final List<AdItem> slides;
    private final BaseFloatViewCtrl.FloatViewListener listener;
    private final ImageView image;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int current;

    /**
     * Advances one slide and reposts itself, so one post keeps the cycle running until destroy()
     * removes it; with 3 slides and current 2, (2 + 1) % 3 wraps back to 0.
     */
    private final Runnable next = new Runnable() {
        public void run() {
            show((current + 1) % slides.size());
            handler.postDelayed(this, SLIDE_TIME);
        }
    };

    public Banner(Context context, List<AdItem> slides, BaseFloatViewCtrl.FloatViewListener listener) {
        super(context);
        this.slides = slides;
        this.listener = listener;
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                DisplayUtil.dip2px(context, 120)));
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setOnClickListener(this);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The slide list must not be empty, since show(0) reads element 0.
        show(0);
        // A single slide never changes, so no timer is started for it.
        if (slides.size() > 1) {
            handler.postDelayed(next, SLIDE_TIME);
        }
    }

    private void show(int index) {
        current = index;
        AdItem slide = slides.get(index);
        // Passes the same packed-art id as the loading, empty and fail image, so one picture
        // stands in for all three states.
        ImageLoader.getInstance(getContext()).loadImage(image, slide.getImageUrl(), 4195188, 4195188, 4195188);
    }

    @Override
    public void onClick(View view) {
        AdItem slide = slides.get(current);
        // A room event needs all three conditions; otherwise a non-null link is tried, and a slide
        // with neither does nothing.
        if (slide.isApp() && slide.getRoomKey() != null && listener != null) {
            VideoInfo room = new VideoInfo();
            room.id = slide.getRoomKey();
            listener.onEvent(WukongFloatManager.FloatShowType.Float_Show_GameVideo, room);
        } else if (slide.getUrl() != null) {
            WukongUtils.sendHostCallback(getContext(), slide.getUrl());
        }
    }

    public void destroy() {
        // Only the pending advance is removed, so after this the slide stays where it is.
        handler.removeCallbacks(next);
    }
}
