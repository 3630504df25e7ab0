/*
 * Shows attendee details with a photo. setupActivity creates an AQuery helper and finds the photo
 * view, and bindContents then loads the attendee's mediumImageUrl into that view after the parent
 * binding. setupActivity must therefore run before bindContents.
 */
package com.dralatix.conference.attendee.details;

import android.os.Bundle;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.dralatix.cardinalhealth.multievent2014.R;

@Deprecated
public class AttendeeDetailsWithPhotoActivity extends ParentDetailsActivity {

	private AQuery aq;
	private ImageView mAttendeeImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendee_details_with_photo);
		setupActivity();
		bindContents();
		styleViews();
	}
	
	@Override
	protected void setupActivity() {
		super.setupActivity();
		aq = new AQuery(this);
		mAttendeeImageView = ((ImageView) findViewById(R.id.attendeeDetailsPhoto));
	}
	
	@Override
	protected void bindContents() {
		super.bindContents();
	
		// Loads the image with memory and file caching on and target width 0 (no downscaling). The
		// default attendee image is the fallback, and the image fades in.
		aq
		.id(mAttendeeImageView)
		.image(mDetailObject.getString("mediumImageUrl"),
				true, true, 0,
				R.drawable.image_attendee_default, null,
				AQuery.FADE_IN);
	}
	
	@Override
	protected void styleViews() {
		super.styleViews();
	}
	
}
