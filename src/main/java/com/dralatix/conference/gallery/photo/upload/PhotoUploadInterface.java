/*
 * Callback through which a photo upload reports whether it succeeded.
 */
package com.dralatix.conference.gallery.photo.upload;

public interface PhotoUploadInterface {

	public void uploadCompleteNotification(boolean success);
	
}
