package com.dralatix.conference.announcement.dataSource;

import android.database.Cursor;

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
     * The cursor stays open while it has announcements: they read from it until their cards are
     * cleaned up.
     */
    @Override
    public ArrayList<FeedItem> getItems() {
        ArrayList<FeedItem> items = new ArrayList<FeedItem>();
        Cursor cursor = Announcement.getCurrentAnnouncements();
        for (Announcement announcement : Announcement.getAnnouncements(cursor)) {
            items.add(new AnnouncementFeedItem(announcement, mIsTransparencyOn));
        }
        if (items.isEmpty()) {
            cursor.close();
        }
        return items;
    }
}
