package com.dralatix.conference.activityFeed.dataSource;

import com.dralatix.conference.activityFeed.FeedItem;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Merges the items of all enabled sources into one list, highest priority first, and hands it
 * out a page at a time. The merged list is built on the first request after creation or
 * updateDataSources; incrementItems moves past the items the feed has taken.
 */
public class DataSourceAggregator {

    private static final int PAGE_SIZE = 10;

    private final ArrayList<DataSource> mDataSources = new ArrayList<DataSource>();
    private ArrayList<FeedItem> mMergedItems = null;
    private int mItemsDelivered = 0;

    public synchronized boolean isEmpty() {
        return mDataSources.isEmpty();
    }

    public synchronized void addDataSource(DataSource dataSource) {
        mDataSources.add(dataSource);
    }

    /**
     * The source of that type, or null when none was added.
     */
    public synchronized DataSource getDataSourceByComponentType(DataSourceFeedItemLink.ComponentType componentType) {
        for (DataSource dataSource : mDataSources) {
            if (dataSource.getComponentType() == componentType) {
                return dataSource;
            }
        }
        return null;
    }

    /**
     * The next page of items; empty once every item has been handed out.
     */
    public synchronized ArrayList<FeedItem> getCurrentItems() {
        if (mMergedItems == null) {
            mMergedItems = new ArrayList<FeedItem>();
            for (DataSource dataSource : mDataSources) {
                if (dataSource.isEnabled()) {
                    mMergedItems.addAll(dataSource.getItems());
                }
            }
            Collections.sort(mMergedItems, new FeedItem.FeedItemComparator());
        }
        int end = Math.min(mItemsDelivered + PAGE_SIZE, mMergedItems.size());
        return new ArrayList<FeedItem>(mMergedItems.subList(Math.min(mItemsDelivered, end), end));
    }

    /**
     * Records that the feed has taken these items, so the next page starts after them.
     */
    public synchronized void incrementItems(ArrayList<FeedItem> items) {
        mItemsDelivered += items.size();
    }

    /**
     * Drops the merged list, so the next request reads every enabled source again from the
     * start. Items not yet handed out are released here; the feed releases the others.
     */
    public synchronized void updateDataSources() {
        cleanupItemsNotDelivered();
        mMergedItems = null;
        mItemsDelivered = 0;
    }

    public synchronized void cleanupDataSources() {
        updateDataSources();
    }

    private void cleanupItemsNotDelivered() {
        if (mMergedItems != null) {
            for (int i = mItemsDelivered; i < mMergedItems.size(); i++) {
                mMergedItems.get(i).cleanupFeedItem();
            }
        }
    }
}
