/*
 * Email field that sets an email keyboard type on top of the base edit-text binding, and rejects
 * non-empty text that does not match the email pattern.
 */
package com.dralatix.conference.settings.profileViewHolders;

import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.TextUtility;

public class MyProfileEmailViewHolder extends MyProfileEditTextViewHolder {

	public MyProfileEmailViewHolder(Fragment fragment, Attendee attendee, String title, String optionKey) {
		super(fragment, attendee, title, optionKey);
	}

	@Override
	public View inflateView(View rootView, LayoutInflater inflator) {
		return inflator.inflate(R.layout.standard_detail_edit_text_with_divider, null, false);
	}
	
	@Override
	public void bindContents() {
		super.bindContents();
		// Set after super.bindContents, which has already filled and styled the field.
		getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	}
	
	@Override
	public boolean isGeneratedView() {
		return true;
	}

	@Override
	public String isValueValid() {
		// An empty value passes this check; only non-empty text is matched against the pattern.
		// For example, text without an @ sign returns the message, while blank text falls through
		// to the base check, which returns null.
		if (!TextUtils.isEmpty(getValue()) && !getValue().matches(TextUtility.EMAIL_ADDRESS_PATTERN.toString())) {
			return "Email address must be a valid email.";
		} else {
			return super.isValueValid();
		}
	}
}
