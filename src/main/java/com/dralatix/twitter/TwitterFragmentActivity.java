/*
 * Hosts a TwitterMainFragment in the generic fragment container and hands it the component's
 * argument and extras bundle. onCreate runs setupActivity, bindContents and styleViews in that
 * order.
 */
package com.dralatix.twitter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class TwitterFragmentActivity extends QMActionBarFragmentActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_fragment);
		setupActivity();
		bindContents();
		styleViews();
	}
	
	@Override
	public void refresh() {
	}
	
	@Override
	protected void styleViews() {
	}
	
	@Override
	protected void bindContents() {
		FragmentManager fManager = getSupportFragmentManager();
		// When the container already holds a fragment, as after the fragment manager restores
		// state, nothing is added, so re-creation does not stack a second copy.
		if (fManager.findFragmentById(R.id.genericListFragment) != null) {
			return;
		}
		FragmentTransaction fTransaction = fManager.beginTransaction();
		
		TwitterMainFragment twitterFrag = new TwitterMainFragment();
		twitterFrag.setArguments(qComponent.getComponentArgumentAndExtrasBundle());
		
		fTransaction.add(R.id.genericListFragment, twitterFrag);
		fTransaction.commit();
	}
	
	@Override
	protected void launchSearchView() {

	}
	
}
