package com.dralatix.conference.activityFeed.dataSource;

import com.dralatix.conference.activityFeed.FeedItem;

import java.util.ArrayList;

/**
 * A source of activity feed items. Each source has a public constructor taking the transparency
 * flag (a Boolean), and a Context as well when its ComponentType says so. A disabled source
 * still exists but gives no items to the feed.
 */
public abstract class DataSource {

    protected final boolean mIsTransparencyOn;
    private boolean mEnabled = true;

    public DataSource(Boolean isTransparencyOn) {
        mIsTransparencyOn = isTransparencyOn;
    }

    public abstract DataSourceFeedItemLink.ComponentType getComponentType();

    /**
     * All of this source's current items, read afresh on each call. Called off the UI thread.
     */
    public abstract ArrayList<FeedItem> getItems();

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
