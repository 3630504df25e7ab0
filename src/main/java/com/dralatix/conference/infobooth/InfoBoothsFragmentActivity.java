/*
 * Hosts the info booth list as a fragment inside a generic container layout. onCreate sets the
 * layout, runs setup, then bindContents adds one InfoBoothsListFragment to the container. Styling,
 * refresh and search are empty here.
 */
package com.dralatix.conference.infobooth;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class InfoBoothsFragmentActivity extends QMActionBarFragmentActivity {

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
        FragmentManager fManager = getSupportFragmentManager( );
        // After the activity is recreated, for example on rotation, the fragment manager restores
        // the fragment it already held, so adding another would put two lists in the container.
        if (fManager.findFragmentById(R.id.genericListFragment) != null) {
            return;
        }
        FragmentTransaction fTransaction = fManager.beginTransaction();
        InfoBoothsListFragment listFragment = new InfoBoothsListFragment();
        fTransaction.add(R.id.genericListFragment, listFragment );
        fTransaction.commit();
	}

	@Override
	public void refresh() {
	}

	@Override
	protected void launchSearchView() {
	}

}
