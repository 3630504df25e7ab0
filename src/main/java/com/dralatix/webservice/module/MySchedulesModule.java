/*
 * Builds the requests that fetch the user's schedule and add or remove one event from it, and
 * passes each fetched schedule entry to MySchedule.insertMyScheduleFromJSON. The fetch can be
 * queued asynchronously or run through the service's synchronous call. Add and remove are queued
 * asynchronously and target the same remote method, told apart by an action word. Each instance
 * reports PRIORITY_HIGH to the service.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.User;
import com.dralatix.tools.log.QL;
import com.dralatix.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySchedulesModule extends WebServiceModule {
	
	/**
	 * Event id used only by add and remove; it stays null for fetch instances.
	 */
	private String mEventId;

	public static void getMySchedules(WebService service) {
		service.requestAsynchronously(METHOD_TYPES.GET_MY_SCHEDULE, new MySchedulesModule(), false);
	}
	
	/**
	 * Builds the same fetch instance as getMySchedules but passes it to the service's synchronous
	 * request call.
	 */
	public static void getMySchedulesSyncrhonously(WebService service) {
		service.requestSyncrhonously(METHOD_TYPES.GET_MY_SCHEDULE, new MySchedulesModule(), false);
	}
	
	public static void removeFromMySchedule(WebService service, String eventId) {
		MySchedulesModule md = new MySchedulesModule(eventId);
		service.requestAsynchronously(METHOD_TYPES.REMOVE_MY_SCHEDULE, md, true);
	}

	public static void addToMySchedule(WebService service, String eventId) {
		MySchedulesModule md = new MySchedulesModule(eventId);
		service.requestAsynchronously(METHOD_TYPES.ADD_MY_SCHEDULE, md, true);
	}
	
	private MySchedulesModule() {
	}

	private MySchedulesModule(String eventId) {
		this.mEventId = eventId;
	}

	/**
	 * Every request built by this module, including add and remove, reports high priority.
	 */
	@Override
	public int getPriority() {
		return PRIORITY_HIGH;
	}
	
	@Override
	public RequestBundle getWebServiceRequestParams(int requestMethod) {
		RequestBundle bundle = null;
		switch (requestMethod) {
		case METHOD_TYPES.GET_MY_SCHEDULE:
			bundle = getGetMySchedulesParams(requestMethod);
			break;
		case METHOD_TYPES.REMOVE_MY_SCHEDULE:
			bundle = getRemoveMyScheduleParams(requestMethod);
			break;
		case METHOD_TYPES.ADD_MY_SCHEDULE:
			bundle = getAddMyScheduleParams(requestMethod);
			break;
		default:
			QL.with(this).e("No matching Method types found in getRequestParams");
			break;
		}
		return bundle;
	}

	/**
	 * Only the fetch reply is parsed; add, remove and other codes return null.
	 */
	@Override
	public ArrayList<? extends ActiveRecord> handleResponse(int requestMethod,
			JSONObject response, Bundle bundle) throws JSONException {
		ArrayList<? extends ActiveRecord> list = null;
		switch (requestMethod) {
		case METHOD_TYPES.GET_MY_SCHEDULE:
			list = handleGetMySchedulesResponses(response,bundle);
			break;
		default:
			break;
		}
		return list;
	}
	
	/**
	 * Each "AttendeeEventLinks" entry is passed to insertMyScheduleFromJSON rather than added to
	 * the returned list, so the list comes back empty even when entries exist. An entry that
	 * throws is logged and the loop moves on. A missing array key or a non-object entry throws
	 * JSONException.
	 */
	private ArrayList<? extends ActiveRecord> handleGetMySchedulesResponses(JSONObject response, Bundle bundle) throws JSONException {
		ArrayList<MySchedule> myScheduleList = new ArrayList<MySchedule>();
		JSONArray attendeeEventLinkArray = response.getJSONArray("AttendeeEventLinks");
		for (int i = 0; i < attendeeEventLinkArray.length(); i++) {
			JSONObject obj = attendeeEventLinkArray.getJSONObject(i);
			try {
				MySchedule.insertMyScheduleFromJSON(obj);
			} catch (ClassCastException e) {
				QL.with(this).e("Could not cast or commit JSON update: " + " " +  e.getMessage());
			} catch (Exception e) {
				QL.with(this).e("Could not initialize or commit JSON update: " + e.getMessage());
			}
		}
		return myScheduleList;
	}
	
	/**
	 * The fetch sends the auth token only.
	 */
	private RequestBundle getGetMySchedulesParams(int requestMethod) {
		Object[] params = new Object[] {
				User.getUserAuthenticationToken(),
		};
		RequestBundle bundle = new RequestBundle("getMySchedule", requestMethod,
				"", params);
		return bundle;
	}
	
	/**
	 * Add and remove both call "AddRemoveMySchedule" with the token and event id; the third
	 * element, "Remove" here and "Add" below, selects the action.
	 */
	private RequestBundle getRemoveMyScheduleParams(int requestMethod) {
		Object[] params = new Object[] {
				User.getUserAuthenticationToken(),
				mEventId,
				"Remove"
		};
		RequestBundle bundle = new RequestBundle("AddRemoveMySchedule", requestMethod,
				"", params);
		return bundle;
	}
	
	private RequestBundle getAddMyScheduleParams(int requestMethod) {
		Object[] params = new Object[] {
				User.getUserAuthenticationToken(),
				mEventId,
				"Add"
		};
		RequestBundle bundle = new RequestBundle("AddRemoveMySchedule", requestMethod,
				"", params);
		return bundle;
	}
}
