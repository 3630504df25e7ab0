/*
 * Shows a venue's details above a tab host whose tabs are configured activities. onCreate loads
 * the Venue named by the "ID" extra into mDetailObject, which the binding, tab building, onStart
 * and click handlers all read. setTabs adds one tab per configured QMTab and launches its class
 * with the component index and venue id. It skips a map tab without coordinates and an info tab
 * without text. Tab switches and phone, website and email clicks report analytics, and the map bar
 * button opens the venue's map file in a DocumentViewer.
 */
package com.dralatix.conference.venue.details;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.DocumentViewer;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.qmactivity.details.QMDetailsTabActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.QMTab;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Venue;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public abstract class ParentTabDetailsActivity extends QMDetailsTabActivity implements
		TabHost.OnTabChangeListener, TextUtility.TextUtilsCallback {

	private static final String TAG = ParentTabDetailsActivity.class.getName();

	protected TextView mName;
	protected TextView mAddress;
	protected TextView mCityState;
	protected TextView mPhone;
	protected TextView mWebsite;
	protected ImageButton mRightBarButtonMap;

	private TabHost mTabHost;
	private TabWidget mTabWidget;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getLong yields 0 when the extras have no "ID" key, so the Venue is then built from id 0.
		long _id = getIntent().getExtras().getLong("ID");
		mDetailObject = new Venue(_id);
		
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();

		mTabHost = super.getTabHost();
		mTabWidget = super.getTabWidget();

		mName = (TextView) findViewById(R.id.venueDetailsName);
		mAddress = (TextView) findViewById(R.id.venueDetailsAddress);
		mCityState = (TextView) findViewById(R.id.venueDetailsCityState);
		mPhone = (TextView) findViewById(R.id.venueDetailsPhone);
		mWebsite = (TextView) findViewById(R.id.venueDetailsWebsite);
		mRightBarButtonMap = (ImageButton) findViewById(R.id.rightMiddleBarButton);

	}

	protected void styleViews() {

		mName.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
		mAddress.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
		mCityState.setTextColor(QMDefaultStyleSheet.getSecondaryColor());

		TextUtility.setTextSize(mName,
				QMDefaultStyleSheet.getDefaultTextSize() + 2);
		mName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		TextUtility.setTextSize(mAddress,
				QMDefaultStyleSheet.getDefaultTextSize());
		mAddress.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

		TextUtility.setTextSize(mCityState,
				QMDefaultStyleSheet.getDefaultTextSize());
		mCityState.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
	}

	protected void bindContents() {
		mName.setText(mDetailObject.getString("name"));
		mAddress.setText(mDetailObject.getString("address"));

		// The second argument is one concatenated string: for state TX, zip 78701 and country USA
		// it is ", TX 78701 USA".
		String addressLine = TextUtility.formatAddress(mDetailObject.getString("city"), ", " + mDetailObject.getString("state") + " " + mDetailObject.getString("zip") + " " + mDetailObject.getString("country"));
		mCityState.setText(addressLine);

		// Passing this as the callback routes phone and website clicks back to phoneClicked and
		// urlClicked below for analytics.
		TextUtility.setClickablePhoneNumberTextView(mPhone, L.getString(this, L.BUTTON_CALL, R.string.BUTTON_CALL), mDetailObject.getString("phone"), QMDefaultStyleSheet.getButtonTextColor(), this, false, true, this);

		TextUtility.setClickableTextViewToURL(mWebsite, L.getString(L.BUTTON_WEBSITE, "Website"), mDetailObject.getString("website"), QMDefaultStyleSheet.getButtonTextColor(), this, false, this);
		
		// TextUtils.isEmpty covers both a null and an empty URL, so the website view is hidden in
		// either case.
		if(TextUtils.isEmpty(mDetailObject.getString("website"))){
			mWebsite.setVisibility(View.GONE);
		}

	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// The map bar button stays visible only when the venue has a map file URL for
		// onRightMiddleBarButtonClick to open.
		if (TextUtils.isEmpty(mDetailObject.getString("mapFileUrl"))) {
			mRightBarButtonMap.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setTabs() {
		
		// Tab tags come from the configuration index i, so a skipped tab leaves a gap: with three
		// configured tabs and the first skipped, the added tabs are tag1 and tag2.
		int size = qComponent.getTabs().size();
		for (int i = 0; i < size; i++) {

			QMTab aTab = qComponent.getTabs().get(i);

			TabHost.TabSpec aSpec = mTabHost.newTabSpec("tag" + i);
			// getIdentifier returns 0 when the configured icon name matches no drawable.
			int drawable = getResources().getIdentifier(aTab.icon, "drawable", getPackageName());

			try {
				aSpec.setIndicator(buildIndicator(
						L.getString(aTab.titleStringKey, aTab.title), drawable));
			} catch (Resources.NotFoundException e) {
				// A Resources.NotFoundException while building the localized indicator is retried
				// with the raw title and icon id 0.
				aSpec.setIndicator(buildIndicator(aTab.title, 0));
			}

			try {


				if(aTab.argument.trim().equals(VenueMapFragment.class.getName())){
					String latitudeString = mDetailObject.getString("latitude");
					String longitudeString = mDetailObject.getString("longitude");

					if(TextUtils.isEmpty(latitudeString)){

					}

					if(TextUtils.isEmpty(longitudeString)){

					}
					
					double venueLatitude,venueLongitude;
					// Missing or non-numeric coordinates make parseDouble throw, which is treated
					// as 0,0. The tab is dropped only when both values are 0, so latitude 0 with
					// longitude 12.5 still gets a map tab.
					try{
						venueLatitude = Double.parseDouble(mDetailObject.getString("latitude"));
						venueLongitude = Double.parseDouble(mDetailObject.getString("longitude"));
					}catch(Exception e){
						venueLatitude = 0d;
						venueLongitude = 0d;
					}
					// no map tab without coordinates
					if(venueLatitude == 0 && venueLongitude == 0){
						continue;
					}

				} else if (aTab.argument.trim().equals(VenueInfoFragment.class.getName())) {
					// For a description of "<p> </p>" the tag strip leaves " ", which trims to
					// empty, so the tab is skipped.
					String description = mDetailObject.getString("description");
					// no info tab when the description has no text besides markup
					if (description == null || TextUtils.isEmpty(description.replaceAll("<[^>]*>",
							"").trim())) {
						continue;
					}
				}

				// A class name that cannot be loaded shows a debug message in the catch below, and
				// that tab is not added.
				Class<?> classToLoad = Class.forName(aTab.argument.trim());
				Intent intent = new Intent(this, classToLoad);

				Bundle tabBundle = new Bundle();
				// The tab activity receives the component index and the venue's numeric id under
				// "ID".
				tabBundle.putInt("component_index", getComponentIndex());
				tabBundle.putLong("ID", mDetailObject.getId());
				intent.putExtras(tabBundle);

				aSpec.setContent(intent);
				mTabHost.addTab(aSpec);

			} catch (ClassNotFoundException e) {
				ActivityUtility.showDebugMessage(this,
						"ClassNotFoundException - " + aTab.argument
								+ "Failed to load class from xml");
			}
		}

		mTabHost.setOnTabChangedListener(this);

	}

	@Override
	public void onTabChanged(String tabId) {

		// Tags are matched by configuration position: tag0 reports Map Tab, tag1 reports Info Tab,
		// and any other tag reports nothing.
		if (tabId.equals("tag0")) {

			reportAnalytics("VenueDetailsView",
					mDetailObject.getObjectId(),
					"Map Tab");

		} else if (tabId.equals("tag1")) {

			reportAnalytics("VenueDetailsView",
					mDetailObject.getObjectId(),
					"Info Tab");

		}
	}

	@Override
	protected String[] getAnalyticsParams() {
		
		// Supplies the venue's venueId and the Map Tab label as this screen's analytics
		// parameters.
		String[] params = new String[]{
                mDetailObject.getString("venueId"),
                "Map Tab"

        };
		
		return params;
	}

	@Override
	public void onRightMiddleBarButtonClick(Context c, String title) {

		String url = mDetailObject.getString("mapFileUrl");
		Intent myIntent = new Intent(this, DocumentViewer.class);
		Bundle bundle = new Bundle();
		bundle.putString(QMBundleKeys.DOCUMENT_VIEWER_DOC_URL, url);
		myIntent.putExtras(bundle);
		startActivity(myIntent);

	}

	@Override
	public void emailClicked(String email) {
		// emailClicked, phoneClicked and urlClicked are the TextUtilsCallback hooks; each reports
		// a Venues event with its own action name and the venue's object id.
		reportAnalyticsWithName("Venues",
                "compose:primary", mDetailObject.getObjectId());
	}

	@Override
	public void phoneClicked(String phone) {
		reportAnalyticsWithName("Venues",
				"phone:primary", mDetailObject.getObjectId());
	}

	@Override
	public void urlClicked(String url) {
		reportAnalyticsWithName("Venues",
				"website:primary", mDetailObject.getObjectId());
	}

}
