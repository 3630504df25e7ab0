package com.dralatix.quickstart.service;

import android.content.Intent;

/**
 * Listener for the snap event download broadcasts that SnapDownloadReceiverHelper routes; each
 * gets the broadcast's Intent.
 */
public interface OnDownloadReceiver {

	public void onDownloadStarted(Intent intent);

	public void onDownloadProgressChange(Intent intent);

	public void onDownloadFinished(Intent intent);

	public void onDownloadFailed(Intent intent);

	public void onDownloadCanceled(Intent intent);
}
