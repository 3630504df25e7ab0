/*
 * Builds requests for the account-settings and own-profile remote methods, and reads the one
 * response here that carries data. Each public static entry point creates a short-lived instance
 * that holds only the values its request needs. It queues that instance with its method-type
 * constant through WebService.requestAsynchronously. The service later calls
 * getWebServiceRequestParams with the same type, which picks the builder that reads those fields.
 * Every request built here starts with the user's authentication token, and a photo update writes
 * the returned URL into the request Bundle.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.User;
import com.dralatix.tools.log.QL;
import com.dralatix.webservice.WebService;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsModule extends WebServiceModule{

	/**
	 * The three settings flags are sent as plain ints and are set only by the three-argument
	 * constructor, so they stay zero in every other instance.
	 */
	private int mShowEmail;
	private int mShowPhone;
	private int mGetMessage;
	/**
	 * Profile field names and values, sent as one JSON object by getSaveMyProfileBundle; this is
	 * null unless the instance was built through saveMyProfile.
	 */
	private Map<String, String> mMyProfileInfo;

	public static void saveSettings(WebService webService, int showEmail, int showPhone, int getMessage) {
		SettingsModule md = new SettingsModule(showEmail, showPhone, getMessage);
		webService.requestAsynchronously(METHOD_TYPES.SAVE_SETTINGS, md, false);
	}

	public static void saveMyProfile(WebService webService, Map<String, String> myProfileInfo){
		SettingsModule md = new SettingsModule(myProfileInfo);
		webService.requestAsynchronously(METHOD_TYPES.MY_PROFILE_SAVE, md, false);
	}

	public static void updateMyProfilePhoto(WebService webService){
		SettingsModule md = new SettingsModule();
		webService.requestAsynchronously(METHOD_TYPES.MY_PROFILE_UPDATE_PHOTO, md, false);
	}

	public static void removeMyProfilePhoto(WebService webService){
		SettingsModule md = new SettingsModule();
		webService.requestAsynchronously(METHOD_TYPES.MY_PROFILE_REMOVE_PHOTO, md, false);
	}

	private SettingsModule() {
		super();
	}

	private SettingsModule(int showEmail, int showPhone, int getMessage) {
		mShowEmail = showEmail;
		mShowPhone = showPhone;
		mGetMessage = getMessage;
	}

	private SettingsModule(Map<String,String> myProfileInfo){
		mMyProfileInfo = myProfileInfo;
	}

	@Override
	public RequestBundle getWebServiceRequestParams(int requestType) {
		// Stays null for an unmatched type after logging, and the base getRequestParams then
		// returns that null without setting a URL.
		RequestBundle requestBundle = null;
		switch (requestType) {
		case METHOD_TYPES.SAVE_SETTINGS:
			requestBundle = getSaveSettingsBundle(requestType);
			break;
		case METHOD_TYPES.GET_SETTINGS:
			requestBundle = getGetSettingsBundle(requestType);
			break;
		case METHOD_TYPES.MY_PROFILE_SAVE:
			requestBundle = getSaveMyProfileBundle(requestType);
			break;
		case METHOD_TYPES.MY_PROFILE_UPDATE_PHOTO:
			requestBundle = getUpdateMyProfilePhotoBundle(requestType);
			break;
		case METHOD_TYPES.MY_PROFILE_REMOVE_PHOTO:
			requestBundle = getRemoveMyProfilePhotoBundle(requestType);
			break;
		default:
			QL.with(this).e("No matching Method types found in getRequestParams");
			break;
		}
		return requestBundle;
	}


	@Override
	public ArrayList<? extends ActiveRecord> handleResponse(int methodType, JSONObject response, Bundle requestParams) throws JSONException {
		// Always null, because no case here produces records. GET_SETTINGS is accepted without any
		// work. The photo update puts its result into requestParams instead. Every other type,
		// including the save and remove calls this class sends, falls to the logged default.
		ArrayList<? extends ActiveRecord> activeRecordList = null;
		switch (methodType) {
		case METHOD_TYPES.GET_SETTINGS:
			break;
		case METHOD_TYPES.MY_PROFILE_UPDATE_PHOTO:
			handleContributePhotoResponse(response, requestParams);
			break;
		default:
			QL.with(this).e("No matching Method types found in handleResponse");
			break;
		}
		return activeRecordList;
	}

	private ArrayList<? extends ActiveRecord> handleContributePhotoResponse(JSONObject response, Bundle requestParams) throws JSONException{
		ArrayList<? extends ActiveRecord> list = null;

		// get throws JSONException when "url" is absent, and that propagates out of
		// handleResponse; toString turns a non-string value into its text form.
		String url = response.get("url").toString();
		// Written into the Bundle the caller passed in, so whoever holds that Bundle reads the new
		// photo URL under PHOTO_CONTRIBUTE_URL.
		requestParams.putString(QMBundleKeys.PHOTO_CONTRIBUTE_URL,url);

		return list;
	}

	private RequestBundle getGetSettingsBundle(final int methodType) {
		RequestBundle requestBundle = new RequestBundle(
				METHOD_NAMES.GET_SETTINGS, 
				methodType, 
				"", 
				new Object[] { 
						User.getUserAuthenticationToken()
				});
		return requestBundle;
	}

	private RequestBundle getSaveSettingsBundle(final int methodType) {
		// Positional array sent as the second parameter in the order email, message, phone. For
		// example, saveSettings(ws, 1, 0, 1) gives [1,1,0]. This order differs from the argument
		// order, so keep it when adding flags.
		JSONArray settings = new JSONArray();
		settings.put(mShowEmail);
		settings.put(mGetMessage);
		settings.put(mShowPhone);

		RequestBundle requestBundle = new RequestBundle(
				METHOD_NAMES.SAVE_SETTINGS, 
				methodType, 
				"", 
				new Object[] { 
						User.getUserAuthenticationToken(),
						settings
				});
		return requestBundle;
	}

	private RequestBundle getSaveMyProfileBundle(int methodType){
		// The JSONObject constructor copies the map's entries when the request is built, so later
		// changes to the map are not sent.
		JSONObject myProfileDetails = new JSONObject(mMyProfileInfo); 
		RequestBundle requestBundle = new RequestBundle(
				METHOD_NAMES.MY_PROFILE_SAVE, 
				methodType, 
				"", 
				new Object[]{
						User.getUserAuthenticationToken(),
						myProfileDetails
				});
		return requestBundle;
	}

	/**
	 * The update and remove photo requests send only the token; this bundle attaches no image
	 * data.
	 */
	private RequestBundle getUpdateMyProfilePhotoBundle(int methodType){
		RequestBundle requestBundle = new RequestBundle(
				METHOD_NAMES.MY_PROFILE_UPDATE_PHOTO, 
				methodType, 
				"", 
				new Object[]{
						User.getUserAuthenticationToken()
				});
		return requestBundle;
	}

	private RequestBundle getRemoveMyProfilePhotoBundle(int methodType){
		RequestBundle requestBundle = new RequestBundle(
				METHOD_NAMES.MY_PROFILE_REMOVE_PHOTO, 
				methodType, 
				"", 
				new Object[]{
						User.getUserAuthenticationToken()
				});
		return requestBundle;
	}
}
