/*
 * Reads venue rows from the conference database for an alphabetical venue list. Queries go through
 * the private query helper, which binds null values as empty strings. The list queries keep active
 * rows and sort them by name, ignoring case. getHeaderText gives the capital first letter used as
 * each section's title, and getVenues turns a cursor into one Venue per row.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

import java.util.ArrayList;

public class Venue extends ActiveRecord {
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Venues.toString();

    //Column Names
    public static final String VenueId = "venueId";
    public static final String Name = "name";

    public Venue(Cursor c) {
        super(TABLE_NAME, c);
    }

    public Venue(Cursor c, int position) {
        super(TABLE_NAME, c, position);
    }

    public Venue(String venueId) {
        super(TABLE_NAME);
        // A null venueId reaches the query as "", and the resulting cursor becomes this record's
        // data.
        mCursor = query(new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere(VenueId + "=?"), venueId);
    }

    public Venue(long _id) {
        super(TABLE_NAME);
        // Looks a venue up by its local _id, bound as its decimal string.
        mCursor = query(new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere("_id=?"), String.valueOf(_id));
    }

    /**
     * Runs the built query on the conference database with the values bound to its ? marks. A
     * null value matches nothing, as an empty one.
     */
    private static Cursor query(QueryBuilder builder, String... args) {
        for (int i = 0; i < args.length; i++) {
            args[i] = args[i] == null ? "" : args[i];
        }
        return Database.getInstance(Globals.context, Database.CONFERENCE_DB_NAME).runQuery(builder.buildQueryString(), args);
    }

    public static Cursor getVenuesListOrderByName() {
        return query(new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
                .setWhere(TABLE_NAME + ".qmActive = 1")
                .setOrderBy(lowerFunction(Name)));
    }

    public static Cursor getVenuesFilterByTitle(String filter) {
        // The filter is wrapped in %, so 'hall' matches 'Main Hall'. A null filter is searched as
        // the text 'null', because the concatenation happens before query sees it.
        return query(new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
                .setWhere(TABLE_NAME + ".qmActive = 1", TABLE_NAME + "." + Name + " LIKE ?")
                .setOrderBy(lowerFunction(Name)),
                "%" + filter + "%");
    }

    public static ArrayList<Venue> getVenues(Cursor cursor) {
        ArrayList<Venue> venues = new ArrayList<Venue>();
        // The same cursor is handed to each Venue with its row index, and the loop leaves it past
        // the last row.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                venues.add(new Venue(cursor, i));
                cursor.moveToNext();
            }
        }
        return venues;
    }

    /**
     * The first letter of the venue's name; empty for a venue without a name.
     */
    public static String getHeaderText(Venue venue) {
        String name = venue.getString(Name);
        // 'atrium' gives 'A'. A null or empty name gives "", so substring never runs on an empty
        // string.
        return TextUtils.isEmpty(name) ? "" : name.substring(0, 1).toUpperCase();
    }
}
