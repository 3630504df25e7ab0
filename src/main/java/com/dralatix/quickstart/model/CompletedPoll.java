/*
 * Record type for the user's answers to poll questions, stored in the user database. Constructors
 * look up the active row for one session, question and attendee, from the current event or from
 * the event named by appId. The static helpers turn that lookup into a SURVEY_STATE, which
 * isPollCompleted checks for each question of a session's survey.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

/**
 * The user's answer to one poll question of a survey session, with the state of its sending
 * (SurveySession.SURVEY_STATE).
 */
public class CompletedPoll extends ActiveRecord {
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.CompletedPolls.toString();

    //Column Names
    public static final String CompletedPollId = "completedPollId";
    public static final String SurveySessionId = "surveySessionId";
    public static final String SurveyQuestionId = "surveyQuestionId";
    public static final String AttendeeId = "attendeeId";
    public static final String State = "state";

    /**
     * Builds a record for the user database without querying any row.
     */
    public CompletedPoll() {
        super(TABLE_NAME, Database.USER_DB_NAME);
    }

    public CompletedPoll(String surveySessionId, String surveyQuestionId, String attendeeId) {
        super(TABLE_NAME, Database.USER_DB_NAME);
        // The three values fill the ? marks of selectQuery in the order session, question,
        // attendee.
        mCursor = Database.getInstance(Globals.context, Database.USER_DB_NAME).runQuery(selectQuery(),
                new String[]{surveySessionId, surveyQuestionId, attendeeId});
    }

    /**
     * The record in the user database of the given event.
     */
    public CompletedPoll(String surveySessionId, String surveyQuestionId, String attendeeId, String appId) {
        super(TABLE_NAME, Database.USER_DB_NAME, appId);
        mCursor = Database.getInstance(Globals.context, Database.USER_DB_NAME, appId).runQuery(selectQuery(),
                new String[]{surveySessionId, surveyQuestionId, attendeeId});
    }

    /**
     * All constructors share this query, so their bound values must follow this where order.
     */
    private static String selectQuery() {
        return new QueryBuilder(Globals.context, Database.USER_DB_NAME).setSelect("*").setFrom(TABLE_NAME)
                .setWhere(SurveySessionId + " = ?", SurveyQuestionId + " = ?", AttendeeId + " = ?", "qmActive = 1")
                .buildQueryString();
    }

    /**
     * The returned record keeps its query cursor; unlike the state lookup below, this method does
     * not invalidate it.
     */
    public static CompletedPoll getCompletedPollsWithSurveyTemplateEventLinkId(String surveySessionId, String surveyQuestionId, String attendeeId) {
        return new CompletedPoll(surveySessionId, surveyQuestionId, attendeeId);
    }

    public static SurveySession.SURVEY_STATE getCompletedPollStateWithSurveyTemplateEventLinkId(String surveySessionId, String surveyQuestionId, String attendeeId) {
        CompletedPoll completedPoll = new CompletedPoll(surveySessionId, surveyQuestionId, attendeeId);
        // With no matching row the state is none; otherwise the text in the state column is mapped
        // through SURVEY_STATE.getValue.
        SurveySession.SURVEY_STATE state = completedPoll.exists() ? SurveySession.SURVEY_STATE.getValue(completedPoll.getString(State)) : SurveySession.SURVEY_STATE.none;
        // The state is read before invalidate is called on the lookup record.
        completedPoll.invalidate();
        return state;
    }

    /**
     * A poll is completed when every question of its survey has been sent, or is waiting to be
     * sent, for this session and attendee.
     */
    public static boolean isPollCompleted(SurveySession surveySession, String attendeeId) {
        Cursor questions = SurveyQuestion.getSurveyQuestionsBySurveyId(surveySession.getString(SurveySession.SurveyId));
        // A survey with no questions is never reported as completed.
        boolean completed = questions.getCount() > 0;
        // The loop stops at the first question whose state is none. For example, with three
        // questions where the second has no row, it makes two lookups and returns false.
        for (int i = 0; completed && i < questions.getCount(); i++) {
            questions.moveToPosition(i);
            String questionId = questions.getString(questions.getColumnIndex(SurveyQuestion.SurveyQuestionId));
            // The session's objectId serves as the surveySessionId of the answer rows.
            completed = SurveySession.SURVEY_STATE.none != getCompletedPollStateWithSurveyTemplateEventLinkId(surveySession.getObjectId(), questionId, attendeeId);
        }
        questions.close();
        return completed;
    }
}
