/*
 * Implements every WebServiceCallback method as empty, so a caller subclasses it and overrides
 * only the outcomes it needs. Any outcome it does not override is dropped without notice.
 */
package com.dralatix.webservice;

import android.os.Bundle;

import com.dralatix.quickstart.activerecord.ActiveRecord;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * Does nothing for every outcome, so callers override only the ones they need.
 */
public class WebServiceCallbackAdapter implements WebServiceCallback {

	@Override
	public void webServiceCallback(ArrayList<? extends ActiveRecord> records, Bundle bundle) {
	}

	@Override
	public void webServiceFail(String errorMessage, Bundle bundle) {
	}

	/**
	 * An override runs on the worker thread, where it can read the body.
	 */
	@Override
	public void webServiceResponse(HttpResponse response) {
	}

	@Override
	public void webServiceCalbackWithJson(JSONObject result, Bundle bundle) {
	}
}
