/*
 * Shows the details of one exhibitor, loaded from the id that newInstance stores in the arguments
 * and that onCreate turns into an Exhibitor. onCreateView runs setupFragment, styleViews and
 * bindContents in that order, because each later step uses the view fields the earlier one
 * assigned. bindContents fills each section from the exhibitor's named fields and hides several
 * sections, with their headings, when their data is empty. Email, phone and website taps come back
 * through the TextUtilsCallback methods, which report analytics with the exhibitor's "exhibitorId"
 * value.
 */
package com.dralatix.conference.exhibitor.details;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Exhibitor;
import com.dralatix.quickstart.model.MyExhibitorCheckIn;
import com.dralatix.utility.TextUtility;

public class ExhibitorDetailsInfoFragment extends QMFragment implements TextUtility.TextUtilsCallback {

	/**
	 * The bundle key written here must match the one onCreate reads, so a fragment created any
	 * other way has no exhibitor id.
	 */
	public static ExhibitorDetailsInfoFragment newInstance(String ExhibitorId) {
		final ExhibitorDetailsInfoFragment frag = new ExhibitorDetailsInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putString("activeRecordObjectID", ExhibitorId);
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The AQuery instance is built on attach, which comes before onCreateView, so it is ready
		// when bindContents loads the logo.
		aq = new AQuery(activity);
	}

	/**
	 * Set once in onCreate, and read by every binding step and analytics callback.
	 */
	protected Exhibitor mDetailObject;

	/** Object Fields **/
	protected ImageView mExhibitorLogoImageView;
	protected TextView mCompanyNameTextView;
	protected ImageView mStarImageView;
	protected TextView mBoothNumberHeadingTextView;
	protected TextView mBoothNumberTextView;
	protected ViewGroup mAddressHeadingView;
	protected TextView mAddressTextView;
	protected View mDescriptionHeadingView;
	protected WebView mDescriptionWebView;
	protected TextView mUrlTextView;

