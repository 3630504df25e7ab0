/*
 * Binds one attendee per cursor row. The parent fills and styles the name, title and company text.
 * This class adds the message button state, a circle-cropped profile thumbnail with a placeholder,
 * and the separator colour. The constructor always passes autoRequery as true to the parent.
 */
package com.dralatix.conference.attendee.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Filterable;
import android.widget.ImageView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.CropCircleTransformation;
import com.dralatix.utility.QPic;
import com.dralatix.utility.TextUtility;

public class AttendeeRowCursorAdapter extends ParentRowCursorAdapter implements Filterable {

	@SuppressWarnings("unused")
	private final static String TAG = AttendeeRowCursorAdapter.class.getName();

	protected View mSeparator;
	protected ImageView mProfileImageView;
	protected ImageView mMessageButton; 
	/**
	 * Built on the first bind and then shared by every later row.
	 */
	protected BitmapDrawable mCircleCroppedDefaultDrawable;


	public AttendeeRowCursorAdapter(Context context, Cursor c, int attendeeRowRsId, boolean allowItemClick) {
		super(context, c, attendeeRowRsId, true, allowItemClick);
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		super.bindContents(view, context, cursor);

		// Only the first bind creates the placeholder, at size 48, so later rows reuse the same
		// drawable.
		if (mCircleCroppedDefaultDrawable == null){
			mCircleCroppedDefaultDrawable = Attendee.getAttendeePlaceholderImage(context, 48);
		}
		
		Attendee attendee = new Attendee(cursor);
		
		// These fields are reassigned on every bind, so they refer only to the most recently bound
		// row.
		mProfileImageView = (ImageView)view.findViewById(R.id.attendeeRowImage);
		mMessageButton = (ImageView)view.findViewById(R.id.attendeeRowMessageButton);
		mSeparator = view.findViewById(R.id.viewSeparator);

		ActivityUtility.setMessageButtonBehaviourAndVisibility(context, mMessageButton, attendee);
		
		QPic.with(context)
				.load(attendee.getAttendeeThumbnailUrl())
				.placeholder(mCircleCroppedDefaultDrawable)
				.transform(new CropCircleTransformation())
				.into(mProfileImageView);

		// The separator view is optional in the row layout, and a row without one is left alone.
		if(mSeparator != null)
			TextUtility.setTextBackgroundColor(mSeparator, QMDefaultStyleSheet.getSeparatorColor(mSeparator.getContext()));

	}
}
