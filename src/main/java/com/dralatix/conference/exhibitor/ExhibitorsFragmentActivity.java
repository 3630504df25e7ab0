/*
 * Hosts ExhibitorsListFragment inside the generic_fragment layout. onCreate runs setupActivity,
 * then bindContents to attach the fragment, then styleViews. The component name is handed to the
 * fragment as its "component_name" argument. The search action opens the ExhibitorSearch
 * component, with "Search" under component_name_analytics_override.
 */
package com.dralatix.conference.exhibitor;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class ExhibitorsFragmentActivity extends QMActionBarFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_fragment);
		setupActivity();
        bindContents();
        styleViews();
			
	}

	@Override
	protected void styleViews() {}

	/**
	 * Adds a new list fragment to the genericListFragment container unless one is already there.
	 */
	@Override
	protected void bindContents() {
		FragmentManager fManager = getSupportFragmentManager();
		// After a configuration change the FragmentManager restores the earlier fragment into this
		// container, so adding another here would stack two lists.
		if (fManager.findFragmentById(R.id.genericListFragment) != null) return;
		FragmentTransaction fTransaction = fManager.beginTransaction();
		
		ExhibitorsListFragment listFrag = new ExhibitorsListFragment();
		// The list reads its component (for the empty message's title) from its arguments.
		Bundle args = new Bundle();
		args.putString("component_name", qComponent.getName());
		listFrag.setArguments(args);
		
		fTransaction.add(R.id.genericListFragment, listFrag);
		// commit() schedules the add, so the fragment is attached after this method returns, not
		// during it.
		fTransaction.commit();
	}

	@Override
	public void refresh() {	}
	
	
	@Override
	protected void launchSearchView() {
        Bundle b = new Bundle();
        b.putString("component_name_analytics_override", "Search");
        launchDetailsActivity(b, "ExhibitorSearch");
	}


}
