/*
 * Loads the attendee's photo into the existing attendeePhotoIV image view through QPic, with a
 * placeholder and a circular crop. The view is taken from the root layout instead of being
 * inflated. Because bindContents performs the load, each refresh starts a new load into the same
 * view.
 */
package com.dralatix.conference.attendee.details.viewHolder;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.CropCircleTransformation;
import com.dralatix.utility.QPic;

public class AttendeeDetailPhotoViewHolder extends AttendeeDetailItemViewHolder{
	private ImageView mProfilePhotoIV;
	
	public AttendeeDetailPhotoViewHolder(Fragment frag, Attendee attendee,
			String title, String optionKey) {
		super(frag, attendee, title, optionKey);
	}
	
	@Override
	protected View inflateView(View rootView, LayoutInflater inflator) {
		return rootView.findViewById(R.id.attendeePhotoIV);
	}
	
	@Override
	public void bindContents() {
		// Get Views
        mProfilePhotoIV = (ImageView) getView().findViewById(R.id.attendeePhotoIV);
		// The placeholder is shown while the image loads and when no URL is given.
		BitmapDrawable circleCroppedDefaultDrawable = Attendee.getAttendeePlaceholderImage(mProfilePhotoIV.getContext());
		String attendeeImageUrl = mAttendee.getAttendeePhotoUrl();
		// An empty URL string is turned into null, so empty and missing URLs both reach load as
		// null.
		if(TextUtils.isEmpty(attendeeImageUrl)) {
			attendeeImageUrl = null;
		}
		QPic.with(mProfilePhotoIV.getContext())
		.load(attendeeImageUrl)
		.placeholder(circleCroppedDefaultDrawable)
		.transform(new CropCircleTransformation())
		.into(mProfilePhotoIV);
	}
	
	@Override
	public String getValue() {
		// Reads the smallImageUrl field directly rather than the URL that bindContents loads.
		return mAttendee.getString("smallImageUrl");
	}
	
	@Override
	public boolean isGeneratedView() {
		return false;
	}
}
