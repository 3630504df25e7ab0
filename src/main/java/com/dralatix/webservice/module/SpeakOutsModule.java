/*
 * Builds the JSON-RPC parameter lists for fetching or posting SpeakOuts about an object, and turns
 * a fetch result into SpeakOut records. Each static entry point creates a module holding one
 * request's values and hands it to the WebService with a method type. The service then calls
 * getWebServiceRequestParams with that type and, on success, handleResponse. Fetches are not
 * cacheable, but a submission is, so an unreachable server leaves it queued for resending.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.SpeakOut;
import com.dralatix.quickstart.model.User;
import com.dralatix.tools.log.QL;
import com.dralatix.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches and posts SpeakOuts. An empty object id and type mean the general SpeakOuts, not those
 * of one object. The fetch returns SpeakOut records for the caller to save and puts the result's
 * vintage in the bundle as VINTAGE.
 */
public class SpeakOutsModule extends WebServiceModule {

	/**
	 * This is the Bundle key for the result's vintage, which is 0 when the result has none.
	 */
	public static final String VINTAGE = "VINTAGE";

	private String mObjectId;
	private String mObjectType;
	/**
	 * Only the submission constructor sets this; it is null for fetches.
	 */
	private String mContent;
	/**
	 * Only fetches set these; a submission leaves both at 0.
	 */
	private long mTimeStamp;
	private int mLimit;

	public static void getSpeakOuts(WebService service, String objectId, String objectType, long timestamp, int limit) {
		SpeakOutsModule md = new SpeakOutsModule(objectId, objectType, timestamp, limit);
		service.requestAsynchronously(METHOD_TYPES.GET_SPEAKOUTS, md, false);
	}

	/**
	 * Same method code and params as getSpeakOuts, but sent through requestSyncrhonously.
	 */
	public static void getSpeakOutsSynchronous(WebService service, String objectId, String objectType, long timestamp, int limit) {
		SpeakOutsModule md = new SpeakOutsModule(objectId, objectType, timestamp, limit);
		service.requestSyncrhonously(METHOD_TYPES.GET_SPEAKOUTS, md, false);
	}

	public static void submitSpeakOut(WebService service, String content, String objectId, String objectType) {
		SpeakOutsModule md = new SpeakOutsModule(content, objectId, objectType);
		// Because cacheable is true, a post that fails for lack of network is stored and sent
		// again later.
		service.requestAsynchronously(METHOD_TYPES.SUBMIT_SPEAKOUT, md, true);
	}

	private SpeakOutsModule(String objectId, String objectType, long timestamp, int limit) {
		mObjectId = objectId;
		mObjectType = objectType;
		mTimeStamp = timestamp;
		mLimit = limit;
	}

	private SpeakOutsModule(String content, String objectId, String objectType) {
		mContent = content;
		mObjectId = objectId;
		mObjectType = objectType;
	}

	@Override
	protected RequestBundle getWebServiceRequestParams(int requestMethod) {
		RequestBundle bundle = null;
		switch (requestMethod) {
		case METHOD_TYPES.GET_SPEAKOUTS:
			// The params are positional: token, object id, object type, the timestamp as text, and
			// the limit as a number. For example, timestamp 0 and limit 20 send "0" and 20.
			bundle = new RequestBundle(METHOD_NAMES.GET_SPEAKOUTS, requestMethod, "", new Object[] {
					User.getUserAuthenticationToken(),
					mObjectId,
					mObjectType,
					String.valueOf(mTimeStamp),
					mLimit
			});
			break;
		case METHOD_TYPES.SUBMIT_SPEAKOUT:
			// The params are token, content, object id and object type, with no timestamp or
			// limit.
			bundle = new RequestBundle(METHOD_NAMES.SUBMIT_SPEAKOUT, requestMethod, "", new Object[] {
					User.getUserAuthenticationToken(),
					mContent,
					mObjectId,
					mObjectType
			});
			break;
		default:
			QL.with(this).e("No matching Method types found in getRequestParams");
			break;
		}
		return bundle;
	}

	@Override
	public ArrayList<? extends ActiveRecord> handleResponse(int requestMethod, JSONObject response, Bundle bundle) throws JSONException {
		// Only a fetch yields records; a submission returns null, so webServiceCallback gets null
		// records.
		ArrayList<? extends ActiveRecord> list = null;
		switch (requestMethod) {
		case METHOD_TYPES.GET_SPEAKOUTS:
			list = handleGetSpeakOutsResponse(response, bundle);
			break;
		default:
			break;
		}
		return list;
	}

	/**
	 * Result {SpeakOuts:[..], vintage}. A bad entry is logged and skipped.
	 */
	private ArrayList<? extends ActiveRecord> handleGetSpeakOutsResponse(JSONObject response, Bundle bundle) throws JSONException {
		ArrayList<SpeakOut> speakOuts = new ArrayList<SpeakOut>();
		// getJSONArray throws when SpeakOuts is missing, which fails the whole request, whereas a
		// single bad entry only drops that entry.
		JSONArray array = response.getJSONArray("SpeakOuts");
		for (int i = 0; i < array.length(); i++) {
			try {
				speakOuts.add(new SpeakOut(array.getJSONObject(i)));
			} catch (Exception e) {
				QL.with(this).e("Could not initialize SpeakOut from JSON: " + e.getMessage());
			}
		}
		// This goes into the service's Bundle, so webServiceCallback reads it as
		// bundle.getLong(VINTAGE).
		bundle.putLong(VINTAGE, response.optLong("vintage"));
		return speakOuts;
	}
}
