/*
 * Handles cloud messaging callbacks for the app. On registration it saves the new id and passes it
 * to MyGCM.registerWithQS; on each message it shows one notification whose body is the message
 * extra. Unregistration, deleted-message and error callbacks only log. When QMSnapApp.isEnabled is
 * false, the server URL is built from the base URL, single-event app id and RPC version, and that
 * app id is stored as pending before the call.
 */
package com.dralatix.push;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.User;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.utility.NotificationUtility;

/**
 * Receives and processes all push notifications.
 */
public class GCMIntentService extends GCMBaseIntentService {

	
	/**
	 * Passed unchanged for every message, so all notifications from this service share one id.
	 */
	private static final int NOTIFICATION_ID = 55;
	
	public GCMIntentService() {
		super(MyGCM.SenderId);
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		QL.with(this).i("Device registered: regId = " + regId);
        MyGCM.setRegistrationId(context, regId);
		// Stays empty when QMSnapApp.isEnabled is true; because an empty appId is also passed,
		// registerWithQS's success callback then falls back to the stored pending app id.
		String base_url = "";
		if (!QMSnapApp.isEnabled()) {
			base_url = QMSnapApp.getBaseUrl() + "/" + QMSnapApp.getSingleEventAppId() + "/" + QMSnapApp.getRpcVersion();
			QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, MyGCM.APP_ID_TO_BE_REGISTERED_KEY, QMSnapApp.getSingleEventAppId());
		}
		MyGCM.registerWithQS(context, regId, User.getUserAttendeeId(), base_url, "");
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		QL.with(this).i("Device registered: regId = " + regId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		QL.with(this).i("Received message");
		// Only the message extra is used as the notification body; other extras are ignored.
		String message = intent.getExtras().getString("message");
		generateNotification(context, message);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		QL.with(this).i("Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId) {
		QL.with(this).i("Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Issue a notification to inform the user that server has sent a message.
	 */
	private static void generateNotification(Context context, String message) {
		// The localized notifications-from label is formatted with the app name from resources as
		// its single argument.
		String title = L.formatWithLocalizedKey(context, L.LABEL_NOTIFICATIONS_FROM, new String[]{""+context.getResources().getString(R.string.AppName)});
		Intent notificationIntent = NotificationUtility.getNotificationIntent(context, NotificationUtility.NOTIFICATION_GLOBAL_ANNOUNCEMENT);
		NotificationUtility.showNotification(context, NOTIFICATION_ID, title, message, notificationIntent);
	}
}
