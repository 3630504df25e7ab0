/*
 * Stores the logged-in attendee's contacts as rows of the MyScannedObjects table in UserInfoDB.db.
 * In each row objectId holds the contact's attendee id and attendeeId holds the owner.
 * getMyContactFromJSONArray loads or builds a record for a contact id from JSON. The static
 * queries list, count and look up these rows; two of them join the attendee table in the attached
 * ConferenceDB. prepareMyContacts turns the list into a plain-text summary. Cursor-returning
 * queries leave closing to the caller, while the count and boolean helpers close their own.
 */
package com.dralatix.quickstart.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyContact extends ActiveRecord {
 

	/**
	 * Column names; MyObjectId maps to the "myScannedObjectId" column.
	 */
	public static final String MyObjectId = "myScannedObjectId";
	public static final String ObjectId = "objectId";
	public static final String AttendeeId = "attendeeId";
	public static final String ObjectType = "objectType";
	
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.MyScannedObjects.toString();
    
    public MyContact() {
        super(TABLE_NAME, "UserInfoDB.db");
    }
    

	public MyContact(Cursor cursor) {
        super(TABLE_NAME, cursor, "UserInfoDB.db");
    }
	    
	public MyContact(Cursor cursor, int index) {
        super(TABLE_NAME, cursor, index, "UserInfoDB.db");
    } 
    
	public MyContact(String objectId, String proposedAttendeeId) {
		super(TABLE_NAME, "UserInfoDB.db");
		QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setWhereClause(ObjectId, objectId);
     
		// With a null or empty proposedAttendeeId, the lookup is by objectId only, and any owner's
		// row for that object can match.
		if (!TextUtils.isEmpty(proposedAttendeeId)) {
			qb.setWhereClause(AttendeeId, proposedAttendeeId);
		}
		
		mCursor = qb.execute();
    }
	 
	/**
	 * Gets a MyContact from a JSON object, creating a new one if it does not exist yet.
	 */
	public static MyContact getMyContactFromJSONArray(JSONObject myContactJSON){ 
		// Takes one contact object with a "contactId" key. If the user already holds that contact,
		// the loaded record is returned. Otherwise a new, unsaved record is built whose id is the
		// current Unix seconds, a hyphen and the contact id (seconds 1000 and contact 42 give
		// "1000-42"); the caller must save it. A missing contactId is printed and null is
		// returned.
		MyContact myContact;
		try {
			myContact = new MyContact(myContactJSON.getString("contactId"), User.getUserAttendeeId());
			if(!myContact.exists()){
				// Releases the empty lookup before it is replaced by a fresh record.
				myContact.invalidate();
				myContact = new MyContact();
				myContact.setValue(MyContact.MyObjectId, String.valueOf(System.currentTimeMillis()/1000) + "-" + myContactJSON.getString("contactId"));
				myContact.setValue(MyContact.ObjectId, myContactJSON.getString("contactId"));
				myContact.setValue(MyContact.AttendeeId, User.getUserAttendeeId());
				myContact.setValue("qmActive", "1");
				myContact.setValue(MyContact.ObjectType, "contact");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			myContact = null;
		}
		
		return myContact;
	}
	
    /**
     * Gets the contacts for the currently logged in attendee
     */
    public static Cursor getMyContacts() {
		// The LEFT OUTER JOIN keeps contacts with no matching attendee row; their name columns are
		// null, and SQLite sorts null first in ascending order.
		Database.getInstanceWithAttachedDB(Globals.context, "UserInfoDB.db");
    	QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, "ConferenceDB."+Attendee.TABLE_NAME, "attendeeId", MyContact.ObjectId)
        .setWhere("myscannedobjects.attendeeId='" + User.getUserAttendeeId() + "'")
        .setOrderBy("attendees.lastName", "attendees.firstName");
        Cursor cursor =  qb.execute(); 
        
        return cursor;
    }

    /**
     * Gets a count of the contacts of the currently logged in attendee.
     */
    public static int getCountOfMyContacts() {
    	// Uses an INNER JOIN, unlike getMyContacts, so contacts without an attendee row are not
    	// counted; the count can be lower than the number of rows listed.
    	Database.getInstanceWithAttachedDB(Globals.context, "UserInfoDB.db");

    	QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, "ConferenceDB."+Attendee.TABLE_NAME, "attendeeId", MyContact.ObjectId)
        .setWhere("myscannedobjects.attendeeId='" + User.getUserAttendeeId() + "'")
        .setOrderBy("attendees.lastName", "attendees.firstName");
    	Cursor cursor = qb.execute(); 

    	int count = cursor.getCount();
    	cursor.close();
    	return count;

    }
    
    /**
     * Determines whether the logged in attendee
     * is a contact of the provided attendee
     */
    public static boolean attendeeIsMyContact(String contactId){
    	// The direction is reversed from getMyContacts: it looks for a row owned by contactId
    	// whose objectId is the logged-in user.
    	QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setWhere("attendeeId='"+contactId+"'")
        .setWhereClause(MyContact.ObjectId, User.getUserAttendeeId());
    	Cursor cursor = qb.execute(); 

    	boolean isContact = cursor.getCount() > 0;
    	cursor.close();
    	return isContact;
    }

    /**
     * Gets a list of MyContacts for the provided cursor
     * @return List of MyContact objects
     */
    public static ArrayList<MyContact> getMyContacts(Cursor cursor) {
        // Moves to the first row and builds one record per row by index; an empty cursor gives an
        // empty list. The cursor stays open, positioned past the last row.
        ArrayList<MyContact> myContacts = new ArrayList<MyContact>();
 
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                MyContact myContact = new MyContact(cursor, i);
                myContacts.add(myContact);
                cursor.moveToNext();
        }
	}

        return myContacts;
    }
    
    
	public static Cursor getMyScannedObjectForObjectId(String oId) {
        // Restricted to the current user's rows of type "contact".
        QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setWhereClause(ObjectId, oId)
        .setWhereClause(AttendeeId, User.getUserAttendeeId())
        .setWhereClause(ObjectType, "contact") 
        .setOrderBy(ObjectId);
        Cursor cursor = qb.execute();
        return cursor;
    }
	
	/**
	 * Builds a text string listing the contacts of the logged in attendee
	 */
	public static String prepareMyContacts(Context ctx, String appName) {
		// The greeting uses the user's own attendee record, and the count comes from
		// getCountOfMyContacts. Each contact is appended only if its attendee record exists, as a
		// name line, a title-and-company line, an email line and a phone line.
		Cursor cursor = MyContact.getMyContacts();

		Attendee qAttendee = new Attendee(User.getUserAttendeeId());
		String myContactsTxt = String.format("Hi %s %s\n",
				qAttendee.getString("firstName"),
				qAttendee.getString("lastName"));
		qAttendee.invalidate();

		myContactsTxt += String.format("Here are your %d Contacts from the %s mobile application \n\n",
				getCountOfMyContacts(), appName);

		ArrayList<MyContact> listOfContacts = getMyContacts(cursor);

		for (MyContact qMyContact : listOfContacts) {
			Attendee qContact = new Attendee(qMyContact.getString(MyContact.ObjectId));
			if (qContact.exists()) {
				String contactName = qContact.getString("firstName")
						+ " "
						+ qContact.getString("lastName");
				String contactRole = qContact.getString("title");
				String contactCompany = qContact.getString("company");
				String contactEmail = qContact.getString("email");
				String contactPhone = qContact.getString("phone");
				myContactsTxt += contactName + "\n" + contactRole + ", "
						+ contactCompany + "\n" + contactEmail + "\n"
						+ contactPhone + "\n";
			}
			// Released whether or not the attendee was found.
			qContact.invalidate();
		}

		myContactsTxt += "Powered by AppVendor (www.appvendor.example)";
		cursor.close();

		return myContactsTxt;
	}

}
