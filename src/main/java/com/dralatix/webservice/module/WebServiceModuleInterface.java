package com.dralatix.webservice.module;

import android.os.Bundle;

import com.dralatix.quickstart.activerecord.ActiveRecord;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a WebService asks of a module: the request for a method type, where and how urgently to
 * send it, and what to make of the result.
 */
public interface WebServiceModuleInterface {

	public int getPriority();

	public String getUrl(String requestName, int requestType);

	public WebServiceModule.RequestBundle getRequestParams(int requestType);

	public ArrayList<? extends ActiveRecord> handleResponse(int requestType, JSONObject responseData, Bundle requestParams) throws JSONException;
}
