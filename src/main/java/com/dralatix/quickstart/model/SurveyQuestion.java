package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

/**
 * A question of a survey template; the template's questions are listed in SurveyQuestionsSurveys.
 */
public class SurveyQuestion extends ActiveRecord {
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.SurveyQuestions.toString();

    /**
     * The values of the type column.
     */
    public enum SURVEY_QUESTION_TYPE {
        OPEN_ENDED, RADIO_BUTTONS, CHECK_BOXES
    }

    //Column Names
    public static final String SurveyQuestionId = "surveyQuestionId";
    public static final String Question = "question";
    public static final String Type = "type";

    public SurveyQuestion(Cursor c) {
        super(TABLE_NAME, c);
    }

    public SurveyQuestion(Cursor c, int position) {
        super(TABLE_NAME, c, position);
    }

    public SurveyQuestion(long _id) {
        super(TABLE_NAME);
        mCursor = query(new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere("_id=?"), String.valueOf(_id));
    }

    /**
     * Runs the built query on the conference database with the values bound to its ? marks. A
     * null value matches nothing, as an empty one.
     */
    private static Cursor query(QueryBuilder builder, String... args) {
        for (int i = 0; i < args.length; i++) {
            args[i] = args[i] == null ? "" : args[i];
        }
        return Database.getInstance(Globals.context, Database.CONFERENCE_DB_NAME).runQuery(builder.buildQueryString(), args);
    }

    /**
     * The active questions of a survey template in the template's order.
     */
    public static Cursor getSurveyQuestionsBySurveyId(String surveyId) {
        return query(new QueryBuilder().setSelect(TABLE_NAME.toLowerCase() + ".*").setFrom(TABLE_NAME)
                .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, SurveyQuestionsSurvey.TABLE_NAME, SurveyQuestionId)
                .setWhere(TABLE_NAME + ".qmActive = 1", "surveyquestionssurveys.qmActive = 1", "surveyquestionssurveys.surveyId = ?")
                .setOrderByWithOverride(SurveyQuestionsSurvey.SortOrder, SurveyQuestionsSurvey.TABLE_NAME),
                surveyId);
    }

    /**
     * True when every choice question of the template has at least one answer; open-ended
     * questions need none.
     */
    public static boolean checkSurveyQuestionsHaveSurveyAnswers(String surveyId) {
        Cursor c = query(new QueryBuilder().setSelect("COUNT(*)").setFrom(TABLE_NAME)
                .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, SurveyQuestionsSurvey.TABLE_NAME, SurveyQuestionId)
                .setWhere(TABLE_NAME + ".qmActive = 1", "surveyquestionssurveys.qmActive = 1", "surveyquestionssurveys.surveyId = ?",
                        TABLE_NAME + "." + Type + " != ?",
                        "NOT EXISTS (SELECT 1 FROM SurveyAnswersQuestions WHERE SurveyAnswersQuestions.surveyQuestionId = "
                                + TABLE_NAME.toLowerCase() + "." + SurveyQuestionId + " AND SurveyAnswersQuestions.qmActive = 1)"),
                surveyId, SURVEY_QUESTION_TYPE.OPEN_ENDED.toString());
        c.moveToFirst();
        int questionsWithoutAnswers = c.getInt(0);
        c.close();
        return questionsWithoutAnswers == 0;
    }
}
