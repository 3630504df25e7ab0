/*
 * Hosts AttendeesListFragment in R.id.content. onCreate sets the layout and then calls
 * setupActivity, bindContents and styleViews in that order.
 */
package com.dralatix.conference.attendee;

import android.os.Bundle;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class AttendeesFragmentActivity extends QMActionBarFragmentActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_fragment_activity_basic);
		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected void styleViews() {
		//Handled by the the Fragment
	}
	
	@Override
	protected void bindContents() {
		// When the activity is re-created, the fragment manager already holds the restored
		// fragment. Returning here stops a second list from being stacked over it.
		if (getSupportFragmentManager().findFragmentById(R.id.content) != null) {
			return;
		}
		// A null bundle gives a fragment with no arguments.
		AttendeesListFragment frag = AttendeesListFragment.newInstance(null);
		getSupportFragmentManager().beginTransaction().add(R.id.content, frag)
						.commit();
	}
}
