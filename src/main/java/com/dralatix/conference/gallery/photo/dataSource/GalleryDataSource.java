package com.dralatix.conference.gallery.photo.dataSource;

import android.database.Cursor;

import com.dralatix.conference.activityFeed.FeedItem;
import com.dralatix.conference.activityFeed.dataSource.DataSource;
import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.quickstart.model.Gallery;

import java.util.ArrayList;

/**
 * One card per gallery that has photos, showing its most recent ones.
 */
public class GalleryDataSource extends DataSource {

    public GalleryDataSource(Boolean isTransparencyOn) {
        super(isTransparencyOn);
    }

    @Override
    public DataSourceFeedItemLink.ComponentType getComponentType() {
        return DataSourceFeedItemLink.ComponentType.Gallery;
    }

    /**
     * The galleries share one cursor, which stays open while their cards exist, so a card left
     * out for having no photos is not cleaned up (that would close the cursor for all). With no
     * card kept, the cursor is closed here.
     */
    @Override
    public ArrayList<FeedItem> getItems() {
        ArrayList<FeedItem> items = new ArrayList<FeedItem>();
        Cursor cursor = Gallery.getGalleriesList();
        for (int i = 0; i < cursor.getCount(); i++) {
            GalleryFeedItem item = new GalleryFeedItem(new Gallery(cursor, i), mIsTransparencyOn);
            if (item.getNumberOfNewPhotos() > 0) {
                items.add(item);
            }
        }
        if (items.isEmpty()) {
            cursor.close();
        }
        return items;
    }
}
