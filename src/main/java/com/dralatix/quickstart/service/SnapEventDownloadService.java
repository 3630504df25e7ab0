/*
 * Starts, queues and cancels downloads of snap event packages. The static startDownload picks a
 * locale, deletes a "failed" marker file in the event's database folder and starts this service
 * with the event's details as extras. onStartCommand copies those extras into fields, and start
 * builds a SnapEventDownloader when the device is online. The static queue lets only the first
 * downloader run at once; later ones are only enqueued here. cancelDownload stops the service and
 * cancels both the head of the queue and the most recently created downloader.
 */
package com.dralatix.quickstart.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.model.Locale;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.model.SnapEvent;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.ActivityUtility;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SnapEventDownloadService extends Service  {

	private int mServiceId = 0; 
	private String mDownloadUrl = "";
	private String mLocale = "";
	private String mAppId = "";
	
	/**
	 * Broadcast action names that SnapDownloadReceiverHelper filters on.
	 */
	public static final String SNAP_DOWNLOAD_FINISHED = "com.dralatix.snap.snapEventDownloadCompleted";
	public static final String SNAP_DOWNLOAD_PROGRESS = "com.dralatix.snap.snapEventDownloadProgress";
	public static final String SNAP_DOWNLOAD_CANCELED = "com.dralatix.snap.snapEventDownloadCanceled";
	public static final String SNAP_DOWNLOAD_FAILED = "com.dralatix.snap.snapEventDownloadFailed";
	public static final String SNAP_DOWNLOAD_STARTED = "com.dralatix.snap.snapEventDownloadStarted";

	private static final String filename = "test.zip";
	/**
	 * Public and static, so it is shared across service starts; the head is the downloader that
	 * was executed.
	 */
	public static Queue<SnapEventDownloader> queue = new ConcurrentLinkedQueue<SnapEventDownloader>();

	/**
	 * Holds only the most recently created downloader; cancelDownload cancels it and the running one.
	 */
	private static SnapEventDownloader downloader;

	public static final int NOTIFICATION_ID = 56789;

	/**
	 * Locale choice: if the event offers a locale for the system locale, that locale is used and
	 * stored as current; otherwise the stored locale is used; if none is stored, an empty locale
	 * is sent and "en_US" is stored.
	 */
	public static void startDownload(Context context, SnapEvent event, String password) {

		String path = Database.getDbFolder(event.getAppId());
		String systemLocale = Locale.getSystemLocale();
		String locale = event.getSnapEventAvailableLocale(systemLocale);
		if(locale != null){
			MySnapEvent.setCurrentSelectedLocale(locale);
		}else if(!TextUtils.isEmpty(MySnapEvent.getCurrentSnapEventSelectedLocale())){
			locale = MySnapEvent.getCurrentSnapEventSelectedLocale();
		}else{
			locale = "";
			MySnapEvent.setCurrentSelectedLocale("en_US");
		}
		
		
		// Any error from deleting the marker is ignored, so a missing file does not stop the
		// start.
		try {
			// Remove the failed event file if exists
			File f = new File(path + "/failed");
			f.delete();
		} catch (Exception e) {

		}

		Intent intent = new Intent(context, SnapEventDownloadService.class);
		intent.putExtra("snapAppId", event.getAppId());
		intent.putExtra("snapDownloadUrl", event.getSnapEventDownloadUrl(false, locale));
		intent.putExtra("snapDownloadPath", path);
		intent.putExtra("ID", event.getId()); 
		intent.putExtra("snapEventTitle", event.getString("name"));
		intent.putExtra("password", password);
		intent.putExtra("snapEventLocale", locale);
		context.startService(intent);
		MySnapEvent.saveToMySnapEvent(event.getString("appID"));
	}

	public static void cancelDownload(Context context) {
			
		Intent intent = new Intent(context, SnapEventDownloadService.class);
		context.stopService(intent);
			
		// peek leaves the downloader in the queue; it only cancels it.
		SnapEventDownloader running = queue.peek();
		if (running != null) {
			running.cancel(true);
		}
		if (downloader != null) {
			downloader.cancel(true);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		QL.with(this).i("Received start id " + startId + ": " + intent);
		// Set to this instance's hashCode on each start command.
		mServiceId = hashCode(); 
		mDownloadUrl = intent.getStringExtra("snapDownloadUrl");
		String downloadPath = intent.getStringExtra("snapDownloadPath");
		// Defaults to -1 when the intent has no ID extra.
		long snapEvent_id = intent.getLongExtra("ID", -1);
		String password = intent.getStringExtra("password");
		mAppId = intent.getStringExtra("snapAppId");
		String eventName = intent.getStringExtra("snapEventTitle");
		mLocale = intent.getStringExtra("snapEventLocale"); 
		
		start(downloadPath, password, eventName, snapEvent_id);
		// START_NOT_STICKY means the system does not restart the service after killing it unless a
		// new start intent is pending.
		return START_NOT_STICKY;
	}

	private void start(String downloadPath, String password, String title, long _id) {
		
		// When offline, no downloader is created and nothing is reported.
		if (ActivityUtility.isOnlineForAction(this)) {

			downloader = new SnapEventDownloader(this, mDownloadUrl, downloadPath, filename, password, mAppId, title, _id, mLocale);
			
			// Synchronizing on the queue makes the empty check and the offer atomic among starts,
			// so only one downloader is executed from here at a time.
			synchronized(queue){
					if(queue.isEmpty()){
						queue.offer(downloader);
						downloader.execute();
					}else{
						// A downloader queued behind another is not executed by this method.
						queue.offer(downloader);
					}
			}
		}
	}

	@Override
	public void onDestroy() {
		stopSelf();
		super.onDestroy();
	}
}
