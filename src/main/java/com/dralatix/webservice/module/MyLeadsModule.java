/*
 * Builds the requests that list the user's leads and add or remove one, and turns the "Leads"
 * array of the list and remove replies into MyLead records. A static entry point stores its
 * arguments in a fresh instance and queues it on WebService under a method code. The service then
 * uses that same code to pick the parameter builder and the response handler below. Add and remove
 * send the same fields in the same order, told apart by the remote method name and a final "Add"
 * or "Remove" word.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.MyLead;
import com.dralatix.quickstart.model.User;
import com.dralatix.tools.log.QL;
import com.dralatix.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLeadsModule extends WebServiceModule {
	
	/**
	 * Filled only by the add and remove entry points; instances made for listing keep all three
	 * fields null.
	 */
	private String mObjectId;
	private String mPINCode;
	private String mTimeStamp;

	public static void getMyLeads(WebService service) {
		service.requestAsynchronously(METHOD_TYPES.GET_MY_LEAD, new MyLeadsModule(), false);
	}
	
	public static void removeFromMyLeads(WebService service, String objectId, String PINCode, String timeStamp) {
		MyLeadsModule md = new MyLeadsModule(objectId,PINCode,timeStamp);
		service.requestAsynchronously(METHOD_TYPES.REMOVE_MY_LEAD, md, true);
	}

	public static void addToMyLeads(WebService service, String objectId, String PINCode, String timeStamp) {
		MyLeadsModule md = new MyLeadsModule(objectId,PINCode,timeStamp);
		service.requestAsynchronously(METHOD_TYPES.ADD_MY_LEAD, md, true);
	}
	
	private MyLeadsModule() {
	}

	private MyLeadsModule(String objectId, String PINCode, String timeStamp) {
		this.mObjectId = objectId;
		this.mPINCode = PINCode;
		this.mTimeStamp = timeStamp;
	}

	/**
	 * Unrecognised method codes are logged and produce a null bundle.
	 */
	@Override
	public RequestBundle getWebServiceRequestParams(int requestMethod) {
		RequestBundle bundle = null;
		switch (requestMethod) {
		case METHOD_TYPES.GET_MY_LEAD:
			bundle = getGetLeadsParams(requestMethod);
			break;
		case METHOD_TYPES.REMOVE_MY_LEAD:
			bundle = getRemoveMyLeadParams(requestMethod);
			break;
		case METHOD_TYPES.ADD_MY_LEAD:
			bundle = getAddMyLeadParams(requestMethod);
			break;
		default:
			QL.with(this).e("No matching Method types found in getRequestParams");
			break;
		}
		return bundle;
	}

	/**
	 * The list request carries the auth token and the current user's attendee id only.
	 */
	private RequestBundle getGetLeadsParams(int requestMethod) {
		Object[] params = new Object[] {
				User.getUserAuthenticationToken(),
				User.getUserAttendeeId()
		};
		RequestBundle bundle = new RequestBundle("getMyLeads", requestMethod,
				"", params);
		return bundle;
	}
	
	/**
	 * Order is token, attendee id, object id, PIN code, timestamp and the literal "Remove"; the
	 * add builder below matches it except for ending in "Add".
	 */
	private RequestBundle getRemoveMyLeadParams(int requestMethod) {
		Object[] params = new Object[] {
				User.getUserAuthenticationToken(),
				User.getUserAttendeeId(),
				mObjectId,
				mPINCode,
				mTimeStamp,
				"Remove"
		};
		RequestBundle bundle = new RequestBundle("removeMyLead", requestMethod,
				"", params);
		return bundle;
	}
	
	private RequestBundle getAddMyLeadParams(int requestMethod) {
		Object[] params = new Object[] {
				User.getUserAuthenticationToken(),
				User.getUserAttendeeId(),
				mObjectId,
				mPINCode,
				mTimeStamp,
				"Add"
		};
		RequestBundle bundle = new RequestBundle("addMyLead", requestMethod,
				"", params);
		return bundle;
	}

	/**
	 * The list and remove requests return the user's leads, as in the contacts module; add yields
	 * null.
	 */
	@Override
	public ArrayList<? extends ActiveRecord> handleResponse(int requestMethod,
			JSONObject response, Bundle bundle) throws JSONException {
		ArrayList<? extends ActiveRecord> list = null;
		switch (requestMethod) {
		case METHOD_TYPES.GET_MY_LEAD:
			list = handleGetMyLeadsResponses(response,bundle);
			break;
		case METHOD_TYPES.REMOVE_MY_LEAD:
			list = handleGetMyLeadsResponses(response,bundle);
			break;
		default:
			break;
		}
		return list;
	}
	
	/**
	 * Walks the "Leads" array and keeps every entry that getMyLeadFromJSONArray turns into a
	 * non-null MyLead; a throwing entry is logged and dropped, so 5 entries with 2 failures give 3
	 * leads. A missing "Leads" key or a non-object entry throws JSONException out of the method.
	 * The bundle is not touched.
	 */
	private ArrayList<? extends ActiveRecord> handleGetMyLeadsResponses(JSONObject response, Bundle bundle) throws JSONException {
		ArrayList<MyLead> myLeadsList = new ArrayList<MyLead>();
		JSONArray myLeadsArray = response.getJSONArray("Leads");
		for (int i = 0; i < myLeadsArray.length(); i++) {
			JSONObject obj = myLeadsArray.getJSONObject(i);
			try {
				MyLead mMyLead = MyLead.getMyLeadFromJSONArray(obj);
				if(mMyLead != null)
				myLeadsList.add(mMyLead);
			} catch (ClassCastException e) {
				QL.with(this).e("Could not cast or commit JSON update: " + " " +  e.getMessage());
			} catch (Exception e) {
				QL.with(this).e("Could not initialize or commit JSON update: " + e.getMessage());
			}
		}
		return myLeadsList;
	}

}
