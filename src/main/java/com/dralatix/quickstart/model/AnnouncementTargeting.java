package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

/**
 * A rule choosing the attendees an announcement is for: the attendee's column "field" must equal
 * or contain "value" (condition), joined to the rule before it by "operation" (AND / OR).
 */
public class AnnouncementTargeting extends ActiveRecord {
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.AnnouncementTargetings.toString();

    //Column Names
    public static final String AnnouncementId = "announcementId";
    public static final String SortOrder = "sortOrder";

    public AnnouncementTargeting(Cursor c, int position) {
        super(TABLE_NAME, c, position);
    }

    public static Cursor getItemsForAnnouncement(String announcementId) {
        return Database.getInstance(Globals.context, Database.CONFERENCE_DB_NAME).runQuery(
                new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
                        .setWhere(AnnouncementId + " = ?", "qmActive = 1")
                        .setOrderBy(SortOrder).buildQueryString(),
                new String[]{announcementId == null ? "" : announcementId});
    }
}
