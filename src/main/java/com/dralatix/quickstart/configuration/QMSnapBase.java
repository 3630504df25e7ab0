/*
 * Chooses where app-level values come from. While MySnapEvent reports a non-empty current event
 * id, the app id, RPC URL, analytics URL and selected locale are taken from the event. Otherwise
 * they come from QMSnapApp. The analytics map is static and shared with QMSnapApp, which fills it
 * while parsing.
 */
package com.dralatix.quickstart.configuration;

import com.dralatix.quickstart.model.MySnapEvent;

import java.util.HashMap;

public class QMSnapBase {
    private static final String TAG = QMSnapBase.class.getName();

    protected static HashMap<String, HashMap<String, String>> analytics;

    public static boolean isInSnapEvent() {
        // An empty event id means no event is active. getCurrentSnapEventId must return non-null
        // here, or equals throws.
        return !MySnapEvent.getCurrentSnapEventId().equals("");
    }

    public static String getAppId() {
        String appId;
        if (isInSnapEvent()) {
            appId = MySnapEvent.getCurrentSnapEventId();
        } else {
            appId = QMSnapApp.getAppKey();
        }
        return appId;
    }

    /*
     * Get the current URL for a given RPC method.
     * @param method - RPC method
     * @param type - not used
     *
     * @return - URL to be used
     */
    public static String getOptRpcUrl(String method, int type) {
        // The type argument is ignored, so only method decides the URL.
        return (isInSnapEvent()) ? QMSnapEvent.getRpcUrl(method) : QMSnapApp.getRpcUrl(method);

    }

    public static String getQSAnalyticsUrl() {
        return (isInSnapEvent()) ? QMSnapEvent.getAnalyticsUrl() : QMSnapApp.getAnalyticsUrl();
    }

    public static String getSelectedLocale() {
        String locale;
        if (isInSnapEvent()) {
            locale = MySnapEvent.getCurrentSnapEventSelectedLocale();
        } else {
            locale = QMSnapApp.getEnterpriseSelectedLocale();
        }
        return locale;
    }

}
