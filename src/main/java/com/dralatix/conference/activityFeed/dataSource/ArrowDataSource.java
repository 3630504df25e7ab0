/*
 * Gives the feed its arrow card. Each getItems call returns a new one-item list holding a fresh
 * ArrowFeedItem that carries this source's transparency flag.
 */
package com.dralatix.conference.activityFeed.dataSource;

import com.dralatix.conference.activityFeed.ArrowFeedItem;
import com.dralatix.conference.activityFeed.FeedItem;

import java.util.ArrayList;

/**
 * The animated arrow card below the blank card.
 */
public class ArrowDataSource extends DataSource {

    public ArrowDataSource(Boolean isTransparencyOn) {
        super(isTransparencyOn);
    }

    @Override
    public DataSourceFeedItemLink.ComponentType getComponentType() {
        return DataSourceFeedItemLink.ComponentType.ArrowFeedItem;
    }

    @Override
    public ArrayList<FeedItem> getItems() {
        // A new list and a new item on every call, because the aggregator reads its sources afresh
        // after each update.
        ArrayList<FeedItem> items = new ArrayList<FeedItem>();
        items.add(new ArrowFeedItem(mIsTransparencyOn));
        return items;
    }
}
