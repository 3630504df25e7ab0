package com.dralatix.utility;

import android.os.Bundle;
import android.os.Handler;

import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.tools.log.QL;

/**
 * A utility singleton class that will periodically trigger
 * the Database Update Service.  The update will occur every
 * Globals.SETTINGS.DB_POLL_TIME (or DB_POLL_TIME_INFREQUENT) seconds.
 * 
 * The update will be sent to the callback given to {@link #getInstance(BackgroundDatabaseUpdateReminderCallback)}
 */
public class BackgroundDatabaseUpdateReminder {

	/**
	 * Only the callback passed on the first getInstance call is kept. Later callbacks are ignored.
	 */
	private static BackgroundDatabaseUpdateReminder reminder;
	
	private BackgroundDatabaseUpdateReminderCallback mCallback;
	private DBUpdateReminderTask mTask;
	
	private Handler mHandler;

	/**
	 * Used only if the task runs before any start or reset call, for example after forceUpdate
	 * alone.
	 */
	private long secondsBetweenUpdates = 10;

	public interface BackgroundDatabaseUpdateReminderCallback {
		void shouldTriggerBackgroundDatabaseUpdate(Bundle bundle);
	}
	
	private BackgroundDatabaseUpdateReminder(BackgroundDatabaseUpdateReminderCallback callback) {
		// The Handler binds to the Looper of the thread that first calls getInstance, and every
		// run is posted there.
		mHandler = new Handler();
		mTask = new DBUpdateReminderTask();
		mCallback = callback;
	}
	
	public static BackgroundDatabaseUpdateReminder getInstance(BackgroundDatabaseUpdateReminderCallback callback) {
		if (reminder == null) {
			reminder = new BackgroundDatabaseUpdateReminder(callback);
		}
		return reminder;
	}

	public enum DATABASEUPDATE_INTERVAL {
		INTERVAL_TYPE_FREQUENT, INTERVAL_TYPE_INFREQUENT
	}
	
	/**
	 * Schedules the next update using the poll time of the given interval type.
	 * @param intervalType
	 */
	public void startOrResetDBUpdateReminder(final DATABASEUPDATE_INTERVAL intervalType) {
		switch (intervalType) {
		case INTERVAL_TYPE_FREQUENT:
			secondsBetweenUpdates = Globals.SETTINGS.DB_POLL_TIME;
			break;
		case INTERVAL_TYPE_INFREQUENT:
			secondsBetweenUpdates = Globals.SETTINGS.DB_POLL_TIME_INFREQUENT;
			break;
		default:
			secondsBetweenUpdates = Globals.SETTINGS.DB_POLL_TIME;
			break;
		}
		
		// Removing first keeps at most one pending run. Repeated resets restart the countdown
		// instead of stacking runs.
		mHandler.removeCallbacks(mTask);
		// For example, a poll time of 300 s gives a delay of 300000 ms.
		mHandler.postDelayed(mTask, convertSecondsToMilliseconds(secondsBetweenUpdates));
	}
	
	public void forceUpdate() {
		forceUpdate("", "", "", false);
	}
	
	
	/**
	 * Forces a check for updated data
	 */
	public void forceUpdate(String url, String appId, String locale, boolean forceDownload) {
		Bundle bundle = new Bundle();
		bundle.putString("com.dralatix.quickstart.service.download.url", url);
		bundle.putString("com.dralatix.quickstart.service.download.appid", appId);
		bundle.putString("com.dralatix.quickstart.service.download.locale", locale);
		bundle.putBoolean("com.dralatix.quickstart.service.download.force", forceDownload);
		
		// The bundle stays on the task, so every later periodic run passes these same values.
		// Before any forceUpdate, the callback receives null.
		mTask.setBundle(bundle);
		
		mHandler.removeCallbacks(mTask);
		// Runs as soon as the Handler is free and also restarts the periodic loop, even after
		// stopDBUpdateReminder.
		mHandler.postDelayed(mTask, 0);
	}
	
	
	/**
	 * Stops the updated reminder process.
	 */
	public void stopDBUpdateReminder() {
		mHandler.removeCallbacks(mTask);
	}
	
	private void triggerUpdate(Bundle bundle) {
		if (mCallback != null) {
			mCallback.shouldTriggerBackgroundDatabaseUpdate(bundle);
		} else {
			QL.with(this).d("No callback.  Make sure DatabaseUpdateService has been started");
		}
	}
	

	private long convertSecondsToMilliseconds(long seconds) {
		return seconds * 1000;
	}
	
	/**
	 * This task instance will run every x amount of time
	 */
	private class DBUpdateReminderTask implements Runnable {

		private Bundle bundle;
		@Override
		public void run() {
			// Rescheduling before the callback keeps the loop alive if the callback throws. The
			// interval is read at run time, so a reset takes effect on the next run.
			mHandler.postDelayed(this, convertSecondsToMilliseconds(secondsBetweenUpdates));
			triggerUpdate(bundle);
		}
		
		public void setBundle(Bundle bundle) {
			this.bundle = bundle;
		}
	}

}
