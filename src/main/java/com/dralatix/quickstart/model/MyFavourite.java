package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

/**
 * A record (exhibitor, document, attendee) the user keeps among his favourites; objectType holds
 * its object name and objectId its id.
 */
public class MyFavourite extends ActiveRecord {
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.MyFavourites.toString();

    //Column Names
    public static final String MyFavouriteId = "myFavouriteId";
    public static final String ObjectId = "objectId";
    public static final String ObjectType = "objectType";
    public static final String AttendeeId = "attendeeId";

    private MyFavourite() {
        super(TABLE_NAME, Database.USER_DB_NAME);
    }

    public MyFavourite(String objectId, String attendeeId, String objectType) {
        super(TABLE_NAME, Database.USER_DB_NAME);
        mCursor = query(new QueryBuilder(Globals.context, Database.USER_DB_NAME).setSelect("*").setFrom(TABLE_NAME)
                .setWhere(ObjectId + " = ?", AttendeeId + " = ?", ObjectType + " = ?", "qmActive = 1"),
                objectId, attendeeId, objectType);
    }

    /**
     * Runs the built query on the user database with the values bound to its ? marks. A null
     * value matches nothing, as an empty one.
     */
    private static Cursor query(QueryBuilder builder, String... args) {
        for (int i = 0; i < args.length; i++) {
            args[i] = args[i] == null ? "" : args[i];
        }
        return Database.getInstance(Globals.context, Database.USER_DB_NAME).runQuery(builder.buildQueryString(), args);
    }

    /**
     * A new, not yet saved, favourite of the attendee for the record.
     */
    public static MyFavourite create(ActiveRecord record, String attendeeId) {
        MyFavourite myFavourite = new MyFavourite();
        myFavourite.setValue(MyFavouriteId, String.valueOf(System.currentTimeMillis()));
        myFavourite.setValue(ObjectId, record.getObjectId());
        myFavourite.setValue(ObjectType, Database.getObjectNameFrom(record.getTableName()));
        myFavourite.setValue(AttendeeId, attendeeId);
        myFavourite.setValue(QMActive, 1);
        return myFavourite;
    }

    public static boolean isMyFavouriteInDB(String attendeeId, String objectType, String objectId) {
        MyFavourite myFavourite = new MyFavourite(objectId, attendeeId, objectType);
        boolean exists = myFavourite.exists();
        myFavourite.invalidate();
        return exists;
    }

    /**
     * The user's favourite rows of one object type (their objectId names the record), in the
     * order of the given columns of the records.
     */
    public static Cursor getFavourites(String objectType, String... orderColumns) {
        String contentTable = "";
        for (Database.TABLES_INFO.TABLES table : Database.TABLES_INFO.TABLES.values()) {
            if (table.getObjectName().equals(objectType)) {
                contentTable = table.toString();
            }
        }
        return getFavourites(TABLE_NAME.toLowerCase() + ".*", objectType, contentTable, orderColumns);
    }

    /**
     * The records of the content table that are the user's favourites of one object type, in the
     * order of the given columns.
     */
    public static Cursor getFavouritesWithTable(String objectType, String contentTable, String... orderColumns) {
        return getFavourites(contentTable.toLowerCase() + ".*", objectType, contentTable, orderColumns);
    }

    private static Cursor getFavourites(String select, String objectType, String contentTable, String... orderColumns) {
        Database.getInstanceWithAttachedDB(Globals.context, Database.USER_DB_NAME);
        String contentAlias = contentTable.toLowerCase();
        String contentKey = objectType.substring(0, 1).toLowerCase() + objectType.substring(1) + "Id";
        String[] orderBy = new String[orderColumns.length];
        for (int i = 0; i < orderColumns.length; i++) {
            orderBy[i] = contentAlias + "." + orderColumns[i];
        }
        return query(new QueryBuilder(Globals.context, Database.USER_DB_NAME).setSelect(select).setFrom(TABLE_NAME)
                .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Database.CONFERENCE_DB_ALIAS + "." + contentTable, contentKey, ObjectId)
                .setWhere(TABLE_NAME + ".qmActive = 1", contentAlias + ".qmActive = 1",
                        TABLE_NAME + "." + ObjectType + " = ?", TABLE_NAME + "." + AttendeeId + " = ?")
                .setOrderBy(orderBy),
                objectType, User.getUserAttendeeId());
    }
}
