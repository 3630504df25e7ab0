/*
 * Relays snap event download broadcasts to one OnDownloadReceiver callback. The constructor builds
 * an IntentFilter for each SNAP_DOWNLOAD_* action of SnapEventDownloadService and a single
 * BroadcastReceiver that dispatches on the intent action. register stores the callback and
 * registers that receiver under all five filters, and unregisterReceiver releases it. With no
 * callback set, an event is logged and dropped. Call register before expecting events and
 * unregisterReceiver when finished.
 */
package com.dralatix.quickstart.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.dralatix.tools.log.QL;

public class SnapDownloadReceiverHelper {

	/**
	 * One receiver instance is registered five times, once per filter, and a single unregister
	 * call removes it for all of them.
	 */
	private BroadcastReceiver mDownloadReceiver;
	private Context mContext;
	private OnDownloadReceiver mReceiver;
	
	private IntentFilter mDownloadProgressFilter;
	private IntentFilter mDownloadFinishedFilter;
	private IntentFilter mDownloadFailedFilter;
	private IntentFilter mDownloadStartedFilter;
	private IntentFilter mDownloadCanceledFilter;
	
	public SnapDownloadReceiverHelper(Context context){
		mContext = context;
		mDownloadFinishedFilter = new IntentFilter(SnapEventDownloadService.SNAP_DOWNLOAD_FINISHED);
		mDownloadProgressFilter = new IntentFilter(SnapEventDownloadService.SNAP_DOWNLOAD_PROGRESS);
		mDownloadCanceledFilter = new IntentFilter(SnapEventDownloadService.SNAP_DOWNLOAD_CANCELED);
		mDownloadFailedFilter = new IntentFilter(SnapEventDownloadService.SNAP_DOWNLOAD_FAILED);
		mDownloadStartedFilter = new IntentFilter(SnapEventDownloadService.SNAP_DOWNLOAD_STARTED);
	
		mDownloadReceiver = new BroadcastReceiver() {
	
			@Override
			public void onReceive(Context context, Intent intent) {
				// The five actions are distinct, so at most one branch runs; an action not in the
				// list is ignored.
				if(intent.getAction().equals(SnapEventDownloadService.SNAP_DOWNLOAD_FINISHED)){
					notifyDownloadFinished(intent);
				}else if(intent.getAction().equals(SnapEventDownloadService.SNAP_DOWNLOAD_PROGRESS)){
					notifyDownloadProgress(intent);
				}else if(intent.getAction().equals(SnapEventDownloadService.SNAP_DOWNLOAD_CANCELED)){
					notifyDownloadCancelled(intent);
				}else if(intent.getAction().equals(SnapEventDownloadService.SNAP_DOWNLOAD_FAILED)){
					notifyDownloadFailed(intent);
				}else if(intent.getAction().equals(SnapEventDownloadService.SNAP_DOWNLOAD_STARTED)){
					notifyDownloadStarted(intent);
				}
			}
		};
	
	}
	/**
	 * Each notify method checks for a callback first, so broadcasts that arrive before register
	 * are logged rather than causing an error.
	 */
	private void notifyDownloadStarted(Intent i){
		if(mReceiver != null){
			mReceiver.onDownloadStarted(i);
		}else{
			log("onDownloadStarted()");
		}
	}
	private void notifyDownloadFailed(Intent i){
		if(mReceiver != null){
			mReceiver.onDownloadFailed(i);
		}else{
			log("onDownloadFailed");
		}
	}
	private void notifyDownloadCancelled(Intent i){
		if(mReceiver != null){
			mReceiver.onDownloadCanceled(i);
		}else{
			log("onDownloadCanceled");
		}
	}
	private void notifyDownloadFinished(Intent i){
		if(mReceiver != null){
			mReceiver.onDownloadFinished(i);
		}else{
			log("onDownloadFinished");
		}
	}
	private void notifyDownloadProgress(Intent i){
		if(mReceiver != null ){
			mReceiver.onDownloadProgressChange(i);
		}else{
			log("onDownloadProgressChanged");
		}
	}
	private void log(String method){
		QL.with(this).d(String.format("Callback not found.  Silencing %s broadcast message", method));
	}
	
	public void register(OnDownloadReceiver callback){
		// The callback is stored before the filters are registered so that the first broadcast
		// already finds it.
		mReceiver = callback;
		registerFilter(mDownloadStartedFilter);
		registerFilter(mDownloadProgressFilter);
		registerFilter(mDownloadCanceledFilter);
		registerFilter(mDownloadFailedFilter);
		registerFilter(mDownloadFinishedFilter);
	}
	
	private void registerFilter(IntentFilter filter){
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps
		// are not delivered to it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			mContext.registerReceiver(mDownloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}else{
			mContext.registerReceiver(mDownloadReceiver, filter);
		}
	}
	
	public void unregisterReceiver() {
		if(mContext != null || mDownloadReceiver != null){
			// Both fields are cleared afterwards, so this helper cannot be registered again
			// without being constructed anew.
			mContext.unregisterReceiver(mDownloadReceiver);
			mDownloadReceiver = null;
			mContext = null;
		}
	}
}
