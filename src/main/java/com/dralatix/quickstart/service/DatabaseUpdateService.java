/*
 * Runs a background database update as an Android service. Both start commands and reminder
 * callbacks from the BackgroundDatabaseUpdateReminder scheduled in onCreate go through start(),
 * which creates a progress notification and, when online, calls the inherited checkForUpdate.
 * Results arrive in serviceCompleted (which start calls directly when offline) and in the progress
 * and XML hooks. Each result is sent on as an ordered broadcast limited to this app's package. The
 * shared mRunning flag blocks a second run until resetService clears it.
 */
package com.dralatix.quickstart.service;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.BackgroundDatabaseUpdateReminder;
import com.dralatix.utility.NotificationUtility;

public class DatabaseUpdateService extends QMBaseDatabaseService implements
		BackgroundDatabaseUpdateReminder.BackgroundDatabaseUpdateReminderCallback {
	
	/**
	 * Set once checkForUpdate has been called and cleared by resetService; both start and
	 * onStartCommand check it, so overlapping requests are dropped rather than queued.
	 */
	private boolean mRunning = false;
	
	/**
	 * Boolean extra read in onStartCommand; when it is absent the default is true, and only an
	 * explicit false keeps that command from starting an update.
	 */
	public static final String DATABASE_UPDATE_SHOULD_START_IMMEDIATELY = "com.dralatix.quickstart.service.databaseupdateservice.start";
	
	private static final int UPDATE_SERVICE_NOTIFICATION_ID = 53241;
	private BackgroundDatabaseUpdateReminder mDbReminder;
	
    @Override
	public void onCreate() {
        super.onCreate();
		mDbReminder = BackgroundDatabaseUpdateReminder
				.getInstance(this);
		// Schedules the frequent reminder; when it fires, shouldTriggerBackgroundDatabaseUpdate
		// runs start with the reminder's arguments.
		mDbReminder
				.startOrResetDBUpdateReminder(BackgroundDatabaseUpdateReminder.DATABASEUPDATE_INTERVAL.INTERVAL_TYPE_FREQUENT);
    }

    @Override
    public void onDestroy() {
		if (mDbReminder != null) {
			mDbReminder.stopDBUpdateReminder();
		}
    	super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        QL.with(this).i("Received start id " + startId + ": " + intent);
        // A null intent counts as an immediate start with no arguments and leaves
        // isCancelRequested as it was.
        boolean startImmediately = true;
        if (intent != null) {
        	startImmediately = intent.getBooleanExtra(
                	DatabaseUpdateService.DATABASE_UPDATE_SHOULD_START_IMMEDIATELY, 
                	true);
            // isCancelRequested is inherited state; a cancel request also keeps this same command
            // from starting a new run.
            isCancelRequested = intent.getBooleanExtra(QMBundleKeys.DB_UPDATE_REQUEST_CANCEL, false);
        }
        
        // Example: start=true and cancel=false while idle calls start(extras); the same intent
        // during a run does nothing.
        if (!mRunning && startImmediately && !isCancelRequested) {

            if (intent != null && intent.getExtras() != null) {
            	start(intent.getExtras());
            } else {
            	start(null);
            }
            
        }
        // The system will not recreate the service after it is killed, so no null-intent restart
        // reaches this method.
        return START_NOT_STICKY;
    }
    
    private void start(Bundle args) {
        if(!mRunning){
            isCancelRequested = false;
            // Created before the online check so that serviceCompleted can cancel it on the
            // offline path too.
            pNote = new NotificationUtility.ProgressNotification(this, null, UPDATE_SERVICE_NOTIFICATION_ID, getString(R.string.AppName), null);
        	if(Globals.isOnline(this)){
            	checkForUpdate(args);
            	mRunning = true;
        	}else{
        		// Being offline is reported as noUpdate, so listeners get the updateUnnecessary
        		// broadcast and the service resets.
        		serviceCompleted(QMBaseDatabaseService.DATABASE_UPDATE_PROGRESS_STATUS.noUpdate, null);
        		mRunning = false;
        	}
        }
    }

	@Override
	protected void serviceCompleted(
			QMBaseDatabaseService.DATABASE_UPDATE_PROGRESS_STATUS completeStatus,
			Bundle args) {
		// pNote is assigned in start, so this method relies on start having run first.
		pNote.cancel();
		
		String title = null;
		String body = null;
		if (args != null) {
			title = args.getString(QMBundleKeys.DB_UPDATE_COMPLETE_TITLE);
			body = args.getString(QMBundleKeys.DB_UPDATE_COMPLETE_MESSSGE);
		}
		// A user notification (id 4) is shown when either the title or the body is non-empty; the
		// status broadcast below is sent in every case.
		if ( !TextUtils.isEmpty(title) || !TextUtils.isEmpty(body)) {
			Intent i = NotificationUtility.getNotificationIntent(this, NotificationUtility.NOTIFICATION_DEFAULT);
			NotificationUtility.showNotification(this, 4, title, body, i);
		}
		
		switch (completeStatus) {
		case noUpdate:
			onNoUpdateNeeded();
			break;
		case updateFail:
			onDownloadFailed(args);
			break;
		case jsonUpdateSuccess:
			updateJSONCompleted();
			break;
		case dbDownloadSuccess:
			onDownloadCompleted(args);
			break;
		case updateCancel:
			onUpdateCanceled();
			break;
		default:
			onNoUpdateNeeded();
			break;
		}
		 // Clears mRunning and the cancel flag so the next command or reminder can start a run.
		 resetService();
	}
    
    private void updateJSONCompleted(){
        Intent i = new Intent("com.dralatix.quickstart.database.updateCompleted");
        i.setPackage(getPackageName());
        // setPackage limits delivery to receivers in this app, such as DownloadReceiverHelper.
        sendOrderedBroadcast(i, null);
    }

	@Override
	public void shouldTriggerBackgroundDatabaseUpdate(Bundle args) {
		start(args);
	}
	
	protected void onNoUpdateNeeded() {
		Intent i = new Intent("com.dralatix.quickstart.database.updateUnnecessary");
		i.setPackage(getPackageName());
		sendOrderedBroadcast(i, null);
	}

	protected void onUpdateCanceled(){
		Intent i = new Intent("com.dralatix.quickstart.database.downloadUpdateCanceled");
		i.setPackage(getPackageName());
		sendOrderedBroadcast(i, null);
	}

	@Override
	protected void onUpdateProgress(int progress) {
		Intent i = new Intent("com.dralatix.quickstart.database.downloadProgress");
		i.putExtra("com.dralatix.quickstart.database.downloadProgress", progress);
		i.setPackage(getPackageName());
		sendOrderedBroadcast(i, null);
	}

	@Override
	protected void onDownloadCompleted(Bundle args) {
		if (args != null) {
			String appID = args.getString(QMBundleKeys.DB_UPDATE_DB_DOWNLOAD_APP_ID);
			String dbPath = args.getString(QMBundleKeys.DB_UPDATE_DB_DOWNLOAD_PATH);
			// The downloaded database is marked for swapping before the broadcast goes out. With
			// null args neither the swap nor the broadcast happens.
			Database.markReadyToSwap(appID, dbPath);

			Intent iDbCompleted = new Intent(
					"com.dralatix.quickstart.database.downloadCompleted");
			iDbCompleted.putExtra("com.dralatix.quickstart.service.download.appid", appID);
			iDbCompleted.putExtras(args);
			iDbCompleted.setPackage(getPackageName());
			sendOrderedBroadcast(iDbCompleted, null);
		}
	}
	
	@Override
	protected void onXMLUpdate(String appId) {
		Intent iDbCompleted = new Intent("com.dralatix.quickstart.database.xmlUpdated");
		iDbCompleted.putExtra("com.dralatix.quickstart.service.download.appid", appId);
		iDbCompleted.setPackage(getPackageName());
		sendOrderedBroadcast(iDbCompleted, null);
	}

	@Override
	protected void onDownloadFailed(Bundle arg) {
		String errorMsg = null;
		if ( arg != null) {
			// The error is read under "errorMessage" and sent on under the action name, which
			// DownloadReceiverHelper reads; it is null when absent.
			errorMsg = arg.getString("errorMessage");
		}
		
		Intent i = new Intent("com.dralatix.quickstart.database.downloadFailed");
		i.putExtra("com.dralatix.quickstart.database.downloadFailed", errorMsg);
		i.setPackage(getPackageName());
		sendOrderedBroadcast(i, null);
	}

	@Override
	protected void resetService() {
		mRunning = false;
		isCancelRequested = false;
	}

    /**
     * Class for clients to access.
     */
    public class LocalBinder extends Binder {
    	/**
    	 * Gives in-process clients that bind the running service instance itself.
    	 */
    	public DatabaseUpdateService getService() {
            return DatabaseUpdateService.this;
        }
    }

}
