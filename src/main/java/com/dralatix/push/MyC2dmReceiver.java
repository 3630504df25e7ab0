/*
 * Receives legacy C2DM broadcasts and dispatches them by action. A registration intent saves the
 * new id and sends it through MyGCM.registerWithQS, with the same URL and pending-app-id setup as
 * the GCM service. A receive intent shows a notification only when its appId extra equals the app
 * key or names a MySnapEvent; a message for the single-event app while QMSnapApp.isEnabled is
 * false is only logged. Any other action is ignored.
 */
package com.dralatix.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.model.User;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.NotificationUtility;
import com.dralatix.utility.QMSharedPreferenceUtility;

/**
 * A class for C2DM handling.
 */
public class MyC2dmReceiver extends BroadcastReceiver {
	static final String TAG = MyC2dmReceiver.class.getName();

	/**
	 * Differs from the id the GCM service uses, so notifications from the two paths carry separate
	 * ids.
	 */
	private static final int NOTIFICATION_ID = 45;

	/**
	 * Called when C2DM notifies us about a registration change or a received message.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
			// after registration/unregistration intent
			handleRegistration(context, intent);
		} else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			handleMessage(context, intent);
		}
	}

	/**
	 * Called when we register with C2DM Service or when unregister.
	 */
	private void handleRegistration(Context context, Intent intent) {
		String registrationId = intent.getStringExtra("registration_id");
		String error = intent.getStringExtra("error");
		String unregistered = intent.getStringExtra("unregistered");
		QL.with(this).d("****RECIEVED PUSH REGISTREATION");

		// When registration_id is absent, as in a reply carrying only error or unregistered,
		// nothing is saved or sent.
		if (registrationId != null) {
			MyGCM.setRegistrationId(context, registrationId);
			
				// Stays empty when QMSnapApp.isEnabled is true, so the server URL and pending app
				// id are set only in single-event mode.
				String base_url = "";
				if (!QMSnapApp.isEnabled()) {
					base_url = QMSnapApp.getBaseUrl() + "/" + QMSnapApp.getSingleEventAppId() + "/" + QMSnapApp.getRpcVersion();
					QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, MyGCM.APP_ID_TO_BE_REGISTERED_KEY, QMSnapApp.getSingleEventAppId());
				}
	            MyGCM.registerWithQS(context, registrationId, User.getUserAttendeeId(), base_url, "");
		}

		// SERVICE_NOT_AVAILABLE is not logged; any other error is only logged, and no retry
		// happens in either case.
		if ((error != null) && (!"SERVICE_NOT_AVAILABLE".equals(error))) {
			QL.with(this).i("Received error: " + error);
		}
	}

	/** Called when a cloud message has been received. */
	private void handleMessage(Context context, Intent intent) {
	
		// Initialized on every message before the appId checks, which read QMSnapApp values.
		QMGlobalsXMLParser.initGeneralProperties(context);
		
        String appId = intent.getExtras().getString("appId");
        QL.with(this).d("***RECIEVED PUSH MESSAGE FOR " + appId);
        // Example: with app key A, an appId of A is shown, an appId naming a known MySnapEvent is
        // also shown, and anything else falls to the single-event check below.
        if (QMSnapApp.getAppKey().equals(appId) || MySnapEvent.isMySnapEvent(appId)) {
            // Built from the localized label key, its resource string and the app name.
            String title = L.formatWithLocalizedKey(L.LABEL_NOTIFICATIONS_FROM, context.getString(R.string.LABEL_NOTIFICATIONS_FROM), context.getString(R.string.AppName));
            String message = intent.getExtras().getString("message");
            QL.with(this).d("***DISPLAYING PUSH MESSAGE");
            Intent notificationIntent = NotificationUtility.getNotificationIntent(context, NotificationUtility.NOTIFICATION_GLOBAL_ANNOUNCEMENT);
            NotificationUtility.showNotification(context, NOTIFICATION_ID, title, message, notificationIntent);
        } else if (!QMSnapApp.isEnabled() && QMSnapApp.getSingleEventAppId().equals(appId)) {
            QL.tag(TAG).d("Single Event Push - please make sure the event is downloaded");
        }
	}
}
