/*
 * Bio field that shows multiline text but cannot be edited in place. Tapping it opens a
 * QMEditTextDialogFragment aimed at the hosting fragment, which receives the edited text. setValue
 * then writes that text back into the field.
 */
package com.dralatix.conference.settings.profileViewHolders;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.settings.MyProfileFragment;
import com.dralatix.qmactivity.QMEditTextDialogFragment;
import com.dralatix.quickstart.model.Attendee;

public class MyProfileBioViewHolder extends MyProfileEditTextViewHolder {

	public MyProfileBioViewHolder(Fragment fragment, Attendee attendee, String title, String optionKey) {
		super(fragment, attendee, title, optionKey);
	}

	@Override
	public View inflateView(View rootView, LayoutInflater inflator) {
		// Inflated with a null parent, so the caller must attach the returned view.
		return inflator.inflate(R.layout.standard_detail_edit_text_with_divider, null, false);
	}
	
	@Override
	public void bindContents() {
		// super sets the hint, default value and style, and also makes the field single-line; the
		// lines below override that for the bio.
		super.bindContents();
		EditText editText = getEditText();
		editText.setMinLines(1);
		// Not focusable, so the keyboard does not open in place, but clicks still reach the
		// listener set in setupViewClickListeners.
		editText.setFocusable(false);
		editText.setSingleLine(false);
	}

	@Override
	protected void setupViewClickListeners() {
		getEditText().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAttendeeBioEditDialog();
			}
		});
	}
	
	private void showAttendeeBioEditDialog(){
		
		// Seeds the dialog from the text on screen, not the stored attendee value, so a bio
		// already changed through setValue is what the user edits.
		String defaultBioText = getValue();
		
		String editTextTitle = getTitle();
		Bundle bundle = new Bundle();
		bundle.putString(QMBundleKeys.DIALOG_TITLE, editTextTitle);
		// The field id tells the dialog's receiver which profile field the result belongs to.
		bundle.putInt(QMBundleKeys.DIALOG_EDIT_CONTENT_FIELD_ID, MyProfileFragment.DIALOG_FIELD_BIO);
		bundle.putString(QMBundleKeys.DIALOG_EDIT_CONTENT_TEXT, defaultBioText);
		bundle.putInt(QMBundleKeys.DIALOG_EDIT_CONTENT_CHARACTER_LIMIT, 2000);

		QMEditTextDialogFragment dialog = QMEditTextDialogFragment.newInstance(bundle);
		
		// Targeting mFragment with request code 1 routes the dialog's result back to the hosting
		// fragment.
		dialog.setTargetFragment(mFragment, 1);
		dialog.show(mFragment.getChildFragmentManager(), QMEditTextDialogFragment.TAG);
		
		
	}
	
	@Override
	public void setValue(String bioText) {
		// Updates only the view; the attendee record is left as it was.
		getEditText().setText(bioText);
	}
	
	@Override
	public boolean isGeneratedView() {
		return true;
	}
	
}
