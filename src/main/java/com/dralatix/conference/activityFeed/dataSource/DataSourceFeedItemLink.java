/*
 * Maps each activity-feed component to the data source class that supplies it. Each component also
 * carries a default title, whether that class's constructor needs a Context, an icon drawable, and
 * whether it appears in the filter. Callers read these values through getters on the ComponentType
 * constants; for example, TwitterLoginFeedItem reports Twitter as its component.
 */
package com.dralatix.conference.activityFeed.dataSource;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.announcement.dataSource.AnnouncementsDataSource;
import com.dralatix.conference.event.dataSource.PopularEventsDataSource;
import com.dralatix.conference.gallery.photo.dataSource.GalleryDataSource;

public class DataSourceFeedItemLink {

    public static enum ComponentType {
        Announcements(AnnouncementsDataSource.class, "Announcements", false, R.drawable.icon_activity_announcement, true),
        Twitter(TwitterDataSource.class, "Twitter", true, R.drawable.icon_activity_twitter, true),
        Events(PopularEventsDataSource.class, "What's On", false, R.drawable.icon_activity_time, true),
        Gallery(GalleryDataSource.class, "Gallery", false, R.drawable.icon_activity_gallery, true),
        /**
         * The three layout-only components use icon id 0 and are kept out of the filter, so only
         * the four content components with real icons are offered there.
         */
        BlankFeedItem(BlankDataSource.class, "Blank", false, 0, false),
        LogoFeedItem(LogoDataSource.class, "Logo", false, 0, false),
        ArrowFeedItem(ArrowDataSource.class, "Arrows", false, 0, false);

        /**
         * This is a raw Class, so code that builds an instance from getDataSourceClass() must cast
         * the result itself.
         */
        private final Class mDataSourceClass;
        private final String mDefaultTitle;
        /**
         * Twitter is the only constant that sets this to true, so it is the only data source
         * flagged as needing a Context at construction.
         */
        private final boolean mConstructorRequiresContext;
        private final int mIconResourceId;
        private final boolean mDisplayInFilter;

        private ComponentType(Class dataSource, String defaultTitle, boolean constructorRequiresContext, int iconResourceId, boolean displayInFilter) {
            mDataSourceClass = dataSource;
            mDefaultTitle = defaultTitle;
            mConstructorRequiresContext = constructorRequiresContext;
            mIconResourceId = iconResourceId;
            mDisplayInFilter = displayInFilter;
        }

        public Class getDataSourceClass() {
            return mDataSourceClass;
        }

        public boolean getConstructorRequiresContext() {
            return mConstructorRequiresContext;
        }

        public int getIconResourceId() {
            return mIconResourceId;
        }

        public String getDefaultTitle() {
            return mDefaultTitle;
        }

        public boolean getDisplayInFilter() {
            return mDisplayInFilter;
        }
    }
}
