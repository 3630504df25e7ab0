/*
 * Asks the server for a photo contribution endpoint by sending the auth token. It places the url
 * from the reply into the caller's Bundle under PHOTO_CONTRIBUTE_URL instead of returning records.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.User;
import com.dralatix.tools.log.QL;
import com.dralatix.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotosModule extends WebServiceModule {
	
	public static final String PHOTO_CONTRIBUTE_URL = "photoContriUrl";

	public static void contributePhoto(WebService service) {
		service.requestAsynchronously(METHOD_TYPES.CONTRIBUTE_PHOTO, new PhotosModule(), false);
	}
	
	@Override
	public RequestBundle getWebServiceRequestParams(int requestMethod) {
		RequestBundle bundle = null;
		switch (requestMethod) {
		case METHOD_TYPES.CONTRIBUTE_PHOTO:
			bundle = getContributePhotoParams(requestMethod);
			break;
		default:
			QL.with(this).e("No matching Method types found in getRequestParams");
			break;
		}
		return bundle;
	}
	
	/**
	 * An unknown code is logged here as well as on the request side; either way this module
	 * returns null.
	 */
	@Override
	public ArrayList<? extends ActiveRecord> handleResponse(int requestMethod, JSONObject response, Bundle bundle) throws JSONException {
		ArrayList<? extends ActiveRecord> list = null;
		switch (requestMethod) {
		case METHOD_TYPES.CONTRIBUTE_PHOTO:
			list = handleContributePhotoResponse(response,bundle);
			break;
		default:
			QL.with(this).e("No matching Method types found in handleResponse");
			break;
		}
		return list;
	}
	
	/**
	 * The "url" value is converted with toString, so a non-string value such as a number is stored
	 * in its text form. A missing key throws JSONException, and a null bundle throws before
	 * anything is stored.
	 */
	private ArrayList<? extends ActiveRecord> handleContributePhotoResponse(JSONObject response, Bundle bundle) throws JSONException {
		String url = response.get("url").toString();
		bundle.putString(PHOTO_CONTRIBUTE_URL, url);
		return null;
	}
	
	private RequestBundle getContributePhotoParams(int requestMethod) {
		Object[] params = new Object[] {
				User.getUserAuthenticationToken()
		};
		RequestBundle bundle = new RequestBundle("contributePhoto", requestMethod, "", params);
		return bundle;
	}
	
}
