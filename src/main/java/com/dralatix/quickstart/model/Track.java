/*
 * Maps rows of the tracks table to records and offers two list queries. A record can be loaded by
 * track id, local row id, cursor position or JSON. Each list query inner-joins tracks with a link
 * table, so only tracks with an active link row appear. It also asks for distinct rows and sorts
 * by sortOrder then title.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import org.json.JSONObject;

public class Track extends ActiveRecord {
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Tracks.toString();

    //Column Names
    public static final String Description = "description";
    public static final String SortOrder = "sortOrder";
    public static final String Title = "title";
    public static final String TrackId = "trackId";

    public Track(Cursor c) {
        super(TABLE_NAME, c);
    }

    public Track(Cursor c, int position) {
        super(TABLE_NAME, c, position);
    }

    public Track(String trackId) {
        super(TABLE_NAME);
        // Escape single quotes so the id cannot break out of the SQL literal
        String escapedTrackId = trackId == null ? null : trackId.replace("'", "''");
        // A null trackId becomes the text null inside the quotes through string concatenation.
        mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere(TrackId + "='" + escapedTrackId + "'").execute();
    }

    public Track(JSONObject trackJson) {
        super(trackJson, TABLE_NAME);
    }

    public Track(long _id) {
        super(TABLE_NAME);
        // Here the numeric id is passed to setWhereClause as text.
        mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhereClause("_id", String.valueOf(_id)).execute();
    }
    /**
     * Returns a distinct list of tracks that have active event track links, sorted for display in the UI
     */
    public static Cursor getAllTracks() {
        // The link table's trackId is joined to Track.trackId, and both tables must have qmActive
        // set to 1.
        Cursor c = new QueryBuilder().addDistinct().setSelect("*")
                .setFrom(Track.TABLE_NAME)
                .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, EventTrackLink.TABLE_NAME, "trackId", Track.TABLE_NAME, Track.TrackId)
                .setWhereClause(Track.TABLE_NAME + ".qmActive", "1")
                .setWhereClause(EventTrackLink.TABLE_NAME + ".qmActive", "1")
                .setOrderBy(Track.SortOrder + ", " + Track.Title)
                .execute();
        return c;
    }

    public static Cursor getAllExhibitorTracks() {
        // The link table is named by a string literal rather than a TABLE_NAME constant, so a
        // rename of that table must be applied here too.
        Cursor c = new QueryBuilder()
                .addDistinct()
                .setSelect("*")
                .setFrom(Track.TABLE_NAME)
                .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, "ExhibitorTrackLinks", "trackId", Track.TABLE_NAME, Track.TrackId)
                .setWhereClause(Track.TABLE_NAME + ".qmActive", "1")
                .setWhereClause("ExhibitorTrackLinks.qmActive", "1")
                .setOrderBy(Track.SortOrder + ", " + Track.Title)
                .execute();
        return c;
    }

}
