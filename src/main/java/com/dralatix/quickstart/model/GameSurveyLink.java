package com.dralatix.quickstart.model;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

/**
 * Links a survey session to the game activity its submission earns points for.
 */
public class GameSurveyLink extends ActiveRecord {
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.GameSurveyLinks.toString();

    //Column Names
    public static final String SurveySessionId = "surveySessionId";
    public static final String GameActivityId = "gameActivityId";

    /**
     * The active link of the given survey session; the flag only tells this constructor apart as
     * the one that looks up by survey session.
     */
    public GameSurveyLink(String surveySessionId, boolean bySurveySession) {
        super(TABLE_NAME);
        mCursor = Database.getInstance(Globals.context, Database.CONFERENCE_DB_NAME).runQuery(
                new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere(SurveySessionId + " = ?", "qmActive = 1").buildQueryString(),
                new String[]{surveySessionId == null ? "" : surveySessionId});
    }
}
