/*
 * Shows the attendee value chosen by its option key as a plain text row. Inflation, styling,
 * binding and hiding of blank values are all inherited from the text holder base class.
 */
package com.dralatix.conference.attendee.details.viewHolder;

import android.support.v4.app.Fragment;

import com.dralatix.quickstart.model.Attendee;

public class AttendeeDetailTitleViewHolder extends AttendeeDetailTextViewHolder{

	public AttendeeDetailTitleViewHolder(Fragment frag, Attendee attendee,
			String title, String optionKey) {
		super(frag, attendee, title, optionKey);
	}
	
}
