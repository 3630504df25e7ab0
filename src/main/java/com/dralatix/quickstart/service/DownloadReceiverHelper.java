/*
 * Relays the update broadcasts from DatabaseUpdateService to a single
 * OnDownloadStatusChangedListener. The constructor builds an intent filter for each update action
 * and one shared receiver that dispatches by action string to a notify method. A caller registers
 * its listener with registerWithDatabaseDownloadReceiver, which registers the receiver on the
 * stored context, and later calls unregisterReceivers. Both calls use whichever context is stored
 * at that moment, so attach must be called before registering, not between the two calls.
 */
package com.dralatix.quickstart.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dralatix.tools.log.QL;

public class DownloadReceiverHelper {

	private IntentFilter mDownloadFilter;
	private IntentFilter mDownloadProgressFilter;
	private IntentFilter mDownloadStarted; 
	private IntentFilter mUpdateFinished;
	private IntentFilter mDownloadErrorFilter;
	private IntentFilter mDownloadCancelFilter;
	private IntentFilter mDownloadNoUpdateFilter;

    private Context mContext;
    private OnDownloadStatusChangedListener mListener;
    
    /**
     * One receiver instance is registered for every filter, so one unregisterReceiver call removes
     * it for all actions.
     */
    protected BroadcastReceiver mDownloadReceiver;

