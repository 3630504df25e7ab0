package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.localization.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * Meeting rows in UserInfoDB.db. Most queries here inner-join AttendeeMeetingLink on meetingId, so
 * one meeting can come back once per link row.
 */
public class Meeting extends ActiveRecord {
	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Meetings.toString();

    public static final String AttendeeId = "attendeeId";
    public static final String Description = "description";
    public static final String Location = "location";
    public static final String MeetingDate = "meetingDate";
    public static final String MeetingId = "meetingId";
    public static final String EndTime = "endTime";
    public static final String StartTime = "startTime";
    public static final String OwnerId = "ownerId";
    public static final String Status = "status";
    public static final String Title = "title";
    public static final String Additional1 = "additional1";
    public static final String SortOrder = "sortOrder";
    
    public static final String IsInvite = "isInvite";
    public static final String OwnerType = "ownerType";
    
    public enum MEETING_TYPE {Attendee,Exhibitor};
    public static final String TAG = Meeting.class.getName();
    public enum MEETING_RESPONSE{
        Pending,
        Accepted,
        Declined,
        Acknowledged
    }

    /**
     * Case-insensitive map from a response status to its localized label. Acknowledged shows as
     * Accepted, any other text gives "", and a null rawString throws NullPointerException.
     */
    public static String MeetingResponseKey(String rawString) {
    	if (rawString.equalsIgnoreCase(MEETING_RESPONSE.Accepted.toString()))
    		return L.LABEL_ACCEPTED.toString();
    	else if (rawString.equalsIgnoreCase(MEETING_RESPONSE.Pending.toString()))
    		return L.LABEL_PENDING.toString();
    	else if (rawString.equalsIgnoreCase(MEETING_RESPONSE.Declined.toString()))
    		return L.LABEL_DECLINED.toString();
    	else if (rawString.equalsIgnoreCase(MEETING_RESPONSE.Acknowledged.toString()))
    		return L.LABEL_ACCEPTED.toString();
    	else 
    		return "";
    }
    
    /**
     * Resource-id counterpart of MeetingResponseKey. Acknowledged and unknown values both return
     * 0, so callers must treat 0 as having no label.
     */
    public static int MeetingResponseStringId(String rawString) {
        if (rawString.equalsIgnoreCase(MEETING_RESPONSE.Accepted.toString()))
            return R.string.LABEL_ACCEPTED;
        else if (rawString.equalsIgnoreCase(MEETING_RESPONSE.Pending.toString()))
            return R.string.LABEL_PENDING;
        else if (rawString.equalsIgnoreCase(MEETING_RESPONSE.Declined.toString()))
            return R.string.LABEL_DECLINED;
        else if (rawString.equalsIgnoreCase(MEETING_RESPONSE.Acknowledged.toString()))
                return 0;
        else 
            return 0;
    }    
    
    public enum MEETING_STATUS{
        Activated,
        Cancelled
    }

    /**
     * escapeSql keeps an apostrophe in meetingId inside the quoted literal.
     */
    public Meeting(String meetingId){
        super(TABLE_NAME, "UserInfoDB.db");
        mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere(MeetingId + "='" + escapeSql(meetingId) + "'")
                .execute();
    }
    
    public Meeting(long _id){
        super(TABLE_NAME, "UserInfoDB.db");
        mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere("_id" + "=" + _id)
                .execute();
    }
    
    public Meeting(Cursor cursor) {
        super(TABLE_NAME, cursor, "UserInfoDB.db");
    }
    
    public Meeting(Cursor cursor, int position) {
        super(TABLE_NAME, cursor, position, "UserInfoDB.db");
    }
    
    public Meeting(JSONObject obj) {
        super(obj, TABLE_NAME, "UserInfoDB.db");
    }
    
