/*
 * Shows the attendee's URL as a single-line clickable link in the secondary color. The inherited
 * binding writes plain text first, and this holder then replaces it with a link. Visibility
 * follows only the inherited non-blank check.
 */
package com.dralatix.conference.attendee.details.viewHolder;

import android.support.v4.app.Fragment;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.TextUtility;

public class AttendeeDetailWebsiteViewHolder extends AttendeeDetailTextViewHolder{

	public AttendeeDetailWebsiteViewHolder(Fragment frag, Attendee attendee,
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
    	String url = getViewContent().toString();
    	TextUtility.setClickableTextViewToURL(getTextView(), url, url, QMDefaultStyleSheet.getSecondaryColor(), getTextView().getContext(), false, null);
        // As with the email and phone rows, only rows that will be visible get the selectable
        // background.
        if(shouldShowView()){
        	getTextView().setBackgroundResource( R.drawable.list_transparent_row_selector);
        }
    }

}
