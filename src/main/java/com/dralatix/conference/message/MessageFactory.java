/*
 * Fetches a user's messages from the server in increments and merges them into the local message
 * store. The time of the last successful sync is kept in a LastServerUpdate record keyed by the
 * current event, the user's attendee id and the messaging type. One static instance is shared, and
 * defaultFactory reconfigures it on every call, so the latest caller's context, callback and
 * stored time win. retrieveMessages sends the stored time; on success it saves the records,
 * notifies the callback and then stores the server's new timestamp, and on failure it notifies the
 * callback with null.
 */
package com.dralatix.conference.message;

import android.content.Context;
import android.os.Bundle;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.LastServerUpdate;
import com.dralatix.quickstart.model.Message;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.model.User;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.MessagesModule;

import java.util.ArrayList;

/**
 * Shared factory that fetches messages from the server and stores them locally.
 */
public class MessageFactory {
	
	/**
	 * Interface through which retrieveMessages reports back; on failure the list passed is null.
	 */
	public interface MessageFactoryCallBack{
		public void finishedRetrievingMessages(ArrayList<Message> messages);
		
		public void failedToRetrieveMessages(ArrayList<Message> messages);
	}
	private static MessageFactory factory;
	private Context mContext;
	private MessageFactoryCallBack mCallback;
	private String mAttendeeId;
	private ArrayList<Message>messages;
	private long mLastUpdateTime = 0;
	
	
	
	/**
	 * Creates the shared instance on first use and overwrites its fields on each call, so a second
	 * caller replaces the first caller's callback.
	 */
	public static MessageFactory defaultFactory(Context context, MessageFactoryCallBack callback, String attendeeId){
		if(factory == null){
			factory = new MessageFactory();
		}
		factory.mContext = context;
		factory.mCallback = callback;
		factory.mAttendeeId = attendeeId;
		// Reads the stored sync time on every call, not only on creation, so getLastUpdateTime
		// shows storage as it was at the latest call.
		factory.mLastUpdateTime = factory._getLastUpdateTime();
		return factory;
	}
	
	/**
	 * Writes through the static instance; ParentActivity calls this in onResume to become the
	 * receiver again.
	 */
	public void setCallback(MessageFactoryCallBack callback){
		factory.mCallback = callback;
	}
	
	public void retrieveMessages(){
		WebServiceCallbackAdapter cb = new WebServiceCallbackAdapter(){

			@Override
			public void webServiceCallback(
					ArrayList<? extends ActiveRecord> activeRecords, Bundle bundle2) {
								
				// The callback is notified before the new timestamp is saved; that timestamp comes
				// from the response's "vintageTimestamp" string, and Long.parseLong throws if it
				// is absent or not numeric.
				messages = (ArrayList<Message>) activeRecords;
				parseMessageResponse(messages);
				mCallback.finishedRetrievingMessages(messages);
				setLastUpdateTime(Long.parseLong(bundle2.getString("vintageTimestamp")));
			}
			
			@Override
			public void webServiceFail(String s, Bundle bundle) {
				mCallback.failedToRetrieveMessages(null);
			}

		};
		WebService ws = new JSONRPCWebService(cb);
		// Sends the stored sync time as a decimal string, which is "0" when no record existed yet.
		MessagesModule.getMessages(ws, _getLastUpdateTime()+"");
	}


	/**
	 * Looks up each received message locally by messageId and folderType: an existing row gets
	 * only qmActive and isRead copied in, and otherwise the whole received record is saved as new.
	 * A failure on one message is logged and the loop goes on with the next.
	 */
	private void parseMessageResponse(ArrayList<Message> messageList) {
		for(int i = 0; i < messageList.size(); i++){
			Message message = messageList.get(i);
			try{
				String messageId = message.getString("messageId");
				String folderType = message.getString("folderType");
				Message check = new Message(messageId, folderType);
				boolean exists = check.exists();
				if(exists){
					check.setValue("qmActive", message.getInt("qmActive"));
					check.setValue("isRead", message.getInt("isRead"));
					check.save();
				}else {
					message.save();
				}
				check.invalidate();
			}catch(Exception e){
				QL.with(this).e("Could not commit JSON update: "+e.getMessage());
			}
		}
	}
	
	/**
	 * Creates the sync record with the given time if it is absent, or else updates
	 * lastServerUpdateTimestamp; a failed save is only logged.
	 */
	private void setLastUpdateTime(long time) {
		LastServerUpdate qLSU = new LastServerUpdate(MySnapEvent.getCurrentSnapEventId(), User.getUserAttendeeId(), LastServerUpdate.LASTSERVERUPDATE_TYPE.messaging.name());
		
		if(!qLSU.exists()){
			qLSU = LastServerUpdate.createLastServerUpdateRecord(MySnapEvent.getCurrentSnapEventId(), User.getUserAttendeeId(), LastServerUpdate.LASTSERVERUPDATE_TYPE.messaging.name(), time);
		} else {
			qLSU.setValue("lastServerUpdateTimestamp", time);
		}
		try {
			qLSU.save();
		} catch (Exception e) {
			QL.with(this).e("Couldn't create lastServerupdate for messaging", e);
		}
		qLSU.invalidate();
	}
	
	/**
	 * Returns the stored sync time, or 0 when no record exists; in that case it also saves a
	 * record holding 0 so that later calls find one.
	 */
	public long _getLastUpdateTime() {
		long lastUpdate = 0;
		LastServerUpdate qLSU = new LastServerUpdate(MySnapEvent.getCurrentSnapEventId(), User.getUserAttendeeId(), LastServerUpdate.LASTSERVERUPDATE_TYPE.messaging.name());
		if(!qLSU.exists()){
			qLSU.invalidate();
			qLSU = LastServerUpdate.createLastServerUpdateRecord(MySnapEvent.getCurrentSnapEventId(), User.getUserAttendeeId(), LastServerUpdate.LASTSERVERUPDATE_TYPE.messaging.name(), 0L);
			
			try {
				qLSU.save();
			} catch (Exception e) {
				QL.with(this).e("Couldn't create lastServerupdate for messaging", e);
			}
			qLSU.invalidate();	
		} else {
			lastUpdate = qLSU.getLong("lastServerUpdateTimestamp");
			qLSU.invalidate();
		}
		
		return lastUpdate;
	}
	
	/**
	 * Formats mLastUpdateTime, which defaultFactory loads, as abbreviated month, day, year, then
	 * 12-hour time with am/pm.
	 */
	public String getLastUpdateTime() {
		String time = DateTimeExtensions.formatTime(mLastUpdateTime, "MMM d, yyyy, h:mm a");
		return time;
	}
}
