package com.dralatix.quickstart.model;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

/**
 * A survey template. A template marked isPoll is a poll: its questions are answered and sent one
 * at a time.
 */
public class Survey extends ActiveRecord {
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Surveys.toString();

    //Column Names
    public static final String SurveyId = "surveyId";
    public static final String Title = "title";
    public static final String IsPoll = "isPoll";

    public Survey(String surveyId) {
        super(TABLE_NAME);
        mCursor = Database.getInstance(Globals.context, Database.CONFERENCE_DB_NAME)
                .runQuery(new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere(SurveyId + "=?").buildQueryString(),
                        new String[]{surveyId == null ? "" : surveyId});
    }

    /**
     * The survey in the conference database of the given event.
     */
    public Survey(String surveyId, String appId) {
        super(TABLE_NAME, Database.CONFERENCE_DB_NAME, appId);
        mCursor = Database.getInstance(Globals.context, Database.CONFERENCE_DB_NAME, appId)
                .runQuery(new QueryBuilder(Database.CONFERENCE_DB_NAME, appId).setSelect("*").setFrom(TABLE_NAME).setWhere(SurveyId + "=?").buildQueryString(),
                        new String[]{surveyId == null ? "" : surveyId});
    }

    public boolean isSurvey() {
        return !getBoolean(IsPoll);
    }
}
