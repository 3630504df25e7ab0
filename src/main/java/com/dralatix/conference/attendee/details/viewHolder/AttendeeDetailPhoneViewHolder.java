/*
 * Shows the phone number as single-line clickable text in the secondary color. The inherited
 * binding sets plain text first, and this holder then replaces it with a clickable phone number.
 * The row shows only when the number is non-blank and the attendee's allowPhone flag is true.
 */
package com.dralatix.conference.attendee.details.viewHolder;

import android.support.v4.app.Fragment;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.TextUtility;

public class AttendeeDetailPhoneViewHolder extends AttendeeDetailTextViewHolder {

	public AttendeeDetailPhoneViewHolder(Fragment frag, Attendee attendee,
			String title, String optionKey) {
		super(frag, attendee, title, optionKey);
	}
	
	@Override
	public void styleViews() {
		super.styleViews();
		getTextView().setSingleLine(true);
	}
	
	@Override
	public void bindContents() {
		super.bindContents();
		String phoneNumber = getViewContent().toString();
		TextUtility.setClickablePhoneNumberTextView(getTextView(), phoneNumber, phoneNumber, QMDefaultStyleSheet.getSecondaryColor(), getTextView().getContext(), false, false, null);
        // Only rows that will be visible get the selectable row background.
        if(shouldShowView()){
        	getTextView().setBackgroundResource( R.drawable.list_transparent_row_selector);
        }
	}
	
	@Override
	public boolean shouldShowView() {
		// Visibility needs both this flag and the inherited non-blank check.
		boolean allowPhone = mAttendee.getBoolean("allowPhone");
		return super.shouldShowView() && allowPhone;
	}
}
