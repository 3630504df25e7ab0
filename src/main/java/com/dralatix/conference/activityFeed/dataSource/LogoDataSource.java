/*
 * Gives the feed its logo card. Each getItems call returns a new one-item list holding a fresh
 * LogoFeedItem that carries the transparency flag.
 */
package com.dralatix.conference.activityFeed.dataSource;

import com.dralatix.conference.activityFeed.LogoFeedItem;
import com.dralatix.conference.activityFeed.FeedItem;

import java.util.ArrayList;

/**
 * The main logo card.
 */
public class LogoDataSource extends DataSource {

    public LogoDataSource(Boolean isTransparencyOn) {
        super(isTransparencyOn);
    }

    @Override
    public DataSourceFeedItemLink.ComponentType getComponentType() {
        return DataSourceFeedItemLink.ComponentType.LogoFeedItem;
    }

    @Override
    public ArrayList<FeedItem> getItems() {
        ArrayList<FeedItem> items = new ArrayList<FeedItem>();
        // A fresh item on each call, as the aggregator expects.
        items.add(new LogoFeedItem(mIsTransparencyOn));
        return items;
    }
}
