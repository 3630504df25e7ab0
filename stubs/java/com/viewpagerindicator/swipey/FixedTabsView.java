/*
 * Stands in for the swipey tabs library's com.viewpagerindicator.swipey.FixedTabsView: a row of
 * equally wide tabs, one per page of a ViewPager, made by a TabsAdapter. Pressing a tab shows its
 * page; the tab of the current page is selected.
 */
package com.viewpagerindicator.swipey;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class FixedTabsView extends LinearLayout implements ViewPager.OnPageChangeListener {

    private TabsAdapter mAdapter;
    private ViewPager mPager;

    public FixedTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setAdapter(TabsAdapter adapter) {
        mAdapter = adapter;
        initTabs();
    }

    /**
     * Follows the pager's page changes from now on.
     */
    @SuppressWarnings("deprecation")
    public void setViewPager(ViewPager pager) {
        mPager = pager;
        mPager.setOnPageChangeListener(this);
        initTabs();
    }

    private void initTabs() {
        removeAllViews();
        if (mAdapter == null || mPager == null || mPager.getAdapter() == null) {
            return;
        }
        for (int i = 0; i < mPager.getAdapter().getCount(); i++) {
            final int position = i;
            View tab = mAdapter.getView(i);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        selectTab(mPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
