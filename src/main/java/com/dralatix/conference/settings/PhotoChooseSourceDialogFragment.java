/*
 * Shows a titled list of photo actions for the signed-in attendee's profile and hands the picked
 * action to a PhotoChooseListener. onAttach must find that listener before any click: it tries the
 * target fragment first, then the host activity, and throws if neither implements the interface.
 * onCreateDialog builds the list from getEditPhotoOptions. The remove option is added only when
 * the attendee has a photo URL. A click position maps straight to a listener call, so the array
 * order and the switch cases must stay in step.
 */
package com.dralatix.conference.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMDialogFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;

public class PhotoChooseSourceDialogFragment extends QMDialogFragment {

	public static final String TAG = PhotoChooseSourceDialogFragment.class.getName();

	private Uri cameraOutputUri;
	private PhotoChooseListener mListener;

	public static final int INTENT_CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 222;
	public static final int INTENT_ACTIVITY_SELECT_IMAGE_REQUEST_CODE = 122;

	public interface PhotoChooseListener {
		public void requestPhotoFromGallery();

		public void requestPhotoCapture(Uri uriFromActivityResult);

		public void removeAttendeePhoto();
	}

	public static PhotoChooseSourceDialogFragment newInstance() {
		PhotoChooseSourceDialogFragment frag = new PhotoChooseSourceDialogFragment();
		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The target fragment wins over the activity when both exist. A failed cast is swallowed,
		// which leaves mListener null so the activity fallback is tried next.
		if (getTargetFragment() != null) {
			try {
				mListener = (PhotoChooseListener) getTargetFragment();
			} catch (Exception e) {
			}
		}
		if (mListener == null) {

			try {
				mListener = (PhotoChooseListener) getActivity();
			} catch (Exception e) {
			}
		}
		// Failing here surfaces a host that does not implement the interface at attach time,
		// instead of as a null listener on the first click.
		if (mListener == null) {
			throw new IllegalArgumentException("The actiivty or target fragment must implement " + PhotoChooseListener.class.getSimpleName());
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return ActivityUtility.getAlertDialogBuilder(mContext).setTitle(L.getString(L.LABEL_EDIT_PHOTO, getString(R.string.LABEL_EDIT_PHOTO))).setItems(getEditPhotoOptions(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Positions follow the array from getEditPhotoOptions: 0 is gallery, 1 is capture
				// and 2 is remove. Position 2 exists only when the photo URL is non-empty; with an
				// empty URL the list has two items and case 2 cannot be reached.
				switch (which) {
				case 0:
					mListener.requestPhotoFromGallery();
					break;
				case 1:
					mListener.requestPhotoCapture(cameraOutputUri);
					break;
				case 2:
					mListener.removeAttendeePhoto();
					break;
				}
				// The dialog closes after every choice, including positions that match no case.
				dismiss();
			}
		}).create();
	}

	private String[] getEditPhotoOptions() {
		String locChooseFromGallery = L.getString(L.OPTION_CHOOSE_FROM_GALLERY, getString(R.string.ALERT_CHOOSE_EXISTING_PHOTO));
		String locCapturePhoto = L.getString(L.OPTION_CAPTURE_PHOTO, getString(R.string.ALERT_TAKE_PHOTO));
		String locRemovePhoto = L.getString(L.BUTTON_REMOVE_PHOTO, getString(R.string.BUTTON_REMOVE_PHOTO));
		// Builds an Attendee for the current user only to read the photo URL, then calls
		// invalidate once the URL has been read.
		Attendee user = new Attendee(User.getUserAttendeeId());
		String attendeeImageUrl = user.getAttendeePhotoUrl();
		user.invalidate();
		return TextUtils.isEmpty(attendeeImageUrl) ? new String[] { locChooseFromGallery, locCapturePhoto } : new String[] { locChooseFromGallery, locCapturePhoto, locRemovePhoto };
	}
}
