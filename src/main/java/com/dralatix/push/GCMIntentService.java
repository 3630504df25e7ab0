package com.dralatix.push;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.User;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.NotificationUtility;

/**
 * Receives and processes all push notifications.
 */
public class GCMIntentService extends GCMBaseIntentService {

	
	private static final int NOTIFICATION_ID = 55;
	
	/**
	 * The sender id given to the superclass must match the one MyGCM.register passes to
	 * GCMRegistrar.
	 */
	public GCMIntentService() {
		super(MyGCM.SenderId);
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		QL.with(this).i("Device registered: regId = " + regId);
        // Stored locally first, so the id is kept even if the later QS registration is skipped or
        // fails.
        MyGCM.setRegistrationId(context, regId);
		// Empty url and app id are passed here, while MyC2dmReceiver builds a single-event url
		// when QMSnapApp is not enabled.
		MyGCM.registerWithQS(context, regId, User.getUserAttendeeId(), "", "");
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		QL.with(this).i("Device registered: regId = " + regId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		QL.with(this).i("Received message");
		// Expects extras on the intent; without a "message" extra the notification body is null.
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
		String title = L.formatWithLocalizedKey(context, L.LABEL_NOTIFICATIONS_FROM, new String[]{""+context.getResources().getString(R.string.AppName)});
		Intent notificationIntent = NotificationUtility.getNotificationIntent(context, NotificationUtility.NOTIFICATION_GLOBAL_ANNOUNCEMENT);
		// A fixed id means each new message replaces the previous notification instead of adding
		// another.
		NotificationUtility.showNotification(context, NOTIFICATION_ID, title, message, notificationIntent);
	}
}
