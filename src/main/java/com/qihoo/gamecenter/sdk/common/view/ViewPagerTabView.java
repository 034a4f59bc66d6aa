/*
 * A vertical container holding a list of tab pages, a PagerAdapter that uses each TabItem's view
 * as its own page key, and a page-change listener. When the pager settles on a page, the listener
 * reports the previous tab as unselected and the new one as selected to the TabListener. While the
 * pager scrolls, the listener slides the indicator view by the tab width.
 */
package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager中的Tab按钮集
 *
 */
public class ViewPagerTabView extends LinearLayout {

    private int currentPosition = 0;
    private int separatorHeight = 0;
    private int tabWidth = 0;
    private int tabHeight = 0;
    private List<TabItem> tabs = new ArrayList<TabItem>();

    private TabListener callback;
    private View indicator;

    public ViewPagerTabView(Context context,int id, TabListener callback) {
        super(context);
        // Non-positive ids are ignored, leaving the view's default id.
        if (id > 0)
        {
            this.setId(id);
        }
        setOrientation(LinearLayout.VERTICAL);
        this.callback = callback;
    }
    
    public void setCallback(TabListener callback) {
        this.callback = callback;
    }
    
    public void setSeperatorHeight(int sh) {
        this.separatorHeight = sh;
    }
    
    public void setTabHeight(int th) {
        tabHeight = th;
    }
    
    /**
     * 回调接口。管理ViewPager中的Tab栏被挑中或不被挑中的状态。
     *
     */
    public static interface TabListener {
        void onTabSelected(int position, TabItem newPage);
        void onTabUnselected(int position, TabItem oldPage);
    }

    public static class TabItem {
        public View view;
    }

    private PagerAdapter pagerAdapter = new PagerAdapter() {
    
        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.d("ViewPagerTabView", "instantiateItem position = " + position);
            // Removing first lets a view already held by this container be added again; addView
            // fails if the view has another parent, and that failure is logged.
            TabItem tabItem = tabs.get(position);
            try {
                container.removeView(tabItem.view);
                container.addView(tabItem.view);
            } catch (Exception e) {
                Logger.e("ViewPagerTabView", "", e);
            }

            return tabItem.view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(tabs.get(position).view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        // The default PagerAdapter result treats every page as unchanged, so notifyDataSetChanged
        // keeps existing pages where they are.
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 2 gives "title2".
            return "title" + position;
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
            // The indicator's left margin follows the scroll: with tabWidth 200, position 1 and
            // offset 0.5, it is 200 + 100 = 300 pixels.
            int left = (int) (tabWidth * position + tabWidth * positionOffset);
            LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
            lp.leftMargin = left;
            indicator.setLayoutParams(lp);
        }

        @Override
        public void onPageSelected(int position) {

            Log.d("ViewPagerTabView", "onPageSelected : " + position);
            if (callback != null) {
                // Reported before currentPosition changes, since that field is the only record of
                // the old tab; it starts at 0, so the first selection reports tab 0 as unselected.
                callback.onTabUnselected(currentPosition, tabs.get(currentPosition));
                callback.onTabSelected(position, tabs.get(position));
            }

            currentPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}
