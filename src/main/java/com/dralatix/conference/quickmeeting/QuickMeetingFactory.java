/*
 * Fetches the current user's quick meetings from the web service and merges them into the local
 * database through one shared factory instance. defaultFactory resets the shared state and
 * registers a callback, retrieveMeetings sends the request with the stored last-update timestamp,
 * and handleSuccessGetMyMeetingsResponse parses the reply, upserts links and meetings, rebuilds
 * the owner's schedule entries and notifies callbacks. isRunning keeps a second request from
 * starting while one is pending, and the callback set is emptied after each success or failure, so
 * callers must register again for the next fetch.
 */
package com.dralatix.conference.quickmeeting;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.AttendeeMeetingLink;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.User;
import com.dralatix.tools.log.QL;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.MeetingsModule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickMeetingFactory {

	
	private static QuickMeetingFactory factory;
	
	private Context mContext;
	private ArrayList<Meeting> mMeetings;
	private ArrayList<AttendeeMeetingLink> mAttendeeMeetingLinks;
	private ArrayList<MySchedule> mMySchedules;
	/**
	 * Incremental-fetch marker sent with each request; loaded from User in defaultFactory and
	 * replaced by the reply's vintageTimestamp.
	 */
	private String mLastUpdateTime = "0";
	private String mAttendeeId;
	/**
	 * Set when a request starts; cleared only by the failure callback and at the end of
	 * handleSuccessGetMyMeetingsResponse.
	 */
	private boolean isRunning = false;
	/**
	 * A set, so registering the same callback object twice still notifies it once.
	 */
	private Set<QuickMeetingFactoryCallback> listOfCallbacks = new HashSet<QuickMeetingFactoryCallback>();
	
	public interface QuickMeetingFactoryCallback {
		public void finishedRetrievingMeetings(ArrayList<Meeting> meetings);
		public void failedRetrievingMeetings(String errorMessage);
	}
	
	/**
	 * Creates the shared instance on first use; every call then replaces the context and attendee
	 * id, empties the result lists, reloads the timestamp and adds the callback to any still
	 * registered.
	 */
	public static QuickMeetingFactory defaultFactory(Context context, QuickMeetingFactoryCallback callback, String mAttendeeIdToUse) {
		if(factory == null) {
			factory = new QuickMeetingFactory();
		}
		factory.mContext = context;
		factory.listOfCallbacks.add(callback);
		factory.mAttendeeId = mAttendeeIdToUse;
		factory.mMeetings = new ArrayList<Meeting>();
		factory.mAttendeeMeetingLinks = new ArrayList<AttendeeMeetingLink>();
		factory.mMySchedules = new ArrayList<MySchedule>();
		factory.mLastUpdateTime = factory.getLastUpdateTimeStamp();
		return factory;
	}
	
	public void setCallback(QuickMeetingFactoryCallback callback) {
		listOfCallbacks.add(callback);
	}
	
	/**
	 * Does nothing while a fetch is running, so callbacks added meanwhile are notified by the
	 * pending one. This adapter's success method is empty; the factory itself is handed to
	 * getMyMeeting.
	 */
	public void retrieveMeetings() {
		if(!factory.isRunning) {
			factory.isRunning = true;
			mMeetings = new ArrayList<Meeting>();
			mAttendeeMeetingLinks = new ArrayList<AttendeeMeetingLink>();
			mMySchedules = new ArrayList<MySchedule>();
			WebServiceCallbackAdapter cb = new WebServiceCallbackAdapter(){
				
				@Override
				public void webServiceCallback(
						ArrayList<? extends ActiveRecord> array, Bundle extras) {
					// do nothing
				}
				
				@Override
				public void webServiceFail(String errorMessage, Bundle extras) {
					notifyFailedRetrievingMeetings(errorMessage);
					factory.isRunning = false;
				}
			};
			JSONRPCWebService ws = new JSONRPCWebService(cb);
			MeetingsModule.getMyMeeting(ws, this, mLastUpdateTime);
		}
	}
	
	/**
	 * Links are stored before meetings, and callbacks are notified before isRunning is cleared, so
	 * a callback that calls retrieveMeetings straight away is ignored.
	 */
	public void handleSuccessGetMyMeetingsResponse(JSONObject jsonResponse) {
		translateToObjects(jsonResponse);
		parseMeetingLinkResponse(mAttendeeMeetingLinks);
		parseMeetingResponse(mMeetings);
		notifyFinishedRetrievingMeetings(mMeetings);
		factory.isRunning = false;
	}
	
	/**
	 * Each array is read in its own try block, so a missing or malformed "Meetings",
	 * "AttendeeMeetingLinks" or "MySchedule" key skips only that part, keeping objects already
	 * added; a missing vintageTimestamp leaves the stored timestamp unchanged.
	 */
	private void translateToObjects(JSONObject object) {
		JSONObject obj;
		try {
			JSONArray meetings = object.getJSONArray("Meetings");
			int size = meetings.length();
			for(int i=0;i<size;i++) {
				obj = meetings.getJSONObject(i);
				Meeting aMeeting = new Meeting(obj);
				mMeetings.add(aMeeting);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			JSONArray links = object.getJSONArray("AttendeeMeetingLinks");
			int size = links.length();
			for(int i=0;i<size;i++) {
				obj = links.getJSONObject(i);
				AttendeeMeetingLink link = new AttendeeMeetingLink(obj, Database.TABLES_INFO.TABLES.AttendeeMeetingLinks.toString());
				mAttendeeMeetingLinks.add(link);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			JSONArray mySchedules = object.getJSONArray("MySchedule");
			int size = mySchedules.length();
			for(int i=0;i<size;i++) {
				obj = mySchedules.getJSONObject(i);
				MySchedule myschedule = new MySchedule(obj, Database.TABLES_INFO.TABLES.MySchedules.toString());
				mMySchedules.add(myschedule);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			String vintageTimeStamp = object.getString("vintageTimestamp");
			// Kept both in memory and through User, so the next request and the next
			// defaultFactory call both start from this point.
			factory.mLastUpdateTime = vintageTimeStamp;
			setLastUpdateTimeStamp(vintageTimeStamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/* *************************************************
	 * Parse Meeting Response
	 ************************************************* */

	private void parseMyScheduleResponse(ArrayList<MySchedule> myschedules) {
		// After deleteMySchedulesOnly, each entry whose objectId names an existing Event takes
		// that event's date, times and title, and is saved unless a matching entry for this user
		// exists, in which case that one is saved instead; entries without an event are not saved,
		// and any exception skips the entry silently.
		MySchedule.deleteMySchedulesOnly();
		for (int i = 0; i < myschedules.size(); i++) {
			MySchedule myschedule = myschedules.get(i);
			try {
				final String myScheduleObjectId = myschedule.getString("objectId");
				String myscheduleId = myschedule.getString("myScheduleId");
				if(TextUtils.isEmpty(myscheduleId)) {
					myscheduleId = System.currentTimeMillis()+"";
				}
				final Event qEvent = new Event(myScheduleObjectId);
				if (qEvent.exists()) {
					final String eventDate = qEvent.getString("eventDate");
					final String startTime = qEvent.getString("startTime");
					final String endTime = qEvent.getString("endTime");
					final String title = qEvent.getString("title");
					qEvent.invalidate();
					myschedule.setValue("date", eventDate);
					myschedule.setValue("startTime", startTime);	
					myschedule.setValue("endTime", endTime);
					myschedule.setValue("title", title);
					MySchedule check = new MySchedule(myScheduleObjectId, Database.TABLES_INFO.TABLES.MySchedules.getObjectName(), User.getUserAttendeeId());
					final boolean exists = check.exists();
					if (exists) {						
						check.save();
					} else {
						myschedule.save();
					}
					check.invalidate();				
				}					
			} catch (Exception e) {
			}
		}
	}

	/**
	 * An already stored meeting only takes the new qmActive and status, an unknown meeting is
	 * saved whole, and an exception skips that meeting.
	 */
	private void parseMeetingResponse(ArrayList<Meeting> meetings) {
		Database.getInstance(Globals.context, "UserInfoDB.db");	
		for (int i = 0; i < meetings.size(); i++) {
			Meeting meeting = meetings.get(i);
			try {
				final String meetingId = meeting.getString("meetingId");
				Meeting check = new Meeting(meetingId);
				final boolean exists = check.exists();
				if (exists) {
					check.setValue("qmActive", meeting.getInt("qmActive"));
					check.setValue("status", meeting.getString("status"));
					check.save();
				} else {
					meeting.save();
				}
				check.invalidate();
			} catch (Exception e) {
			}
		}
		
		// Rebuilds the owner's schedule: meeting-type entries are deleted, then for each owned
		// meeting an existing entry is inactivated if the meeting is inactive, and a missing one
		// is created from the meeting and saved.
		MySchedule.deleteMySchedulesByObjectType(Database.TABLES_INFO.TABLES.Meetings.getObjectName());
		String attendeeId = User.getUserAttendeeId();
		Cursor allMeetingsCursor = Meeting.getAllOwnedMeetingsByOwnerId(attendeeId);
		// Rows are read by position through the Meeting(cursor, i) constructor; the cursor is
		// closed after the loop.
		for(int i=0;i<allMeetingsCursor.getCount();i++) {
			Meeting meeting = new Meeting(allMeetingsCursor, i);
			//check if you own in myschedule DB
			MySchedule existingMySchedule = new MySchedule(meeting.getString("meetingId"), Database.TABLES_INFO.TABLES.Meetings.getObjectName(), attendeeId);			
			boolean exists = existingMySchedule.exists();
			if(exists){
				if(!meeting.isActive()){
					try {
						existingMySchedule.inactivate();
					} catch (Exception e) {
						QL.with(this).e("Meeting exists but couldn't update", e);
					}
				}				
			}
			else {
				try {					
					MySchedule converted = new MySchedule().create(meeting, attendeeId);			
					converted.save();
					converted.invalidate();
				} catch (Exception e) {
					e.printStackTrace();
				}						
			}
			existingMySchedule.invalidate();
		}
		allMeetingsCursor.close();		
	}
	
	/**
	 * Same upsert as meetings: an existing link only takes qmActive and ownerHasViewedResponse, a
	 * new link is saved whole, and a failure is logged while the loop continues.
	 */
	private void parseMeetingLinkResponse(ArrayList<AttendeeMeetingLink> links) {
		Database.getInstance(Globals.context, "UserInfoDB.db");
		for (int i = 0; i < links.size(); i++) {
			AttendeeMeetingLink aLink = links.get(i);
			try {
				final String linkId = aLink.getString("attendeeMeetingLinkId");
				AttendeeMeetingLink check = new AttendeeMeetingLink(linkId);
				final boolean exists = check.exists();
				if (exists) {
					check.setValue("qmActive", aLink.getInt("qmActive"));
					check.setValue("ownerHasViewedResponse", aLink.getInt("ownerHasViewedResponse"));
					check.save();						
				} else {
					aLink.save();
				}
				check.invalidate();
			} catch (Exception e) {
				QL.with(this).e("Could not commit JSON update: " + e.getMessage());
			}
		}
	}
	
	private void setLastUpdateTimeStamp(String timestamp) {
		User.setMeetingLastUpdateTimeStamp(timestamp);
	}
	
	private String getLastUpdateTimeStamp() {
		return User.getMeetingLastUpdateTimeStamp();
	}
	
	/**
	 * Null entries are skipped; clearing afterwards gives each registration at most one result.
	 */
	private void notifyFinishedRetrievingMeetings(ArrayList<Meeting> meetings) {
		for(QuickMeetingFactoryCallback cb: listOfCallbacks) {
			if(cb != null) {
				cb.finishedRetrievingMeetings(meetings);
			}
		}
		listOfCallbacks.clear();
	}
	
	private void notifyFailedRetrievingMeetings(String message) {
		for(QuickMeetingFactoryCallback cb: listOfCallbacks) {
			if(cb != null) {
				cb.failedRetrievingMeetings(message);
			}
		}
		listOfCallbacks.clear();
	}
}