	protected ViewGroup mContactHeadingView;
	protected TextView mContactNameAndTitleTextView;
	protected TextView mContactEmailTextView;
	protected TextView mContactPhoneTextView;
	protected Button mMapButton;
	protected AQuery aq;
	protected ViewGroup mDocumentsHeadingView;
	protected ViewGroup mWebsiteHeadingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDetailObject = new Exhibitor(getArguments().getString("activeRecordObjectID"));
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.exhibitor_details_info;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The three calls after this one fill the view that the base class returns.
		mView = super.onCreateView(inflater, container, savedInstanceState);
		setupFragment(mView);
		styleViews();
		bindContents();
		return mView;
	}

	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		mExhibitorLogoImageView = (ImageView) view.findViewById(R.id.exhibitorLogo);
		mCompanyNameTextView = (TextView)view.findViewById(R.id.exhibitorName);
		mBoothNumberHeadingTextView = (TextView)view.findViewById(R.id.boothNumberHeading);
		mBoothNumberTextView = (TextView)view.findViewById(R.id.boothNumber);
		// The casts require LinearLayout views at these ids, even though the fields are typed as
		// ViewGroup.
		mAddressHeadingView = (LinearLayout)view.findViewById(R.id.exhibitorAddressHeading);
		mAddressTextView = (TextView)view.findViewById(R.id.address);
		mDescriptionHeadingView = view.findViewById(R.id.exhibitorDescriptionHeading);
		mDescriptionWebView = (WebView)view.findViewById(R.id.descriptionWebView);
		mUrlTextView = (TextView)view.findViewById(R.id.exhibitorWebsiteUrl);

		mContactHeadingView = (LinearLayout)view.findViewById(R.id.exhibitorContactHeading);
		mContactEmailTextView = (TextView)view.findViewById(R.id.exhibitorContactEmail);
		mContactPhoneTextView = (TextView)view.findViewById(R.id.exhibitorContactPhoneNumber);
		mContactNameAndTitleTextView	= (TextView)view.findViewById(R.id.exhibitorContactNameAndTitle);

		mDocumentsHeadingView = (ViewGroup)view.findViewById(R.id.exhibitorDocumentsHeading);
		mWebsiteHeadingView = (ViewGroup)view.findViewById(R.id.exhibitorWebsiteHeading);

		// This view is the only one that bindContents checks for null, so the layout may leave it
		// out.
		mStarImageView = (ImageView)view.findViewById(R.id.exhibitorCheckIn);
	}

	@Override
	protected void styleViews() {

		TextUtility.setTextColor(mCompanyNameTextView, QMDefaultStyleSheet.getPrimaryColor());
		TextUtility.setTextColor(mBoothNumberHeadingTextView, Color.BLACK);
		TextUtility.setTextColor(mBoothNumberTextView, Color.BLACK);
		TextUtility.setTextColor(mAddressTextView, Color.BLACK);
		TextUtility.setTextColor(mContactNameAndTitleTextView, Color.BLACK);
		mDescriptionWebView.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected void bindContents() {
		super.bindContents();
		// The documents heading is hidden every time, whatever the exhibitor's data.
		TextUtility.setTextVisibility(mDocumentsHeadingView, View.GONE);

		mCompanyNameTextView.setText(mDetailObject.getString("company"));

		// The star appears only when a check-in record exists for this exhibitor's object id.
		if(new MyExhibitorCheckIn(mDetailObject.getObjectId()).exists() && mStarImageView != null) {
			mStarImageView.setVisibility(View.VISIBLE);
		} else if(mStarImageView != null) {
			mStarImageView.setVisibility(View.GONE);
		}

		TextUtility.setText(mBoothNumberHeadingTextView, L.getString(L.LABEL_BOOTH_NUMBER, "Booth Number")+": ");

		String boothNum =  mDetailObject.getString("boothNumber");
		// With no booth number, both the label and the value are hidden; otherwise the label is
		// passed as a dependent of the value view.
		if(!TextUtils.isEmpty(boothNum)) {
			TextUtility.setTextWithDependents(mBoothNumberTextView, boothNum, mBoothNumberHeadingTextView);
		} else {
			mBoothNumberHeadingTextView.setVisibility(View.GONE);
			mBoothNumberTextView.setVisibility(View.GONE);
		}
		String content = null;
		//Description Heading
		TextUtility.setLocalizedSectionHeaderView(mDescriptionHeadingView,
				L.LABEL_INFO,
				getString(R.string.LABEL_INFO),
				Color.BLACK,
				QMDefaultStyleSheet.getDefaultTextSize());

		content = mDetailObject.getString("description");
		// The description is drawn in black in the web view, with its heading passed as the
		// dependent view.
		TextUtility.setTextInWebView(mDescriptionWebView, content, "#000000", true, mDescriptionHeadingView);

		TextUtility.setLocalizedSectionHeaderView(mAddressHeadingView,
				L.LABEL_ADDRESS,
				getString(R.string.LABEL_ADDRESS),
				Color.BLACK,
				QMDefaultStyleSheet.getDefaultTextSize());

		// When a state or country exists, the state gets a ", " prefix and the country is appended
		// after a space. For example, "ON" and "Canada" become ", ON Canada".
		String stateCountry = (mDetailObject.getString("state")+" " +mDetailObject.getString("country")).trim();
		String addressLine = TextUtility.formatAddress(mDetailObject.getString("address"), mDetailObject.getString("city"), TextUtils.isEmpty(stateCountry) ? "" : ", " + stateCountry, mDetailObject.getString("zipCode"));

		TextUtility.setTextWithDependents(mAddressTextView, addressLine, mAddressHeadingView);

		String websiteUrl = mDetailObject.getString("url");
		// Passing this fragment as the callback is what lets urlClicked report analytics when the
		// link is tapped.
		TextUtility.setClickableTextViewToURL(mUrlTextView, L.getString(L.BUTTON_WEBSITE, getString(R.string.BUTTON_WEBSITE)), websiteUrl, QMDefaultStyleSheet.getButtonTextColor(), getActivity(), false, this);

		// With no URL, both the link and its heading are hidden; otherwise only the heading gets
		// its localized text.
		if(TextUtils.isEmpty(websiteUrl)) {
			TextUtility.setViewVisibility(mUrlTextView, View.GONE);
			TextUtility.setViewVisibility(mWebsiteHeadingView, View.GONE);
		} else {
			TextUtility.setLocalizedSectionHeaderView(mWebsiteHeadingView,
					L.LABEL_WEBSITE,
					getString(R.string.LABEL_WEBSITE),
					Color.BLACK,
					QMDefaultStyleSheet.getDefaultTextSize());
		}

		// For example, "Ann", "Lee" and "CEO" give "Ann Lee - CEO"; two empty names give " " and
		// no separator, so the result is " CEO".
		String name =  mDetailObject.getString("mainContactFirstName")+" "+mDetailObject.getString("mainContactLastName");
		String title = mDetailObject.getString("mainContactTitle");

		if(!TextUtils.isEmpty(name.trim()) && !TextUtils.isEmpty(title)) {
			name = name+" - ";
		}
		name = name+title;

		TextUtility.setText(mContactNameAndTitleTextView,name);

		String email = mDetailObject.getString("mainContactEmail");

		// The exhibitor's general email is used when no main-contact email is set; the phone
		// number below falls back the same way.
		if(TextUtils.isEmpty(email)) {
			email = mDetailObject.getString("email");
		}

		TextUtility.setClickableEmailTextView(mContactEmailTextView, L.getString(L.BUTTON_EMAIL, getString(R.string.BUTTON_EMAIL)), email, QMDefaultStyleSheet.getButtonTextColor(), mContext, true, this);

		String phone =  mDetailObject.getString("mainContactPhone");

		if(TextUtils.isEmpty(phone)) {
			phone = mDetailObject.getString("phone");
		}

		TextUtility.setClickablePhoneNumberTextView(mContactPhoneTextView, L.getString(L.BUTTON_CALL, getString(R.string.BUTTON_CALL)), phone, QMDefaultStyleSheet.getButtonTextColor(), mContext, true, true, this);

		// The heading test uses the main-contact email and phone, not the fallback values, so a
		// general email or phone alone leaves the heading hidden. The name here already includes
		// the title, so a title alone keeps it shown.
		if(TextUtils.isEmpty(name.trim()) && TextUtils.isEmpty(mDetailObject.getString("mainContactEmail")) && TextUtils.isEmpty(mDetailObject.getString("mainContactPhone"))){
			mContactHeadingView.setVisibility(View.GONE);
		} else {

			TextUtility.setLocalizedSectionHeaderView(mContactHeadingView,
					L.LABEL_CONTACT,
					getString(R.string.LABEL_CONTACT),
					Color.BLACK,
					QMDefaultStyleSheet.getDefaultTextSize());
		}

		String imagePath = mDetailObject.getString("imageUrl");
		if(TextUtils.isEmpty(imagePath)) {
			mExhibitorLogoImageView.setVisibility(View.GONE);
		} else {
			mExhibitorLogoImageView.setVisibility(View.VISIBLE);
			// The logo is cached in memory and on file, uses a target width of 0, and falls back
			// to the default sponsor drawable if loading fails.
			aq.id(mExhibitorLogoImageView).image(imagePath, true, true, 0, R.drawable.image_sponsor_default );
		}

	}

	private boolean mEmailClicked = false;

	@Override
	public void emailClicked(String email) {
		// Analytics use the record's "exhibitorId" field, not the object id the fragment was
		// created with.
		reportAnalyticsWithName("Exhibitors", "compose:primary", mDetailObject.getString("exhibitorId"));
	}

	@Override
	public void phoneClicked(String phone) {
		reportAnalyticsWithName("Exhibitors", "phone:primary", mDetailObject.getString("exhibitorId"));
	}

	@Override
	public void urlClicked(String url) {
		reportAnalyticsWithName("Exhibitors", "website:primary", mDetailObject.getString("exhibitorId"));
	}
}
