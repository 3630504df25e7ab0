/*
 * Hosts the fragment-based video list: onCreate inflates a generic container layout and then adds
 * a VideosListFragment to it. Search and refresh are left as empty overrides, so the list fragment
 * does all the loading.
 */
package com.dralatix.conference.video;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class VideosFragmentActivity extends QMActionBarFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.generic_fragment);
		// Must run after setContentView, because the container that bindContents fills comes from
		// that layout.
		setupActivity();
		bindContents();
		styleViews();
	}
	
	protected void styleViews() {        
    }
	
	/**
	 * Adds a VideosListFragment to the generic container unless one is already there,
	 * for example after the fragment state has been restored.
	 */
	protected void bindContents() {
		FragmentManager fManager = getSupportFragmentManager();
		if (fManager.findFragmentById(R.id.genericListFragment) != null) {
			return;
		}
		FragmentTransaction fTransaction = fManager.beginTransaction();
		VideosListFragment listFragment = new VideosListFragment();
		fTransaction.add(R.id.genericListFragment, listFragment);
		fTransaction.commit();
	}
	
	/**
	 * No search view is launched from this screen.
	 */
	@Override
	protected void launchSearchView() {
	}
	
	/**
	 * Empty, so a refresh request from the base class changes nothing here.
	 */
	@Override
	public void refresh() {
	}

}
