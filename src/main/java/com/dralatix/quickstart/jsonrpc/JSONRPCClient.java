package com.dralatix.quickstart.jsonrpc;

import com.dralatix.webservice.MyDefaultHttpClient;
import com.dralatix.webservice.MyDefaultHttpPost;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls a JSON-RPC method at one URL: POST {"id","method","params":[..]} and returns the result
 * of the reply. A non-null error in the reply is thrown as a JSONRPCException with the server's
 * message; a transport or parse failure is thrown with that failure as its cause.
 */
public class JSONRPCClient {

	private static final AtomicInteger REQUEST_ID = new AtomicInteger();

	private final String mUri;

	private JSONRPCClient(String uri) {
		mUri = uri;
	}

	public static JSONRPCClient create(String uri) {
		return new JSONRPCClient(uri);
	}

	/**
	 * Each argument is one positional param; a JSONArray or JSONObject argument nests as a JSON
	 * value.
	 */
	public Object call(String method, Object... params) throws JSONRPCException {
		try {
			JSONArray jsonParams = new JSONArray();
			for (Object param : params) {
				jsonParams.put(param);
			}
			JSONObject request = new JSONObject();
			request.put("id", String.valueOf(REQUEST_ID.incrementAndGet()));
			request.put("method", method);
			request.put("params", jsonParams);

			HttpPost post = MyDefaultHttpPost.getMyDefaultHttpPost(mUri);
			post.setEntity(new JSONEntity(request, HTTP.UTF_8));
			HttpResponse response = MyDefaultHttpClient.getMyDefaultHttpClient().execute(post);
			JSONObject reply = new JSONObject(EntityUtils.toString(response.getEntity(), HTTP.UTF_8).trim());

			if (!reply.isNull("error")) {
				Object error = reply.get("error");
				String message = (error instanceof JSONObject) ? ((JSONObject) error).optString("message", error.toString()) : error.toString();
				throw new JSONRPCException(message);
			}
			return reply.opt("result");
		} catch (IOException e) {
			throw new JSONRPCException("Could not reach " + mUri + ": " + e.getMessage(), e);
		} catch (JSONException e) {
			throw new JSONRPCException("Invalid JSON-RPC reply from " + mUri + ": " + e.getMessage(), e);
		}
	}
}
