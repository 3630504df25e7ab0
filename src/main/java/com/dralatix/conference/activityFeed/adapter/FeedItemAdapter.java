package com.dralatix.conference.activityFeed.adapter;

import android.content.Context;
import android.view.View;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.conference.activityFeed.BlankFeedItem;
import com.dralatix.conference.activityFeed.FeedItem;

import java.util.ArrayList;

/**
 * Activity feed cards. Every item draws itself into the shared card layout. The views currently
 * showing the first three items are remembered, so the feed can size its first, blank card.
 */
public class FeedItemAdapter extends QMArrayAdapter<FeedItem> {

    /**
     * Gives the height the blank card should have when it is drawn.
     */
    public interface BlankFeedItemSizingHelper {
        int getBlankFeedItemHeight();
    }

    private BlankFeedItemSizingHelper mBlankFeedItemSizingHelper;
    private final View[] mFirstItemViews = new View[3];

    public FeedItemAdapter(Context context, int feedItemLayout, ArrayList<FeedItem> items,
            BlankFeedItemSizingHelper blankFeedItemSizingHelper) {
        super(context, feedItemLayout, items);
        mBlankFeedItemSizingHelper = blankFeedItemSizingHelper;
    }

    @Override
    protected void bindViews(View view, int position) {
        FeedItem item = (FeedItem) getItem(position);
        if (item instanceof BlankFeedItem) {
            ((BlankFeedItem) item).setBlankFeedItemSizingHelper(mBlankFeedItemSizingHelper);
        }
        item.updateView(view);

        // A recycled view no longer shows the item it showed before.
        for (int i = 0; i < mFirstItemViews.length; i++) {
            if (mFirstItemViews[i] == view) {
                mFirstItemViews[i] = null;
            }
        }
        if (position < mFirstItemViews.length) {
            mFirstItemViews[position] = view;
        }
    }

    public View getFirstItemView() {
        return mFirstItemViews[0];
    }

    public View getSecondItemView() {
        return mFirstItemViews[1];
    }

    public View getThirdItemView() {
        return mFirstItemViews[2];
    }
}
