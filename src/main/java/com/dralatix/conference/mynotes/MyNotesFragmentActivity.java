/*
 * Hosts the notes list: it sets a generic one-fragment layout and adds a MyNotesListFragment to
 * its container, leaving styling, refresh and search as no-ops.
 */
package com.dralatix.conference.mynotes;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class MyNotesFragmentActivity extends QMActionBarFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before bindContents, which adds the fragment into a container
		// from this layout.
		setContentView(R.layout.generic_fragment);
		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected void styleViews() {
		
	}

	@Override
	public void refresh() {
		
	}

	@Override
	protected void bindContents() {
		FragmentManager fManager = getSupportFragmentManager();
		// If a list fragment already sits in the container, such as one the fragment manager
		// restored, adding another would stack a duplicate.
		if (fManager.findFragmentById(R.id.genericListFragment) != null) {
			return;
		}
		FragmentTransaction fTransaction  = fManager.beginTransaction();
		MyNotesListFragment listFragment = new MyNotesListFragment();
		fTransaction.add(R.id.genericListFragment, listFragment);
		fTransaction.commit();
	}

    @Override
    protected void launchSearchView() {
    }
}
