package com.dralatix.webservice;

import android.os.Bundle;

import com.dralatix.quickstart.activerecord.ActiveRecord;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * Receives the outcome of a WebService request. The Bundle is the one given to the WebService
 * (an empty one when none was given), after the module has written its values into it.
 */
public interface WebServiceCallback {

	public void webServiceCallback(ArrayList<? extends ActiveRecord> records, Bundle bundle);

	public void webServiceFail(String errorMessage, Bundle bundle);

	/**
	 * The raw response of a plain POST (WebService.requestAsynchronously(url, body)). It arrives
	 * on the worker thread, so the body can be read there.
	 */
	public void webServiceResponse(HttpResponse response);

	/**
	 * The JSON-RPC result object as the server sent it, before webServiceCallback.
	 */
	public void webServiceCalbackWithJson(JSONObject result, Bundle bundle);
}
