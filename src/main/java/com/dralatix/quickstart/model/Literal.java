/*
 * Wraps rows of the Literals table as active records, loaded by literal id, by row _id or from a
 * caller's cursor. Static lookups find a row by its literal key. getLiteralStringByKey turns that
 * row into display text, preferring the default string and falling back to the Android one.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.tools.log.QL;

public class Literal extends ActiveRecord {
    public final static String TAG = Literal.class.getName();


    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Literals.toString();
    
    public static final String LITERAL_KEY_INTERACTIVE_MAP = "interactiveMapId";

    public static final String BlackBerryStr = "BlackBerryStr";
    public static final String WebSiteStr = "WebSiteStr";
    public static final String iPhoneStr = "iPhoneStr";
    public static final String LiteralId = "literalId";
    public static final String LiteralKey = "literalKey";
    public static final String WP7Str = "WP7Str";
    public static final String DefaultStr = "DefaultStr";
    public static final String AndroidStr = "AndroidStr";

    public Literal(String literalId){
        super(TABLE_NAME);

        // Quotes inside the id are doubled, so O'Neil becomes literalId='O''Neil'. A null id
        // becomes the text 'null'.
        mCursor = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere(LiteralId + "='" + escapeSql(literalId) + "'")
                .execute();
    }

    public Literal(long _id){
        super(TABLE_NAME);

        // The id is numeric, so it goes into the clause without quotes.
        mCursor = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere("_id" + "=" + _id)
                .execute();
    }

    public Literal(Cursor cursor) {
        super(TABLE_NAME, cursor);
    }

    public Literal(Cursor cursor, int position) {
        super(TABLE_NAME, cursor, position);
    }

    public static Literal getLiteralByKey(String literalKey){
        Literal literal = null;
        if(literalKey != null) {
            Cursor cursor = new QueryBuilder()
                    .setSelect("*")
                    .setFrom(TABLE_NAME)
                    .setWhereClause(LiteralKey, literalKey)
                    .execute();

            // When a row matches, the cursor is moved to its first row and handed, still open, to
            // the new Literal instead of being closed here. With no match the cursor is closed and
            // null is returned.
            if (cursor.getCount() > 0) {
                QL.tag(TAG).e("Duplicate key found in table: " + literalKey);

                cursor.moveToFirst();

                literal = new Literal(cursor);
            } else {
                cursor.close();
            }
        }
        return literal;
    }

    public static String getLiteralStringByKey(String literalKey){
        String literalString = "";

        Literal literal = getLiteralByKey(literalKey);
        // Returns "" when the key is null or matches nothing. An empty or null DefaultStr falls
        // back to AndroidStr.
        if(literal != null) {
            literalString = literal.getString(DefaultStr);
            if(TextUtils.isEmpty(literalString)) {
                literalString = literal.getString(AndroidStr);
            }
            // The record is invalidated once its string has been read, since it is not returned to
            // the caller.
            literal.invalidate();
        }

        return literalString;
    }

    // Doubles single quotes so the value can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        return String.valueOf(value).replace("'", "''");
    }
}
