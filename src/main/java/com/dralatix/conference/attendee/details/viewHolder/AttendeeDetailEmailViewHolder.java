/*
 * Shows the attendee's email as a single-line clickable link in the secondary color. The inherited
 * binding first writes plain text, and this holder then replaces it with a clickable email. The
 * row shows only when the value is non-blank and the attendee's allowEmail flag is set.
 */
package com.dralatix.conference.attendee.details.viewHolder;

import android.support.v4.app.Fragment;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.TextUtility;

public class AttendeeDetailEmailViewHolder extends AttendeeDetailTextViewHolder{

	public AttendeeDetailEmailViewHolder(Fragment frag, Attendee attendee,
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
		String email = getViewContent().toString();
		TextUtility.setClickableEmailTextView(getTextView(), email, email, QMDefaultStyleSheet.getSecondaryColor(), getTextView().getContext(), false, null);
        // The selectable row background goes only on rows that will be shown, so hidden rows keep
        // their plain background.
        if(shouldShowView()){
        	getTextView().setBackgroundResource( R.drawable.list_transparent_row_selector);
        }
	}
	
	@Override
	public boolean shouldShowView() {
		// Both the inherited non-blank check and the attendee's own email permission must hold for
		// the row to appear.
		boolean allowEmail = mAttendee.getBoolean("allowEmail");		
		return super.shouldShowView() && allowEmail;
	}

}
