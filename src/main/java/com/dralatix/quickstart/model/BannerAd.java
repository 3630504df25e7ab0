/*
 * Record type for banner ads in the conference database. The query methods return cursors of
 * active ads in sortOrder, all of them or those of one bannerType. getBannerAds turns such a
 * cursor into one BannerAd per row.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

import java.util.ArrayList;

/**
 * A banner ad: its image, the link it opens, how long it shows (rotateInterval, seconds) and the
 * kind of banner it is (bannerType).
 */
public class BannerAd extends ActiveRecord {
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.BannerAds.toString();

    //Column Names
    public static final String ImageUrl = "imageUrl";
    public static final String BannerType = "bannerType";
    public static final String SortOrder = "sortOrder";

    public BannerAd(Cursor c, int position) {
        super(TABLE_NAME, c, position);
    }

    public static Cursor getBannerAdsList() {
        return new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
                .setWhere(TABLE_NAME + ".qmActive = 1")
                .setOrderBy(SortOrder)
                .execute();
    }

    /**
     * A null bannerType is bound as an empty string, so it only matches ads whose type is the
     * empty string.
     */
    public static Cursor getBannerAdsListByBannerType(String bannerType) {
        return Database.getInstance(Globals.context, Database.CONFERENCE_DB_NAME).runQuery(
                new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
                        .setWhere(TABLE_NAME + ".qmActive = 1", TABLE_NAME + "." + BannerType + " = ?")
                        .setOrderBy(SortOrder).buildQueryString(),
                new String[]{bannerType == null ? "" : bannerType});
    }

    /**
     * The cursor stays open and belongs to the caller; an empty cursor gives an empty list. The
     * loop moves the cursor row by row, so it ends past the last row.
     */
    public static ArrayList<BannerAd> getBannerAds(Cursor cursor) {
        ArrayList<BannerAd> bannerAds = new ArrayList<BannerAd>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                // Each record is built from the cursor together with its row position i, which
                // matches the row the cursor has just been moved to.
                bannerAds.add(new BannerAd(cursor, i));
                cursor.moveToNext();
            }
        }
        return bannerAds;
    }

    public String getImageUrl() {
        return getString(ImageUrl);
    }

    /**
     * Lets callers check for an optional column, such as bannerType, before reading it.
     */
    public boolean hasColumn(String column) {
        return containsField(column);
    }
}
