package com.dralatix.conference.settings.profileViewHolders;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.TextUtility;

/**
 * One row of the profile screen. getView() is null until createView runs, so every getter built on
 * it needs createView first.
 */
public abstract class MyProfileItemViewHolder {

	private View mView;
	private String title;
	protected View mSeparator;
	protected Fragment mFragment;
	protected Attendee mAttendee;
	protected String optionKey;

	protected abstract View inflateView(View rootView, LayoutInflater inflator);

	public MyProfileItemViewHolder(Fragment fragment, Attendee attendee, String title, String optionKey) {
		this.mFragment = fragment;
		this.title = title;
		this.optionKey = optionKey;
		this.mAttendee = attendee;
	}

	public View createView(View rootView, LayoutInflater inflator) {
		mView = inflateView(rootView, inflator);
		// bindContents must occur before setting up click listeners
		bindContents();
		setupViewClickListeners();
		return mView;
	}

	/**
	 * The default treats the row as having data; edit-text rows override this.
	 */
	public boolean containsData() {
		return true;
	}

	protected void setupViewClickListeners() {
		// default method to be overridden by instances that handle click events on the view
	}

	public void bindContents() {
		// default method to be overridden by instances that bind values to the view
	}

	public void setValue(String value) {
		// default method to be used if updating values will replace what is in each of its text field
	}
	
	public View getView() {
		return mView;
	}

	public void setView(View view) {
		this.mView = view;
	}

	public String getTitle() {
		return title;
	}

	public abstract String getValue();

	/**
	 * Re-binds values only; click listeners are not set up again.
	 */
	public void refresh() {
		bindContents();
	}

	public boolean isGeneratedView() {
		return false;
	}
	
	public void setEnabled(boolean isEnabled) {
		setViewGroupEnabled(getView(), isEnabled);
	}
	
	/**
	 * Recurses to the leaves. Only non-group views get setEnabled; the groups themselves keep
	 * their state.
	 */
	private void setViewGroupEnabled(View view, boolean isEnabled){
		if (view instanceof ViewGroup){
			ViewGroup fieldViewGroup = (ViewGroup) view;
			for (int i = 0; i < fieldViewGroup.getChildCount(); i++) {
				setViewGroupEnabled(fieldViewGroup.getChildAt(i), isEnabled);
			}
		} else {
			view.setEnabled(isEnabled);
		}
	}

	/**
	 * null means valid; a non-null string is the validation error.
	 */
	public String isValueValid() {
		return null;
	}

	public boolean isValueSelfManaged() {
		return false;
	}
	
	/**
	 * Cached after the first lookup; may be null if the row's layout has no viewSeparator.
	 */
	protected View getSeparator() {
		if (mSeparator==null) {
			mSeparator = getView().findViewById(R.id.viewSeparator);
		}  
		return mSeparator;
	}
	
	/**
	 * INVISIBLE rather than GONE, so the separator still takes up its space.
	 */
	public static void hideSeparator(View view) {
		TextUtility.setViewVisibility(view.findViewById(R.id.viewSeparator), View.INVISIBLE);
	}
	
	public boolean isPrivacyView() {
		return false;
	}
}
