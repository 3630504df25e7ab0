package com.dralatix.conference.settings.profileViewHolders;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.TextUtility;

public abstract class MyProfileToggleViewHolder extends MyProfileItemViewHolder {

	public MyProfileToggleViewHolder(Fragment frag,Attendee attendee, String title,
			String optionKey) {
		super(frag,attendee, title, optionKey);
	}

	/**
	 * set the default toggle value to the value the attendee record
	 * represents
	 */
	protected void setDefaultValue(){
		// Attendee columns can differ from the option key; when the map has no entry, or an empty
		// one, the option key is used as the column name.
		String columnName = Attendee.ATTENDEE_PROFILE_COMPONENT_KEY_MAP.get(optionKey);
		if (TextUtils.isEmpty(columnName)) {
			columnName = optionKey;
		}
		getToggleView().setChecked(mAttendee.getBoolean(columnName));
	}

	/**
	 * Binds the title to the label, sets the default toggle value and
	 * styles the label and separator
	 */
	@Override
	public void bindContents() {
		super.bindContents();
		TextView tvText = getLabelTV();
		tvText.setText(getTitle());
		
		// Runs on every bind, so the toggle is reset to the stored attendee value and any unsaved
		// flip is lost.
		setDefaultValue();
		
		TextUtility.setTextStyle(tvText,
				QMDefaultStyleSheet.getCardSecondaryTextSize(),
				QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);

		View seperator = getSeparator();
		if (seperator != null) {
			TextUtility.setTextBackgroundColor(
					seperator,
					QMDefaultStyleSheet.getSeparatorColor(seperator.getContext()));
		}
	}

	/**
	 * sets the clicklistener for the row view
	 */
	@Override
	protected void setupViewClickListeners() {
		getView().setOnClickListener(getPrivacyRowOnClickListener(getToggleView()));
	}

	/**
	 * return the toggleView
	 */
	protected ToggleButton getToggleView() {
		return (ToggleButton) getView().findViewById(
				R.id.viewToggleCheckBox);
	}

	/**
	 * return the textView displaying the label
	 */
	protected TextView getLabelTV() {
		return (TextView) getView().findViewById(R.id.viewToggleTV);
	}

	/**
	 * return the value of this field
	 */
	@Override
	public String getValue() {
		// Saved as "1" or "0", not "true" or "false".
		return getToggleView().isChecked() ? "1" : "0";
	}

	/**
	 * sets the onclick listener for the privacy row, flipping the toggle
	 */
	protected View.OnClickListener getPrivacyRowOnClickListener(
			final ToggleButton toggle) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A tap anywhere on the row flips the toggle that was passed in when the listener
				// was set up.
				toggle.setChecked(!toggle.isChecked());
			};
		};
	}
}
