/*
 * Reads the link rows between survey templates and their questions. isRequired finds the active
 * link for one question in one template and reports whether its required column holds 1. Null ids
 * are bound as empty strings.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

/**
 * Places a question in a survey template, with its order and whether it must be answered.
 */
public class SurveyQuestionsSurvey extends ActiveRecord {
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.SurveyQuestionsSurveys.toString();

    //Column Names
    public static final String SurveyQuestionId = "surveyQuestionId";
    public static final String SurveyId = "surveyId";
    public static final String SortOrder = "sortOrder";
    public static final String Required = "required";

    public static boolean isRequired(String surveyQuestionId, String surveyId) {
        Cursor c = Database.getInstance(Globals.context, Database.CONFERENCE_DB_NAME).runQuery(
                new QueryBuilder().setSelect(Required).setFrom(TABLE_NAME)
                        .setWhere(SurveyQuestionId + " = ?", SurveyId + " = ?", "qmActive = 1").buildQueryString(),
                new String[]{surveyQuestionId == null ? "" : surveyQuestionId, surveyId == null ? "" : surveyId});
        // A missing link counts as not required. The value is compared as the string "1", so any
        // other stored text, such as 'true', reads as false.
        boolean required = c.getCount() > 0 && "1".equals(c.getString(0));
        c.close();
        return required;
    }
}
