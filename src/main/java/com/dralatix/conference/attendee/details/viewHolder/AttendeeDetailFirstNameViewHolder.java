/*
 * Writes the attendee's first name in white into the full-name text view that already exists in
 * the root layout, rather than inflating a new row. The last-name holder later reads this text and
 * appends to it, so this holder must bind first on the same root view.
 */
package com.dralatix.conference.attendee.details.viewHolder;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.TextUtility;

public class AttendeeDetailFirstNameViewHolder extends AttendeeDetailTextViewHolder {
	
	public AttendeeDetailFirstNameViewHolder(Fragment frag, Attendee attendee, String title, String optionKey) {
		super(frag, attendee, title, optionKey);
	}

	@Override
	protected View inflateView(final View rootView, final LayoutInflater inflator){
		// Reuses an existing view, so rootView must already contain attendeeFullNameTV, and the
		// inflater goes unused.
		return rootView.findViewById(R.id.attendeeFullNameTV);
	}
    
    @Override
    protected TextView getTextView() {
    	// The view that was found is itself the text view, unlike the base class, which searches
    	// an inflated row for viewTV.
    	return (TextView) getView();
    }

	@Override
	public void bindContents() {
        String firstName = mAttendee.getString("firstName");
        // createView styles before it binds, so this white replaces the secondary color that the
        // inherited styleViews applied.
        TextUtility.setTextColor(getTextView(), Color.WHITE);
        TextUtility.setText(getTextView(), firstName);
	}
	
	@Override
	public boolean isGeneratedView() {
		// Returning false marks this view as taken from the existing layout rather than generated
		// by inflation.
		return false;
	}
}
