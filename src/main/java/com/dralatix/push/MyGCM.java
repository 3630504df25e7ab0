package com.dralatix.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gcm.GCMRegistrar;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.model.User;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.PushNotificationModule;

import java.util.ArrayList;

/**
 * Contains static methods to help process Push Notifications using GCM.
 * <p/>
 * Supports C2DM as well.
 */

public class MyGCM {
    /**
     * Used both by GCMRegistrar.register and by GCMIntentService's constructor; the two must stay
     * equal.
     */
    public static final String SenderId = "YOUR_GCM_SENDER_ID";
    private static AsyncTask<Void, Void, Void> mRegisterTask;
    private static final String TAG = MyGCM.class.getName();
    private static String REGISTRATION_KEY = "registrationKey";
    private static String SHOULD_REGISTER_PUSH = "shouldRegisterPush";
    public static final String APP_ID_TO_BE_REGISTERED_KEY = "appIDToBeRegistered";
    public static final String APP_ID_TO_BE_UNREGISTERED_KEY = "appIDToBeUnregistered";

    /**
     * Registers for push notifications.
     * <p/>
     * This will register with Google Cloud Messaging if no registration id is available yet.
     * <p/>
     * Otherwise the registrationId is saved and, if not yet registered on the server, sent to us
     *
     * @param context
     */
    public final static void register(final Context context) {
        // GCMRegistrar throws here if the device lacks GCM support or the manifest is not set up
        // for it.
        GCMRegistrar.checkDevice(context);
        GCMRegistrar.checkManifest(context);

        final String regId = GCMRegistrar.getRegistrationId(context);

        // An empty id means the device is not registered yet. The id arrives later through
        // GCMIntentService.onRegistered, which stores it and sends it to QS.
        if (regId.equals("")) {
            GCMRegistrar.register(context, SenderId);
        } else {
            setRegistrationId(context, regId);
            if (GCMRegistrar.isRegisteredOnServer(context) == false) {
                // Server registration runs off the main thread.
                mRegisterTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                     	// Same single-event url rule as MyC2dmReceiver.handleRegistration.
                     	String base_url = "";
    					if (!QMSnapApp.isEnabled()) {
    						base_url = QMSnapApp.getBaseUrl() + "/" + QMSnapApp.getSingleEventAppId() + "/" + QMSnapApp.getRpcVersion();
    						QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, MyGCM.APP_ID_TO_BE_REGISTERED_KEY, QMSnapApp.getSingleEventAppId());
    					}
                        MyGCM.registerWithQS(context, regId, User.getUserAttendeeId(), base_url, "");
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // Cleared so the static field does not keep a finished task.
                        mRegisterTask = null;
                    }
                };
                mRegisterTask.execute(null, null, null);
            }
        }
    }

    /**
     * Unsubscribes from the GCM or the c2dm service to stop receiving push notifications
     *
     * @param context
     */
    public final static void unregister(final Context context) {
        final Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
        PendingIntent app = PendingIntent.getBroadcast(context, 0, new Intent(), 0);
        unregIntent.putExtra("app", app);
        context.startService(unregIntent);
    }

    /**
     * Gets the saved registration id from the device
     *
     * @param context
     * @return the saved registration id
     */
    public final static String getRegistrationId(final Context context) {
        return QMSharedPreferenceUtility.getStringSharedPreferences(context, REGISTRATION_KEY);
    }

    /**
     * Saves the regisration Id to the device
     *
     * @param context
     * @param regId
     */
    public final static void setRegistrationId(final Context context, String regId) {
        QMSharedPreferenceUtility.putStringSharedPreferences(context, REGISTRATION_KEY, regId);
    }

    /**
     * The flag is keyed per event and attendee: "shouldRegisterPush" + event id + attendee id,
     * e.g. event "7" and attendee "99" give "shouldRegisterPush799". With no current event the
     * event part is empty.
     */
    private static void setShouldRegisterPush(final Context context, boolean shouldRegister) {
        String eventId = MySnapEvent.getCurrentSnapEventId();
        if (TextUtils.isEmpty(eventId)) {
            eventId = "";
        }
        QMSharedPreferenceUtility.putBooleanSharedPreferences(context, SHOULD_REGISTER_PUSH + eventId + User.getUserAttendeeId(), shouldRegister);
        
    }

    private static boolean shouldRegisterPush(final Context context) {
        String eventId = MySnapEvent.getCurrentSnapEventId();
        if (TextUtils.isEmpty(eventId)) {
            eventId = "";
        }
        // Defaults to true, so a pair never seen before will attempt registration.
        return QMSharedPreferenceUtility.getBooleanSharedPreferences(context, SHOULD_REGISTER_PUSH + eventId + User.getUserAttendeeId(), true);
    }

    /**
     * Attempts to register the device with the Quick Mobile Servers using the registration id from Google Cloud Messagings
     *
     * @param context
     * @param registrationId
     * @param appId
     */
    public final static void registerWithQS(final Context context, final String registrationId, final String attendeeId, final String url, final String appId) {
        // Skipped once this event and attendee pair has registered. A failure sets the flag back
        // to true so the next call retries.
        if (shouldRegisterPush(context)) {
            if (TextUtils.isEmpty(registrationId)) {
                QL.tag(TAG).e("RegistrationId is empty.  Abort registration with QS");
            } else {
                WebService ws = new JSONRPCWebService(new WebServiceCallbackAdapter() {
                    @Override
                    public void webServiceCallback(ArrayList<? extends ActiveRecord> results, Bundle bundle) {
                        QL.with(this).d("*** push registered with QS");
                        // The pending app id is cleared on both success and failure.
                        String pendingAppId = QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context, MyGCM.APP_ID_TO_BE_REGISTERED_KEY);
                        QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, MyGCM.APP_ID_TO_BE_REGISTERED_KEY, "");
                                // The event is built from the appId argument, or from the stored
                                // pending id when the argument is empty. exists() guards setPushRegistered.
                                MySnapEvent event = new MySnapEvent(TextUtils.isEmpty(appId) ? pendingAppId : appId);
                                if (event.exists()) {
                                    event.setPushRegistered();
                                }
                                event.invalidate();
                                // The key is computed when the callback runs, so it uses whichever
                                // event and attendee are current then.
                                setShouldRegisterPush(context, false);
                    }

                    @Override
                    public void webServiceFail(String message, Bundle bundle) {
                        QL.with(this).e("***error with push registration " + message);
                        QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, MyGCM.APP_ID_TO_BE_REGISTERED_KEY, "");
                        setShouldRegisterPush(context, true);
                    }
                });
                PushNotificationModule.registerPushNotification(ws, context, registrationId, attendeeId, url);
            }
        }
    }

    /**
     * Attempts to unregister the device with the Quick Mobile Servers using the registration id from Google Cloud Messagings
     *
     * @param registrationId
     * @param url
     */
    public final static void unregisterFromQS(final String registrationId, final String url) {
        // Unlike registration, there is no shouldRegisterPush check. The pending unregister id is
        // cleared whether the call succeeds or fails.
        WebService ws = new JSONRPCWebService(new WebServiceCallbackAdapter() {
            @Override
            public void webServiceCallback(ArrayList<? extends ActiveRecord> results, Bundle bundle) {
                QL.with(this).i("unregistered");
                QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, MyGCM.APP_ID_TO_BE_UNREGISTERED_KEY, "");
            }

            @Override
            public void webServiceFail(String message, Bundle bundle) {
                QL.with(this).e("error with the unregistration " + message);
                QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, MyGCM.APP_ID_TO_BE_UNREGISTERED_KEY, "");
            }
        });
        PushNotificationModule.unregisterPushNotification(ws, registrationId, url);
    }
}
