/*
 * Gives the feed its blank spacer card. Each getItems call returns a new one-item list holding a
 * fresh BlankFeedItem that carries the transparency flag.
 */
package com.dralatix.conference.activityFeed.dataSource;

import com.dralatix.conference.activityFeed.BlankFeedItem;
import com.dralatix.conference.activityFeed.FeedItem;

import java.util.ArrayList;

/**
 * The blank spacer card at the top of the feed.
 */
public class BlankDataSource extends DataSource {

    public BlankDataSource(Boolean isTransparencyOn) {
        super(isTransparencyOn);
    }

    @Override
    public DataSourceFeedItemLink.ComponentType getComponentType() {
        return DataSourceFeedItemLink.ComponentType.BlankFeedItem;
    }

    @Override
    public ArrayList<FeedItem> getItems() {
        ArrayList<FeedItem> items = new ArrayList<FeedItem>();
        // The adapter gives this item its sizing helper when the card is bound, not here.
        items.add(new BlankFeedItem(mIsTransparencyOn));
        return items;
    }
}
