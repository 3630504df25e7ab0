/*
 * Base class for the remote-call modules, defining the numeric method types, the remote method
 * names, the priority levels and the RequestBundle that carries one call. A request goes through
 * the final getRequestParams. There the subclass builds a RequestBundle in
 * getWebServiceRequestParams, and getUrl fills in the endpoint from the bundle's method name and
 * type. toBundle then flattens the bundle into an Android Bundle. After the call, handleResponse
 * gets the method type, the JSON reply and the request Bundle, and may return ActiveRecord lists
 * or write results back into that Bundle.
 */
package com.dralatix.webservice.module;

import android.database.Cursor;
import android.os.Bundle;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.QMSnapBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebServiceModule implements WebServiceModuleInterface{

	/**
	 * 
	 * All modules should implement this class
	 *
	 */

	public static final int PRIORITY_LOW = 1;
	public static final int PRIORITY_MEDIUM = 2;
	public static final int PRIORITY_HIGH = 3;

	static final String IS_OK = "isOk";
	static final String IS_ERROR = "isError";

	/**
	 * Numeric ids grouped by feature, used as switch labels in each module and stored in
	 * RequestBundle. They are not in strict numeric order, for example SAVE_SETTINGS is 96 and
	 * GET_SETTINGS is 97. A module whose switch listed two equal values would not compile.
	 */
	public static interface METHOD_TYPES{

		public static final int REGISTER_PUSH_NOTIFICATION = 1;
		public static final int UNREGISTER_PUSH_NOTIFICATION = 2; 

		public static final int LOGIN = 16;
		public static final int FORGET_PASSWORD = 17;

		public static final int SUBMIT_SURVEY = 32;
		public static final int GET_COMOPLETED_SURVEYS = 33;
		public static final int SUBMIT_POST = 34;

		public static final int GET_MESSAGES = 51;
		public static final int SEND_EMAIL_MESSAGE = 52;
		public static final int SEND_APP_MESSAGE = 53;

		public static final int GET_APP_XML = 64;
		public static final int GET_DB_LIST = 65;

		public static final int GET_MY_SCHEDULE = 80;
		public static final int SYNC_MY_SCHEDULE = 81;
		public static final int REMOVE_MY_SCHEDULE = 82;
		public static final int ADD_MY_SCHEDULE = 83;

		public static final int MEETING_CREATE = 128;
		public static final int MEETING_GET = 129;
		public static final int MEETING_EDIT = 130;
		public static final int MEETING_SEND_MEETING_RESPONSE = 131;
		public static final int MEETING_OWNER_HAS_READ_MEETING = 132;

		public static final int CONTRIBUTE_PHOTO = 112;

		public static final int SUBMIT_SPEAKOUT = 145;
		public static final int DELETE_SPEAKOUT = 144;
		public static final int GET_SPEAKOUTS = 146;

		public static final int GET_MY_CONTACT = 304;
		public static final int ADD_MY_CONTACT = 306;
		public static final int REMOVE_MY_CONTACT = 305;

		public static final int GET_MY_LEAD = 320;
		public static final int ADD_MY_LEAD = 322;
		public static final int REMOVE_MY_LEAD = 321;	

		public static final int GET_SETTINGS = 97;
		public static final int SAVE_SETTINGS = 96;
		public static final int MY_PROFILE_SAVE = 98;
		public static final int MY_PROFILE_UPDATE_PHOTO = 99;
		public static final int MY_PROFILE_REMOVE_PHOTO = 100;
		
		public static final int SNAP_GET_SNAP_EVENTS = 272;
		public static final int SNAP_GET_SNAP_INFO = 274;
		public static final int SNAP_GET_SNAP_SYNOPSIS = 273;
		public static final int SNAP_VERIFY_EVENT_PWD = 275;
		
		public static final int LOCALIZATION_GET_AVAILABLE_LOCALES = 288;
		
		public static final int DATABASE_UPDATE_CHECK = 256;
		public static final int DATABASE_UPDATE = 257;
		
		public static final int GAME_SUBMIT = 336;
		public static final int GET_LEADERBOARD = 337;
		public static final int SEARCH_LEADERBOARD = 338;
		
		public static final int EXHIBITOR_CHECKIN = 339;
		public static final int GET_EXHIBITOR_CHECKIN_DATA = 340;
	}

	/**
	 * Strings sent as the remote method name, paired with METHOD_TYPES only by matching constant
	 * names and not by any lookup. SNAP_GET_SNAP_INFO has no entry because that request puts its
	 * URL in the name slot.
	 */
	public static interface METHOD_NAMES{

		//Auth
		public static final String PUSH_MESSAGE_REGISTER = "pushRegister";
		public static final String PUSH_MESSAGE_UNREGISTER = "pushUnregister";
		public static final String LOGIN = "login";
		public static final String FORGET_PASSWORD = "forgetPassword";

		//Surveys and Feedback
		public static final String SUBMIT_SURVEY = "submitSurvey";
		public static final String GET_COMOPLETED_SURVEYS = "getCompletedSurveys";
		public static final String SUBMIT_POST = "submitPost";
		
		//db
		public static final String GET_DB_LIST = "getDBList";
		public static final String DATABASE_UPDATE_CHECK = "checkDBUpdates";
		public static final String DATABASE_DOWNLOAD = "downloadDB";
		public static final String DATABASE_UPDATE = "downloadDeltaDB";

		//Messages
		public static final String GET_MESSAGES = "getMessages";
		public static final String SEND_APP_MESSAGE = "sendInAppMessage";
		public static final String SEND_EMAIL_MESSAGE = "sendEmailMessage";

		//Schedule
		public static final String GET_MY_SCHEDULE = "getMySchedule";
		/**
		 * Both schedule names are the same string, so only the method type tells add and remove
		 * apart.
		 */
		public static final String REMOVE_MY_SCHEDULE = "AddRemoveMySchedule";
		public static final String ADD_MY_SCHEDULE = "AddRemoveMySchedule";

		//Settings
		public static final String GET_SETTINGS = "getSettings";
		public static final String SAVE_SETTINGS = "saveSettings";
		public static final String MY_PROFILE_SAVE = "updateAttendeeProfile";
		public static final String MY_PROFILE_UPDATE_PHOTO = "updateAttendeePhoto";
		public static final String MY_PROFILE_REMOVE_PHOTO = "removeAttendeeProfilePhoto";

		//SNAP
		public static final String SNAP_VERIFY_EVENT_PWD = "verifySnapEventPwd";
		public static final String SNAP_GET_SNAP_EVENTS = "getSnapEvents";
		public static final String SNAP_GET_SNAP_SYNOPSIS = "getSnapEventSynopsis";
		
		//meetings
		public static final String MEETING_CREATE = "createMeeting";
		public static final String MEETING_EDIT = "editMeeting";
		public static final String MEETING_GET = "getMyMeetings";
		public static final String MEETING_SEND_MEETING_RESPONSE = "sendMeetingResponse";
		public static final String MEETING_OWNER_HAS_READ_MEETING = "ownerHasReadMeetingResponse";
		
		public static final String CONTRIBUTE_PHOTO = "contributePhoto";
		
		public static final String SUBMIT_SPEAKOUT = "submitSpeakOut";
		public static final String DELETE_SPEAKOUT = "deleteSpeakOut";
		public static final String GET_SPEAKOUTS = "getSpeakOuts";
		
		public static final String LOCALIZATION_GET_AVAILABLE_LOCALES = "getLocaleList";
		
		public static final String GET_MY_CONTACT = "getMyContacts";
		public static final String REMOVE_MY_CONTACT = "removeMyContact";
		public static final String ADD_MY_CONTACT = "addMyContact";
		
		public static final String GET_MY_LEAD = "getMyLeads";
		public static final String REMOVE_MY_LEAD = "removeMyLead";
		public static final String ADD_MY_LEAD = "addMyLead";
		
		//Game
		public static final String GAME_SUBMIT = "gameSubmit";
		public static final String GET_LEADERBOARD = "getGameLeaderboard";
		public static final String SEARCH_LEADERBOARD = "searchGameLeaderboard";
		
		//Exhibitor
		public static final String EXHIBITOR_CHECKIN = "exhibitorCheckin";
		public static final String GET_EXHIBITOR_CHECKIN_DATA = "getMyExhibitorCheckin";
	}
	
	/**
	 * Returns the priority of the service based off of the priority constants in
	 * this class.
	 * @return the priority of the service
	 */
	public int getPriority() {
		// Default priority. SurveysModule and MySchedulesModule override it to PRIORITY_HIGH, and
		// the others shown keep this value.
		return PRIORITY_MEDIUM;
	};

	/** 
	 * @param requestName The name of the remote method
	 * @param requestType The method type associated with this call
	 * @return The string url path of the server to hit in this specific call
	 */
	public String getUrl(String requestName, int requestType){
		// Only change the URL in a few special WebServiceModules
		return QMSnapBase.getOptRpcUrl(requestName, requestType);
	}

	/** 
	 * @param requestType the method type
	 * @return A object representing the request. This includes the request name, the string to send in the body, params (if any)
	 */
	public final RequestBundle getRequestParams(int requestType) {
		// Subclasses return null for types they do not handle, and that null goes back to the
		// caller unchanged; the URL is set only on a real bundle.
		RequestBundle params = getWebServiceRequestParams(requestType);
		if(null != params) {
			// Replaces any URL set through the url constructors with getUrl's result. It is
			// computed from the method name and type already in the bundle.
			params.setUrl(getUrl(params.getMethod(), params.getMethodType()));
		}
		return params;
	}

	/**
	 * Subclasses build the bundle here; callers use getRequestParams so the bundle also gets its
	 * URL.
	 */
	protected abstract RequestBundle getWebServiceRequestParams(int requestType);

	public ArrayList<? extends ActiveRecord> handleResponse(int requestType, JSONObject responseData, Bundle requestParams) throws JSONException{
		//default behavior for now returns nothing
		return null;
	}

	/**
	 * Declared as a non-static inner class, so each RequestBundle keeps a reference to the module
	 * that made it and can only be created from a module instance.
	 */
	public class RequestBundle {

		private String mMethod;
		private Object[] mParams;
		private int mMethodType;
		private String mUrl;
		private String mRequest;
		/**
		 * Empty unless a callbackKey constructor or setCallbackKey supplies one; the survey submit
		 * is the caller shown that sets it.
		 */
		private String mCallbackKey = "";

		/**
		 * Leaves every field at its default: null strings and params, method type 0 and an empty
		 * callback key; the cursor is not read.
		 */
		public RequestBundle(Cursor cursor) {

		}

		public RequestBundle(String method, int methodType,
				String requestBody, Object[] params) {
			mMethod = method;
			mMethodType = methodType;
			mRequest = requestBody;
			mParams = params;
		}

		public RequestBundle(String method, int methodType,
				String requestBody, Object[] params, String callbackKey) {
			this(method, methodType, requestBody, params);
			mCallbackKey = callbackKey;
		}

		public RequestBundle(String url, String method, int methodType,
				String requestBody, Object[] params) {
			this(url, method, methodType, requestBody, params, "");
		}

		/**
		 * Chains to the callback constructor and then stores the URL, which getRequestParams later
		 * overwrites.
		 */
		public RequestBundle(String url, String method, int methodType,
				String requestBody, Object[] params, String callbackKey) {
			this(method, methodType, requestBody, params, callbackKey);
			mUrl = url;
		}

		public String getMethod() {
			return mMethod;
		}

		public void setMethod(String method) {
			mMethod = method;
		}

		public int getMethodType() {
			return mMethodType;
		}

		public void setMethodType(int methodType) {
			mMethodType = methodType;
		}

		public String getRequest() {
			return mRequest;
		}

		public void setRequest(String requestBody) {
			mRequest = requestBody;
		}

		public void setParams(Object[] params) {
			mParams = params;
		}

		public Object[] getParams() {
			return mParams;
		}

		public String getUrl(){
			return mUrl;
		}

		public void setUrl(String url) {
			mUrl = url;
		}

		public String getCallbackKey() {
			return mCallbackKey;
		}

		public void setCallbackKey(String mCallbackKey) {
			this.mCallbackKey = mCallbackKey;
		}

		/**
		 * Flattens the bundle into Android key-value form; the callback key is not included.
		 * Params are copied into a JSONArray and stored as its text, so params {"t", 5} become the
		 * string ["t",5].
		 */
		public Bundle toBundle() {

			Bundle bundle = new Bundle();
			bundle.putString(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_URL, getUrl());
			bundle.putString(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_METHOD, getMethod());
			bundle.putInt(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_METHOD_ID, getMethodType());
			bundle.putString(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_REQUEST, getRequest());
			// Null params leave the params key out entirely, while an empty array is stored as
			// "[]".
			if (null != getParams()) {
				JSONArray params = new JSONArray();
				for (int i = 0; i < getParams().length; i++) {
					// JSONArray and JSONObject values, such as the settings array or the profile
					// object, stay nested in the output rather than becoming quoted strings.
					params.put(getParams()[i]);
				}
				bundle.putString(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_PARAMS, params.toString());
			}

			return bundle;
		}

	}

}
