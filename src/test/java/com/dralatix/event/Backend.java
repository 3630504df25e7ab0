package com.dralatix.event;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dralatix.testing.EventFixture;

/** Another attendee's device: JSON-RPC calls to the backend stand-in for the sample event. */
class Backend {
    private final EventFixture f;
    private String token;

    Backend(EventFixture f, String user, String password) throws Exception {
        this.f = f;
        token = call("login", user, password, "", "1", "", "").getString("token");
    }

    /** The call's result, or null when the backend answers with an error. */
    JSONObject call(String method, Object... params) throws Exception {
        JSONArray values = new JSONArray(Arrays.asList(params));
        if (token != null) {
            values = new JSONArray().put(token);
            for (Object param : params) {
                values.put(param);
            }
        }
        HttpURLConnection post = (HttpURLConnection) new URL(f.server.getBaseUrl() + "/rpc/samplesummit2014/1.0").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(new JSONObject().put("id", 1).put("method", method).put("params", values)
                .toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).optJSONObject("result");
    }

    /** The row of the result's array whose key column has the value, or null. */
    static JSONObject row(JSONObject result, String array, String key, String value) throws Exception {
        JSONArray rows = result.getJSONArray(array);
        for (int i = 0; i < rows.length(); i++) {
            if (value.equals(rows.getJSONObject(i).optString(key))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }
}
