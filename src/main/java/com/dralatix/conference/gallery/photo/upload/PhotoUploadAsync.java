package com.dralatix.conference.gallery.photo.upload;

import android.content.Context;
import android.os.AsyncTask;

import com.dralatix.conference.settings.PhotoUploadAsyncTask;
import com.dralatix.tools.log.QL;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads a gallery photo with its caption and rotation ("0", "90", "180" or "270") to the URL
 * that contributePhoto gave, as multipart/form-data. A 200 reply is a success; the outcome goes to
 * the PhotoUploadInterface on the main thread.
 */
public class PhotoUploadAsync extends AsyncTask<Void, Void, Boolean> {

	private Context mContext;
	private PhotoUploadInterface mCallback;
	private byte[] mPhoto;
	private String mCaption;
	private String mUrl;
	private String mRotation;

	public PhotoUploadAsync(Context context, PhotoUploadInterface callback, byte[] photo, String caption, String url, String rotation) {
		mContext = context;
		mCallback = callback;
		mPhoto = photo;
		mCaption = caption;
		mUrl = url;
		mRotation = rotation;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("caption", mCaption);
		fields.put("rotation", mRotation);
		try {
			PhotoUploadAsyncTask.upload(mUrl, fields, mPhoto);
			return true;
		} catch (IOException e) {
			QL.with(this).e("Photo upload failed: " + e.getMessage(), e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (mCallback != null) {
			mCallback.uploadCompleteNotification(success);
		}
	}
}