    /**
     * Meetings where the attendee is meetings.attendeeId, or is linked with a status other than
     * Declined or Pending. Link and meeting must both be qmActive 1 and the meeting Activated.
     * Results are ordered by meetingDate. The same id fills both %s slots.
     */
    public static Cursor getAllOwnedMeetingsByOwnerId(String attendeeId){

        Cursor cursor =new QueryBuilder(Globals.context, "UserInfoDB.db")
        .setSelect("*")
        .setFrom(Meeting.TABLE_NAME)
        .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, AttendeeMeetingLink.TABLE_NAME , Meeting.MeetingId)
        //only active
        .setWhereClause(AttendeeMeetingLink.TABLE_NAME +".qmActive", "1")
        .setWhereClause(TABLE_NAME +".qmActive", "1")
        .setWhereClause(Meeting.TABLE_NAME +"." + Meeting.Status, MEETING_STATUS.Activated.name())
        .setWhere(String.format("(" + TABLE_NAME +"." + Meeting.AttendeeId + " = '%s' OR (" + 
                AttendeeMeetingLink.TABLE_NAME +"." + AttendeeId + " = '%s' AND " +
                AttendeeMeetingLink.TABLE_NAME +".status <> '"+
                        MEETING_RESPONSE.Declined + "' AND "+ AttendeeMeetingLink.TABLE_NAME +".status <> '"+MEETING_RESPONSE.Pending+"'))",escapeSql(attendeeId),escapeSql(attendeeId)))
        .setOrderBy(Meeting.MeetingDate)
        .execute();

