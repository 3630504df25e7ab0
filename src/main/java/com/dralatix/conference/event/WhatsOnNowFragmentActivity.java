/*
 * Hosts the What's On Now list in a generic fragment container by adding a WhatsOnNowListFragment
 * once. Its search action opens the event search component, and refresh does nothing.
 */
package com.dralatix.conference.event;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class WhatsOnNowFragmentActivity extends QMActionBarFragmentActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_fragment);

		setupActivity();
		bindContents();
		styleViews();
	}
	
	@Override
	protected void styleViews() {
	}
	
	@Override
	protected void bindContents() {

		FragmentManager fManager = getSupportFragmentManager();
		// When the activity is recreated, the fragment manager restores the existing fragment, so
		// adding another here would put a second list in the container.
		if (fManager.findFragmentById(R.id.genericListFragment) != null) {
			return;
		}
		FragmentTransaction fTransaction = fManager.beginTransaction();
		WhatsOnNowListFragment whatsOnNowFragment = new WhatsOnNowListFragment();
		fTransaction.add(R.id.genericListFragment, whatsOnNowFragment);
		fTransaction.commit();

	}
	
	@Override
	public void refresh() {
		// Do nothing
	}

	@Override
	protected void launchSearchView() {
    	// Opens "EventSearch" without a transition animation and passes "Search" as the analytics
    	// override name.
    	Bundle b = new Bundle();
    	b.putString("component_name_analytics_override", "Search");
    	launchDetailsActivity(b, "EventSearch", Intent.FLAG_ACTIVITY_NO_ANIMATION); 
	}

}
