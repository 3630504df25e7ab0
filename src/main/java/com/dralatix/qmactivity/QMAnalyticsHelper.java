/*
 * Static helpers that turn a component name plus a key into an event name from the analytics
 * configuration, then report it through QuickAnalytics. A component-based call goes through the
 * component's analytics name, and a string-based call uses the name directly. Both paths end in
 * sendAnalytics, which only reports when a non-empty event name was found. The session start and
 * stop calls pass straight through to QuickAnalytics.
 */
package com.dralatix.qmactivity;

import android.content.Context;
import android.text.TextUtils;

import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.quickstart.configuration.QMAnalytics;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.ActivityUtility;

public class QMAnalyticsHelper {

    private static final String TAG = QMAnalyticsHelper.class.getName();

    public static void reportAnalytics(Context context, QMComponent component, String key, String... param) {
        // With no component there is no name to look up, so the event is logged and dropped.
        if (component == null) {
            QL.tag(TAG).d("Component is null.  Failed to report analytics " + key);
            return;
        }

        if (component != null) {
            String compName = component.getAnalyticsName();
            reportAnalytics(context, compName, key, param);
        }
    }

    public static void reportAnalytics(Context context, String compName, String key, String... param) {
        // The event name comes from QMAnalytics for this name and key pair. A pair with no
        // configured event gives an empty name, which sendAnalytics does not report.
        String event = getEventName(compName, key);
        sendAnalytics(context, event, param);
    }

    private static String getEventName(String compName, String key) {
        return QMAnalytics.getAnalyticsEventName(compName, key);
    }

    static final void sendAnalytics(Context context, String event, String... optionalDetailIdArgument){
        if (!TextUtils.isEmpty(event)) {
            QuickAnalytics.reportEvent(event, optionalDetailIdArgument);
        } else {
            // An empty event name only produces a debug message; nothing is sent.
            ActivityUtility.showDebugMessage(context, "No associated analytics event name found in Application.xml");
        }
    }

    static final void startAnalyticsSession(Context ctx, String dbContextName) {
        QuickAnalytics.startSession(ctx, dbContextName);
    }

    static final void stopAnalyticsSession(){
        // The session is stopped with an empty string argument.
        QuickAnalytics.stopSession("");
    }
}
