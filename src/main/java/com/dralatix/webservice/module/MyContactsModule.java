/*
 * Builds the requests that list the user's saved contacts and add or remove one, and parses the
 * contact list carried by the list and remove replies into MyContact records. Each static entry
 * point creates an instance holding its arguments and queues it on WebService with a method code.
 * The service hands that code back to getWebServiceRequestParams and handleResponse. Add and
 * remove share one parameter layout and differ only in the remote method name and the trailing
 * action word.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.MyContact;
import com.dralatix.quickstart.model.User;
import com.dralatix.tools.log.QL;
import com.dralatix.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyContactsModule extends WebServiceModule {
	
	/**
	 * Object id, PIN code and timestamp are set only by the add and remove paths; the list path
	 * leaves all three null.
	 */
	private String mObjectId;
	private String mPINCode;
	private String mTimeStamp;

	public static void getMyContacts(WebService service) {
		service.requestAsynchronously(METHOD_TYPES.GET_MY_CONTACT, new MyContactsModule(), false);
	}
	
	public static void removeFromMyContact(WebService service, String objectId, String PINCode, String timeStamp) {
		MyContactsModule md = new MyContactsModule(objectId,PINCode,timeStamp);
		service.requestAsynchronously(METHOD_TYPES.REMOVE_MY_CONTACT, md, true);
	}

	public static void addToMyContacts(WebService service, String objectId, String PINCode, String timeStamp) {
		MyContactsModule md = new MyContactsModule(objectId,PINCode,timeStamp);
		service.requestAsynchronously(METHOD_TYPES.ADD_MY_CONTACT, md, true);
	}
	
	private MyContactsModule() {
	}

	private MyContactsModule(String objectId, String PINCode, String timeStamp) {
		this.mObjectId = objectId;
		this.mPINCode = PINCode;
		this.mTimeStamp = timeStamp;
	}

	/**
	 * An unknown method code is logged and yields a null bundle.
	 */
	@Override
	public RequestBundle getWebServiceRequestParams(int requestMethod) {
		RequestBundle bundle = null;
		switch (requestMethod) {
		case METHOD_TYPES.GET_MY_CONTACT:
			bundle = getGetMyContactsParams(requestMethod);
			break;
		case METHOD_TYPES.REMOVE_MY_CONTACT:
			bundle = getRemoveMyContactParams(requestMethod);
			break;
		case METHOD_TYPES.ADD_MY_CONTACT:
			bundle = getAddMyContactParams(requestMethod);
			break;
		default:
			QL.with(this).e("No matching Method types found in getRequestParams");
			break;
		}
		return bundle;
	}

	/**
	 * Listing needs only the auth token and the current user's attendee id.
	 */
	private RequestBundle getGetMyContactsParams(int requestMethod) {
		Object[] params = new Object[] {
				User.getUserAuthenticationToken(),
				User.getUserAttendeeId()
		};
		RequestBundle bundle = new RequestBundle("getMyContacts", requestMethod,
				"", params);
		return bundle;
	}
	
	/**
	 * Parameters go out as token, attendee id, object id, PIN code, timestamp, then the literal
	 * "Remove"; the add builder below uses the same order ending in "Add".
	 */
	private RequestBundle getRemoveMyContactParams(int requestMethod) {
		Object[] params = new Object[] {
				User.getUserAuthenticationToken(),
				User.getUserAttendeeId(),
				mObjectId,
				mPINCode,
				mTimeStamp,
				"Remove"
		};
		RequestBundle bundle = new RequestBundle("removeMyContact", requestMethod,
				"", params);
		return bundle;
	}
	
	private RequestBundle getAddMyContactParams(int requestMethod) {
		Object[] params = new Object[] {
				User.getUserAuthenticationToken(),
				User.getUserAttendeeId(),
				mObjectId,
				mPINCode,
				mTimeStamp,
				"Add"
		};
		RequestBundle bundle = new RequestBundle("addMyContact", requestMethod,
				"", params);
		return bundle;
	}

	/**
	 * The remove reply is parsed the same way as the list reply, so both return the contact list;
	 * add and any other code return null.
	 */
	@Override
	public ArrayList<? extends ActiveRecord> handleResponse(int requestMethod,
			JSONObject response, Bundle bundle) throws JSONException {
		ArrayList<? extends ActiveRecord> list = null;
		switch (requestMethod) {
		case METHOD_TYPES.GET_MY_CONTACT:
			list = handleGetMyContactsResponses(response,bundle);
			break;
		case METHOD_TYPES.REMOVE_MY_CONTACT:
			list = handleGetMyContactsResponses(response,bundle);
			break;
		default:
			break;
		}
		return list;
	}
	
	/**
	 * Reads the "Contacts" array and leaves out entries for which getMyContactFromJSONArray
	 * returns null or throws, logging each throw, so a 4-entry array with one bad entry gives 3
	 * records. A missing "Contacts" key or a non-object entry throws JSONException to the caller.
	 * The bundle is not used.
	 */
	private ArrayList<? extends ActiveRecord> handleGetMyContactsResponses(JSONObject response, Bundle bundle) throws JSONException {
		ArrayList<MyContact> myContactsList = new ArrayList<MyContact>();
		JSONArray myContactsArray = response.getJSONArray("Contacts");
		for (int i = 0; i < myContactsArray.length(); i++) {
			JSONObject obj = myContactsArray.getJSONObject(i);
			try {
				MyContact mMyContact = MyContact.getMyContactFromJSONArray(obj);
				if(mMyContact != null)
				myContactsList.add(mMyContact);
			} catch (ClassCastException e) {
				QL.with(this).e("Could not cast or commit JSON update: " + " " +  e.getMessage());
			} catch (Exception e) {
				QL.with(this).e("Could not initialize or commit JSON update: " + e.getMessage());
			}
		}
		return myContactsList;
	}

}
