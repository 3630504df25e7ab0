package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

/**
 * A text of the game screens, looked up by its key.
 */
public class GameText extends ActiveRecord {
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.GameTexts.toString();

    //Column Names
    public static final String GameTextKey = "gameTextKey";
    public static final String Text = "gameText";

    /**
     * The text stored under the key, or "" when there is none.
     */
    public static String getGameTextStringByKey(String key) {
        Cursor c = Database.getInstance(Globals.context, Database.CONFERENCE_DB_NAME).runQuery(
                new QueryBuilder().setSelect(Text).setFrom(TABLE_NAME).setWhere(GameTextKey + " = ?", "qmActive = 1").buildQueryString(),
                new String[]{key == null ? "" : key});
        String text = c.getCount() > 0 ? c.getString(0) : "";
        c.close();
        return text == null ? "" : text;
    }
}
