package com.dralatix.quickstart.model;

import android.content.Context;
import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An attendee the user has scanned as a lead: a MyScannedObjects row of objectType "lead" whose
 * objectId is the lead's attendee id and attendeeId the user's.
 */
public class MyLead extends ActiveRecord {
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.MyScannedObjects.toString();

    public static final String OBJECT_TYPE_LEAD = "lead";

    //Column Names
    public static final String MyObjectId = "myScannedObjectId";
    public static final String ObjectId = "objectId";
    public static final String AttendeeId = "attendeeId";
    public static final String ObjectType = "objectType";

    public MyLead() {
        super(TABLE_NAME, Database.USER_DB_NAME);
    }

    public MyLead(Cursor cursor) {
        super(TABLE_NAME, cursor, Database.USER_DB_NAME);
    }

    public MyLead(String objectId, String ownerId) {
        super(TABLE_NAME, Database.USER_DB_NAME);
        mCursor = query(new QueryBuilder(Globals.context, Database.USER_DB_NAME).setSelect("*").setFrom(TABLE_NAME)
                .setWhere(ObjectId + " = ?", AttendeeId + " = ?", ObjectType + " = ?"),
                objectId, ownerId, OBJECT_TYPE_LEAD);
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
     * The stored lead of an entry of getMyLeads' result ({leadId}), or a new one to save; null
     * when the entry has no leadId.
     */
    public static MyLead getMyLeadFromJSONArray(JSONObject myLeadJSON) {
        MyLead myLead;
        try {
            myLead = new MyLead(myLeadJSON.getString("leadId"), User.getUserAttendeeId());
            if (!myLead.exists()) {
                myLead.invalidate();
                myLead = new MyLead();
                myLead.setValue(MyObjectId, String.valueOf(System.currentTimeMillis() / 1000) + "-" + myLeadJSON.getString("leadId"));
                myLead.setValue(ObjectId, myLeadJSON.getString("leadId"));
                myLead.setValue(AttendeeId, User.getUserAttendeeId());
                myLead.setValue(QMActive, "1");
                myLead.setValue(ObjectType, OBJECT_TYPE_LEAD);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            myLead = null;
        }
        return myLead;
    }

    /**
     * The user's lead rows for a scanned attendee id.
     */
    public static Cursor getMyScannedObjectForObjectId(String objectId) {
        return query(new QueryBuilder(Globals.context, Database.USER_DB_NAME).setSelect("*").setFrom(TABLE_NAME)
                .setWhere(ObjectId + " = ?", AttendeeId + " = ?", ObjectType + " = ?"),
                objectId, User.getUserAttendeeId(), OBJECT_TYPE_LEAD);
    }

    /**
     * The text of the user's leads, for sending by email.
     */
    public static String prepareMyLeads(Context ctx, String appName) {
        Cursor cursor = query(new QueryBuilder(Globals.context, Database.USER_DB_NAME).setSelect("*").setFrom(TABLE_NAME)
                .setWhere(AttendeeId + " = ?", ObjectType + " = ?", "qmActive = 1"),
                User.getUserAttendeeId(), OBJECT_TYPE_LEAD);

        Attendee qAttendee = new Attendee(User.getUserAttendeeId());
        String myLeadsTxt = String.format("Hi %s %s\n", qAttendee.getString("firstName"), qAttendee.getString("lastName"));
        qAttendee.invalidate();
        myLeadsTxt += String.format("Here are your %d Leads from the %s mobile application \n\n", cursor.getCount(), appName);

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            Attendee qLead = new Attendee(cursor.getString(cursor.getColumnIndex(ObjectId)));
            if (qLead.exists()) {
                myLeadsTxt += qLead.getFullName() + "\n" + qLead.getString("title") + ", "
                        + qLead.getString("company") + "\n" + qLead.getString("email") + "\n"
                        + qLead.getString("phone") + "\n";
            }
            qLead.invalidate();
        }
        cursor.close();
        return myLeadsTxt;
    }
}
