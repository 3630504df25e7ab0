package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

/**
 * A choice offered for survey questions (linked to them in SurveyAnswersQuestions). While a
 * survey is taken it also holds the user's input: the text typed for an open-ended question, or
 * whether the choice is selected.
 */
public class SurveyAnswer extends ActiveRecord {
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.SurveyAnswers.toString();

    //Column Names
    public static final String SurveyAnswerId = "surveyAnswerId";
    public static final String Title = "title";

    public String response;
    public boolean selected;

    public SurveyAnswer() {
        super(TABLE_NAME);
    }

    public SurveyAnswer(Cursor c) {
        super(TABLE_NAME, c);
    }

    /**
     * The active answers of a question in their order; each row has the answer's _id and title.
     */
    public static Cursor getSurveyAnswerBySurveyQuestionId(String surveyQuestionId) {
        QueryBuilder builder = new QueryBuilder().setSelect(TABLE_NAME.toLowerCase() + ".*").setFrom(TABLE_NAME)
                .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Database.TABLES_INFO.TABLES.SurveyAnswersQuestions.toString(), SurveyAnswerId)
                .setWhere(TABLE_NAME + ".qmActive = 1", "surveyanswersquestions.qmActive = 1", "surveyanswersquestions.surveyQuestionId = ?")
                .setOrderByWithOverride("sortOrder", Database.TABLES_INFO.TABLES.SurveyAnswersQuestions.toString());
        return Database.getInstance(Globals.context, Database.CONFERENCE_DB_NAME)
                .runQuery(builder.buildQueryString(), new String[]{surveyQuestionId == null ? "" : surveyQuestionId});
    }
}
