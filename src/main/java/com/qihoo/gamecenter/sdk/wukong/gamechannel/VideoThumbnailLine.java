/*
 * Horizontal row holding a single VideoThumbnailView, full width and 196dp high with a 3dp right
 * margin, and passing bind straight through to it.
 */
package com.qihoo.gamecenter.sdk.wukong.gamechannel;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

public class VideoThumbnailLine extends LinearLayout {
    public VideoThumbnailView thumbnail;

    public VideoThumbnailLine(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        this.thumbnail = new VideoThumbnailView(context);
        RelativeLayout.LayoutParams largeThumbParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 196.0f));
        largeThumbParams.rightMargin = DisplayUtil.dip2px(context, 3.0f);
        this.thumbnail.setLayoutParams(largeThumbParams);
        addView(this.thumbnail);
    }

    /**
     * visualRoomId reaches VideoThumbnailView.bind as its key argument.
     */
    public void bind(VideoInfo info, String visualRoomId) {
        this.thumbnail.bind(info, visualRoomId);
    }
}
