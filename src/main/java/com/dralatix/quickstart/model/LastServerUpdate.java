/*
 * Stores in the user database one timestamp per app, attendee and type. The public constructor
 * loads the active row for such a triple, and createLastServerUpdateRecord builds an unsaved row
 * whose id is derived from the same triple.
 */
package com.dralatix.quickstart.model;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

/**
 * The server time up to which one kind of the user's data (LASTSERVERUPDATE_TYPE) has been
 * fetched, per event and attendee.
 */
public class LastServerUpdate extends ActiveRecord {
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.LastServerUpdates.toString();

    public enum LASTSERVERUPDATE_TYPE {
        messaging
    }

    //Column Names
    public static final String LastServerUpdateId = "lastServerUpdateId";
    public static final String AppId = "appId";
    public static final String AttendeeId = "attendeeId";
    public static final String Type = "type";
    public static final String LastServerUpdateTimestamp = "lastServerUpdateTimestamp";

    /**
     * Runs no query; being private, it is reached only through createLastServerUpdateRecord, which
     * fills in every column itself.
     */
    private LastServerUpdate() {
        super(TABLE_NAME, Database.USER_DB_NAME);
    }

    public LastServerUpdate(String appId, String attendeeId, String type) {
        super(TABLE_NAME, Database.USER_DB_NAME);
        // All four conditions must hold; null app or attendee ids are bound as empty strings,
        // while type is bound as given.
        mCursor = Database.getInstance(Globals.context, Database.USER_DB_NAME).runQuery(
                new QueryBuilder(Globals.context, Database.USER_DB_NAME).setSelect("*").setFrom(TABLE_NAME)
                        .setWhere(AppId + " = ?", AttendeeId + " = ?", Type + " = ?", "qmActive = 1").buildQueryString(),
                new String[]{appId == null ? "" : appId, attendeeId == null ? "" : attendeeId, type});
    }

    /**
     * A new, not yet saved, record.
     */
    public static LastServerUpdate createLastServerUpdateRecord(String appId, String attendeeId, String type, long timestamp) {
        LastServerUpdate lastServerUpdate = new LastServerUpdate();
        // The id joins the triple with hyphens, e.g. app "12", attendee "a7" and type "messaging"
        // give "12-a7-messaging"; a null part appears as "null".
        lastServerUpdate.setValue(LastServerUpdateId, appId + "-" + attendeeId + "-" + type);
        lastServerUpdate.setValue(AppId, appId);
        lastServerUpdate.setValue(AttendeeId, attendeeId);
        lastServerUpdate.setValue(Type, type);
        lastServerUpdate.setValue(LastServerUpdateTimestamp, timestamp);
        // Marked active so the row meets the lookup constructor's qmActive = 1 condition.
        lastServerUpdate.setValue(QMActive, 1);
        return lastServerUpdate;
    }
}
