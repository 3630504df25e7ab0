/*
 * Events of the conference database: lookups by eventId or _id, and cursors by date, track,
 * speaker, title filter, Q&A flag or time window. Each query that lists event rows starts from
 * eventsWithMySchedule, which left-joins the user's MySchedule rows from the attached user
 * database. Those calls therefore bind the attendee id first and then their own values in ? order.
 * Every query goes through query, which binds the values after replacing nulls.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.utility.DateTimeExtensions;

import java.util.ArrayList;

public class Event extends ActiveRecord {
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Events.toString();

    //Column Names
    public static final String EventId = "eventId";
    public static final String Title = "title";
    public static final String Description = "description";
    public static final String EventDate = "eventDate";
    public static final String StartTime = "startTime";
    public static final String EndTime = "endTime";
    public static final String Location = "location";
    public static final String AllowSessionQA = "allowSessionQA";

    public Event(Cursor c) {
        super(TABLE_NAME, c);
    }

    public Event(Cursor c, int position) {
        super(TABLE_NAME, c, position);
    }

    /**
     * mCursor holds the rows whose eventId matches; the record reads its fields from it.
     */
    public Event(String eventId) {
        super(TABLE_NAME);
        mCursor = query(new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere(EventId + "=?"), eventId);
    }

    /**
     * Looks the event up by its local row _id instead of the eventId column.
     */
    public Event(long _id) {
        super(TABLE_NAME);
        mCursor = query(new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere("_id=?"), String.valueOf(_id));
    }

    /**
     * Runs the built query on the conference database with the values bound to its ? marks. A
     * null value matches nothing, as an empty one.
     */
    private static Cursor query(QueryBuilder builder, String... args) {
        // The varargs array is rewritten in place, so a caller that passes its own array sees its
        // nulls replaced.
        for (int i = 0; i < args.length; i++) {
            args[i] = args[i] == null ? "" : args[i];
        }
        return Database.getInstance(Globals.context, Database.CONFERENCE_DB_NAME).runQuery(builder.buildQueryString(), args);
    }

    /**
     * Event rows with the current user's myScheduleId beside them (empty when the event is not in
     * the user's schedule). The first ? of the query is the attendee id.
     */
    private static QueryBuilder eventsWithMySchedule() {
        // The join below reads the MySchedule table through the UserInfoDB prefix, so the instance
        // with that database attached is fetched first.
        Database.getInstanceWithAttachedDB(Globals.context, Database.CONFERENCE_DB_NAME);
        // The left outer join keeps events that are not in the schedule. The object type is
        // written into the join as a quoted literal, so the attendee id is the join's only ? mark.
        return new QueryBuilder()
                .setSelect(TABLE_NAME.toLowerCase() + ".*", "myschedules." + MySchedule.MyScheduleId)
                .setFrom(TABLE_NAME)
                .setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, "UserInfoDB." + MySchedule.TABLE_NAME,
                        "myschedules." + MySchedule.ObjectId + " = events." + EventId
                        + " and myschedules." + MySchedule.ObjectType + " = '" + Database.TABLES_INFO.TABLES.Events.getObjectName() + "'"
                        + " and myschedules." + MySchedule.AttendeeId + " = ?"
                        + " and myschedules.qmActive = 1", true)
                .setWhere(TABLE_NAME + ".qmActive = 1");
    }

    /**
     * The distinct event dates, in order, of the active events, or of the events of one track.
     */
    public static Cursor getAllDates(String trackId) {
        QueryBuilder builder = new QueryBuilder().addDistinct().setSelect(EventDate).setFrom(TABLE_NAME)
                .setWhere(TABLE_NAME + ".qmActive = 1");
        // With no track, only active events are read and no value is bound.
        if (TextUtils.isEmpty(trackId)) {
            return query(builder.setOrderBy(EventDate));
        }
        // With a track, events are joined to their track links by eventId, and trackId is the only
        // bound value.
        builder.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, EventTrackLink.TABLE_NAME, EventId)
                .setWhere(EventTrackLink.TABLE_NAME + ".qmActive = 1", EventTrackLink.TABLE_NAME + ".trackId = ?")
                .setOrderBy(EventDate);
        return query(builder, trackId);
    }

    /**
     * The events of one day, of all tracks or of one, by start time, end time and title.
     */
    public static Cursor getEventsByDate(String date, String trackId) {
        // Values are bound in ? order: the attendee id of the join, then the date, then the
        // trackId when the track join is added.
        QueryBuilder builder = eventsWithMySchedule().setWhere(TABLE_NAME + "." + EventDate + " = ?");
        if (TextUtils.isEmpty(trackId)) {
            return query(builder.setOrderBy(StartTime, EndTime, lowerFunction(Title)), User.getUserAttendeeId(), date);
        }
        builder.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, EventTrackLink.TABLE_NAME, EventId)
                .setWhere(EventTrackLink.TABLE_NAME + ".qmActive = 1", EventTrackLink.TABLE_NAME + ".trackId = ?")
                .setOrderBy(StartTime, EndTime, lowerFunction(Title));
        return query(builder, User.getUserAttendeeId(), date, trackId);
    }

    public static Cursor getEventsList() {
        return query(eventsWithMySchedule().setOrderBy(EventDate, StartTime, EndTime, lowerFunction(Title)), User.getUserAttendeeId());
    }

    public static Cursor getEventsListFilterByTitle(String filter) {
        // The filter is wrapped in % so it matches anywhere in the title; a null filter becomes
        // the text %null% before query sees it.
        QueryBuilder builder = eventsWithMySchedule().setWhere(TABLE_NAME + "." + Title + " LIKE ?")
                .setOrderBy(EventDate, StartTime, EndTime, lowerFunction(Title));
        return query(builder, User.getUserAttendeeId(), "%" + filter + "%");
    }

    public static Cursor getEventsListBySpeakerId(String speakerId) {
        // The inner join keeps only events with an active link to the speaker; the speaker id is
        // bound after the attendee id.
        QueryBuilder builder = eventsWithMySchedule()
                .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Database.TABLES_INFO.TABLES.EventSpeakerLinks.toString(), EventId)
                .setWhere("eventspeakerlinks.qmActive = 1", "eventspeakerlinks.speakerId = ?")
                .setOrderBy(EventDate, StartTime, EndTime, lowerFunction(Title));
        return query(builder, User.getUserAttendeeId(), speakerId);
    }

    public static Cursor getEventsListWithSessionQAOrderByTitle() {
        // Sessions open for Q&A are listed by title first, then by date and start time.
        QueryBuilder builder = eventsWithMySchedule().setWhere(TABLE_NAME + "." + AllowSessionQA + " = 1")
                .setOrderBy(lowerFunction(Title), EventDate, StartTime);
        return query(builder, User.getUserAttendeeId());
    }

    public static Cursor getEventsListWithSessionQAFilterByTitle(String filter) {
        QueryBuilder builder = eventsWithMySchedule()
                .setWhere(TABLE_NAME + "." + AllowSessionQA + " = 1", TABLE_NAME + "." + Title + " LIKE ?")
                .setOrderBy(lowerFunction(Title), EventDate, StartTime);
        return query(builder, User.getUserAttendeeId(), "%" + filter + "%");
    }

    /**
     * The events running now or starting within the given number of minutes. Date and times are
     * compared as 'yyyy-MM-dd HH:mm:ss' text.
     */
    public static Cursor getEventsWhatsOnNow(int minutes) {
        // Seconds since the epoch; minutes * 60L adds seconds in long arithmetic, so a large
        // minute count does not overflow int.
        long now = System.currentTimeMillis() / 1000;
        String current = DateTimeExtensions.formatTime(now, "yyyy-MM-dd HH:mm:ss");
        String until = DateTimeExtensions.formatTime(now + minutes * 60L, "yyyy-MM-dd HH:mm:ss");
        // Date and time are joined into one text per side. For example, at 10:00 with minutes 30,
        // until is 10:30 and current is 10:00, so an event running 10:15 to 11:00 passes both
        // tests.
        QueryBuilder builder = eventsWithMySchedule()
                .setWhere(TABLE_NAME + "." + EventDate + " || ' ' || " + TABLE_NAME + "." + StartTime + " <= ?",
                        TABLE_NAME + "." + EventDate + " || ' ' || " + TABLE_NAME + "." + EndTime + " >= ?")
                .setOrderBy(StartTime, EndTime, lowerFunction(Title));
        // until fills the start-time test and current fills the end-time test, after the attendee
        // id.
        return query(builder, User.getUserAttendeeId(), until, current);
    }

    /**
     * The cursor stays open and belongs to the caller; an empty cursor gives an empty list, and
     * the loop leaves the cursor past the last row.
     */
    public static ArrayList<Event> getEvents(Cursor cursor) {
        ArrayList<Event> events = new ArrayList<Event>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                events.add(new Event(cursor, i));
                cursor.moveToNext();
            }
        }
        return events;
    }

    /**
     * The event's location, followed by the names of the active venues linked to it through
     * EventVenueLinks.
     */
    public static String getEventLocationWithVenue(Event event) {
        String location = event.getString(Location);
        // Venues are reached through the event's venue links and joined on venueId; only the name
        // column is selected, so it is read at index 0.
        Cursor venues = query(new QueryBuilder().setSelect("venues." + Venue.Name)
                .setFrom(Database.TABLES_INFO.TABLES.EventVenueLinks.toString())
                .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Venue.TABLE_NAME, Venue.VenueId)
                .setWhere("eventvenuelinks.qmActive = 1", "venues.qmActive = 1", "eventvenuelinks." + EventId + " = ?"),
                event.getString(EventId));
        for (int i = 0; i < venues.getCount(); i++) {
            venues.moveToPosition(i);
            String venueName = venues.getString(0);
            if (!TextUtils.isEmpty(venueName)) {
                // Empty venue names are skipped. For example, location "Hall A" with venues
                // "North" and "" gives "Hall A, North"; an empty location with venue "North" gives
                // "North".
                location = TextUtils.isEmpty(location) ? venueName : location + ", " + venueName;
            }
        }
        venues.close();
        // A null location with no named venues gives an empty string instead of null.
        return location == null ? "" : location;
    }

    /**
     * An event can be added to or removed from the user's schedule unless it is there already as
     * an item the schedule type does not let the user delete.
     */
    public static boolean isEventEditableForMySchedule(ActiveRecord event) {
        // The schedule entry is looked up by the event's eventId and the current attendee.
        MySchedule mySchedule = new MySchedule(event.getString(EventId), User.getUserAttendeeId());
        boolean editable = !mySchedule.exists() || mySchedule.isDeletable();
        // The answer is taken before invalidate is called on the lookup record.
        mySchedule.invalidate();
        return editable;
    }

    /**
     * Lists and headers show an event by its title.
     */
    @Override
    public String getDisplayName() {
        return getString(Title);
    }
}
