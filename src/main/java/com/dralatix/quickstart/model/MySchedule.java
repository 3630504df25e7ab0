/*
 * Stores and queries the user's schedule entries in the UserInfoDB database and decides how
 * schedule sync behaves. Entries are built from server JSON, attendee-event links, meetings or
 * events, and each records an object id and type, an attendee, timing copied from the source, a
 * userAdded flag and a qmActive flag. Static queries join these rows with the Events table in the
 * attached ConferenceDB database, and getMySchedulesAndHeaders turns a cursor into a list with
 * header rows for grouped display. The configured MYSCHEDULE_TYPE setting decides which entries
 * the user may delete.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.localization.L;

import java.util.ArrayList;

import org.json.JSONObject;

public class MySchedule extends ActiveRecord {
    /**
     * Tabs of the schedule screen, each pairing a fixed label with a localization key.
     */
    public enum MYSCHEDULE_AND_MEETINGS_TAB {
        MyScheduleAndMeetingsListFragment("My Schedule", L.LABEL_MY_SCHEDULE), MeetingInvitationsAndResponsesListFragment("Invites", L.LABEL_INVITES_TITLE),;

        private String label;
        private L labelStringKey;

        private MYSCHEDULE_AND_MEETINGS_TAB(String label, L labelStringKey) {
            this.label = label;
            this.labelStringKey = labelStringKey;
        }

        public String getLabel() {
            return this.label;
        }

        public L getLabelStringKey() {
            return this.labelStringKey;
        }
    }

    /**
     * Sync modes: local keeps entries on the device, and the rest sync one or two ways; the
     * restricted modes limit deletion to user-added entries (see isDeletable).
     */
    public static enum MYSCHEDULE_TYPE {
        local, twoWay_full, twoWay_restricted, oneWay_full, oneWay_restricted,
    }
    
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.MySchedules.toString();

    public static final String MyScheduleId = "myScheduleId";
    public static final String Date = "date";

    public static final String StartTime = "startTime";
    public static final String EndTime = "endTime";

    public static final String Title = "title";
    public static final String AttendeeId = "attendeeId";

    public static final String UserAdded = "userAdded";

    public static final String ObjectId = "objectId";
    public static final String ObjectType = "objectType";

    public static final String CreatedBy = "createdBy";
    
    /**
     * Header prefix length shared by all lists built in this process; -1 means not yet set.
     */
    private static int NUMBER_OF_CHARARCTERS_FOR_HEADER = -1;
    
    /**
     * Marks an item that stands for a group header in a list from getMySchedulesAndHeaders rather
     * than a row to show as an entry.
     */
    public boolean isHeader;

    /**
     * Accepts enum names as they are and maps known descriptive phrases to a mode; any other
     * non-null text falls back to local. A null value makes valueOf throw NullPointerException,
     * which this catch does not handle.
     */
    public static MYSCHEDULE_TYPE parseType(String value) {
        MYSCHEDULE_TYPE returnType;
        try {
            returnType = MYSCHEDULE_TYPE.valueOf(value);
        } catch (IllegalArgumentException e) {
            if ("two way sync".equals(value)) {
                returnType = MYSCHEDULE_TYPE.twoWay_full;
            } else if ("one way sync".equals(value)) {
                returnType = MYSCHEDULE_TYPE.oneWay_full;
            } else {
                // Turns U+FFFD replacement characters into apostrophes so the phrases below match
                // whether the apostrophe arrives intact or replaced.
                value = value.replace('\ufffd', '\'');
                if ("2 way sync. Sync'd items cannot be deleted from device".equals(value)) {
                    returnType = MYSCHEDULE_TYPE.twoWay_restricted;
                } else if ("2 way sync. Sync'd items can be deleted from device".equals(value)) {
                    returnType = MYSCHEDULE_TYPE.twoWay_full;
                } else if ("1 way sync. Sync'd items cannot be deleted from device".equals(value)) {
                    returnType = MYSCHEDULE_TYPE.oneWay_restricted;
                } else if ("1 way sync. Sync'd items can be deleted from device".equals(value)) {
                    returnType = MYSCHEDULE_TYPE.oneWay_full;
                } else {
                    returnType = MYSCHEDULE_TYPE.local;
                }
            }
        }
        return returnType;
    }

    public MySchedule() {
        super(TABLE_NAME, "UserInfoDB.db");
        isHeader = false;
    }

    public MySchedule(long _id) {
        super(TABLE_NAME, "UserInfoDB.db");
        isHeader = false;

        // Loads the row by its numeric _id; the id is a long, so it is inserted without quoting.
        mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db").setSelect("*").setFrom(TABLE_NAME).setWhere("_id=" + _id).execute();
    }

    public MySchedule(Cursor c) {
        super(TABLE_NAME, c, "UserInfoDB.db");
        isHeader = false;
    }

    public MySchedule(Cursor c, int position) {
        super(TABLE_NAME, c, position, "UserInfoDB.db");
        isHeader = false;
    }

    public MySchedule(String myScheduleId) {
        super(TABLE_NAME, "UserInfoDB.db");
        isHeader = false;

        // quotes are doubled so the id cannot break out of the SQL literal
        mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db").setSelect("*").setFrom(TABLE_NAME).setWhere(MyScheduleId + "='" + (myScheduleId == null ? null : myScheduleId.replace("'", "''")) + "'").execute();
    }

    public MySchedule(String objectId, String attendeeId) {
        super(TABLE_NAME, "UserInfoDB.db");
        isHeader = false;

        // Matches only Events-type entries; the attendee filter is added only when attendeeId is
        // non-empty, so an empty id matches entries for that event from every attendee.
        QueryBuilder builder = new QueryBuilder(Globals.context, "UserInfoDB.db").setSelect("*").setFrom(TABLE_NAME).setWhereClause(ObjectId, objectId).setWhereClause(MySchedule.ObjectType, Database.TABLES_INFO.TABLES.Events.getObjectName());
        
        if(!TextUtils.isEmpty(attendeeId)){
            builder.setWhereClause(AttendeeId, attendeeId);
        }
        
        mCursor = builder.execute();
    }

    public MySchedule(String objectId, String objectType, String attendeeId) {
        super(TABLE_NAME, "UserInfoDB.db");
        isHeader = false;

        mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db").setSelect("*").setFrom(TABLE_NAME).setWhereClause(ObjectId, objectId).setWhereClause(MySchedule.ObjectType, objectType).setWhereClause(AttendeeId, attendeeId).execute();
    }

    public MySchedule(JSONObject jobj, String id) {
        super(jobj, TABLE_NAME, "UserInfoDB.db");
        isHeader = false;

        // Forces the object type to the MySchedules object name whenever the JSON carried a
        // different or missing value.
        if (!Database.TABLES_INFO.TABLES.MySchedules.getObjectName().equals(getString(ObjectType))) {
            setValue(ObjectType, Database.TABLES_INFO.TABLES.MySchedules.getObjectName());
        }
    }

    /**
     * @return true if schedules are not user restricted, or this item was added by the user
     */
    public boolean isDeletable() {
        // Same result as "not restricted or user added": in a restricted mode only entries whose
        // userAdded field exists and is true may be deleted.
        return !isMyScheduleUserRestricted() || (isMyScheduleUserRestricted() && containsField(UserAdded) && getBoolean(UserAdded));
    }
    
    public boolean isUserAdded(){
        return containsField(UserAdded) && getBoolean(UserAdded);
    }
    
    /**
     * Upserts or removes the current user's entry for one event from a server record. With
     * qmActive 1 the entry is created or updated, but only if the event exists locally; with
     * qmActive 0 an existing entry is deleted when it came from the server, or when both it and
     * the record are user-created; any other qmActive value changes nothing.
     */
    public static void insertMyScheduleFromJSON(JSONObject jObj) throws Exception{
        String eventId = jObj.getString("eventId");
        int userAdded = 0;
        
        if (jObj.has(MySchedule.CreatedBy)) {
            if (TextUtils.equals(jObj.getString(MySchedule.CreatedBy), "user")) {
                userAdded = 1;
            }
        }
        
        MySchedule qMySchedule = new MySchedule(eventId, User.getUserAttendeeId());
        if(jObj.getInt("qmActive") == 1){
            Event qEvent = new Event(eventId);
            if(qEvent.exists()){
                //if needed, create qMySchedule
                if (!qMySchedule.exists()) {
                    // The empty lookup object is invalidated and replaced by a blank record, so
                    // the save below inserts a new row.
                    qMySchedule.invalidate();
                    qMySchedule = new MySchedule();
                }

                String id = jObj.getString("attendeeEventLinkId");
                if(TextUtils.isEmpty(id)){
                    // Fallback id joins event and attendee, e.g. eventId 42 and attendeeId 7 give
                    // "42-7".
                    id = jObj.getString("eventId") + "-" + jObj.getString("attendeeId");
                }
                
                // Event timing and title are copied only when the entry lacks a title or start
                // time, so values already stored are kept.
                if(TextUtils.isEmpty(qMySchedule.getString(Title)) || TextUtils.isEmpty(qMySchedule.getString(StartTime))){
                    qMySchedule.setValue(Title, qEvent.getString("title"));
                    qMySchedule.setValue(Date, qEvent.getString("eventDate"));
                    qMySchedule.setValue(StartTime, qEvent.getString("startTime"));
                    qMySchedule.setValue(EndTime, qEvent.getString("endTime"));
                }
                
                qMySchedule.setValue(MySchedule.MyScheduleId, id);
                qMySchedule.setValue(MySchedule.ObjectId, jObj.getString("eventId"));
                qMySchedule.setValue(MySchedule.ObjectType, Database.TABLES_INFO.TABLES.Events.getObjectName());
                qMySchedule.setValue(MySchedule.AttendeeId, jObj.getString("attendeeId"));
                qMySchedule.setValue(MySchedule.UserAdded, userAdded);
                qMySchedule.setValue("qmActive", jObj.getInt("qmActive"));
                qMySchedule.save();
            }
            qEvent.invalidate();
        }else if(jObj.getInt("qmActive") == 0){
            if(qMySchedule.exists()){
                if(qMySchedule.getInt(UserAdded) == 0) {
                    qMySchedule.delete();
                }
                if(qMySchedule.getInt(UserAdded) == 1 && userAdded == 1){
                    qMySchedule.delete();
                }
            } 
        }
        
        qMySchedule.invalidate();
    }

    /**
     * Builds, but does not save, the entry for an attendee-event link, reusing a stored entry when
     * one exists. New entries get the link id (or "eventId-attendeeId") and userAdded "0"; title
     * and times come from the event when missing.
     */
    public static MySchedule getMyScheduleFromAttendeeEventLink(AttendeeEventLink attendeeEventLink) {
        MySchedule qMySchedule = new MySchedule(attendeeEventLink.getString("eventId"), attendeeEventLink.getString("attendeeId"));

        if(!qMySchedule.exists()){
            qMySchedule.invalidate();
            qMySchedule = new MySchedule();
            String id = attendeeEventLink.getString("attendeeEventLinkId");

            if(TextUtils.isEmpty(id)){
                id = attendeeEventLink.getString("eventId")+"-"+attendeeEventLink.getString("attendeeId");
            }

            qMySchedule.setValue(MySchedule.MyScheduleId, id);
            qMySchedule.setValue(MySchedule.ObjectId, attendeeEventLink.getString("eventId"));
            qMySchedule.setValue(MySchedule.ObjectType, Database.TABLES_INFO.TABLES.Events.getObjectName());
            qMySchedule.setValue(MySchedule.AttendeeId, attendeeEventLink.getString("attendeeId"));
            qMySchedule.setValue(MySchedule.UserAdded, "0");
        }
        
        // The link's qmActive is applied first so the event check below can override it.
        qMySchedule.setValue("qmActive", attendeeEventLink.getInt("qmActive"));
        
        Event qEvent = new Event(attendeeEventLink.getString("eventId"));
        if(TextUtils.isEmpty(qMySchedule.getString(Title)) || TextUtils.isEmpty(qMySchedule.getString(StartTime))){
            qMySchedule.setValue(Title, qEvent.getString("title"));
            qMySchedule.setValue(Date, qEvent.getString("eventDate"));
            qMySchedule.setValue(StartTime, qEvent.getString("startTime"));
            qMySchedule.setValue(EndTime, qEvent.getString("endTime"));
        }
        
        // The schedule item is inactive unless its event exists and is active.
        if(!qEvent.exists() || !qEvent.getBoolean("qmActive")){
            qMySchedule.setValue("qmActive", "0");
        }
        
        qEvent.invalidate();
        return qMySchedule;
    }
    
    /**
     * Left outer join keeps schedule rows that have no matching event, such as meetings. The
     * attendee id is quote-doubled; a null id is concatenated as the text null. Rows are ordered
     * by the entry's own date, start, end and title.
     */
    public static Cursor getMySchedules() {
        Database.getInstanceWithAttachedDB(Globals.context, "UserInfoDB.db");

        String attendeeId = User.getUserAttendeeId();
        Cursor c = new QueryBuilder(Globals.context, "UserInfoDB.db").setSelect("*").setFrom(MySchedule.TABLE_NAME).setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, "ConferenceDB." + Event.TABLE_NAME, "eventId", MySchedule.ObjectId).setWhere(MySchedule.AttendeeId + "='" + (attendeeId == null ? null : attendeeId.replace("'", "''")) + "'").setOrderBy(MySchedule.TABLE_NAME + "." + MySchedule.Date, MySchedule.TABLE_NAME + "." + MySchedule.StartTime, MySchedule.TABLE_NAME + "." + MySchedule.EndTime, MySchedule.Title).execute();

        return c;
    }

    /**
     * @return active events in the user's schedule
     */
    public static Cursor getMyScheduleEvents() {
        // ConferenceDB is the main database here, so the schedule table is reached through the
        // UserInfoDB prefix.
        Database.getInstanceWithAttachedDB(Globals.context, "ConferenceDB.db");

        // Inner join keeps only entries with a matching event; both the entry and the event must
        // have qmActive 1, and titles are sorted case-insensitively through lowerFunction.
        Cursor c = new QueryBuilder().setSelect("*").setFrom(Event.TABLE_NAME)
            .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, "UserInfoDB."
                + MySchedule.TABLE_NAME, MySchedule.ObjectId, "eventId")
            .setWhereClause(MySchedule.TABLE_NAME, MySchedule.ObjectType, Database.TABLES_INFO.TABLES.Events.getObjectName())
            .setWhereClause(MySchedule.AttendeeId, User.getUserAttendeeId())
            .setWhereClause(MySchedule.TABLE_NAME, "qmActive", "1")
            .setWhereClause(Event.TABLE_NAME, "qmActive", "1")
            .setOrderBy(Event.TABLE_NAME + ".eventDate", Event.TABLE_NAME + ".startTime",
                        Event.TABLE_NAME + ".endTime", lowerFunction(Event.TABLE_NAME + ".title")).execute();
        return c;
    }
    
    /**
     * Counts active Events-type rows across the whole table, with no attendee filter, and reports
     * whether any exist.
     */
    public static boolean hasMyScheduleEvents() {
    	QueryBuilder builder = new QueryBuilder(Globals.context, "UserInfoDB.db")
                .setSelect("COUNT(*)")
                .setFrom(MySchedule.TABLE_NAME)
                .setWhereClause("qmActive", "1")
                .setWhereClause(MySchedule.ObjectType, Database.TABLES_INFO.TABLES.Events.getObjectName());
    	
    	Cursor c = builder.execute();
    	
    	c.moveToFirst();
    	int count = c.getInt(0);
    	c.close();
    	
    	return (count > 0);
    }
    
    /**
     * Unlike getMySchedules() this uses an inner join, so only event entries appear, filtered on
     * the event's qmActive but not on the entry's own qmActive, and ordered by the event's timing.
     */
    public static Cursor getMySchedules(String attendeeId) {
        Database.getInstanceWithAttachedDB(Globals.context, "UserInfoDB.db");

        Cursor c = new QueryBuilder(Globals.context, "UserInfoDB.db").setSelect("*").setFrom(MySchedule.TABLE_NAME).setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, "ConferenceDB." + Event.TABLE_NAME, "eventId", MySchedule.ObjectId).setWhereClause(MySchedule.AttendeeId, attendeeId).setWhereClause(Event.TABLE_NAME + ".qmActive", "1").setOrderBy(Event.TABLE_NAME + ".eventDate", Event.TABLE_NAME + ".startTime", Event.TABLE_NAME + ".endTime", Title).execute();

        return c;
    }
    
    public static void deleteMySchedulesOnly() {
        deleteMySchedulesByObjectType(Database.TABLES_INFO.TABLES.Events.getObjectName());
    }
    
    /**
     * Removes every row of the given object type; a failure is printed and swallowed, so callers
     * get no error.
     */
    public static void deleteMySchedulesByObjectType(String objectType) {
        Database userInfoDb = Database.getInstance(Globals.context, "UserInfoDB.db");
        try {
            userInfoDb.delete(MySchedule.TABLE_NAME, MySchedule.ObjectType, objectType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills this record from a meeting and marks it user-added; the caller must still save it. The
     * id is the current time in milliseconds, e.g. 1700000000123 gives "1700000000123".
     */
    public MySchedule create(Meeting meeting, String attendeeId) throws Exception {

        setValue(MySchedule.AttendeeId, attendeeId);

        setValue(MySchedule.ObjectId, meeting.getString("meetingId"));

        setValue(Date, meeting.getString("meetingDate"));

        setValue(MySchedule.StartTime, meeting.getString("startTime"));

        setValue(MySchedule.EndTime, meeting.getString("endTime"));

        setValue(MySchedule.Title, meeting.getString("title"));

        setValue(MySchedule.MyScheduleId, String.valueOf(new Long(System.currentTimeMillis())));

        setValue(MySchedule.ObjectType, Database.TABLES_INFO.TABLES.Meetings.getObjectName());

        setValue(MySchedule.UserAdded, "1");

        return this;
    }

    /**
     * Event converter to save MySchedule using Events.
     */
    public MySchedule create(Event mEvent, String attendeeId) throws Exception {
    	setValue(MySchedule.AttendeeId, attendeeId);
    	setValue(MySchedule.ObjectId, mEvent.getString("eventId"));
    	setValue(Date, mEvent.getString("eventDate"));
    	setValue(MySchedule.StartTime, mEvent.getString("startTime"));
    	setValue(MySchedule.EndTime, mEvent.getString("endTime"));
    	setValue(MySchedule.Title, mEvent.getString("title"));
        // Here the id is in whole seconds, e.g. 1700000000123 ms gives "1700000000", so two
        // entries created within the same second share an id.
        setValue(MySchedule.MyScheduleId, String.valueOf(new Long(System.currentTimeMillis() / 1000)));
        setValue(MySchedule.ObjectType, Database.TABLES_INFO.TABLES.Events.getObjectName());
        setValue(MySchedule.UserAdded, "1");
        
        return this;
    }
        
    /**
     * Creates one record per cursor row by position; an empty cursor gives an empty list. The
     * cursor is left after its last row.
     */
    public static ArrayList<MySchedule> getMySchedules(Cursor cursor) {
        ArrayList<MySchedule> mySchedules = new ArrayList<MySchedule>();

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {

                MySchedule mySchedule = new MySchedule(cursor, i);
                mySchedules.add(mySchedule);

                cursor.moveToNext();
            }
        }
        return mySchedules;
    }
    
    /**
     * Walks the cursor and emits, for each new header value, a header copy of the row followed by
     * the row itself; rows repeating the previous value are added once. With a 3-character prefix,
     * values "ABC1", "ABC2", "ABD1" give header, ABC1, ABC2, header, ABD1. An
     * IllegalArgumentException from the lookup is printed and that row adds nothing to the list.
     */
    public static ArrayList<MySchedule> getMySchedulesAndHeaders(Cursor cursor, String headerColumnName, int numberOfCharacters) throws NoSuchFieldException {
        ArrayList<MySchedule> mySchedules = new ArrayList<MySchedule>();

        // Only the first positive count ever takes effect, so later calls with another length keep
        // the earlier prefix length.
        setNumberOfCharactersForHeader(numberOfCharacters);
        
        String currHeaderValue = "";
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {

                MySchedule mySchedule = new MySchedule(cursor, i);

                String newHeader;
                try {
                    newHeader = mySchedule.getString(headerColumnName);

                    // Values shorter than the prefix length are compared whole.
                    if(NUMBER_OF_CHARARCTERS_FOR_HEADER > 0 && newHeader.length() >= NUMBER_OF_CHARARCTERS_FOR_HEADER) {
                        newHeader = newHeader.substring(0, NUMBER_OF_CHARARCTERS_FOR_HEADER);
                    }
                    
                    // An empty value never matches, so each row with an empty header value gets
                    // its own header.
                    if (newHeader.equals(currHeaderValue) && newHeader.length() > 0) {
                        mySchedule.isHeader = false;
                        mySchedules.add(mySchedule);
                    } else {
                        currHeaderValue = newHeader;
                        mySchedule.isHeader = true;
                        mySchedules.add(mySchedule);

                        // A second record at the same position carries the row itself, since the
                        // first one added is flagged as the header.
                        MySchedule myScheduleWithHeader = new MySchedule(cursor, i);
                        myScheduleWithHeader.isHeader = false;
                        mySchedules.add(myScheduleWithHeader);
                    }
                    
                    cursor.moveToNext();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        return mySchedules;
    }
    
    public static int getNumberOfCharactersForHeader() {
    	return NUMBER_OF_CHARARCTERS_FOR_HEADER;
    }
    
    /**
     * Set once per process: after a first call with 10, a later call with 7 leaves the value at
     * 10. Zero or negative counts are ignored.
     */
    private static void setNumberOfCharactersForHeader(int count) {
        if(NUMBER_OF_CHARARCTERS_FOR_HEADER < 0 && count > 0) {
            NUMBER_OF_CHARARCTERS_FOR_HEADER  = count;
        }
    }

    @Override
    public String getHeaderText() {
        // Header text is always the date column, whatever column getMySchedulesAndHeaders grouped
        // by.
        return getString(Date);
    }

    public static boolean isMyScheduleLocal() {
        return MYSCHEDULE_TYPE.local.equals(Globals.SETTINGS.MYSCHEDULE_TYPE_OPTION);
    }
    
    /**
     * Exact negation of isMyScheduleLocal, so an unset (null) setting counts as CMS-driven.
     */
    public static boolean isMyScheduleViaCMS() {
        return !MYSCHEDULE_TYPE.local.equals(Globals.SETTINGS.MYSCHEDULE_TYPE_OPTION);
    }
    
    public static boolean isMyScheduleTwoWay() {
        return MYSCHEDULE_TYPE.twoWay_full.equals(Globals.SETTINGS.MYSCHEDULE_TYPE_OPTION) || MYSCHEDULE_TYPE.twoWay_restricted.equals(Globals.SETTINGS.MYSCHEDULE_TYPE_OPTION);
    }
    
    public static boolean isMyScheduleOneWay() {
        return MYSCHEDULE_TYPE.oneWay_full.equals(Globals.SETTINGS.MYSCHEDULE_TYPE_OPTION) || MYSCHEDULE_TYPE.oneWay_restricted.equals(Globals.SETTINGS.MYSCHEDULE_TYPE_OPTION);
    }
    
    public static boolean isMyScheduleOneWayFull() {
        return MYSCHEDULE_TYPE.oneWay_full.equals(Globals.SETTINGS.MYSCHEDULE_TYPE_OPTION);
    }
    
    public static boolean isMyScheduleUserRestricted() {
        return MYSCHEDULE_TYPE.oneWay_restricted.equals(Globals.SETTINGS.MYSCHEDULE_TYPE_OPTION) || MYSCHEDULE_TYPE.twoWay_restricted.equals(Globals.SETTINGS.MYSCHEDULE_TYPE_OPTION);
    }
    
    /**
     * Always false for every sync mode.
     */
    public static boolean isMyScheduleReadOnce() {
        return false;
    }
}
