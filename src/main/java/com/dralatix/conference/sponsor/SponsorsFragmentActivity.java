/*
 * Hosts the sponsor list as a fragment. onCreate inflates a generic container, then bindContents
 * adds a SponsorsListFragment to it unless one is already there. The search action opens the
 * "SponsorSearch" details screen with an empty bundle.
 */
package com.dralatix.conference.sponsor;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class SponsorsFragmentActivity extends QMActionBarFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_fragment);

		super.setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected void styleViews() {

	}

	@Override
	protected void bindContents() {
		FragmentManager fManager = getSupportFragmentManager();
		// After a configuration change the fragment manager restores the earlier fragment, so
		// adding another here would stack a second list on top of it.
		if (fManager.findFragmentById(R.id.genericListFragment) != null) {
			return;
		}
		FragmentTransaction fTransaction = fManager.beginTransaction();

		SponsorsListFragment listFragment = new SponsorsListFragment();
		fTransaction.add(R.id.genericListFragment, listFragment);

		// The fragment is attached when the transaction runs, not by the time commit returns.
		fTransaction.commit();
	}

	@Override
	public void refresh() {
	}

	@Override
	protected void launchSearchView() {
		launchDetailsActivity(new Bundle(), "SponsorSearch");
	}

}
