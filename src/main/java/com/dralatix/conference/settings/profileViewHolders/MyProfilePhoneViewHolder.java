/*
 * Phone field on the shared edit-text row that switches the keyboard to phone input after the base
 * binding.
 */
package com.dralatix.conference.settings.profileViewHolders;

import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.model.Attendee;

public class MyProfilePhoneViewHolder extends MyProfileEditTextViewHolder {

	public MyProfilePhoneViewHolder(Fragment fragment, Attendee attendee, String title, String optionKey) {
		super(fragment, attendee, title, optionKey);
	}

	@Override
	public View inflateView(View rootView, LayoutInflater inflator) {
		return inflator.inflate(R.layout.standard_detail_edit_text_with_divider, null, false);
	}
	
	@Override
	public void bindContents() {
		super.bindContents();
		// Applied after super.bindContents, which has already set the field's text and single-line
		// mode.
		getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
	}
	
	@Override
	public boolean isGeneratedView() {
		return true;
	}
}
