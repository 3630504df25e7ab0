/*
 * Hosts the fragment-based track list: it inflates a generic container and places a
 * TracksListFragment in it. It also sends the search action to the event search screen with an
 * analytics name override.
 */
package com.dralatix.conference.event.tracks;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class TracksFragmentActivity extends QMActionBarFragmentActivity {
	    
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
		// After the activity is recreated, the fragment manager restores the fragment already in
		// this container, so a second one is not added.
		if (fManager.findFragmentById(R.id.genericListFragment) != null) {
			return;
		}
		FragmentTransaction fTransaction = fManager.beginTransaction();
		
		TracksListFragment frag = new TracksListFragment();
		fTransaction.add(R.id.genericListFragment, frag);
		fTransaction.commit();
	}

	@Override
	public void refresh() {
	}
	
	@Override
	protected void launchSearchView() {
		// Overridden to handle analytics for the search component
		Bundle b = new Bundle();
		// This key makes analytics record the search screen under the name "Search".
		b.putString("component_name_analytics_override", "Search");
		launchDetailsActivity(b, "EventSearch", Intent.FLAG_ACTIVITY_NO_ANIMATION);
	}
}
