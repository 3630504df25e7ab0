/*
 * Downloads a URL to a local file and shows the download's progress in status-bar notifications.
 * start creates a progress notification and, for a non-empty URL, makes an asynchronous request
 * whose response is handed to download. download shows a connecting notice and derives a file
 * extension from the Content-Type header. It points the notification's tap action at the file or
 * the start screen, streams the body to disk while updating progress, and then replaces the
 * progress notification with a completion one. An empty URL or any exception ends in a failure
 * notification instead. mNotification and mCurrentPercentage are shared by these steps, so start
 * must run first.
 */
package com.dralatix.utility;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.quickstart.localization.L;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;

import java.io.File;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class DownloadNotificationCenter {

	/**
	 * Shared by the progress, completion and failure notifications, so each one posted under it
	 * takes the place of the one before.
	 */
	private static final int NOTIFICATION_ID = 1;

	/**
	 * Separate id for the connecting notice, so download can dismiss it without touching the
	 * progress notification.
	 */
	private static final int NOTIFICATION_ID_CONNECTION = 2;

	private NotificationUtility.ProgressNotification mNotification;

	/**
	 * Static and never changed, so every PendingIntent built here uses request code 0.
	 */
	private static int SENDER_REQUEST_CODE = 0;

	private Intent mResponderIntent;

	/**
	 * Last percentage pushed to the notification. It is reset to 0 when the download finishes or
	 * fails.
	 */
	private int mCurrentPercentage = 0;

	private Context mContext;

	private boolean mLaunchDocument;

	private String mComments;

	private String mTitle;

	private String mUrl;

	private String mPath;

	public DownloadNotificationCenter(Context applicationContext, boolean launchDocument, String comment, String title, String url, String path) {
		this.mContext = applicationContext;
		this.mLaunchDocument = launchDocument;
		this.mComments= comment;
		this.mTitle = title;
		this.mUrl = url;
		this.mPath = path;
	}

	public void start(){
		// Created before any request, because updateProgress, updatePendingIntent and cancel are
		// later called on this object.
		mNotification = new NotificationUtility.ProgressNotification(mContext, null, NOTIFICATION_ID,	mComments, null);



		// A null or empty URL sends no request and shows the failure notification at once.
		if(TextUtils.isEmpty(mUrl)){
			cancelDownloadForNotification();
		}else {
			WebService ws = new WebService(new WebServiceCallbackAdapter(){
				@Override
				public void webServiceResponse(HttpResponse response) {
					download(mUrl, mPath, response);
				}
			}, null);
			// Returns without waiting. download runs later in the callback, with the full
			// response.
			ws.requestAsynchronously(mUrl, "");
		}

	}



	private void updateProgressInNotification(int progress) {
		// Only multiples of 5 that differ from the last shown value are pushed. For example, 7 is
		// skipped, 10 is shown and a second 10 is skipped. A jump from 9 to 11 shows nothing until
		// the next exact multiple.
		if (progress != mCurrentPercentage && progress % 5 == 0 ) {
			mNotification.updateProgress(progress);
			mCurrentPercentage = progress;
		}
	}

	private void finishDownloadNotification() {
		mCurrentPercentage = 0;
		mNotification.cancel();

		if (mResponderIntent != null) {
			// This intent goes to the completion notification below. Android needs
			// FLAG_ACTIVITY_NEW_TASK to start an activity from outside an activity context, as
			// happens from a notification.
			mResponderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		
		// Reuses NOTIFICATION_ID, so the completion notice takes the place of the progress
		// notification that was just cancelled. The URL is given as its second text.
		NotificationUtility.showNotification(
				mContext,
				NOTIFICATION_ID,
				L.getString(mContext, L.LABEL_NOTIFICATION_DOWNLOAD_COMPLETE, R.string.LABEL_NOTIFICATION_DOWNLOAD_COMPLETE),
				mUrl,
				mResponderIntent);
	}

	/**
	 * Sets what tapping the notification opens: the downloaded document when mLaunchDocument is
	 * set, otherwise ApplicationStart. download calls this only after it has added the extension
	 * to path, so the document intent gets the final file name.
	 */
	private void setupPendingIntentForNotification(String path) {
		if (mLaunchDocument) {
			mResponderIntent = ActivityUtility.getOpenDocumentIntent(path);
		} else {
			mResponderIntent = new Intent(mContext, ApplicationStart.class);
		}

		PendingIntent pendingIntent =
				PendingIntent.getActivity(mContext, SENDER_REQUEST_CODE,
						mResponderIntent, PendingIntent.FLAG_ONE_SHOT); // can only be used once

		mNotification.updatePendingIntent(pendingIntent);
	}

	/**
	 * Used both for an empty URL and when download throws. It clears both notifications and posts
	 * the failure message under NOTIFICATION_ID, which opens the global announcement screen when
	 * tapped.
	 */
	private void cancelDownloadForNotification() {
		mCurrentPercentage = 0;
		NotificationUtility.dismissNotification(mContext, NOTIFICATION_ID);
		NotificationUtility.dismissNotification(mContext, NOTIFICATION_ID_CONNECTION);
		Intent notificationIntent = NotificationUtility.getNotificationIntent(mContext, NotificationUtility.NOTIFICATION_GLOBAL_ANNOUNCEMENT);
		NotificationUtility.showNotification(mContext, NOTIFICATION_ID, L.getString(mContext, L.LABEL_NOTIFICATION_DOWNLOAD_FAIL, R.string.LABEL_NOTIFICATION_DOWNLOAD_FAIL), mUrl, notificationIntent);
	}

	/**
	 * Turns a Content-Type header into a file extension. For example, "application/pdf" gives
	 * ".pdf", "text/plain; charset=utf-8" gives ".plain", and "application/octet-stream" gives
	 * ".pdf". An openxmlformats-officedocument spreadsheet gives ".xlsx", a presentation ".pptx",
	 * any other ".docx". A null input returns null.
	 */
	private String getFileExtension(String typeString){
		String extension = null;
		if(typeString!=null){
			int lastIndexOf = typeString.lastIndexOf("/");
			extension = "."+typeString.substring(lastIndexOf+1);
			// Order matters here: the spreadsheet and presentation types are checked before the
			// general officedocument test, or they would all become ".docx".
			if(extension.contains(".vnd.openxmlformats-officedocument.spreadsheetml")){
				extension = ".xlsx";
			}else if(extension.contains(".vnd.openxmlformats-officedocument.presentationml")){
				extension = ".pptx";
			}else if(extension.contains(".vnd.openxmlformats-officedocument")){
				extension = ".docx";
			}else if(extension.contains(".vnd.ms-powerpoint")){
				extension = ".ppt";
			}else if(extension.contains(".msword")){
				extension = ".doc";
			}else if(extension.contains(".octet-stream")){
				extension = ".pdf";
			}else if(extension.endsWith("; charset=binary")){
				extension = extension.replace("; charset=binary", "");
			}else if(extension.contains("; charset=")){
				int indexOfCharSet = extension.indexOf("; charset=");
				extension = extension.substring(0, indexOfCharSet);
			}

		}
		return extension;
	}

	/**
	 * Runs from the WebService callback. A connecting notice is shown until the headers have been
	 * read.
	 */
	private void download(String myUrl, String path, HttpResponse response){
		InputStream in = null;
		try {
			Intent notificationIntent = NotificationUtility.getNotificationIntent(mContext, NotificationUtility.NOTIFICATION_GLOBAL_ANNOUNCEMENT);
			NotificationUtility.showNotification(mContext, NOTIFICATION_ID_CONNECTION, "",
					L.getString(mContext, L.LABEL_DOWNLOAD_IN_PROGRESS, R.string.LABEL_DOWNLOAD_IN_PROGRESS), notificationIntent);


			String contentType = null;

			// Only the first Content-Type header is used. With none, contentType stays null and no
			// extension is added to path.
			Header[] headers = response.getHeaders("Content-Type");
			if(headers.length>0){
				contentType = headers[0].getValue();
			}
			
			contentType = getFileExtension(contentType);

			// contains, not endsWith: the extension is skipped if it appears anywhere in the path.
			// For example, "/sd/DralaTix/App_123" becomes "/sd/DralaTix/App_123.pdf".
			if(contentType != null && !path.contains(contentType)){
				path +=contentType;
			}

		
			
			// The connecting notice goes away before the body is read, leaving only the progress
			// notification.
			NotificationUtility.dismissNotification(mContext, NOTIFICATION_ID_CONNECTION);
			// Setup Notification PendingIntent
			setupPendingIntentForNotification(path);


			HttpEntity entity = response.getEntity();
			in = entity.getContent();
			// HttpEntity reports a negative length when the size is unknown. The totalSize > 0
			// check then skips percentage updates.
			final long totalSize = entity.getContentLength();

			IOUtility.writeStreamTo(in, path, new IOUtility.IOUtilityWriteStreamCallback() {

				@Override
				public void onFileWriteCompleted() {
					// writeStreamTo calls this from its finally block, so it runs after a failed
					// write as well.
					updateProgressInNotification(100);
				}

				@Override
				public void onFileWrite(int writeSize) {
					if(totalSize>0){
						// Float division keeps the fraction. For example, 51200 of 102400 bytes
						// gives 0.5 * 100 = 50, where integer division would give 0.
						int percentage = (int) (((float)writeSize/(float)totalSize) * 100);
						updateProgressInNotification(percentage);
					}

				}
			});

			// Notify finished download
			finishDownloadNotification();


			in.close();
		}catch(Exception e) {
			e.printStackTrace();
			cancelDownloadForNotification();
			new File(path).delete();
			if (in != null) {
				try {
					in.close();
				} catch (Exception closeException) {
					closeException.printStackTrace();
				}
			}
		}
	}
}
