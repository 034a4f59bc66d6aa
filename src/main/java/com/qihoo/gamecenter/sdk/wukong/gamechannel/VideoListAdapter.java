/*
 * Feeds VideoInfo items to a list view, building one VideoRowView per item, and each row wraps a
 * VideoThumbnailLine. Callers fill the list with setItems, addItems or clear. A tap on a row's
 * thumbnail is reported through OnItemClickListener with that row's VideoInfo.
 */
package com.qihoo.gamecenter.sdk.wukong.gamechannel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

import java.util.ArrayList;

/**
 * Lays items out in rows, one item per row.
 */
public class VideoListAdapter extends BaseAdapter {
    /**
     * Owned by the adapter: setItems and addItems copy the passed elements into this list, so
     * later changes to the caller's list are not seen here.
     */
    private ArrayList<VideoInfo> items = new ArrayList<VideoInfo>();
    private OnItemClickListener itemClickListener;
    private Context context;

    public interface OnItemClickListener {
        void onItemClick(VideoInfo videoInfo);
    }

    private static class VideoRowView extends FrameLayout {
        public VideoThumbnailLine thumbnailLine;

        public VideoRowView(Context context) {
            super(context);
            // Uses AbsListView.LayoutParams because the row is handed straight to the list from
            // getView.
            setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.thumbnailLine = new VideoThumbnailLine(context);
            FrameLayout.LayoutParams rowLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rowLayoutParams.leftMargin = DisplayUtil.dip2px(context, 3.0f);
            rowLayoutParams.rightMargin = DisplayUtil.dip2px(context, 3.0f);
            rowLayoutParams.bottomMargin = DisplayUtil.dip2px(context, 7.0f);
            this.thumbnailLine.setLayoutParams(rowLayoutParams);
            addView(this.thumbnailLine);
        }

        public void bind(VideoInfo item) {
            this.thumbnailLine.bind(item, "");
        }
    }

    public VideoListAdapter(Context ctx) {
        this.context = ctx;
    }

    private VideoRowView createRowView(Context context) {
        return new VideoRowView(context);
    }

    /**
     * None of the mutators call notifyDataSetChanged, so the list shows a change only after the
     * caller notifies it.
     */
    public final void clear() {
        this.items.clear();
    }

    public final void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * A null newItems makes addAll throw NullPointerException, and by then the old items are
     * already cleared.
     */
    public final void setItems(ArrayList<VideoInfo> newItems) {
        this.items.clear();
        this.items.addAll(newItems);
    }

    public final void addItems(ArrayList<VideoInfo> newItems) {
        this.items.addAll(newItems);
    }

    // Each row covers one item
    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null, and getItemId is always 0, so items can't be looked up through the list's
        // own item APIs. The click listener set in getView is the route to a VideoInfo.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A convertView that isn't a VideoRowView is not reused; a new row is built instead.
        // position must be within 0..getCount()-1, or items.get throws.
        VideoRowView rowView = (convertView == null || !(convertView instanceof VideoRowView)) ? createRowView(this.context) : (VideoRowView) convertView;
        final VideoInfo item = this.items.get(position);
        rowView.bind(item);
        // The listener is replaced on every call because rows are recycled. It captures the item
        // of this position.
        rowView.thumbnailLine.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (VideoListAdapter.this.itemClickListener != null) {
                    VideoListAdapter.this.itemClickListener.onItemClick(item);
                }
            }
        });
        return rowView;
    }
}
