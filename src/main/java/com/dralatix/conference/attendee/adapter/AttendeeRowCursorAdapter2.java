/*
 * After the parent has bound the attendee text, attaches a message click listener for the row's
 * attendee. It puts the listener on the message button, or on the profile image when the layout
 * has no button.
 */
package com.dralatix.conference.attendee.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.ActivityUtility;

public class AttendeeRowCursorAdapter2 extends ParentRowCursorAdapter {

	
	/**
	 * Holds only the view from the most recent bind.
	 */
	private ImageView mMessageButton;
	
	public AttendeeRowCursorAdapter2(Context context, Cursor c,
			int layoutRowResourceId, boolean autoRequery, boolean allowItemClick) {
		super(context, c, layoutRowResourceId, autoRequery, allowItemClick);
	}
	
	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		super.bindContents(view, context, cursor);
		
		
		Attendee attendee = new Attendee(cursor);
		
		mMessageButton = (ImageView)view.findViewById(R.id.attendeeRowMessageButton);
		if(mMessageButton == null){
		    // Handle the case where we only have an image + text
            mMessageButton = (ImageView)view.findViewById(R.id.attendeeRowImage);	    
		}
		// In the image-plus-text case this listener ends up on the profile image view.
		ActivityUtility.setMessageButtonOnClickListener(getContext(), mMessageButton, attendee);
	}
	

}
