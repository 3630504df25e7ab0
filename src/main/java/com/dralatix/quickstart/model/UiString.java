package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.activerecord.Database;

/**
 * A text of the user interface in the event's language (the conference database of the selected
 * locale), looked up by the key of localization.L.
 */
public class UiString extends ActiveRecord {
    public static final String TABLE_NAME = "UiStrings";

    //Column Names
    public static final String Key = "key";
    public static final String Value = "value";

    /**
     * The text stored under the key, or "" when there is none.
     */
    public static String getValue(String key) {
        Cursor c = Database.getInstance(Globals.context, Database.CONFERENCE_DB_NAME).runQuery(
                new QueryBuilder().setSelect(Value).setFrom(TABLE_NAME).setWhere(TABLE_NAME + "." + Key + " = ?", "qmActive = 1").buildQueryString(),
                new String[]{key});
        String value = c.getCount() > 0 ? c.getString(0) : "";
        c.close();
        return value == null ? "" : value;
    }
}
