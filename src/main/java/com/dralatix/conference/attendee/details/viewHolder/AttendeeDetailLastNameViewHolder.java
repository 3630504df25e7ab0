/*
 * Completes the full-name text view by reading the text the first-name holder already put there
 * and appending a space and the bold last name. The whole combined string is then colored white
 * and scaled to 1.3 times its base size. Because it builds on the existing text, it must bind
 * after the first-name holder on the same root view.
 */
package com.dralatix.conference.attendee.details.viewHolder;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.TextUtility;

public class AttendeeDetailLastNameViewHolder extends AttendeeDetailTextViewHolder {
	
	
	public AttendeeDetailLastNameViewHolder(Fragment frag, Attendee attendee,
			String title, String optionKey) {
		super(frag, attendee, title, optionKey);
	}

	@Override
	protected View inflateView(final View rootView, final LayoutInflater inflator){
		return rootView.findViewById(R.id.attendeeFullNameTV);
	}
    
    @Override
    protected TextView getTextView() {
    	return (TextView) getView();
    }

	@Override
	public void bindContents() {
		String lastName = mAttendee.getString("lastName");
		// Example: existing text "Ana" and last name "Ruiz" give "Ana Ruiz", with only "Ruiz" in
		// bold.
		CharSequence firstNameTxt = getTextView().getText();
        SpannableString lastNameString = new SpannableString(lastName);
        lastNameString.setSpan(new StyleSpan(Typeface.BOLD), 0, lastName.length(), 0);
        SpannableStringBuilder sb = new SpannableStringBuilder(firstNameTxt);
        sb.append(" ").append(lastNameString);
        // The color and size spans cover the whole range from 0 to sb.length(), so they apply to
        // the first name as well as the last name.
        sb.setSpan(new ForegroundColorSpan(Color.WHITE), 0, sb.length(),0);
        sb.setSpan(new RelativeSizeSpan(1.3f), 0, sb.length(),0);
        
        TextUtility.setText(getTextView(), sb);
	}
	
	@Override
	public boolean isGeneratedView() {
		return false;
	}
}
