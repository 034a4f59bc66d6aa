/*
 * Shows a paged list of live videos for one category, loading pages of 20 through
 * VideoListFetcher. loadPage is the single entry for every load: the constructor, the scroll
 * listener, the footer and the reload view all call it. The loading and hasMore flags keep it to
 * one request at a time and stop it after the last page. The first page uses the full loading and
 * reload views, while later pages use the footer. Tapping a video forwards it to the listener as a
 * Float_Show_GameVideo event.
 */
package com.qihoo.gamecenter.sdk.wukong.gamechannel;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.wukong.WukongFloatManager;
import com.qihoo.gamecenter.sdk.wukong.floatview.BaseFloatViewCtrl;

/**
 * The live videos of one category (the event's data; "hot" for the hot list), page by page: a
 * title bar with back, the list, a footer that loads the next page while there is one, and the
 * loading and reload views. A tapped video asks the float manager for its room.
 */
public class GameChannelVideoListView extends LinearLayout {

    static final int PAGE_SIZE = 20;

    private final String category;
    private final VideoListAdapter adapter;
    private final WuKongListLoadingFooterView footer;
    private final LoadingView loadingView;
    private final ReloadView reloadView;
    private final ListView list;
    private final TextView title;
    /**
     * The page to ask for next, starting at 1. It advances only after a success, so a retry asks
     * for the same page, and a value of 1 marks a first-page load.
     */
    private int nextPage = 1;
    private boolean loading;
    private boolean hasMore = true;

    public GameChannelVideoListView(Activity activity, final BaseFloatViewCtrl.FloatViewListener listener,
            BaseFloatViewCtrl.EventArgs args) {
        super(activity);
        // Missing args or data fall back to the hot list; any other value is turned into a string.
        category = args == null || args.data == null ? "hot" : String.valueOf(args.data);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFF1F5F8);
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button back = new Button(activity);
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        bar.addView(back);
        title = new TextView(activity);
        title.setTextColor(0xFF333333);
        title.setTextSize(16);
        bar.addView(title);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(activity, 44)));
        FrameLayout body = new FrameLayout(activity);
        list = new ListView(activity);
        adapter = new VideoListAdapter(activity);
        adapter.setOnItemClickListener(new VideoListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(VideoInfo video) {
                if (listener != null) {
                    listener.onEvent(WukongFloatManager.FloatShowType.Float_Show_GameVideo, video);
                }
            }
        });
        footer = new WuKongListLoadingFooterView(activity, AbsListView.LayoutParams.MATCH_PARENT,
                DisplayUtil.dip2px(activity, 48));
        footer.setCallback(new WuKongListLoadingFooterView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPage();
            }
        });
        list.addFooterView(footer);
        list.setAdapter(adapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // The footer counts in total, so total > 1 needs at least one video. With 20
                // videos plus the footer, total is 21, and a load starts once first + visible
                // reaches 21.
                if (total > 1 && first + visible >= total) {
                    loadPage();
                }
            }
        });
        body.addView(list);
        loadingView = new LoadingView(activity);
        body.addView(loadingView);
        reloadView = new ReloadView(activity, new ReloadView.OnReloadListener() {
            @Override
            public void onReload() {
                loadPage();
            }
        });
        body.addView(reloadView);
        // Height 0 with weight 1 gives the body all the height left under the 44 dp bar.
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        // Called last, once the loading, reload and footer views that loadPage uses exist.
        loadPage();
    }

    private void loadPage() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        // Captured before the request, because nextPage may change before the answer arrives.
        final boolean first = nextPage == 1;
        if (first) {
            loadingView.show();
        } else {
            footer.showLoading();
        }
        VideoListFetcher.fetchVideoListAsync(getContext(), nextPage, PAGE_SIZE, category, "", new VideoListFetcher.FetchCallback() {
            @Override
            public void onResult(VideoListFetcher.VideoListResult result) {
                loading = false;
                loadingView.hide();
                // A failure keeps nextPage and hasMore as they were, so the reload button or the
                // footer retries the same page.
                if (!result.isSuccess()) {
                    if (first) {
                        reloadView.showError(result.getErrorMsg());
                    } else {
                        footer.showLoadMore();
                    }
                    return;
                }
                title.setText(result.getCategoryName());
                if (result.getVideos() != null) {
                    adapter.addItems(result.getVideos());
                    adapter.notifyDataSetChanged();
                }
                hasMore = result.hasMore();
                nextPage++;
                // The footer is hidden once there are no more pages; from then on hasMore makes
                // every call to loadPage return at once.
                footer.setVisibility(hasMore ? VISIBLE : GONE);
            }
        });
    }
}