	public DownloadReceiverHelper(Context context) {
        
	    mContext = context;
		
		mDownloadFilter = new IntentFilter("com.dralatix.quickstart.database.downloadCompleted");
		mDownloadProgressFilter = new IntentFilter(
				"com.dralatix.quickstart.database.downloadProgress");
		mDownloadStarted = new IntentFilter(
				"com.dralatix.quickstart.database.downloadStarted");
		mUpdateFinished = new IntentFilter(
				"com.dralatix.quickstart.database.updateCompleted");
        mDownloadErrorFilter = new IntentFilter("com.dralatix.quickstart.database.downloadFailed");
        mDownloadCancelFilter = new IntentFilter("com.dralatix.quickstart.database.downloadUpdateCanceled");
        mDownloadNoUpdateFilter = new IntentFilter("com.dralatix.quickstart.database.updateUnnecessary");

		mDownloadReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(final Context context, final Intent intent) {
                // downloadCompleted and updateCompleted both reach onDownloadFinished, so a
                // listener can tell them apart only by the intent's action. Actions that are not
                // listed are ignored.
                if (intent.getAction().equals(
                            "com.dralatix.quickstart.database.downloadCompleted")) {
                    notifyOnContentDownloadFinished(intent);
                } else if (intent.getAction().equals(
                            "com.dralatix.quickstart.database.downloadProgress")) {
                    notifyOnContentDownloadProgress(intent);
                } else if (intent.getAction().equals(
                            "com.dralatix.quickstart.database.downloadStarted")) {
                    QL.with(this).d("Download started");
                } else if (intent.getAction().equals(
								"com.dralatix.quickstart.database.updateCompleted")) {
					QL.with(this).d("Update finished");
					notifyOnContentDownloadFinished(intent);
				} else if (intent.getAction().equals(
                            "com.dralatix.quickstart.database.downloadFailed")) {
                    notifyOnDownloadFailed(intent);
                } else if (intent.getAction().equals(
                            "com.dralatix.quickstart.database.downloadUpdateCanceled")) {
                    notifyOnDownloadCanceled(intent);
                } else if (intent.getAction().equals(
								"com.dralatix.quickstart.database.updateUnnecessary")) {
					notifyOnDownloadNoUpdate(intent);
				}
			}
		};
	}
	
	/**
	 * Replaces the constructor's context for later register and unregister calls; it does not move
	 * an existing registration.
	 */
	public void attach(final Context context){
	    mContext = context;
	}

    /**
     * Only one listener is kept, and a second call replaces it. Each filter is registered
     * separately on the same receiver, so any of the six actions reaches onReceive.
     */
    public void registerWithDatabaseDownloadReceiver(final OnDownloadStatusChangedListener callback) {
        mListener = callback;
        mContext.registerReceiver(mDownloadReceiver, mDownloadFilter);
        mContext.registerReceiver(mDownloadReceiver, mDownloadProgressFilter);
        mContext.registerReceiver(mDownloadReceiver, mDownloadErrorFilter);
        mContext.registerReceiver(mDownloadReceiver, mDownloadCancelFilter);
        mContext.registerReceiver(mDownloadReceiver, mUpdateFinished);
        mContext.registerReceiver(mDownloadReceiver, mDownloadNoUpdateFilter);
    }
    
    private void notifyOnContentDownloadFinished(final Intent intent) {
        if(mListener != null){
            mListener.onDownloadFinished(intent);
        }else{
            QL.with(this).d("Callback not found.  Silencing DOWNLOAD_FINISHED broadcast mesaage");
        }
    }
    
    private void notifyOnContentDownloadProgress(final Intent intent) {
        if(mListener != null){
            // Read under the action name, as onUpdateProgress puts it; a missing key gives 0.
            int progress = intent.getExtras().getInt("com.dralatix.quickstart.database.downloadProgress");
            mListener.onDownloadProgressChange(intent, progress);
        }else{
            QL.with(this).d("Callback not found.  Silencing DOWNLOAD_PROGRESS broadcast message");
        }
    }
    
    private void notifyOnDownloadFailed(final Intent intent) {
        if(mListener != null){
            Bundle b = intent.getExtras();
            // The empty string is used only when the key is absent. DatabaseUpdateService always
            // puts the key, so a null error there gives a null errorMessage here.
            String errorMessage = "";
            if(b.containsKey("com.dralatix.quickstart.database.downloadFailed")){
                errorMessage = b.getString("com.dralatix.quickstart.database.downloadFailed");
            }
            mListener.onDownloadFailed(intent, errorMessage);
        }else{
            QL.with(this).d("Callback not found.  Silencing DOWNLOAD_FAILED broadcast message");
        }
    }

	private void notifyOnDownloadCanceled(final Intent intent) {
		if(mListener != null){
			mListener.onDownloadCanceled();
		}else{
			QL.with(this).d("Callback not found.  Silencing DOWNLOAD_FAILED broadcast message");
		}
	}

	private void notifyOnDownloadNoUpdate(final Intent intent) {
		if(mListener != null){
			mListener.onDownloadNoUpdate();
		}else{
			QL.with(this).d("Callback not found.  Silencing DOWNLOAD_UNNECESSARY broadcast message");
		}
	}

	/**
	 * Calling this without a prior registration, or calling it twice, makes
	 * Context.unregisterReceiver throw IllegalArgumentException.
	 */
	public void unregisterReceivers() {
		if(mContext != null && mDownloadReceiver != null){
            mContext.unregisterReceiver(mDownloadReceiver);
		}
	}
	
	/**
	 * Implement this in your activity or fragment in order to get updates
	 * as your background download progresses.<br>
	 *  <br>
	 * Also see: 
	 * {@link #registerWithDatabaseDownloadReceiver(OnDownloadStatusChangedListener) registerWithDatabaseDownloadReceiver()} and
	 * {@link #unregisterReceivers() unregisterReceivers() }
	 */
	public interface OnDownloadStatusChangedListener {
		/**
		 * Triggered when the service is finished downloading and preparing the new database
		 */
		public void onDownloadFinished(final Intent intent);

		/**
		 * Triggered during the database update to report progress
		 */
		public void onDownloadProgressChange(final Intent intent, final int progress);

		/**
		 * Triggered if/when the download fails
		 */
		public void onDownloadFailed(final Intent intent, final String errorMessage);
		
		/**
		 * Triggered if/when the download is cancelled
		 */
		public void onDownloadCanceled();

		/**
		 * Triggered when the installed content is up to date
		 */
		public void onDownloadNoUpdate();
	}
}
