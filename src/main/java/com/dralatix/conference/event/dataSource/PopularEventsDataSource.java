package com.dralatix.conference.event.dataSource;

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
     * The cursor stays open: the events read from it until their cards are cleaned up.
     */
    @Override
    public ArrayList<FeedItem> getItems() {
        ArrayList<FeedItem> items = new ArrayList<FeedItem>();
        for (Event event : Event.getEvents(Event.getEventsWhatsOnNow(WHATS_ON_TIME_FRAME_IN_MINUTES))) {
            items.add(new PopularEventsFeedItem(event, mIsTransparencyOn));
        }
        return items;
    }
}
