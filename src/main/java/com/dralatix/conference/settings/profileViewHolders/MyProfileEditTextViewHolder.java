/*
 * Base for profile rows backed by one EditText. It maps the option key to an attendee column,
 * fills the field from that column, styles it, and dims and italicizes it when disabled.
 * Subclasses supply the layout and may change the input type or add validation after calling
 * super.bindContents.
 */
package com.dralatix.conference.settings.profileViewHolders;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.TextUtility;

public abstract class MyProfileEditTextViewHolder extends MyProfileItemViewHolder {
	
	protected EditText mEditText;
	
	public MyProfileEditTextViewHolder(Fragment fragment, Attendee attendee, String title, String optionKey) {
		super(fragment, attendee, title, optionKey);
	}
	
	protected void setEditTextDefaultValue(){
		// The option key is looked up in the key map; an unmapped or empty result falls back to
		// the key itself, so a key missing from the map is read as a column of the same name.
		String columnName = Attendee.ATTENDEE_PROFILE_COMPONENT_KEY_MAP.get(optionKey);
		if (TextUtils.isEmpty(columnName)){
			columnName = optionKey;
		}
		getEditText().setText(mAttendee.getString(columnName));
	}

	@Override
	public boolean containsData() {
	    // Must use the same column lookup as setEditTextDefaultValue, or the emptiness check would
	    // test a different column than the one shown.
	    String columnName = Attendee.ATTENDEE_PROFILE_COMPONENT_KEY_MAP.get(optionKey);
	    if (TextUtils.isEmpty(columnName)){
            columnName = optionKey;
        }
	    String data = mAttendee.getString(columnName);
		// A null or empty column value counts as no data.
		return !TextUtils.isEmpty(data);
	}
	
	@Override
	public void bindContents() {
		super.bindContents();
		EditText editText = getEditText();
		editText.setHint(getTitle());
		// Single-line is the default here; subclasses such as the bio row override it after
		// calling super.
		editText.setSingleLine(true);
		// The field is refilled from the attendee on every bind, so refresh discards text typed
		// since the last bind.
		setEditTextDefaultValue();
		TextUtility.setTextStyle(editText, QMDefaultStyleSheet.getCardSecondaryTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextBackgroundColor(editText, Color.TRANSPARENT);
		
		View separator = getSeparator();
		// Layouts without a separator are skipped.
		if (separator != null) {
			TextUtility.setTextBackgroundColor(separator, QMDefaultStyleSheet.getSeparatorColor(separator.getContext()));
		}
		
	}
	
	protected EditText getEditText(){
		// The field is looked up once and cached; it needs createView to have run first, since
		// getView returns null before that.
		if (mEditText == null) {
			mEditText = (EditText) getView().findViewById(R.id.viewEditText);
		}
		return mEditText;
	}
	
	/**
	 * Returns the on-screen text, which may differ from the attendee's stored value.
	 */
	public String getValue(){
		return getEditText().getText().toString();
	}
	
	@Override
	public void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);
		EditText editText = getEditText();
		if (isEnabled) {
			TextUtility.setTextColor(editText, QMDefaultStyleSheet.getSecondaryColor());
			TextUtility.setTextTypeFace(editText, Typeface.NORMAL);
		} else {
			// When disabled, the secondary color is passed through the opacity helper with 70.0
			// and the typeface turns italic; enabling restores the full color and a normal
			// typeface.
			int fontColor = BitmapDrawableUtility.calculateOpacityByPercentage(QMDefaultStyleSheet.getSecondaryColor(), 70.0);
			TextUtility.setTextColor(editText, fontColor);
			TextUtility.setTextTypeFace(editText, Typeface.ITALIC);
		}
	}

}
