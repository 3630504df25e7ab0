/*
 * Hosts the activity-feed list fragment for the current component, passing the component's index
 * and name to the fragment in a bundle. The fragment is added only when the content container is
 * empty.
 */
package com.dralatix.conference.activityFeed;

import android.os.Bundle;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.twitter.TwitterOAuthFragment;

public class ActivityFeedFragmentActivity extends QMActionBarFragmentActivity implements TwitterOAuthFragment.OnButtonSelectedListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_fragment_activity_basic);
		// Here bindContents runs before styleViews, and the action bar title is reset last.
		setupActivity();
		bindContents();
		styleViews();		
		resetActionBarTitle();
	}
	
	@Override
	protected boolean shouldRequestActionBarDeterminateProgressBar() {
		return true;
	}
	
	@Override
	protected void styleViews() {

	}
	
	@Override
	protected void bindContents() {
		Bundle bundle = new Bundle();
		bundle.putInt("component_index", qComponent.getComponentIndex());
		bundle.putString("component_name", qComponent.getName());
		ActivityFeedListFragment frag = ActivityFeedListFragment.newInstance(bundle);
    	// A fragment restored by the fragment manager after recreation is already in the
    	// container, and this check keeps a second copy from being added on top of it.
    	if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
    		getSupportFragmentManager().beginTransaction().add(R.id.content, frag).commit();
    	}
	}
	
	@Override
	public boolean shouldReportAnalytics() {
		
		return false;
	}

	/**
	 * Empty callback required by TwitterOAuthFragment.OnButtonSelectedListener.
	 */
	@Override
	public void onBackButtonClicked() {
	}
}
