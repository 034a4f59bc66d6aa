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
 * Lays items out in rows. Row position maps to items 2*position and 2*position+1.
 */
public class VideoListAdapter extends BaseAdapter {
    private ArrayList items = new ArrayList();
    private OnItemClickListener itemClickListener;
    private Context context;

    public interface OnItemClickListener {
        void onItemClick(VideoInfo videoInfo);
    }

    private static class VideoRowView extends FrameLayout {
        public VideoThumbnailLine thumbnailLine;

        public VideoRowView(Context context) {
            super(context);
            setLayoutParams(new AbsListView.LayoutParams(-1, -2));
            this.thumbnailLine = new VideoThumbnailLine(context);
            FrameLayout.LayoutParams rowLayoutParams = new FrameLayout.LayoutParams(-1, -2);
            rowLayoutParams.leftMargin = DisplayUtil.dip2px(context, 3.0f);
            rowLayoutParams.rightMargin = DisplayUtil.dip2px(context, 3.0f);
            rowLayoutParams.bottomMargin = DisplayUtil.dip2px(context, 7.0f);
            this.thumbnailLine.setLayoutParams(rowLayoutParams);
            addView(this.thumbnailLine);
        }

        public void bind(VideoInfo item1, VideoInfo item2) {
            this.thumbnailLine.bind(item1, "");
        }
    }

    public VideoListAdapter(Context ctx) {
        this.context = ctx;
    }

    private VideoRowView createRowView(Context context) {
        return new VideoRowView(context);
    }

    public final void clear() {
        this.items.clear();
    }

    public final void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Copies the elements into the adapter's own list. Nothing here calls notifyDataSetChanged, so
     * the caller must do it.
     */
    public final void setItems(ArrayList _items) {
        this.items.clear();
        this.items.addAll(_items);
    }

    public final void addItems(ArrayList _items) {
        this.items.addAll(_items);
    }

    // Each row covers two consecutive items
    @Override
    public int getCount() {
        // For example, 5 items give ceil(2.5) = 3 rows, and the last row has only a first item. 0
        // items give 0 rows.
        return (int) Math.ceil(this.items.size() / 2.0f);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused only when it is a VideoRowView. Anything else gets a new row.
        VideoRowView rowView = (convertView == null || !(convertView instanceof VideoRowView)) ? createRowView(this.context) : (VideoRowView) convertView;
        final VideoInfo[] pair = {null, null};
        // Since position < getCount(), position*2 is always a valid index. The second index is
        // checked against size.
        final VideoInfo first = (VideoInfo) this.items.get(position * 2);
        pair[0] = first;
        int secondIndex = (position * 2) + 1;
        if (secondIndex < this.items.size()) {
            final VideoInfo second = (VideoInfo) this.items.get(secondIndex);
            pair[1] = second;
        }
        rowView.bind(first, pair[1]);
        // The listener is replaced on every call because rows are recycled. It captures the first
        // item of this position.
        rowView.thumbnailLine.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (VideoListAdapter.this.itemClickListener != null) {
                    VideoListAdapter.this.itemClickListener.onItemClick(first);
                }
            }
        });
        return rowView;
    }
}
