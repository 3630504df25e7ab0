/*
 * Shows venue details on one screen built from three fragments: an info section, a static map and
 * a web description. onCreate sets the layout and loads the Venue from the "ID" extra. It then
 * calls setupActivity, styleViews and bindContents in that order, because setupActivity creates
 * the fragment instances that bindContents adds. The map menu item appears only when there is a
 * map file URL and opens it in a web view component. Phone, email and website clicks from the info
 * fragment report analytics.
 */
package com.dralatix.conference.venue.details;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMWebActivity;
import com.dralatix.qmactivity.QMWebFragment;
import com.dralatix.qmactivity.QMWebSectionFragment;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Venue;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class VenueDetailsFragmentActivity extends QMDetailsActivity implements
		TextUtility.TextUtilsCallback {

	private View mInfoSection;
	private View mDescriptionSection;
	private View mMapSection;

	private QMWebFragment mDescriptionFragment;
	private VenueDetailsInfoFragment mInfoFragment;
	private VenueDetailsStaticMapFragment mMapFragment;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setupActivity looks up the section containers by id.
		setContentView(R.layout.venue_details_fragment);

		long _id = getIntent().getExtras().getLong("ID");
		mDetailObject = new Venue(_id);

		setupActivity();
		styleViews();
		bindContents();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();

		mInfoSection = findViewById(R.id.venueInfoFragment);
		mMapSection = findViewById(R.id.venueMapFragment);
		mDescriptionSection = findViewById(R.id.venueDescriptionFragment);

		mInfoFragment = VenueDetailsInfoFragment.newInstance(mDetailObject.getObjectId());
		// The description fragment receives the venue's description text and an "Info" title
		// through the bundle.
		Bundle descriptionBundle = QMWebActivity.setBundleForQMWebActivity(false, false, false, false, L.getString(L.LABEL_INFO, "Info"), null, mDetailObject.getString("description"));
		mDescriptionFragment = QMWebSectionFragment.newInstance(descriptionBundle);
		mMapFragment = VenueDetailsStaticMapFragment.newInstance(mDetailObject.getObjectId());

	}

	@Override
	protected void styleViews() {
	}

	@Override
	protected void bindContents() {

		Bundle bundle = new Bundle();
		bundle.putLong("ID", mDetailObject.getId());
		FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
		// Each add checks the container first, because after recreation the fragment manager
		// already holds the restored fragment and a second add would stack a duplicate.
		if (getSupportFragmentManager().findFragmentById(R.id.venueInfoFragment) == null) {
			fragTransaction.add(R.id.venueInfoFragment, mInfoFragment, ActivityUtility.getObjectTag(mInfoFragment));
		}
		// The map section is added only when hasContentToShow finds an address or a nonzero
		// coordinate for the numeric id in bundle.
		if(mMapFragment.hasContentToShow(bundle) && getSupportFragmentManager().findFragmentById(R.id.venueMapFragment) == null){
			fragTransaction.add(R.id.venueMapFragment, mMapFragment, ActivityUtility.getObjectTag(mMapFragment));
		}
		if (!TextUtility.isEmpty(mDetailObject.getString("description"))) {
			if (getSupportFragmentManager().findFragmentById(R.id.venueDescriptionFragment) == null) {
				fragTransaction.add(R.id.venueDescriptionFragment, mDescriptionFragment, ActivityUtility.getObjectTag(mDescriptionFragment));
			}
		}else{
			// With no description the whole section container is hidden rather than left blank.
			TextUtility.setViewVisibility(mDescriptionSection, View.GONE);
		}
		// All adds go through one transaction that is committed here, even when nothing was added.
		fragTransaction.commit();

	}

private void goToVenueMap() {
		
		// Opens the venue's map file URL in the WebView component, titled with the venue name.
		Bundle bundle = QMWebActivity.getBundleForQMWebActivity(false, true, false, false, mDetailObject.getString("name"), mDetailObject.getString("mapFileUrl"), null, "VenueDetails", mDetailObject.getId());
		launchDetailsActivity(bundle, "WebView");
		
	}

	@Override
	protected boolean getMenuItemIsVisible(int menuId, QMHeader header){
		boolean result;
		switch(menuId){
		case R.id.map :
			
			// The map item is visible only when mapFileUrl is non-empty; other items follow the
			// superclass rule.
			result = !TextUtils.isEmpty(mDetailObject.getString("mapFileUrl"));
		
			break;
		default :
			result = super.getMenuItemIsVisible(menuId, header);
			break;
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case R.id.map:
			goToVenueMap();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	@Override
	public void emailClicked(String email) {
		// These callback hooks are reached from the info fragment, which casts this activity to
		// TextUtilsCallback in onAttach.
		reportAnalytics("VenueComposeEmailView",
				mDetailObject.getObjectId());
	}

	@Override
	public void phoneClicked(String phone) {
		reportAnalytics("VenuePhone",
				mDetailObject.getObjectId());
	}

	@Override
	public void urlClicked(String url) {
		reportAnalytics("VenueWebSite",
				mDetailObject.getObjectId());
	}

}
