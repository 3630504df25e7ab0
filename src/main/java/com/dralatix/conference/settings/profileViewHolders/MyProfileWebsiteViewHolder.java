/*
 * Presents one profile field as an editable text row. It reuses the edit-text holder's binding,
 * then switches the keyboard to URI text input. It inflates its own layout and reports itself as a
 * generated view.
 */
package com.dralatix.conference.settings.profileViewHolders;

import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.model.Attendee;

public class MyProfileWebsiteViewHolder extends MyProfileEditTextViewHolder {

	public MyProfileWebsiteViewHolder(Fragment frag,Attendee attendee, String title,
			String optionKey) {
		super(frag,attendee, title,optionKey);
	}

	@Override
	public View inflateView(View rootView,LayoutInflater inflator) {
		// Inflated with a null root and not attached, so the holder's caller decides where the row
		// goes.
		return inflator.inflate(R.layout.standard_detail_edit_text_with_divider,null,false);
	}

	@Override
	public void bindContents() {
		super.bindContents();
		// Set after super.bindContents() so it applies on top of the inherited binding.
		getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
	}
	
	@Override
	public boolean isGeneratedView() {
		return true;
	}
}
