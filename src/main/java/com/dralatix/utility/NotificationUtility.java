/*
 * Posts, updates and cancels status-bar notifications through the system NotificationManager,
 * which keys each entry by a tag and an integer id together. The showNotification overloads all
 * lead into the seven-argument form, which fills in a default icon and a default launch intent.
 * When no tag is given, the tag comes from the current snap event if one is active, so
 * dismissNotification and reset must make the same choice to reach the same entry.
 * ProgressNotification keeps one builder and re-posts it under a fixed tag and id on every update.
 */
package com.dralatix.utility;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.message.MessagesActivity;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.model.MySnapEvent;

public class NotificationUtility{
	/**
	 * Notification types understood by getNotificationIntent; any other value, including
	 * NOTIFICATION_DEFAULT and -1, falls to its default branch.
	 */
	public static final int NOTIFICATION_DEFAULT = 0;

	public static final int NOTIFICATION_GLOBAL_ANNOUNCEMENT = 4;

	public static final int NOTIFICATION_MESSAGE_INBOX = 5;
	
	public static void showNotification(Context ctx, int notificationID, String title, String message, final Intent notificationIntent) {
		showNotification(ctx, null, notificationID, title, message, notificationIntent);
	}

	public static void showNotification(Context ctx, String tag, int notificationID, String title, String message, final Intent notificationIntent) {
		showNotification(ctx, tag, notificationID, R.drawable.icon, title, message, notificationIntent);
	}
	
	/**
	 * Builds the per-event tag from the current snap event id, so id 42 gives com.dralatix.snap.42
	 * and two events can post the same id without replacing each other.
	 */
	public static String getSnapEventTag() {
		return "com.dralatix.snap." + MySnapEvent.getCurrentSnapEventId();
	}
	
