package com.dralatix.quickstart.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.DateTimeExtensions;

import java.util.ArrayList;

/**
 * A note of the user, general or about an event, exhibitor or attendee. objectType holds the
 * FROM_TYPE name and objectId the id of the record the note is about; time is in seconds.
 */
public class MyNote extends ActiveRecord {
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.MyNotes.toString();

    /**
     * What a note is about. toString() is the class of that record and getObjectType() its object
     * name; a general note has neither.
     */
    public enum FROM_TYPE {
        GENERAL_TYPE("", ""),
        EVENT_TYPE(Event.class.getName(), Database.TABLES_INFO.TABLES.Events.getObjectName()),
        EXHIBITOR_TYPE(Exhibitor.class.getName(), Database.TABLES_INFO.TABLES.Exhibitors.getObjectName()),
        ATTENDEE_TYPE(Attendee.class.getName(), Database.TABLES_INFO.TABLES.Attendees.getObjectName());

        private final String className;
        private final String objectType;

        private FROM_TYPE(String className, String objectType) {
            this.className = className;
            this.objectType = objectType;
        }

        @Override
        public String toString() {
            return className;
        }

        public String getObjectType() {
            return objectType;
        }
    }

    //Column Names
    public static final String MyNoteId = "myNoteId";
    public static final String Note = "note";
    public static final String Time = "time";
    public static final String ObjectId = "objectId";
    public static final String ObjectType = "objectType";
    public static final String AttendeeId = "attendeeId";

    public MyNote() {
        super(TABLE_NAME, Database.USER_DB_NAME);
    }

    public MyNote(Cursor c) {
        super(TABLE_NAME, c, Database.USER_DB_NAME);
    }

    public MyNote(Cursor c, int position) {
        super(TABLE_NAME, c, position, Database.USER_DB_NAME);
    }

    public MyNote(long _id) {
        super(TABLE_NAME, Database.USER_DB_NAME);
        mCursor = query(new QueryBuilder(Globals.context, Database.USER_DB_NAME).setSelect("*").setFrom(TABLE_NAME).setWhere("_id=?"), String.valueOf(_id));
    }

    /**
     * A new, not yet saved, note written now.
     */
    public MyNote(String attendeeId, String objectId, FROM_TYPE fromType, String text) {
        super(TABLE_NAME, Database.USER_DB_NAME);
        long time = System.currentTimeMillis() / 1000;
        setValue(MyNoteId, String.valueOf(System.currentTimeMillis()));
        setValue(AttendeeId, attendeeId);
        setValue(ObjectId, objectId);
        setValue(ObjectType, fromType.name());
        setValue(Note, text);
        setValue(Time, time);
        setValue(QMActive, 1);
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
     * The user's notes, those about the same record together, newest first.
     */
    public static Cursor getMyNotesList() {
        return query(new QueryBuilder(Globals.context, Database.USER_DB_NAME).setSelect("*").setFrom(TABLE_NAME)
                .setWhere("qmActive = 1", AttendeeId + " = ?")
                .setOrderBy(ObjectType, ObjectId, Time + " DESC"),
                User.getUserAttendeeId());
    }

    public static Cursor getMyNotesListWithEventId(String eventId) {
        return getMyNotesListWithObjectTypeObjectId(FROM_TYPE.EVENT_TYPE.name(), eventId);
    }

    /**
     * The user's notes about one record, newest first; objectType is a FROM_TYPE name.
     */
    public static Cursor getMyNotesListWithObjectTypeObjectId(String objectType, String objectId) {
        return query(new QueryBuilder(Globals.context, Database.USER_DB_NAME).setSelect("*").setFrom(TABLE_NAME)
                .setWhere("qmActive = 1", AttendeeId + " = ?", ObjectType + " = ?", ObjectId + " = ?")
                .setOrderBy(Time + " DESC"),
                User.getUserAttendeeId(), objectType, objectId);
    }

    public static ArrayList<MyNote> getMyNotes(Cursor cursor) {
        ArrayList<MyNote> myNotes = new ArrayList<MyNote>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                myNotes.add(new MyNote(cursor, i));
                cursor.moveToNext();
            }
        }
        return myNotes;
    }

    /**
     * The name of the record the note is about, or the general-note label when the record does
     * not exist (general notes included).
     */
    public static String getHeaderText(MyNote myNote) {
        ActiveRecord record;
        try {
            record = (ActiveRecord) Class.forName(FROM_TYPE.valueOf(myNote.getString(ObjectType)).toString())
                    .getConstructor(String.class).newInstance(myNote.getString(ObjectId));
        } catch (Exception e) {
            record = new ActiveRecord();
        }
        String header;
        if (!record.exists()) {
            header = L.getString(L.LABEL_GENERAL, "General Note");
        } else {
            header = record.getDisplayName();
            if (TextUtils.isEmpty(header)) {
                header = FROM_TYPE.valueOf(myNote.getString(ObjectType)).getObjectType();
            }
        }
        record.invalidate();
        return header;
    }

    /**
     * The text of the user's notes, all of them or those about one record, for sending by email.
     */
    public static String prepareNotes(Context ctx, String objectId, FROM_TYPE fromType) {
        Cursor cursor = fromType == null ? getMyNotesList() : getMyNotesListWithObjectTypeObjectId(fromType.name(), objectId);
        String notesText = "";
        for (MyNote myNote : getMyNotes(cursor)) {
            notesText += getHeaderText(myNote) + "\n"
                    + DateTimeExtensions.formatTime(myNote.getLong(Time), "EEE, MMM d, yyyy, h:mm a") + "\n"
                    + myNote.getString(Note) + "\n\n";
        }
        cursor.close();
        return notesText;
    }

    public static boolean isComponentEnabled() {
        return QMComponent.componentsContain("My Notes");
    }
}
