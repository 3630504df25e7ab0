/*
 * Reads speaker rows from the Speakers table through ActiveRecord. A speaker can be loaded by
 * speakerId or _id, or all speakers can be listed for one event by joining the event-speaker link
 * table. The static list queries return cursors limited to rows with qmActive = 1 and sort them by
 * sortOrder, then by the lowerFunction expressions of last name, first name and company. The name
 * and company filters are substring LIKE matches on escaped input. getSpeakers turns any such
 * cursor into a list of Speaker objects.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import java.util.ArrayList;

public class Speaker extends ActiveRecord{
	
	/**
	 * The table name comes from the Database table enum rather than a string literal.
	 */
	public static final String TABLE_NAME                = Database.TABLES_INFO.TABLES.Speakers.toString();
	public static final String Company              = "company";
	public static final String Description              = "description";
	public static final String Email              = "email";
	public static final String FirstName              = "firstName";
	public static final String LargeImageUrl              = "largeImageUrl";
	public static final String LastName              = "lastName";
	public static final String Location              = "location";
	public static final String MediumImageUrl             = "mediumImageUrl";
	public static final String Phone             = "phone";
	public static final String SmallImageUrl              = "smallImageUrl";
	public static final String SortOrder              = "sortOrder";
	public static final String Title              = "title";
	public static final String SpeakerId = "speakerId";

	public Speaker() {
		super(TABLE_NAME);
	}

	public Speaker(Cursor cursor){
		super(TABLE_NAME, cursor);
	}

	public Speaker(Cursor cursor, int position){
		super(TABLE_NAME, cursor, position);
	}


	public Speaker(String id) {
		super(TABLE_NAME);
		// The id is quoted as text after escaping, so a'b is matched as 'a''b'.
		mCursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere("speakerId='"+escapeSql(id)+"'")
		.execute();
	}

	public Speaker(long id) {
		super(TABLE_NAME);
		// The numeric _id is placed in the SQL without quotes.
		mCursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere("_id="+id)
		.execute();
	}

	/*
	 * Doubles single quotes so the value can be embedded in a quoted SQL literal.
	 */
	private static String escapeSql(String value) {
		// Doubles single quotes so the value fits inside a quoted SQL literal. A null value stays
		// null.
		return value == null ? null : value.replace("'", "''");
	}
	
	@Override
	public String getDisplayName() {
		// Joins first and last name with one space.
		return getString(FirstName)+" "+getString(LastName);
	}

	public static Cursor getSpeakersByEventId(String eventId) {
		// Starts from the link table and joins speakers on speakerId and events on eventId. It
		// keeps rows where both the speaker and its link are active, then sorts by sortOrder and
		// the lowerFunction name and company keys, all on the speakers table.
		Cursor cursor = new QueryBuilder()
		.setSelect("speakers.*")
		.setFrom(Database.TABLES_INFO.TABLES.EventSpeakerLinks.toString())
		.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, TABLE_NAME, Speaker.SpeakerId)
		.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Database.TABLES_INFO.TABLES.Events.toString(), "eventId")
		.setWhere("speakers.qmActive=1 and eventspeakerlinks.qmActive=1 and eventspeakerlinks.eventId ='" + escapeSql(eventId) + "'")
		.setOrderByWithOverride(Speaker.SortOrder, Speaker.TABLE_NAME)
		.setOrderByWithOverride(lowerFunction(Speaker.LastName), Speaker.TABLE_NAME)
		.setOrderByWithOverride(lowerFunction(Speaker.FirstName), Speaker.TABLE_NAME)
		.setOrderByWithOverride(lowerFunction(Speaker.Company), Speaker.TABLE_NAME)
		.execute();
		return cursor;
	}
	
	/*
	 * Get list of speakers sorted by name
	 */
	public static Cursor getSpeakersListSortedByName() {
		Cursor cursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(Speaker.TABLE_NAME)
		.setWhere("qmActive = 1")
		.setOrderBy(Speaker.SortOrder,
				lowerFunction(Speaker.LastName), 
				lowerFunction(Speaker.FirstName), 
				lowerFunction(Speaker.Company))
				.execute();
		
		return cursor;
	}
	
	/*
	 * Get list of speakers filtered by name
	 */
	public static Cursor getSpeakersListFilterByNames(String filter) {
		// The input is escaped once and reused for all three patterns. The concatenated pattern
		// lets "Ann Lee" match a first name Ann with a last name Lee.
		String escapedFilter = escapeSql(filter);
		Cursor cursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(Speaker.TABLE_NAME)
		.setWhere(String.format("qmActive = 1 AND " +
				"(firstName LIKE '%%%s%%' OR " +
				"lastName LIKE '%%%s%%' OR " +
				"firstName || ' ' || lastName like '%%%s%%'" +
				")", escapedFilter,escapedFilter,escapedFilter))
				.setOrderBy(Speaker.SortOrder,
						lowerFunction(Speaker.LastName), 
						lowerFunction(Speaker.FirstName), 
						lowerFunction(Speaker.Company))
						.execute();
		
		return cursor;
	}
	
	public static Cursor getSpeakersListFilterByCompanies(String filter) {
		// Matches only the company column, with the same active filter and sort order as the name
		// search.
		Cursor cursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(Speaker.TABLE_NAME)
		.setWhere(String.format("qmActive = 1 and " +
				"(company like '%%%s%%')",escapeSql(filter)))
				.setOrderBy(Speaker.SortOrder,
						lowerFunction(Speaker.LastName), 
						lowerFunction(Speaker.FirstName), 
						lowerFunction(Speaker.Company))
						.execute();
		
		return cursor;
	}
	
	/*
	 * Get list of speakers filtered by name or company
	 */
	public static Cursor getSpeakersListFilterByNameAndCompanies(String filter) {
		// Any of first name, last name, company, or the full "first last" string may contain the
		// filter.
		String escapedFilter = escapeSql(filter);
		Cursor cursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(Speaker.TABLE_NAME)
		.setWhere(String.format("qmActive = 1 and " +
				"(firstName like '%%%s%%'  or " +
				"lastName like '%%%s%%' or " +
				"company like '%%%s%%' or " +
				"(firstName||' '||lastName like'%%%s%%')" +
				")",escapedFilter,escapedFilter,escapedFilter,escapedFilter))
				.setOrderBy(Speaker.SortOrder,
						lowerFunction(Speaker.LastName), 
						lowerFunction(Speaker.FirstName), 
						lowerFunction(Speaker.Company))
						.execute();
		
		return cursor;
	}
	

	public static ArrayList<Speaker> getSpeakers(Cursor cursor) {
		ArrayList<Speaker> speakers = new ArrayList<Speaker>();
		// An empty cursor gives an empty list. Otherwise the cursor is moved through every row,
		// and each Speaker is bound to its row position i.
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++){
				Speaker speaker = new Speaker(cursor,i);

				speakers.add(speaker);
				cursor.moveToNext();
			}
		}
		return speakers;
	}
	
	public static String getHeaderText(Speaker qSpeaker) {
		String lastName = qSpeaker.getString(Speaker.LastName);
		// Takes the first letter of the last name for a section header, and an empty or missing
		// last name gives an empty string.
		return TextUtils.isEmpty(lastName)?"":lastName.substring(0,1);
	}

	@Override
	public Cursor getFragmentContent(String eventId) {
		// Supplies the speakers linked to the given event as this record's fragment content.
		return getSpeakersByEventId(eventId);
	}

}