        return cursor;

    }
    
    /**
     * Every meeting linked to the attendee, whatever its status or qmActive flag, ordered by
     * meetingDate.
     */
    public static Cursor getMeetingsWithAttendeeId(String attendeeId){

        Cursor cursor =new QueryBuilder(Globals.context, "UserInfoDB.db")
        .setSelect("*")
        .setFrom(Meeting.TABLE_NAME)
        .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, AttendeeMeetingLink.TABLE_NAME , Meeting.MeetingId)
        .setWhereClause(AttendeeMeetingLink.TABLE_NAME +".attendeeId", attendeeId)
        .setOrderBy(Meeting.MeetingDate)
        .execute();
        return cursor;

    }
    
    /**
     * Meetings the attendee is linked to or is meetings.attendeeId for, excluding Cancelled and
     * also filtered on the link status with Accepted. Rows are sorted by date, then start time,
     * then end time.
     */
    public static Cursor getMeetingsAcceptedAndActiveWithAttendeeId(String attendeeId){
    	Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db").
        setSelect("*")
        .setFrom(Meeting.TABLE_NAME)
        .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, AttendeeMeetingLink.TABLE_NAME , Meeting.MeetingId)
        .setWhere("(" + AttendeeMeetingLink.TABLE_NAME +".attendeeId = " + "'" + escapeSql(attendeeId) + "' or " + Meeting.TABLE_NAME +"." + Meeting.AttendeeId + " = " + "'" + escapeSql(attendeeId) + "'" + ")",
        Meeting.TABLE_NAME +"." + Meeting.Status + " <> " + "'" + MEETING_STATUS.Cancelled.name() + "'",
        AttendeeMeetingLink.TABLE_NAME +".status = '" + MEETING_RESPONSE.Accepted.name() + "'")
        .setOrderBy(Meeting.MeetingDate, Meeting.StartTime, Meeting.EndTime)
        .execute();
    	
    	return cursor;
    }

    /**
     * Pending invitations from others: the attendee is neither owner nor meetings.attendeeId, but
     * holds an active link. The constant column isInvite=1 marks each row as an invite. The
     * literal table names meetings and attendeemeetinglinks must stay in step with the TABLE_NAME
     * constants.
     */
    public static Cursor getMeetingInvitesForAttendee(String attendeeId){
        Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db").
        	setSelect("*","1 as isInvite")
            .setFrom(Meeting.TABLE_NAME)
            .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, AttendeeMeetingLink.TABLE_NAME , Meeting.MeetingId)
            .setWhere(String.format("(meetings.ownerId != '%s' AND meetings.attendeeId != '%s')", escapeSql(attendeeId),escapeSql(attendeeId)),
            String.format("attendeemeetinglinks.attendeeId='%s'",escapeSql(attendeeId)),
            AttendeeMeetingLink.TABLE_NAME + ".qmActive='1'")
            .setWhereClause(AttendeeMeetingLink.TABLE_NAME +".status", MEETING_RESPONSE.Pending.name())
            .setOrderBy(Meeting.MeetingDate, Meeting.StartTime, Meeting.Title)
            .execute();

        return cursor;
    }
    
    public static Cursor getMeetingInviteResponseForOwner(String attendeeId){

        // Responses the owner has not yet viewed, as DISTINCT rows with isInvite=0. Both link and
        // meeting must be active. The eleven format arguments must follow the %s order: three ids
        // and Activated, then Accepted and Declined, then three ids, Cancelled and Accepted.
        Cursor cursor =new QueryBuilder(Globals.context, "UserInfoDB.db")
                .setSelect("*","0 as isInvite")
        		.addDistinct()
                .setFrom(Meeting.TABLE_NAME)
                .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, 
                		AttendeeMeetingLink.TABLE_NAME , Meeting.MeetingId)
                .setWhereClause(AttendeeMeetingLink.TABLE_NAME +".qmActive", "1")
                .setWhereClause(TABLE_NAME +".qmActive", "1")
            //get records where the owner hasn't viewed the results yet
            .setWhereClause(AttendeeMeetingLink.TABLE_NAME + ".ownerHasViewedResponse", "0")
            .setWhere(String.format("(" +
            		// I am owner or attendee, the person i am interviewing with is not me (for conferences)
            		"(" +
						"(meetings.ownerId = '%s' or meetings.attendeeId = '%s') " + 
							   "AND " + AttendeeMeetingLink.TABLE_NAME + ".attendeeId != '%s' AND " +
						//the meeting status is activated
						Meeting.TABLE_NAME +"." + Meeting.Status + " = '%s' AND " + 
							//the link status is 'accepted' or 'declined'
							"(" + AttendeeMeetingLink.TABLE_NAME + ".status = '%s' OR " + AttendeeMeetingLink.TABLE_NAME + ".status = '%s')" +
            		") OR (" +
            			// I am not the owner, or attendee, and the person i am interviewing with is me (for exhibitors)
							"(meetings.ownerId != '%s'" +
							" AND meetings.attendeeId != '%s') AND " +
						//the linked attendee is me
						AttendeeMeetingLink.TABLE_NAME + "." + AttendeeId + " = '%s' AND " +
						//the meeting has been cancelled
				        TABLE_NAME +"." + Meeting.Status + " = '%s' AND "	+
						//this link has been accepted
						AttendeeMeetingLink.TABLE_NAME + ".status = '%s'" +
						")" +
            		")",
					escapeSql(attendeeId), escapeSql(attendeeId), escapeSql(attendeeId), MEETING_STATUS.Activated.name(),//first clause
					MEETING_RESPONSE.Accepted.name(), MEETING_RESPONSE.Declined.name(),
					escapeSql(attendeeId), escapeSql(attendeeId), escapeSql(attendeeId), MEETING_STATUS.Cancelled.name(),MEETING_RESPONSE.Accepted.name())//second clause
				)
            .setOrderBy(Meeting.MeetingDate, Meeting.StartTime, Meeting.Title)
            .execute();
 
        return cursor;

    }
    
    /**
     * Wraps each row in a Meeting in cursor order, and an empty cursor gives an empty list. The
     * cursor is left past its last row.
     */
    public static ArrayList<Meeting> toArrayList(Cursor meetingAttendeeCursor) {
    	ArrayList<Meeting> meetings = new ArrayList<Meeting>();
    	
    	int dataCount = meetingAttendeeCursor.getCount();
    	if(dataCount > 0) {
    		meetingAttendeeCursor.moveToFirst();
    		for(int position=0; position<dataCount; position++) {
        		Meeting meeting = new Meeting(meetingAttendeeCursor, position);
        		meetings.add(meeting);
        		meetingAttendeeCursor.moveToNext();
        	}
    	}
    	
    	return meetings;
    }
    
    /**
     * Puts a Header before each run of rows sharing the headerColumnName value, so the cursor must
     * be sorted by that column to get one header per group. For example, values A, A, B yield
     * Header A, m, m, Header B, m. An empty value always starts a new header.
     */
    public static ArrayList<Object> getMeetingAndHeaders(Cursor meetingAndAttendeeMeetingLinkCursor, String headerColumnName) throws NoSuchFieldException {
    	ArrayList<Object> meetingAndHeaders = new ArrayList<Object>();
    	String currentHeaderTitle = "";
    	int dataCount = meetingAndAttendeeMeetingLinkCursor.getCount();
    	if(dataCount > 0) {
    		meetingAndAttendeeMeetingLinkCursor.moveToFirst();
    		for(int position=0; position<dataCount; position++) {
    			Meeting meeting = new Meeting(meetingAndAttendeeMeetingLinkCursor, position);
    			try{
	    			String headerTitle = meeting.getString(headerColumnName);
	    			if(!headerTitle.equals(currentHeaderTitle) || headerTitle.length() <= 0) {
	    				currentHeaderTitle = headerTitle;
	    				
	    				Header header = new Header();
	    				header.setTitle(currentHeaderTitle);
	    				meetingAndHeaders.add(header);
	    				
	    				Meeting nextObject = new Meeting(meetingAndAttendeeMeetingLinkCursor, position);
	    				
	    				meetingAndHeaders.add(nextObject);
	    			}
	    			else {
	    				meetingAndHeaders.add(meeting);
	    			}
	
	    			meetingAndAttendeeMeetingLinkCursor.moveToNext();
    			}catch(IllegalArgumentException e){
    				e.printStackTrace();
    			}
    		}
    	}
    	
    	return meetingAndHeaders;
    }
    
    /**
     * The paramaters listOfActiveRecords is the list that contains a set of Meeting and MySchedule ActiveRecord
     * objects.
     * 
     * 
     * In addition to merging the MySchedule into the mix of Meetings, it will sort the meetings and
     * MySchedule's into chronological order.
     *  The Header object will be added between the Meetings and MySchedule when it's determined that they are separately
     *  scheduled.
     * @param listOfActiveRecords the Meeting and MySchedule records to sort and group
     * @return the sorted records with a Header before each date group
     * @throws NoSuchFieldException
     */
    public static ArrayList<Object> getMeetingAndMyScheduleAndHeaders(ArrayList listOfActiveRecords) throws NoSuchFieldException {
    	
    	ArrayList<Object> listWithHeaders = new ArrayList<Object>();
    	
    	/*
    	 * Now that the MySchedule objects are merged with the Meetings, a chronological order is needed.
    	 * As a consequence of this merging, the data order is retrieved by Database should not be trusted.
    	 * Since the Meetings or MySchedule belonging to this header are inside the listOfActiveRecords,
    	 * it is necessary to sort the list according to the type of object (MySchedule->date; Meeting->meetingDate).
    	 * 
    	 * Then the header data will need to be added between the Meetings and MySchedules when it's determined 
    	 * that they are separately scheduled. The next block handles this task.
    	 * 
    	 */
		Collections.sort(listOfActiveRecords, new Comparator<ActiveRecord>() {
		    // Sorts the caller's list in place. Every element must be an ActiveRecord, and a
		    // MySchedule is compared by "date" while anything else is compared by meetingDate.
		    @Override
		    public int compare(ActiveRecord lhs, ActiveRecord rhs) {
		    	String lhsDateString;
		    	if(lhs instanceof MySchedule) {
		    		lhsDateString = lhs.getString("date");
		    	} else {
		    		lhsDateString = lhs.getString(Meeting.MeetingDate);
		    	}
		    	
		    	String rhsDateString;
		    	if(rhs instanceof MySchedule) {
		    		rhsDateString = rhs.getString("date");
		    	} else {
		    		rhsDateString = rhs.getString(Meeting.MeetingDate);
		    	}
		    	
		        // Plain string order, so it is chronological only when both columns use the same
		        // zero-padded year-first format. A null date throws NullPointerException.
		        return lhsDateString.compareTo(rhsDateString);
		    }
		});
    	
		//Now that the list is sorted, the headers can be inserted along with the grouping.
    	String currentHeaderTitle = "";
    	for(Object object : listOfActiveRecords) {
    		// The same ActiveRecord cast the comparator relies on; any other element type throws
    		// ClassCastException.
    		ActiveRecord arObj = (ActiveRecord) object;
    		
    		String headerColumnName = Meeting.MeetingDate;
    		if(arObj instanceof MySchedule) {
    			headerColumnName = "date";
    		}
    		// A record whose date equals the previous one stays under that header. For example,
    		// dates A, A, B give Header A, r, r, Header B, r, and an empty date always opens its
    		// own header.
    		String headerTitle = arObj.getString(headerColumnName);
    		/*
    		 * If the date on the current object is the same as the currentHeaderTitle, then the object 
    		 * belongs to that header.  Otherwise create a new header and add the object to that header.
    		 */
			if(!headerTitle.equals(currentHeaderTitle) || headerTitle.length() <= 0) {
				currentHeaderTitle = headerTitle;
				
				Header header = new Header();
				header.setTitle(currentHeaderTitle);
				listWithHeaders.add(header);
				
				listWithHeaders.add(arObj);
			} else {
				listWithHeaders.add(arObj);
			}
    	}
    	
    	return listWithHeaders;
    }
    
    /**
     * Meetings are grouped under their meetingDate value.
     */
    @Override
    public String getHeaderText() {
		return getString(MeetingDate);
	}

    // Doubles single quotes so the value can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        // String.valueOf turns a null value into the text null instead of throwing.
        return String.valueOf(value).replace("'", "''");
    }
}
