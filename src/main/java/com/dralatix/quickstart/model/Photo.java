/*
 * Reads photo rows from the conference database through the private query helper, which binds null
 * values as empty strings before running the SQL. The list queries keep only rows with qmActive =
 * 1 and return cursors for the caller to read. getPhotos turns such a cursor into one Photo per
 * row. The photoId constructor keeps the cursor it queried as the record's own data.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

import java.util.ArrayList;

/**
 * A photo of a gallery; modifiedTime is 'yyyy-MM-dd HH:mm:ss'.
 */
public class Photo extends ActiveRecord {
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Photos.toString();

    //Column Names
    public static final String PhotoId = "photoId";
    public static final String GalleryId = "galleryId";
    public static final String SortOrder = "sortOrder";
    public static final String ModifiedTime = "modifiedTime";

    public Photo(Cursor c) {
        super(TABLE_NAME, c);
    }

    public Photo(Cursor c, int position) {
        super(TABLE_NAME, c, position);
    }

    public Photo(String photoId) {
        super(TABLE_NAME);
        // The row found by photoId becomes this record's cursor, and that cursor is empty when
        // nothing matches.
        mCursor = query(new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere(PhotoId + "=?"), photoId);
    }

    /**
     * Runs the built query on the conference database with the values bound to its ? marks. A
     * null value matches nothing, as an empty one.
     */
    private static Cursor query(QueryBuilder builder, String... args) {
        for (int i = 0; i < args.length; i++) {
            // The nulls are replaced inside the varargs array itself, so a caller that passes an
            // explicit array sees its elements changed.
            args[i] = args[i] == null ? "" : args[i];
        }
        return Database.getInstance(Globals.context, Database.CONFERENCE_DB_NAME).runQuery(builder.buildQueryString(), args);
    }

    public static Cursor getAllPhoto() {
        // Rows are sorted by gallery, then by sortOrder inside each gallery, then newest first.
        // Two photos in one gallery with sortOrder 1, modified at 10:00 and 11:00, come back as
        // 11:00 then 10:00.
        return query(new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
                .setWhere(TABLE_NAME + ".qmActive = 1")
                .setOrderBy(GalleryId, SortOrder, ModifiedTime + " DESC"));
    }

    public static Cursor getPhotosByGalleryId(String galleryId) {
        return query(new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
                .setWhere(TABLE_NAME + ".qmActive = 1", TABLE_NAME + "." + GalleryId + " = ?")
                .setOrderBy(SortOrder, ModifiedTime + " DESC"),
                galleryId);
    }

    /**
     * The newest photos of a gallery, at most the given number.
     */
    public static Cursor getRecentPhotos(String galleryId, int numberOfPhotos) {
        // Here only the modified time decides the order, and sortOrder is ignored. The 'yyyy-MM-dd
        // HH:mm:ss' strings sort as text in time order, so with numberOfPhotos 3 and five photos
        // the three latest come back.
        return query(new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
                .setWhere(TABLE_NAME + ".qmActive = 1", TABLE_NAME + "." + GalleryId + " = ?")
                .setOrderBy(ModifiedTime + " DESC")
                .setLimit(String.valueOf(numberOfPhotos)),
                galleryId);
    }

    public static ArrayList<Photo> getPhotos(Cursor cursor) {
        ArrayList<Photo> photos = new ArrayList<Photo>();
        // The same cursor is passed to each Photo together with its row index, from 0 to count-1.
        // The loop leaves the cursor past the last row.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                photos.add(new Photo(cursor, i));
                cursor.moveToNext();
            }
        }
        return photos;
    }

    /**
     * The modified time of the gallery's newest photo, or "" when it has none.
     */
    public static String modifiedTimeOfGalleryBasedOnMostRecentPhoto(String galleryId) {
        // MAX on the text column picks the latest time because the format sorts lexically. An
        // aggregate gives one row whose value is NULL for a gallery with no active photos, and the
        // final null check turns that into "".
        Cursor c = query(new QueryBuilder().setSelect("MAX(" + ModifiedTime + ")").setFrom(TABLE_NAME)
                .setWhere(TABLE_NAME + ".qmActive = 1", TABLE_NAME + "." + GalleryId + " = ?"),
                galleryId);
        String modifiedTime = c.getCount() > 0 ? c.getString(0) : "";
        c.close();
        return modifiedTime == null ? "" : modifiedTime;
    }
}
