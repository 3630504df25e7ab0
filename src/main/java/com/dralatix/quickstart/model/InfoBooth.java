package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

public class InfoBooth extends ActiveRecord {
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.InfoBooths.toString();

    //Column Names
    public static final String Title = "title";
    public static final String SortOrder = "sortOrder";

    public InfoBooth(Cursor c) {
        super(TABLE_NAME, c);
    }

    public static Cursor getInfoBoothsList() {
        return new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
                .setWhere(TABLE_NAME + ".qmActive = 1")
                .setOrderBy(SortOrder, lowerFunction(Title))
                .execute();
    }
}