	public static void showNotification(Context ctx, String tag, int notificationID, int icon, String title, String message, final Intent passedNotifcationIntent) {
		setGlobalsContextIfItIsBlank(ctx);
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(ns);

		PendingIntent contentIntent = null;
		
		// A null intent falls back to getNotificationIntent with -1, which takes its default
		// branch and opens ApplicationStart with no extra flags.
		Intent notifcationIntentToUse = passedNotifcationIntent != null ? passedNotifcationIntent : getNotificationIntent(ctx, -1);

		if (notifcationIntentToUse != null) {
			// With request code 0, a PendingIntent that matches an earlier one by component and
			// action reuses the earlier one, with its extras replaced by the new ones.
			contentIntent = PendingIntent.getActivity(ctx, 0, notifcationIntentToUse, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		Notification notification = new NotificationCompat.Builder(ctx).setContentTitle(title)
				.setContentText(message)
				.setSmallIcon(icon)
				.setContentIntent(contentIntent)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.build();
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// An explicit tag wins; otherwise the event tag is used inside a snap event, and outside
		// one the notification is posted untagged. The same id under two different tags gives two
		// separate notifications.
		if (TextUtils.isEmpty(tag)) {
			if (QMSnapEvent.isInSnapEvent()) {
				notificationManager.notify(getSnapEventTag(), notificationID, notification);
			} else {
				notificationManager.notify(notificationID, notification);
			}
		} else {
			notificationManager.notify(tag, notificationID, notification);
		}
	}
	/**
	 * Keeps one builder for a single notification and re-posts it under the same mTag and
	 * notificationId on each update, so the entry changes in place until cancel removes it.
	 */
	public static class ProgressNotification {
		private NotificationManager notificationManager;
		private int notificationId;
		private String mTag;
		private NotificationCompat.Builder mBuilder;
		private Notification notification;
		public ProgressNotification(Context ctx, String tag, int notificationID, String title, final Intent passedNotificationIntent) {
			setGlobalsContextIfItIsBlank(ctx);
			notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationId = notificationID;
			mTag = tag;
			mBuilder = new NotificationCompat.Builder(ctx);
			notification = mBuilder.setContentTitle(title)
	        .setSmallIcon(R.drawable.icon)
	        .setProgress(100, 0, true)
	        .build();
			Intent notifcationIntent = new Intent(ctx, ApplicationStart.class);
			notifcationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			mBuilder.setOngoing(true);
			// Below Honeycomb the content intent is set here, from the passed intent or else the
			// global-announcement intent; on later versions there is none until
			// updatePendingIntent is called.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, passedNotificationIntent == null ? getNotificationIntent(ctx, NOTIFICATION_GLOBAL_ANNOUNCEMENT) : passedNotificationIntent, 0);

				mBuilder.setContentIntent(contentIntent);
			}
			// An empty tag is replaced by the event tag or by the empty string, and mTag is then
			// shared by every later update and by cancel.
			if (TextUtils.isEmpty(tag)) {
				if (QMSnapEvent.isInSnapEvent()) {
					mTag = getSnapEventTag();
				} else {
					mTag = "";
				}
			}
			notificationManager.notify(mTag, notificationId, mBuilder.build());
		}
		
		public void updatePendingIntent(Context context, Intent intent) {
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// Without FLAG_UPDATE_CURRENT, a matching PendingIntent that already exists is
			// returned with its old extras, so extras in the new intent may not reach the
			// activity.
			final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
			mBuilder.setContentIntent(pendingIntent);
			notificationManager.notify(mTag, notificationId, mBuilder.build());
		}

		public void updatePendingIntent(PendingIntent pendingIntent) {
			mBuilder.setContentIntent(pendingIntent);
			notificationManager.notify(mTag, notificationId, mBuilder.build());
		}
		
		public void updateProgress(int progress) {
			// Switches from the indeterminate bar to a determinate one out of 100; progress 40
			// shows the bar 40% full. The value is passed on as given, without clamping.
			mBuilder.setProgress(100, progress, false);
			notificationManager.notify(mTag, notificationId, mBuilder.build());
		}
		
		public void updateTitle(String title) {
			mBuilder.setContentTitle(title);
			notificationManager.notify(mTag, notificationId, mBuilder.build());
		}
		
		public void updateContentText(String contentText) {
			mBuilder.setContentText(contentText);
			notificationManager.notify(mTag, notificationId, mBuilder.build());
		}
		
		public void cancel() {
			notificationManager.cancel(mTag, notificationId);
		}
	}
	
	public static Intent getNotificationIntent(Context ctx, int notificationType) {
		Intent intent = null;
		switch(notificationType) {
			case NOTIFICATION_GLOBAL_ANNOUNCEMENT :
				intent = new Intent(ctx, ApplicationStart.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				break;
			// The inbox intent carries the folder, the detail key and the current snap event id as
			// extras.
			case NOTIFICATION_MESSAGE_INBOX :
				intent = new Intent(ctx, MessagesActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("folder", "Inbox");
				bundle.putString("detail_key", "MessageBox");
				bundle.putString("snapAppId", MySnapEvent.getCurrentSnapEventId());
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtras(bundle);
				break;
			default :
				intent = new Intent(ctx, ApplicationStart.class);
				break; 
		}
		return intent;
	}
	
	/**
	 * Outside a snap event nothing is cancelled.
	 */
	public static void reset(Context ctx) {
		if (QMSnapEvent.isInSnapEvent()) {
			resetForTag(ctx, getSnapEventTag());
		}
		
	}
	public static void resetForTag(Context ctx, String tag) {
		// Only BackgroundMessageUpdater.NOTIFICATION_ID under this tag is cancelled. Other ids under
		// the same tag stay.
		dismissNotification(ctx, tag, BackgroundMessageUpdater.NOTIFICATION_ID);
	}
	/**
	 * Chooses the tag the same way showNotification does for an empty tag, so an entry posted with
	 * an explicit tag needs the three-argument form instead.
	 */
	public static void dismissNotification(Context ctx, int notificationID) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(ns);
		if (QMSnapEvent.isInSnapEvent()) {
			mNotificationManager.cancel(getSnapEventTag(), notificationID);
		} else {
			mNotificationManager.cancel(notificationID);
		}
	}
	
	public static void dismissNotification(Context ctx, String tag, int notificationID) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(ns);
		mNotificationManager.cancel(tag, notificationID);
	}
	
	/**
	 * The first context passed in is kept; later calls don't replace it.
	 */
	private static void setGlobalsContextIfItIsBlank(Context ctx) {
		if(Globals.context == null)
			Globals.context = ctx;
	}
}
