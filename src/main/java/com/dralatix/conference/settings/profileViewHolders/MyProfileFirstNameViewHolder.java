/*
 * Required first-name field on the shared edit-text row; validation fails on empty text.
 */
package com.dralatix.conference.settings.profileViewHolders;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.model.Attendee;

public class MyProfileFirstNameViewHolder extends MyProfileEditTextViewHolder {

	public MyProfileFirstNameViewHolder(Fragment mFragment, Attendee attendee, String optionTitle, String optionKey) {
		super(mFragment, attendee, optionTitle, optionKey);
	}

	@Override
	public View inflateView(View rootView, LayoutInflater inflator) {
		return inflator.inflate(R.layout.standard_detail_edit_text_with_divider, null, false);
	}

	@Override
	public String isValueValid() {
		// Empty text returns the error message; otherwise the base check returns null, which means
		// the value is valid.
		if (TextUtils.isEmpty(getValue())) {
			return "First name must be filled in.";
		}
		
		return super.isValueValid();
	}
	
	@Override
	public boolean isGeneratedView() {
		return true;
	}

}
