/*
 * Maps rows of the MyExhibitorCheckIns table in UserInfoDB.db, which link an exhibitor id to an
 * attendee id, to ActiveRecord objects. They can be loaded by local _id, by exhibitor id, from a
 * cursor or from JSON. getMyExhibitorCheckInLinks returns every row as an open cursor that the
 * caller must close.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

import org.json.JSONObject;

public class MyExhibitorCheckIn extends ActiveRecord {

	public static final String ExhibitorId = "exhibitorId";
	public static final String AttendeeId = "attendeeId";
	public static final String MyExhibitorCheckinId = "myExhibitorCheckinId";

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.MyExhibitorCheckIns.toString();

	public MyExhibitorCheckIn() {
		super(TABLE_NAME, "UserInfoDB.db");
	}

	/**
	 * Create a MyExhibitorCheckIn instance from a cursor object containing information about this entity. 
	 * 
	 * @param cursor Database cursor pointing to the record containing the entity information.
	 */
	public MyExhibitorCheckIn(Cursor cursor) {
		super(TABLE_NAME, cursor, "UserInfoDB.db");
	}

	public MyExhibitorCheckIn(Cursor cursor, int index) {
		super(TABLE_NAME, cursor, index, "UserInfoDB.db");
	}

	public MyExhibitorCheckIn(long _id) {
		super(TABLE_NAME, "UserInfoDB.db");
		mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere("_id" + "=" + _id)
		.execute();
	}

	/**
	 * Matches on exhibitorId alone, not on the attendee, so whichever stored check-in has that
	 * exhibitor is loaded.
	 */
	public MyExhibitorCheckIn(String exhibitorId) {
		super(TABLE_NAME, "UserInfoDB.db");
		mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause(ExhibitorId, exhibitorId)
		.execute();
	}

	/**
	 * Creates an entity using a JSONObject and entity TABLE_NAME
	 */
	public MyExhibitorCheckIn(JSONObject jsonObject, String tableName) {
		super(jsonObject, TABLE_NAME, "UserInfoDB.db");
	}

	public static Cursor getMyExhibitorCheckInLinks() {
		// Gets the database instance without attaching ConferenceDB, since only this table is
		// read, and returns all rows unfiltered and unsorted.
		Database.getInstance(Globals.context, "UserInfoDB.db");
		QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME);
		Cursor cursor = qb.execute();
		return cursor;
	}
}
