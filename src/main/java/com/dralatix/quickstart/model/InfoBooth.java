/*
 * Reads info booth rows of the conference database through ActiveRecord. A record wraps a given
 * cursor or the result of an _id lookup, and getInfoBoothsList returns all active booths in
 * display order.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

public class InfoBooth extends ActiveRecord {
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.InfoBooths.toString();

    //Column Names
    public static final String Title = "title";
    public static final String SortOrder = "sortOrder";

    public InfoBooth(Cursor c) {
        super(TABLE_NAME, c);
    }

    public InfoBooth(long _id) {
        super(TABLE_NAME);
        // The _id fills the one ? mark, so an id with no row leaves the record with an empty
        // cursor.
        mCursor = Database.getInstance(Globals.context, Database.CONFERENCE_DB_NAME).runQuery(
                new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere("_id=?").buildQueryString(),
                new String[]{String.valueOf(_id)});
    }

    public static Cursor getInfoBoothsList() {
        // Inactive booths are filtered out; sortOrder ranks rows, and the title through
        // lowerFunction separates rows with the same sortOrder.
        return new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
                .setWhere(TABLE_NAME + ".qmActive = 1")
                .setOrderBy(SortOrder, lowerFunction(Title))
                .execute();
    }
}
