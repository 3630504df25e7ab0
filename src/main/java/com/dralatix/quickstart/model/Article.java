/*
 * Record type for news articles in the conference database, loaded from a cursor or by local _id,
 * with a list of the active articles sorted by publication date.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

/**
 * A news article; pubDate is 'yyyy-MM-dd HH:mm:ss'.
 */
public class Article extends ActiveRecord {
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Article.toString();

    //Column Names
    public static final String PubDate = "pubDate";
    public static final String Title = "title";

    public Article(Cursor c) {
        super(TABLE_NAME, c);
    }

    public Article(long _id) {
        super(TABLE_NAME);
        // mCursor holds the rows whose _id matches; the id is turned into text so it can be bound
        // to the ? mark.
        mCursor = Database.getInstance(Globals.context, Database.CONFERENCE_DB_NAME).runQuery(
                new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere("_id=?").buildQueryString(),
                new String[]{String.valueOf(_id)});
    }

    /**
     * Active articles, newest first.
     */
    public static Cursor getArticlesListOrderByDate() {
        // The pubDate format sorts as text in time order, so DESC on the text puts the newest
        // first; articles with the same pubDate are ordered by their lower-cased title.
        return new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
                .setWhere(TABLE_NAME + ".qmActive = 1")
                .setOrderBy(PubDate + " DESC", lowerFunction(Title))
                .execute();
    }
}
