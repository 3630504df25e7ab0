package com.dralatix.quickstart.model;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

/**
 * An activity of the game that earns points; actionCode holds its GameModule.GAME_ACTIVITY_ACTION_CODE
 * name and referenceValue what it refers to (e.g. the survey session of a quiz).
 */
public class GameActivity extends ActiveRecord {
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.GameActivitys.toString();

    //Column Names
    public static final String GameActivityId = "gameActivityId";
    public static final String ActionCode = "actionCode";
    public static final String ReferenceValue = "referenceValue";

    /**
     * The active activity with this id, or with this action code: GameSubmitUtility is given
     * either.
     */
    public GameActivity(String gameActivityId) {
        super(TABLE_NAME);
        String value = gameActivityId == null ? "" : gameActivityId;
        mCursor = Database.getInstance(Globals.context, Database.CONFERENCE_DB_NAME).runQuery(
                new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
                        .setWhere("(" + GameActivityId + " = ? OR " + ActionCode + " = ?)", "qmActive = 1").buildQueryString(),
                new String[]{value, value});
    }

    /**
     * The active activity with the given action code; the flag only tells this constructor from
     * the one that looks up by id.
     */
    public GameActivity(String actionCode, boolean byActionCode) {
        super(TABLE_NAME);
        mCursor = query(ActionCode, actionCode);
    }

    private static android.database.Cursor query(String column, String value) {
        return Database.getInstance(Globals.context, Database.CONFERENCE_DB_NAME).runQuery(
                new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere(column + " = ?", "qmActive = 1").buildQueryString(),
                new String[]{value == null ? "" : value});
    }
}
