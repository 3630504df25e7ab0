/*
 * Reads video rows from the conference database, either one by its local _id or all active videos
 * sorted by title regardless of case. The list query runs through QueryBuilder.execute, while the
 * _id lookup builds its own SQL and binds the id itself.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

/**
 * A video; AndroidUrl is the address played on this platform and duration is in seconds.
 */
public class Video extends ActiveRecord {
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Videos.toString();

    //Column Names
    public static final String Title = "title";

    public Video(Cursor c) {
        super(TABLE_NAME, c);
    }

    public Video(long _id) {
        super(TABLE_NAME);
        mCursor = Database.getInstance(Globals.context, Database.CONFERENCE_DB_NAME).runQuery(
                new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere("_id=?").buildQueryString(),
                new String[]{String.valueOf(_id)});
    }

    public static Cursor getVideosListByTitle() {
        // The titles are compared in lower case, so 'apple' and 'Apricot' both sort before
        // 'Banana'.
        return new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
                .setWhere(TABLE_NAME + ".qmActive = 1")
                .setOrderBy(lowerFunction(Title))
                .execute();
    }
}
