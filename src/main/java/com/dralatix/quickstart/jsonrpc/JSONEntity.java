package com.dralatix.quickstart.jsonrpc;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * A request body holding one JSON object, sent as application/json.
 */
public class JSONEntity extends StringEntity {

	public JSONEntity(JSONObject json, String encoding) {
		super(json.toString(), encoding);
		setContentType("application/json");
	}
}
