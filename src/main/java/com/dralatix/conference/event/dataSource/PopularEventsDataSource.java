package com.dralatix.conference.event.dataSource;

import android.database.Cursor;

import com.dralatix.conference.activityFeed.FeedItem;
import com.dralatix.conference.activityFeed.dataSource.DataSource;
import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.quickstart.model.Event;

import java.util.ArrayList;

/**
 * The events on now or starting soon, one card each.
 */
public class PopularEventsDataSource extends DataSource {

    /**
     * The same look-ahead as the What's On list uses by default.
     */
    private static final int WHATS_ON_TIME_FRAME_IN_MINUTES = 119;

    public PopularEventsDataSource(Boolean isTransparencyOn) {
        super(isTransparencyOn);
    }

    @Override
    public DataSourceFeedItemLink.ComponentType getComponentType() {
        return DataSourceFeedItemLink.ComponentType.Events;
    }

    /**
     * The cursor stays open while it has events: they read from it until their cards are
     * cleaned up.
     */
    @Override
    public ArrayList<FeedItem> getItems() {
        ArrayList<FeedItem> items = new ArrayList<FeedItem>();
        Cursor cursor = Event.getEventsWhatsOnNow(WHATS_ON_TIME_FRAME_IN_MINUTES);
        for (Event event : Event.getEvents(cursor)) {
            items.add(new PopularEventsFeedItem(event, mIsTransparencyOn));
        }
        if (items.isEmpty()) {
            cursor.close();
        }
        return items;
    }
}
