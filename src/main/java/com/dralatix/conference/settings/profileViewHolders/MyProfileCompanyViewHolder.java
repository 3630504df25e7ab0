/*
 * Single-line company field on the shared edit-text row; it takes all binding, defaults and
 * styling from MyProfileEditTextViewHolder and marks itself as a generated view.
 */
package com.dralatix.conference.settings.profileViewHolders;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.model.Attendee;

public class MyProfileCompanyViewHolder extends MyProfileEditTextViewHolder {

	public MyProfileCompanyViewHolder(Fragment fragment, Attendee attendee, String title, String optionKey) {
		super(fragment, attendee, title, optionKey);
	}

	@Override
	public View inflateView(View rootView, LayoutInflater inflator) {
		// Inflated with a null parent, so the caller must attach the returned view.
		return inflator.inflate(R.layout.standard_detail_edit_text_with_divider, null, false);
	}
	
	@Override
	public void bindContents() {
		// Adds nothing beyond the base binding.
		super.bindContents();
	}
	
	@Override
	public boolean isGeneratedView() {
		return true;
	}
}
