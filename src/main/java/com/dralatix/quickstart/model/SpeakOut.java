/*
 * Reads SpeakOut rows from the conference database and builds them from a cursor, a local _id or
 * server JSON. The list query treats rows whose objectId is NULL or empty as general and returns
 * them newest first by sentTime. hasSpeakouts counts the active rows and closes its own cursor.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

import org.json.JSONObject;

/**
 * A short public message of an attendee; a general SpeakOut is about no object (empty objectId).
 * sentTime is in seconds.
 */
public class SpeakOut extends ActiveRecord {
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.SpeakOuts.toString();

    //Column Names
    public static final String ObjectId = "objectId";
    public static final String SentTime = "sentTime";

    public SpeakOut(Cursor c) {
        super(TABLE_NAME, c);
    }

    public SpeakOut(long _id) {
        super(TABLE_NAME);
        // The _id is bound as its decimal string. An id with no row leaves the record with an
        // empty cursor.
        mCursor = Database.getInstance(Globals.context, Database.CONFERENCE_DB_NAME).runQuery(
                new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere("_id=?").buildQueryString(),
                new String[]{String.valueOf(_id)});
    }

    public SpeakOut(JSONObject speakOutJson) {
        super(speakOutJson, TABLE_NAME);
    }

    /**
     * The newest general SpeakOuts, at most the given number.
     */
    public static Cursor getAllGeneralSpeakOutsWithlimit(int limit) {
        // The OR is wrapped in parentheses so it is ANDed as a whole with the qmActive test. With
        // a limit of 20, the rows with the 20 largest sentTime values come back.
        return new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
                .setWhere(TABLE_NAME + ".qmActive = 1", "(" + TABLE_NAME + "." + ObjectId + " IS NULL OR " + TABLE_NAME + "." + ObjectId + " = '')")
                .setOrderBy(SentTime + " DESC")
                .setLimit(String.valueOf(limit))
                .execute();
    }

    public static boolean hasSpeakouts() {
        Cursor c = new QueryBuilder().setSelect("COUNT(*)").setFrom(TABLE_NAME)
                .setWhere(TABLE_NAME + ".qmActive = 1")
                .execute();
        // COUNT(*) always yields one row, so the number read decides the result: 0 active rows
        // gives false.
        boolean hasSpeakouts = c.getCount() > 0 && c.getInt(0) > 0;
        c.close();
        return hasSpeakouts;
    }
}
