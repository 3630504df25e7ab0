/*
 * Privacy toggle row for phone display that reuses a row already present in the root layout and
 * reports itself as a privacy view.
 */
package com.dralatix.conference.settings.profileViewHolders;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.model.Attendee;

public class MyProfileAllowPhoneViewHolder extends MyProfileToggleViewHolder {

	public MyProfileAllowPhoneViewHolder(Fragment fragment, Attendee attendee, String title, String optionKey) {
		super(fragment, attendee, title, optionKey);
	}

	@Override
	public View inflateView(View rootView, LayoutInflater inflator) {
		// The inflater is ignored. If the root layout lacks this id, findViewById returns null and
		// later binding has no view.
		return rootView.findViewById(R.id.myProfileDisplayPhoneRow);
	}
	
	public boolean isPrivacyView() {
		return true;
	}
	
}
