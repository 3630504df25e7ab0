/*
 * Photo header row. It reuses an existing header view, loads the attendee's photo URL into a
 * circle-cropped image with a placeholder, and forwards taps on the edit button to the fragment
 * through MyProfilePhotoActionListener. setValue swaps in a new image source and setEnabled shows
 * or hides the edit button. The row reports its value as self-managed and getValue returns an
 * empty string, so the photo is not read as field text.
 */
package com.dralatix.conference.settings.profileViewHolders;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.CropCircleTransformation;
import com.dralatix.utility.QPic;
import com.dralatix.utility.TextUtility;

public class MyProfilePhotoViewHolder extends MyProfileItemViewHolder {

	private ImageView mProfilePhotoIV;

	private ImageView mProfilePhotoUploadButton;

	private ImageView mProfilePhotoRemove;

	private MyProfilePhotoActionListener mProfilePhotoListener;

	private String imageValue;

	public MyProfilePhotoViewHolder(Fragment fragment, Attendee attendee, String title, String optionKey) {
		super(fragment, attendee, title, optionKey);
		// The fragment must implement MyProfilePhotoActionListener; a failed cast is rethrown at
		// construction time, before any view exists.
		try {
			mProfilePhotoListener = (MyProfilePhotoActionListener) fragment;
		} catch (Exception e) {
			throw new IllegalArgumentException(fragment.getClass().getSimpleName() + " must implement " + MyProfilePhotoActionListener.class.getSimpleName());
		}
	}

	@Override
	public String getValue() {
		// Always empty; the photo travels through the listener, not through field values.
		return "";
	}

	@Override
	public View inflateView(View rootView, LayoutInflater inflator) {
		return rootView.findViewById(R.id.attendeeHeadingView);
	}

	@Override
	public void bindContents() {
		super.bindContents();
		// Child views are looked up again on every bind, so setValue and setEnabled only work
		// after bindContents has run at least once.
		mProfilePhotoIV = (ImageView) getView().findViewById(R.id.attendeePhotoIV);
		mProfilePhotoUploadButton = (ImageView) getView().findViewById(R.id.attendeeActionButtonPrimary);
		mProfilePhotoRemove = (ImageView) getView().findViewById(R.id.attendeeActionButtonSecondary);

		// The placeholder shows while the URL loads or when there is no URL.
		BitmapDrawable circleCroppedDefaultDrawable = Attendee.getAttendeePlaceholderImage(mProfilePhotoIV.getContext());
		String attendeeImageUrl = mAttendee.getAttendeePhotoUrl();

		QPic.with(mProfilePhotoIV.getContext())
			.load(attendeeImageUrl)
			.placeholder(circleCroppedDefaultDrawable)
			.transform(new CropCircleTransformation())
			.into(mProfilePhotoIV);

		mProfilePhotoUploadButton.setImageResource(R.drawable.button_edit_photo);
		mProfilePhotoUploadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The edit button only asks the fragment to start a photo update; the fragment
				// chooses the source.
				mProfilePhotoListener.requestUpdatePhoto();
			}
		});
	}

	@Override
	public void setValue(String currentImageSrcValue) {
		// An empty source loads with only the placeholder and no crop. A non-empty source is
		// parsed as a Uri, for example a local file or content URI from the camera, and loaded
		// circle-cropped with no placeholder.
		if (TextUtils.isEmpty(currentImageSrcValue)) {
			QPic.with(mProfilePhotoIV.getContext())
				.load(currentImageSrcValue)
				.placeholder(Attendee.getAttendeePlaceholderImage(mProfilePhotoIV.getContext()))
				.into(mProfilePhotoIV);
		} else {
			Uri uri = Uri.parse(currentImageSrcValue);
			QPic.with(mProfilePhotoIV.getContext())
				.load(uri)
				.transform(new CropCircleTransformation())
				.into(mProfilePhotoIV);
		}
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);
		// The remove button is hidden whether the row is enabled or not.
		TextUtility.setViewVisibility(mProfilePhotoRemove, View.GONE);
		if (isEnabled) {
			TextUtility.setViewVisibility(mProfilePhotoUploadButton, View.VISIBLE);
		} else {
			TextUtility.setViewVisibility(mProfilePhotoUploadButton, View.GONE);
		}
	}

	@Override
	public boolean isValueSelfManaged() {
		return true;
	}

	private String getImageSrcValue() {
		// Falls back to the attendee's "smallImageUrl" column when no image value is held.
		if (TextUtils.isEmpty(imageValue)) {
			return mAttendee.getString("smallImageUrl");
		} else {
			return imageValue;
		}
	}
}
