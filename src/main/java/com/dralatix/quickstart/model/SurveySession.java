/*
 * Maps rows of the survey-session table to records and builds the cursors behind the survey, poll
 * and game lists. A record can be loaded by session id, link id or local row id, or read from a
 * cursor position. Each list query joins the session table with surveys, events or game links,
 * filters on flags such as active and published, and in several cases on the current time falling
 * between the session's start and end, then sorts for display. isCompleted and getState look up
 * the current attendee's completed survey or poll row and read its state text, calling invalidate
 * on each helper record once its value is read. getSurveySessions turns any of these cursors into
 * a list of records.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.DateTimeExtensions;

import java.util.ArrayList;

public class SurveySession extends ActiveRecord {

    /**
     * The table name comes from the shared table enum, and every query below and every
     * constructor's super call use it, so the record and its queries always name the same table.
     */
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.SurveySessions.toString();

    /**
     * Column names serve both as keys for getString and getBoolean and as column names inside the
     * query builders.
     */
    public static final String SurveySessionId = "surveySessionId";
    public static final String SurveyId = "surveyId";
    public static final String EventId = "eventId";
    public static final String StartTime = "startTime";
    public static final String EndTime = "endTime";
    public static final String Url = "url";
    public static final String Publish = "publish";
    public static final String MultipleSubmission = "multipleSubmission";
    public static final String SortOrder = "sortOrder";

    /**
     * States are stored in completed survey and poll rows as the constant's name, which is why the
     * code compares against name() and parses with valueOf.
     */
    public enum SURVEY_STATE {
        none,
        pending,
        sent;

        /**
         * Falls back to none, so a missing or unreadable state counts as no submission.
         */
        public static final SURVEY_STATE getValue(String state) {
            return getValue(state, none);
        }

        /**
         * valueOf is case-sensitive and throws on unknown text, which is caught here, so "sent"
         * gives sent while "Sent", "" or null give defaultValue.
         */
        public static final SURVEY_STATE getValue(String state, SURVEY_STATE defaultValue) {
            SURVEY_STATE surveyState = defaultValue;
            if (!TextUtils.isEmpty(state)) {
                try {
                    surveyState = SURVEY_STATE.valueOf(state);
                } catch (Exception e) {

                }
            }
            return surveyState;
        }
    };

    public SurveySession() {
        super(TABLE_NAME);
    }

    public SurveySession(Cursor c) {
        super(TABLE_NAME, c);
    }

    public SurveySession(Cursor c, int position) {
        super(TABLE_NAME, c, position);
    }

    /**
     * Loads the row whose surveyTemplateEventLinkId matches; with a null id, string concatenation
     * puts the text null inside the quotes, so only a row holding that text would match.
     */
    public SurveySession(String surveyTemplateEventLinkId) {
        super(TABLE_NAME);
        // Escape single quotes so the id cannot break out of the SQL literal
        String escapedId = surveyTemplateEventLinkId == null ? null : surveyTemplateEventLinkId.replace("'", "''");
        mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere("surveyTemplateEventLinkId='" + escapedId + "'").execute();
    }

    public SurveySession(String surveySessionId, String appId) {
        // Both super and the QueryBuilder receive the same database name and appId, so the
        // record and its cursor refer to one database.
        super(TABLE_NAME, "ConferenceDB.db", appId);
        mCursor = new QueryBuilder("ConferenceDB.db", appId).setSelect("*").setFrom(TABLE_NAME).setWhereClause(SurveySessionId, surveySessionId).execute();
    }

    public SurveySession(long _id) {
        super(TABLE_NAME);
        // The long id is numeric, so it is concatenated without quotes.
        mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere("_id=" + _id).execute();
    }

    /**
     * General sessions keep an empty eventId, which is the value getGeneralSurveySessions filters
     * on, so this separates event-linked sessions from general ones.
     */
    public boolean isEventSurveySession(){
        return !(TextUtils.isEmpty(getString(SurveySession.EventId)));
    }

    /**
     * Returns false at once when the record has no object id or allows multiple submissions, so a
     * repeatable session is never reported completed. With no pollQuestionId the linked survey
     * decides the path: a survey checks the attendee's completed-survey row, a poll defers to
     * CompletedPoll.isPollCompleted. With a pollQuestionId the completed-poll row for that
     * question decides. Both pending and sent count as completed, so a submission not yet sent
     * already blocks another.
     */
    public boolean isCompleted(String pollQuestionId) {
        boolean isCompleted = false;

        String surveySessionId = this.getObjectId();

        if (!TextUtils.isEmpty(surveySessionId) && !getBoolean(SurveySession.MultipleSubmission)) {
            if (TextUtils.isEmpty(pollQuestionId)) {
                Survey qSurvey = new Survey(this.getString(SurveySession.SurveyId));
                boolean isSurvey = qSurvey.isSurvey();
                // Invalidated right after isSurvey is read and before branching, so the survey
                // record is released on both paths.
                qSurvey.invalidate();
                if (isSurvey) {
                    CompletedSurvey cs = CompletedSurvey.getCompletedSurveysWithSurveySessionId(surveySessionId, User.getUserAttendeeId());
                    if (cs.exists()) {
                        String state = cs.getString("state");
                        cs.invalidate();
                        // Calling equals on the constant's name keeps a null state from throwing;
                        // it simply fails both tests.
                        if (SURVEY_STATE.sent.name().equals(state) || SURVEY_STATE.pending.name().equals(state)) {
                            isCompleted = true;
                        }
                    } else {
                        // The lookup record is invalidated even when no row was found, as in the
                        // branch above.
                        cs.invalidate();
                    }
                } else {
                    isCompleted = CompletedPoll.isPollCompleted(this, User.getUserAttendeeId());
                }
            } else {
                CompletedPoll cp = CompletedPoll.getCompletedPollsWithSurveyTemplateEventLinkId(surveySessionId, pollQuestionId, User.getUserAttendeeId());
                if (cp.exists()) {
                    String state = cp.getString("state");
                    cp.invalidate();
                    if (SURVEY_STATE.sent.name().equals(state) || SURVEY_STATE.pending.name().equals(state)) {
                        isCompleted = true;
                    }
                } else {
                    cp.invalidate();
                }
            }
        }

        return isCompleted;
    }

    /**
     * Follows the same lookup as isCompleted but returns the stored state instead of a yes or no.
     * Unknown state text maps to none through getValue. On the poll path without a question the
     * boolean result maps only to sent or none, so pending is never returned there.
     */
    public SURVEY_STATE getState(String pollQuestionId) {
        SURVEY_STATE state = SURVEY_STATE.none;
        String surveySessionId = this.getObjectId();

        if (TextUtils.isEmpty(surveySessionId)) {
            state = SURVEY_STATE.none;
        } else  if (getBoolean(SurveySession.MultipleSubmission)) {
            state = SURVEY_STATE.none;
        } else {
            if (TextUtils.isEmpty(pollQuestionId)) {
                Survey qSurvey = new Survey(this.getString(SurveySession.SurveyId));
                boolean isSurvey = qSurvey.isSurvey();
                qSurvey.invalidate();
                if (isSurvey) {
                    CompletedSurvey cs = CompletedSurvey.getCompletedSurveysWithSurveySessionId(surveySessionId, User.getUserAttendeeId());
                    if (cs.exists()) {
                        String str = cs.getString("state");
                        cs.invalidate();

                        state = SURVEY_STATE.getValue(str);
                    } else {
                        cs.invalidate();
                        state = SURVEY_STATE.none;
                    }
                } else {
                    // isPollCompleted gives only true or false, so true becomes sent.
                    state = CompletedPoll.isPollCompleted(this, User.getUserAttendeeId()) ? SURVEY_STATE.sent : SURVEY_STATE.none;
                }
            } else {
                CompletedPoll cp = CompletedPoll.getCompletedPollsWithSurveyTemplateEventLinkId(surveySessionId, pollQuestionId, User.getUserAttendeeId());
                if (cp.exists()) {
                    String str = cp.getString("state");
                    cp.invalidate();
                    state = SURVEY_STATE.getValue(str);
                } else {
                    // No completed-poll row leaves state at its starting value, none.
                    cp.invalidate();
                }
            }
        }

        return state;
    }

    /**
     * Returns a Cursor of active SurveySessions ordered by event and sort order.
     */
    public static Cursor getSurveyEventLinks() {
        return new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhereClause("qmActive", "1").setOrderBy(EventId, SortOrder).execute();
    }

    public static Cursor getEventSurveySessions() {
        // Left-joins events on eventId and surveys on surveyId, keeps rows active in all three
        // tables, drops surveys flagged isPoll, and requires a non-empty, non-null eventId.
        // Sorting runs by event date, start, end, session sortOrder, then event title.
        Cursor c = new QueryBuilder()
                .setSelect("*")
                .setFrom(SurveySession.TABLE_NAME)
                .setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, Event.TABLE_NAME, SurveySession.EventId)
                .setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, Survey.TABLE_NAME, SurveySession.SurveyId)
                .setWhereClause(SurveySession.TABLE_NAME + ".qmActive", "1")
                .setWhereClause(Survey.TABLE_NAME + ".qmActive", "1")
                .setWhereClause(Event.TABLE_NAME + ".qmActive", "1")
                .setNotWhereClause(Survey.TABLE_NAME + ".isPoll", "1")
                .setWhere(SurveySession.TABLE_NAME + "." + SurveySession.EventId + " <> '' AND " + SurveySession.TABLE_NAME + "." + SurveySession.EventId + " is not null")
                .setOrderByWithOverride("eventDate", Event.TABLE_NAME)
                .setOrderByWithOverride("startTime", Event.TABLE_NAME)
                .setOrderByWithOverride("endTime", Event.TABLE_NAME)
                .setOrderByWithOverride(SurveySession.SortOrder, SurveySession.TABLE_NAME)
                .setOrderByWithOverride("title", Event.TABLE_NAME)
                .execute();

        return c;
    }

    public static Cursor getEventPollSessions() {
        // Poll counterpart of getEventSurveySessions: it keeps only surveys with isPoll set to 1,
        // and it has no filter on the event's qmActive flag.
        Cursor c = new QueryBuilder()
                .setSelect("*")
                .setFrom(SurveySession.TABLE_NAME)
                .setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, Event.TABLE_NAME, SurveySession.EventId)
                .setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, Survey.TABLE_NAME, SurveySession.SurveyId)
                .setWhereClause(SurveySession.TABLE_NAME + ".qmActive", "1")
                .setWhereClause(Survey.TABLE_NAME + ".qmActive", "1")
                .setWhereClause(Survey.TABLE_NAME + ".qmActive", "1")
                .setWhereClause(Survey.TABLE_NAME + ".isPoll", "1")
                .setWhere(SurveySession.TABLE_NAME + "." + SurveySession.EventId + " <> '' AND " + SurveySession.TABLE_NAME + "." + SurveySession.EventId + " is not null")
                .setOrderByWithOverride("eventDate", Event.TABLE_NAME)
                .setOrderByWithOverride("startTime", Event.TABLE_NAME)
                .setOrderByWithOverride("endTime", Event.TABLE_NAME)
                .setOrderByWithOverride(SurveySession.SortOrder, SurveySession.TABLE_NAME)
                .setOrderByWithOverride("title", Event.TABLE_NAME)
                .execute();

        return c;
    }

    public static Cursor getAllSurveySessions() {
        String startTime = TABLE_NAME + "." + StartTime;
        String endTime = TABLE_NAME + "." + EndTime;
        // Converts milliseconds to whole seconds before formatting the current time.
        long date = System.currentTimeMillis() / 1000;
        // The window test below compares this text with the start and end columns, which matches
        // time order only when both sides use this fixed-width, largest-field-first pattern.
        String todaysCurrentTimeStamp = DateTimeExtensions.formatTime(date, "yyyy-MM-dd HH:mm:ss");

        // Keeps published, active, non-poll sessions whose window contains now; both ends are
        // inclusive because of >= and <=.
        Cursor c = new QueryBuilder()
                .setSelect("*")
                .setFrom(SurveySession.TABLE_NAME)
                .setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, Survey.TABLE_NAME, SurveySession.SurveyId)
                .setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, Event.TABLE_NAME, SurveySession.EventId)
                .setWhereClause(SurveySession.TABLE_NAME + ".qmActive", "1")
                .setWhereClause(Survey.TABLE_NAME + ".qmActive", "1")
                .setWhereClause(Survey.TABLE_NAME + ".qmActive", "1")
                .setNotWhereClause(Survey.TABLE_NAME + ".isPoll", "1")
                .setWhereClause(SurveySession.TABLE_NAME + "." + SurveySession.Publish, "1")
                .setWhere("'" + todaysCurrentTimeStamp + "' >= " + startTime)
                .setWhere("'" + todaysCurrentTimeStamp + "' <= " + endTime)
                .setOrderByWithOverride("eventDate", Event.TABLE_NAME)
                .setOrderByWithOverride("startTime", Event.TABLE_NAME)
                .setOrderByWithOverride("endTime", Event.TABLE_NAME)
                .setOrderByWithOverride(SurveySession.SortOrder, SurveySession.TABLE_NAME)
                .setOrderByWithOverride("title", Event.TABLE_NAME)
                .setOrderByWithOverride(SurveySession.EventId, SurveySession.TABLE_NAME)
                .execute();

        return c;
    }

    public static Cursor getAllPollSessions() {
        String startTime = TABLE_NAME + "." + StartTime;
        String endTime = TABLE_NAME + "." + EndTime;
        long date = System.currentTimeMillis() / 1000;
        String todaysCurrentTimeStamp = DateTimeExtensions.formatTime(date, "yyyy-MM-dd HH:mm:ss");

        // Poll counterpart of getAllSurveySessions, with the same time window and publish filter
        // but keeping isPoll equal to 1.
        Cursor c = new QueryBuilder()
                .setSelect("*")
                .setFrom(SurveySession.TABLE_NAME)
                .setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, Event.TABLE_NAME, SurveySession.EventId)
                .setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, Survey.TABLE_NAME, SurveySession.SurveyId)
                .setWhereClause(SurveySession.TABLE_NAME + ".qmActive", "1")
                .setWhereClause(Survey.TABLE_NAME + ".qmActive", "1")
                .setWhereClause(Survey.TABLE_NAME + ".qmActive", "1")
                .setWhereClause(Survey.TABLE_NAME + ".isPoll", "1")
                .setWhereClause(SurveySession.TABLE_NAME + "." + SurveySession.Publish, "1")
                .setWhere("'" + todaysCurrentTimeStamp + "' >= " + startTime)
                .setWhere("'" + todaysCurrentTimeStamp + "' <= " + endTime)
                .setOrderByWithOverride("eventDate", Event.TABLE_NAME)
                .setOrderByWithOverride("startTime", Event.TABLE_NAME)
                .setOrderByWithOverride("endTime", Event.TABLE_NAME)
                .setOrderByWithOverride(SurveySession.SortOrder, SurveySession.TABLE_NAME)
                .setOrderByWithOverride("title", Event.TABLE_NAME)
                .setOrderByWithOverride(SurveySession.EventId, SurveySession.TABLE_NAME)
                .execute();

        return c;
    }

    public static Cursor getAllGameSurveySessions() {
        String startTime = TABLE_NAME + "." + StartTime;
        String endTime = TABLE_NAME + "." + EndTime;
        long date = System.currentTimeMillis() / 1000;
        String todaysCurrentTimeStamp = DateTimeExtensions.formatTime(date, "yyyy-MM-dd HH:mm:ss");

        // The inner join on the game link table's surveySessionId keeps only sessions that have a
        // game link row, and gameActivityId "survey" selects the survey kind.
        Cursor c = new QueryBuilder()
            .setSelect("*")
            .setFrom(SurveySession.TABLE_NAME)
            .setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, Survey.TABLE_NAME, SurveySession.SurveyId)
            .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, GameSurveyLink.TABLE_NAME, "surveySessionId", SurveySession.TABLE_NAME, SurveySession.SurveySessionId)
            .setWhereClause(SurveySession.TABLE_NAME + ".qmActive", "1")
            .setWhereClause(Survey.TABLE_NAME + ".qmActive", "1")
            .setWhereClause(SurveySession.TABLE_NAME + "." + SurveySession.Publish, "1")
            .setWhere("'" + todaysCurrentTimeStamp + "' >= " + startTime)
            .setWhere("'" + todaysCurrentTimeStamp + "' <= " + endTime)
            .setWhereClause(GameSurveyLink.TABLE_NAME + ".gameActivityId", "survey")
            .setOrderByWithOverride(SurveySession.SortOrder, SurveySession.TABLE_NAME)
            .setOrderByWithOverride(SurveySession.EventId, SurveySession.TABLE_NAME)
            .execute();

        return c;
    }

    public static Cursor getAllGameQuizSessions() {
        String startTime = TABLE_NAME + "." + StartTime;
        String endTime = TABLE_NAME + "." + EndTime;
        long date = System.currentTimeMillis() / 1000;
        String todaysCurrentTimeStamp = DateTimeExtensions.formatTime(date, "yyyy-MM-dd HH:mm:ss");

        // Same as getAllGameSurveySessions except that the game link must carry gameActivityId
        // "quiz".
        Cursor c = new QueryBuilder()
                .setSelect("*")
                .setFrom(SurveySession.TABLE_NAME)
                .setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, Survey.TABLE_NAME, SurveySession.SurveyId)
                .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, GameSurveyLink.TABLE_NAME, "surveySessionId", SurveySession.TABLE_NAME, SurveySession.SurveySessionId)
                .setWhereClause(SurveySession.TABLE_NAME + ".qmActive", "1")
                .setWhereClause(Survey.TABLE_NAME + ".qmActive", "1")
                .setWhereClause(SurveySession.TABLE_NAME + "." + SurveySession.Publish, "1")
                .setWhere("'" + todaysCurrentTimeStamp + "' >= " + startTime)
                .setWhere("'" + todaysCurrentTimeStamp + "' <= " + endTime)
                .setWhereClause(GameSurveyLink.TABLE_NAME + ".gameActivityId", "quiz")
                .setOrderByWithOverride(SurveySession.SortOrder, SurveySession.TABLE_NAME)
                .setOrderByWithOverride(SurveySession.EventId, SurveySession.TABLE_NAME)
                .execute();

        return c;
    }

    public static Cursor getGeneralSurveySessions() {
        // General sessions are those whose eventId equals the empty string. This query has no time
        // window and no filter on the session's own qmActive flag, and it sorts by sortOrder then
        // survey title.
        Cursor c = new QueryBuilder()
                .setSelect("*")
                .setFrom(SurveySession.TABLE_NAME)
                .setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, Survey.TABLE_NAME, SurveySession.SurveyId)
                .setWhereClause(Survey.TABLE_NAME + ".qmActive", "1")
                .setNotWhereClause(Survey.TABLE_NAME + ".isPoll", "1")
                .setWhereClause(SurveySession.TABLE_NAME + "." + SurveySession.Publish, "1")
                .setWhereClause(SurveySession.TABLE_NAME + "." + SurveySession.EventId, "")
                .setOrderByWithOverride(SurveySession.SortOrder, SurveySession.TABLE_NAME)
                .setOrderByWithOverride("title", Survey.TABLE_NAME)
                .execute();

        return c;
    }

    public static Cursor getGeneralPollSessions() {
        // Poll counterpart of getGeneralSurveySessions; sortOrder is passed without a table
        // prefix.
        Cursor c = new QueryBuilder()
                .setSelect("*")
                .setFrom(SurveySession.TABLE_NAME)
                .setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, Survey.TABLE_NAME, SurveySession.SurveyId)
                .setWhereClause(Survey.TABLE_NAME + ".qmActive", "1")
                .setWhereClause(Survey.TABLE_NAME + ".isPoll", "1")
                .setWhereClause(SurveySession.TABLE_NAME + "." + SurveySession.EventId, "")
                .setWhereClause(SurveySession.TABLE_NAME + "." + SurveySession.Publish, "1")
                .setOrderBy(SurveySession.SortOrder)
                .setOrderByWithOverride("title", Survey.TABLE_NAME)
                .execute();

        return c;
    }

    /**
     * Unlike the other windowed queries, this builds the current time inside SQLite with
     * datetime(seconds, 'unixepoch'), which yields UTC text in 'YYYY-MM-DD HH:MM:SS' form. The
     * same seconds value fills both %d placeholders.
     */
    public static Cursor getSurveyEventLinksByEventId(String eventId) {
        String startTime = TABLE_NAME + "." + StartTime;
        String endTime = TABLE_NAME + "." + EndTime;
        long date = System.currentTimeMillis() / 1000;

        Cursor c = new QueryBuilder()
                .setSelect("*")
                .setFrom(SurveySession.TABLE_NAME)
                .setWhereClause(SurveySession.EventId, eventId)
                .setWhere(String.format("(datetime('%d', 'unixepoch') >= " + startTime + ")  and (datetime('%d', 'unixepoch') <= " + endTime + ")", date, date))
                .setWhereClause(SurveySession.Publish, "1")
                .setOrderBy(SurveySession.SortOrder, SurveySession.EventId)
                .execute();
        return c;
    }

    public static Cursor getSurveyEventLinksByExhibitorId(String exhibitorId) {
        String startTime = TABLE_NAME + "." + StartTime;
        String endTime = TABLE_NAME + "." + EndTime;
        long date = System.currentTimeMillis() / 1000;
        String todaysCurrentTimeStamp = DateTimeExtensions.formatTime(date, "yyyy-MM-dd HH:mm:ss");

        // Filters only on the time window and the publish flag, then sorts by sortOrder and
        // eventId.
        Cursor c = new QueryBuilder()
                .setSelect("*")
                .setFrom(SurveySession.TABLE_NAME)
                .setWhere("'" + todaysCurrentTimeStamp + "' >= " + startTime)
                .setWhere("'" + todaysCurrentTimeStamp + "' <= " + endTime)
                .setWhereClause(SurveySession.Publish, "1")
                .setOrderBy(SurveySession.SortOrder, SurveySession.EventId)
                .execute();

        return c;
    }

    /**
     * An empty cursor returns an empty list. Otherwise the cursor is moved to the first row and
     * one record is built per index, advancing with moveToNext, so a cursor with 3 rows gives
     * records for positions 0, 1 and 2.
     */
    public static ArrayList<SurveySession> getSurveySessions(Cursor cursor) {
        ArrayList<SurveySession> surveySessions = new ArrayList<SurveySession>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                SurveySession qSurveySession = new SurveySession(cursor, i);
                surveySessions.add(qSurveySession);
                cursor.moveToNext();
            }
        }
        return surveySessions;
    }

    /**
     * Returns "" when the survey does not exist; otherwise the localized General label when
     * eventId is empty or Sessions when it is set, with those English words as fallbacks.
     */
    public static String getSurveyHeaderType(String surveyId, String eventId) {
        String headerType = "";

        Survey qSurvey = new Survey(surveyId);
        if (qSurvey.exists()) {
            qSurvey.isSurvey();
            if (TextUtils.isEmpty(eventId)) {
                headerType = L.getString(L.LABEL_GENERAL, "General");
            } else {
                headerType = L.getString(L.LABEL_SESSIONS, "Sessions");
            }
        }
        qSurvey.invalidate();

        return headerType;
    }

    /**
     * The fragment's content for an event is therefore limited to published sessions of that event
     * whose window contains the current time.
     */
    @Override
    public Cursor getFragmentContent(String eventId) {
        return getSurveyEventLinksByEventId(eventId); /* based on event_id */
    }
}
