/*
 * Shows a venue's name, address, city line and clickable phone and website entries. newInstance
 * stores the venue's object id string as an argument, and onCreate turns it into mVenue.
 * onCreateView then runs setupFragment, styleViews and bindContents on the inflated view in that
 * order. Clicks go to the host activity when it implements TextUtilsCallback, and onDestroy
 * invalidates the venue.
 */
package com.dralatix.conference.venue.details;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Venue;
import com.dralatix.utility.TextUtility;

public class VenueDetailsInfoFragment extends QMFragment {

	protected Context mContext;
	
	protected TextView mName;
	protected TextView mAddress;
	protected TextView mCityState;
	protected TextView mPhone;
	protected TextView mWebsite;

	protected TextUtility.TextUtilsCallback mTextUtilsCallback;

	private Venue mVenue;

	public static VenueDetailsInfoFragment newInstance(String venueId) {
		VenueDetailsInfoFragment frag = new VenueDetailsInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putString("activeRecordObjectID", venueId);
		frag.setArguments(bundle);
		return frag;
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		// If the host does not implement the callback, the cast throws before mContext is set, so
		// both fields stay null and the exception is ignored.
		try{
			mTextUtilsCallback = (TextUtility.TextUtilsCallback) activity;
			mContext = activity;
		}catch (Exception e) {
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// The id is read only from the arguments, so the fragment has to be created through
		// newInstance.
		String venueId = getArguments().getString("activeRecordObjectID");
		mVenue = new Venue(venueId);
	}
	
	@Override
	protected int getFragmentLayout() {
		return R.layout.venue_details_info_fragment;
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater,
			ViewGroup container, 
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		// setupFragment comes first because styleViews and bindContents use the TextViews it
		// finds.
		setupFragment(mView);
		styleViews();
		bindContents();
		return mView;

	}
	
	@Override
	protected void setupFragment(View view){
		super.setupFragment(view);
		mName = (TextView) view.findViewById(R.id.venueDetailsName);
		mAddress = (TextView) view.findViewById(R.id.venueDetailsAddress);
		mCityState = (TextView) view.findViewById(R.id.venueDetailsCityState);
		mPhone = (TextView) view.findViewById(R.id.venueDetailsPhone);
		mWebsite = (TextView) view.findViewById(R.id.venueDetailsWebsite);

	}
	
	
	@Override
	protected void bindContents() {
		
		super.bindContents();
		
		TextUtility.setText(mName, mVenue.getString("name"));
		TextUtility.setText(mAddress, mVenue.getString("address"));

		// formatAddress gets three parts here: the city, a string such as ", TX 78701" and the
		// country.
		String addressLine = TextUtility.formatAddress(mVenue.getString("city"), ", " + mVenue.getString("state") + " " + mVenue.getString("zip"), mVenue.getString("country"));
		TextUtility.setText(mCityState, addressLine);

		// We need to get a number from the venue information in the phone spot
		TextUtility.setClickablePhoneNumberTextView(mPhone, L.getString(L.BUTTON_CALL, this.getString(R.string.BUTTON_CALL)), mVenue.getString("phone"),QMDefaultStyleSheet.getButtonTextColor(), mContext, false, true, mTextUtilsCallback);
		// mTextUtilsCallback and mContext may be null here when the host does not implement the
		// callback.
		TextUtility.setClickableTextViewToURL(mWebsite, L.getString(L.BUTTON_WEBSITE, "Website"), mVenue.getString("website"), QMDefaultStyleSheet.getButtonTextColor(), mContext, false, mTextUtilsCallback);
		
		
		// TextUtils.isEmpty treats null like an empty URL, so the website view is hidden in both
		// cases.
		if(TextUtils.isEmpty(mVenue.getString("website"))){
			mWebsite.setVisibility(View.GONE);
		}


	}
	
	@Override
	protected void styleViews() {
		TextUtility.setTextStylePrimary(mName);
		TextUtility.setTextStyleSecondary(mAddress);
		TextUtility.setTextStyleSecondary(mCityState);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// mVenue is null if onCreate never ran, hence the check before invalidating.
		if(mVenue != null){
			mVenue.invalidate();
		}
	}
}
