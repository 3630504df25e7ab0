/*
 * Record type for the user's submitted surveys, stored in the user database. A row is found by
 * session and attendee, either in the current event's user database or in the one named by appId.
 * getCompletedSurveyStateWithSurveySessionId reduces that lookup to a SURVEY_STATE.
 */
package com.dralatix.quickstart.model;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

/**
 * The user's submission of a survey session, with the state of its sending
 * (SurveySession.SURVEY_STATE).
 */
public class CompletedSurvey extends ActiveRecord {
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.CompletedSurveys.toString();

    //Column Names
    public static final String CompletedSurveyId = "completedSurveyId";
    public static final String SurveySessionId = "surveySessionId";
    public static final String AttendeeId = "attendeeId";
    public static final String State = "state";

    /**
     * Builds a record for the user database without querying any row.
     */
    public CompletedSurvey() {
        super(TABLE_NAME, Database.USER_DB_NAME);
    }

    /**
     * The record in the user database of the given event.
     */
    public CompletedSurvey(String surveySessionId, String attendeeId, String appId) {
        super(TABLE_NAME, Database.USER_DB_NAME, appId);
        mCursor = Database.getInstance(Globals.context, Database.USER_DB_NAME, appId).runQuery(selectQuery(),
                new String[]{surveySessionId, attendeeId});
    }

    /**
     * Used by the static helpers; it always reads the current event's user database.
     */
    private CompletedSurvey(String surveySessionId, String attendeeId) {
        super(TABLE_NAME, Database.USER_DB_NAME);
        mCursor = Database.getInstance(Globals.context, Database.USER_DB_NAME).runQuery(selectQuery(),
                new String[]{surveySessionId, attendeeId});
    }

    /**
     * The constructors bind the session id first and the attendee id second, in the order of these
     * conditions.
     */
    private static String selectQuery() {
        return new QueryBuilder(Globals.context, Database.USER_DB_NAME).setSelect("*").setFrom(TABLE_NAME)
                .setWhere(SurveySessionId + " = ?", AttendeeId + " = ?", "qmActive = 1")
                .buildQueryString();
    }

    /**
     * The returned record keeps its query cursor for the caller.
     */
    public static CompletedSurvey getCompletedSurveysWithSurveySessionId(String surveySessionId, String attendeeId) {
        return new CompletedSurvey(surveySessionId, attendeeId);
    }

    public static SurveySession.SURVEY_STATE getCompletedSurveyStateWithSurveySessionId(String surveySessionId, String attendeeId) {
        CompletedSurvey completedSurvey = new CompletedSurvey(surveySessionId, attendeeId);
        // When no active row matches, the state is none; otherwise the stored state text is mapped
        // through SURVEY_STATE.getValue.
        SurveySession.SURVEY_STATE state = completedSurvey.exists() ? SurveySession.SURVEY_STATE.getValue(completedSurvey.getString(State)) : SurveySession.SURVEY_STATE.none;
        // The state is taken before invalidate is called on the lookup record.
        completedSurvey.invalidate();
        return state;
    }
}
