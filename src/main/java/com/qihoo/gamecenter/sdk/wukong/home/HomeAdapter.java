/*
 * Adapts a list of HomeItem rows to a list view, one VideoThumbnailLine per row, reusing a
 * recycled view only when it is one. Every bind sets fresh click listeners on the thumbnail and on
 * its category label. Both report to the FloatViewListener with a show type plus the video, or its
 * category's English name. The list is stored as given, so callers change it and then call
 * notifyDataSetChanged.
 */
package com.qihoo.gamecenter.sdk.wukong.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.wukong.WukongFloatManager;
import com.qihoo.gamecenter.sdk.wukong.floatview.BaseFloatViewCtrl;
import com.qihoo.gamecenter.sdk.wukong.gamechannel.VideoInfo;
import com.qihoo.gamecenter.sdk.wukong.gamechannel.VideoThumbnailLine;

import java.util.List;

/**
 * The home page's live videos, one a row; a tapped video asks the float manager for its room, a
 * tapped category label for that category's list.
 */
public class HomeAdapter extends BaseAdapter {

    /** A row of the home list: a video and its category. */
    public static class HomeItem {
        public HomeDataRequest.CategoryInfo category;
        public VideoInfo video;
    }

    private final Context context;
    private final List<HomeItem> items;
    private final BaseFloatViewCtrl.FloatViewListener listener;

    public HomeAdapter(Context context, List<HomeItem> items, BaseFloatViewCtrl.FloatViewListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view of any other type is ignored and a new line is built.
        VideoThumbnailLine line = convertView instanceof VideoThumbnailLine ? (VideoThumbnailLine) convertView
                : new VideoThumbnailLine(context);
        // Set on every call because a newly built line has no AbsListView params yet: full width,
        // height from content.
        line.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        final VideoInfo video = items.get(position).video;
        line.bind(video, "");
        // Listeners are replaced on every bind, so a recycled row never reports the video it
        // showed before.
        line.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, taps do nothing.
                if (listener != null) {
                    listener.onEvent(WukongFloatManager.FloatShowType.Float_Show_GameVideo, video);
                }
            }
        });
        line.thumbnail.categoryLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The category tap passes only the English name string, not the VideoInfo.
                    listener.onEvent(WukongFloatManager.FloatShowType.Float_Show_GameChannel, video.categoryEnglishName);
                }
            }
        });
        return line;
    }
}
