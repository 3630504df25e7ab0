package com.dralatix.conference.announcement.dataSource;

import com.dralatix.conference.activityFeed.FeedItem;
import com.dralatix.conference.activityFeed.dataSource.DataSource;
import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.quickstart.model.Announcement;

import java.util.ArrayList;

/**
 * The announcements currently valid for the user, one card each.
 */
public class AnnouncementsDataSource extends DataSource {

    public AnnouncementsDataSource(Boolean isTransparencyOn) {
        super(isTransparencyOn);
    }

    @Override
    public DataSourceFeedItemLink.ComponentType getComponentType() {
        return DataSourceFeedItemLink.ComponentType.Announcements;
    }

    /**
     * The cursor stays open: the announcements read from it until their cards are cleaned up.
     */
    @Override
    public ArrayList<FeedItem> getItems() {
        ArrayList<FeedItem> items = new ArrayList<FeedItem>();
        for (Announcement announcement : Announcement.getAnnouncements(Announcement.getCurrentAnnouncements())) {
            items.add(new AnnouncementFeedItem(announcement, mIsTransparencyOn));
        }
        return items;
    }
}
