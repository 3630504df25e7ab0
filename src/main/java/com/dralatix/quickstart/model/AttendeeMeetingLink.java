/*
 * Maps rows of the attendee-meeting link table in the UserInfoDB.db database to ActiveRecord
 * objects, one record per pairing of a meeting and an attendee. Constructors either wrap a cursor
 * row the caller supplies, or run a query through QueryBuilder with Globals.context and keep the
 * result in mCursor for the base class. The static helpers return an open cursor of the links for
 * one meeting and turn any such cursor into a list, leaving closing it to the caller.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

import java.util.ArrayList;

import org.json.JSONObject;

public class AttendeeMeetingLink extends ActiveRecord {
	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.AttendeeMeetingLinks
			.toString();
	public static final String TAG = Meeting.class.getName();

	public static final String AttendeeMeetingLinkId = "attendeeMeetingLinkId";
	public static final String MeetingId = "meetingId";
	public static final String AttendeeId = "attendeeId";
	public static final String Status = "status";
	public static final String OwnerHasViewedResponse = "ownerHasViewedResponse";
	public static final String Response = "response";

	public AttendeeMeetingLink(Cursor cursor) {
		super(TABLE_NAME, cursor, "UserInfoDB.db");
	}

	public AttendeeMeetingLink(Cursor cursor, int position) {
		super(TABLE_NAME, cursor, position, "UserInfoDB.db");
	}

	public AttendeeMeetingLink(JSONObject json, String event_id) {

		super(json, TABLE_NAME, "UserInfoDB.db");
	}

	/**
	 * Single quotes in the id are doubled so the value stays inside the quoted SQL literal, e.g.
	 * O'Brien is written as 'O''Brien'.
	 */
	public AttendeeMeetingLink(String MeetingId)
	{
		super(TABLE_NAME, "UserInfoDB.db");
		mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhere("meetingId='" + String.valueOf(MeetingId).replace("'", "''") + "'")
				.execute();
	}

	public AttendeeMeetingLink(long id) {
		super(TABLE_NAME, "UserInfoDB.db");
		mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhere("_id=" + id)
				.execute();
	}

	/**
	 * Both clauses must hold, so the cursor holds the link for this one attendee in this one
	 * meeting, or no row at all.
	 */
	public AttendeeMeetingLink(String meetingId, String attendeeId) {
		super(TABLE_NAME, "UserInfoDB.db");
		mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause(AttendeeMeetingLink.AttendeeId, attendeeId)
				.setWhereClause(AttendeeMeetingLink.MeetingId, meetingId)
				.execute();
	}

	public static Cursor getAttendeeMeetingLinkForMeeting(String objectId) {
		Cursor c = new QueryBuilder(Globals.context, "UserInfoDB.db")
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause(AttendeeMeetingLink.MeetingId,objectId)
				.execute();
		return c;
	}


	/**
	 * Walks the cursor from its first row and builds each item from position i; an empty cursor
	 * gives an empty list, and the cursor is left open.
	 */
	public static ArrayList<AttendeeMeetingLink> toArrayList(Cursor c) {
		ArrayList<AttendeeMeetingLink> qmItems = new ArrayList<AttendeeMeetingLink>();
		if (c.getCount() > 0) {
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++) {
				AttendeeMeetingLink item = new AttendeeMeetingLink(c, i);
				qmItems.add(item);
				c.moveToNext();
			}
		}
		return qmItems;
	}
}
