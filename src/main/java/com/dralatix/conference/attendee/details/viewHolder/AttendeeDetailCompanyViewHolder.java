/*
 * Shows the attendee value chosen by its option key as a plain text row. Every behavior, including
 * hiding blank values, comes from the text holder base class.
 */
package com.dralatix.conference.attendee.details.viewHolder;

import android.support.v4.app.Fragment;

import com.dralatix.quickstart.model.Attendee;

public class AttendeeDetailCompanyViewHolder extends AttendeeDetailTextViewHolder{

	public AttendeeDetailCompanyViewHolder(Fragment frag, Attendee attendee,
			String title, String optionKey) {
		super(frag, attendee, title, optionKey);
	}

}
