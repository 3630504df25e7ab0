/*
 * Builds requests for the snap-event remote methods: listing events, fetching a synopsis by pin,
 * fetching event info from a given URL and checking an event password. Successful list, synopsis
 * and info replies are turned into SnapEvent records. Static entry points make an instance that
 * carries the pin, app id, password or post URL, then queue it with its method-type constant. The
 * service calls back into getWebServiceRequestParams and getUrl for that type, then into
 * handleResponse. Unlike the other modules here, getUrl picks the endpoint itself, and none of
 * these requests carries an authentication token.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.model.SnapEvent;
import com.dralatix.tools.log.QL;
import com.dralatix.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SnapModule extends WebServiceModule {

	private String mSnapPin;
	private String mAppId;
	private String mPassword;
	private String mPostUrl;

	public static void getSnapEvents(WebService webService) {
		SnapModule md = new SnapModule();
		webService.requestAsynchronously(METHOD_TYPES.SNAP_GET_SNAP_EVENTS, md, false);
	}

	/**
	 * Reuses the app-id factory with an empty password; getGetSnapEventsParams sends only the app
	 * id, so the password is not part of this request.
	 */
	public static void getSnapEvents(WebService webService, String mobileEventAppId) {
		SnapModule md = getInstanceWithAppidAndPassword(mobileEventAppId, "");
		webService.requestAsynchronously(METHOD_TYPES.SNAP_GET_SNAP_EVENTS, md, false);
	}

	public static void getSnapEventSynopsis(WebService webService, String snapPin){
		SnapModule md = new SnapModule(snapPin);
		webService.requestAsynchronously(METHOD_TYPES.SNAP_GET_SNAP_SYNOPSIS, md, false);
	}

	public static void getSnapEventInfo(WebService webService, String postUrl){
		// Of the two arguments only postUrl is stored; the empty first argument is not kept.
		SnapModule md = new SnapModule("", postUrl);
		webService.requestAsynchronously(METHOD_TYPES.SNAP_GET_SNAP_INFO, md, false);
	}

	public static void verifySnapEventPassword(WebService webService, String mobileEventAppId, String password) {
		SnapModule md = getInstanceWithAppidAndPassword(mobileEventAppId, password);
		webService.requestAsynchronously(METHOD_TYPES.SNAP_VERIFY_EVENT_PWD, md, false);
	}

	@Override
	public String getUrl(String method, int requestType) {

		String url;
		// For the info request the stored URL is the endpoint itself. getRequestParams passes the
		// bundle's method name here, which for this type is that same URL.
		if (requestType == METHOD_TYPES.SNAP_GET_SNAP_INFO) {

			// A null or empty URL is only logged and is still returned as the endpoint.
			if(TextUtils.isEmpty(mPostUrl)){
				QL.with(this).e("Error: No url to post to getSnapInfo.");
			}
			url = mPostUrl;
		} else {
			// Every other snap request takes its endpoint from QMSnapApp, keyed by the remote
			// method name.
			url = QMSnapApp.getRpcUrl(method);
		}

		return url;
	}

	private SnapModule() {
		super();
	}

	private SnapModule(String snapPin){
		super();
		mSnapPin = snapPin;
	}

	private SnapModule(String snapPin, String postUrl){
		super();
		mPostUrl = postUrl;
	}

	private static SnapModule getInstanceWithAppidAndPassword(String mobileEventAppId, String password) {
		SnapModule instance = new SnapModule();
		instance.mPassword = password;
		instance.mAppId = mobileEventAppId;
		return instance;
	}

	@Override
	public RequestBundle getWebServiceRequestParams(final int requestType) {
		RequestBundle requestBundle = null;
		switch (requestType) {
		case METHOD_TYPES.SNAP_GET_SNAP_EVENTS:
			requestBundle = getGetSnapEventsParams(requestType);
			break;
		case METHOD_TYPES.SNAP_GET_SNAP_SYNOPSIS:
			requestBundle = getGetSnapSynopsis(requestType);
			break;
		case METHOD_TYPES.SNAP_GET_SNAP_INFO:
			requestBundle = getGetSnapInfo(requestType);
			break;
		case METHOD_TYPES.SNAP_VERIFY_EVENT_PWD:
			requestBundle = getVerifyEventPwd(requestType);
			break;
		default:
			// Unknown types return null silently, without the log line that handleResponse writes.
			break;
		}

		return requestBundle;
	}

	@Override
	public ArrayList<? extends ActiveRecord> handleResponse(int methodType, JSONObject responseData, Bundle requestParams) throws JSONException {
		ArrayList<? extends ActiveRecord> activeRecordList = null;
		switch (methodType) {
		case METHOD_TYPES.SNAP_GET_SNAP_EVENTS:
			activeRecordList = handleGetSnapEventsResponse(responseData, requestParams);
			break;
		case METHOD_TYPES.SNAP_GET_SNAP_SYNOPSIS:
			activeRecordList = handleGetGetSnapSynopsisResponse(responseData, requestParams);
			break;
		case METHOD_TYPES.SNAP_GET_SNAP_INFO:
			// Info replies go through the synopsis parser, so both replies must carry a single
			// "snapEvent" object.
			activeRecordList = handleGetGetSnapSynopsisResponse(responseData, requestParams);
			break;
		default:
			QL.with(this).e("No matching Method types found in handleResponse");
			break;
		}
		return activeRecordList;
	}

	private RequestBundle getVerifyEventPwd(int methodType) {
		RequestBundle requestBundle = new RequestBundle(
				METHOD_NAMES.SNAP_VERIFY_EVENT_PWD,
				methodType,
				"",
				new Object[]{
						mAppId,
						mPassword
				});
		return requestBundle;	
	}

	private ArrayList<? extends ActiveRecord> handleGetGetSnapSynopsisResponse(JSONObject response, Bundle requestParams) throws JSONException {
		// Wraps the one event in a list so the result fits the list type of handleResponse; a
		// missing "snapEvent" key throws JSONException.
		ArrayList<SnapEvent> snapList = new ArrayList<SnapEvent>();
		SnapEvent snapEvent = new SnapEvent(response.getJSONObject("snapEvent"));
		snapList.add(snapEvent);
		return snapList;
	}

	private ArrayList<? extends ActiveRecord> handleGetSnapEventsResponse(JSONObject response, Bundle requestParams) throws JSONException {

		ArrayList<SnapEvent> snapList = new ArrayList<SnapEvent>();
		// getJSONArray throws when "snapEvents" is absent; an empty array yields an empty list
		// rather than null.
		JSONArray jsonList = response.getJSONArray("snapEvents");
		final int length = jsonList.length();
		for(int i = 0; i < length; i++) {
			SnapEvent snapEvent = new SnapEvent(jsonList.getJSONObject(i));
			snapList.add(snapEvent);
		}
		return snapList;
	}

	private RequestBundle getGetSnapEventsParams(int methodType) {

		// The app id is added only when non-null. The plain getSnapEvents therefore sends no
		// parameters, while the app-id variant sends one, e.g. ["abc"] for app id "abc". An
		// empty-string app id is still sent.
		ArrayList<Object> parameterList = new ArrayList<Object>();

		if(mAppId != null){
			parameterList.add(mAppId);
		}

		RequestBundle requestBundle = new RequestBundle(
				METHOD_NAMES.SNAP_GET_SNAP_EVENTS,
				methodType,
				"",
				parameterList.toArray());
		return requestBundle;
	}

	private RequestBundle getGetSnapSynopsis(int methodType) {
		RequestBundle requestBundle = new RequestBundle(
				METHOD_NAMES.SNAP_GET_SNAP_SYNOPSIS,
				methodType,
				"",
				new Object[]{
						mSnapPin
				});
		return requestBundle;
	}

	/**
	 * The method-name slot holds the post URL and the parameter list is empty, so toBundle stores
	 * params as "[]".
	 */
	private RequestBundle getGetSnapInfo(int methodType) {
		RequestBundle requestBundle = new RequestBundle(
				mPostUrl,
				methodType,
				"",
				new Object[]{
				});
		return requestBundle;
	}
}
