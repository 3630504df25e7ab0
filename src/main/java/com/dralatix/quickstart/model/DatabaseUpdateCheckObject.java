package com.dralatix.quickstart.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result of checkDBUpdates: the event's timezone, whether the server has newer data, the size
 * of the delta to it, and the time and url of the newest event package (application.xml).
 */
public class DatabaseUpdateCheckObject {
    public String timezoneId;
    public boolean isUpdateAvailable;
    public long deltaSize;
    public long packageUpdateTime;
    public String packageUpdateUrl;

    public DatabaseUpdateCheckObject(String json) throws JSONException {
        JSONObject result = new JSONObject(json);
        timezoneId = result.optString("timezoneId");
        isUpdateAvailable = result.optBoolean("isUpdateAvailable");
        deltaSize = result.optLong("deltaSize");
        packageUpdateTime = result.optLong("packageUpdateTime");
        packageUpdateUrl = result.optString("packageUpdateUrl");
    }
}
