/*
 * Hosts the announcements list: onCreate sets the basic list layout, runs the base setup, adds a
 * new AnnouncementsListFragment to R.id.content only on first creation, then styles views, and
 * search requests go to the announcement search screen.
 */
package com.dralatix.conference.announcement;

import android.os.Bundle;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class AnnouncementsFragmentActivity extends QMActionBarFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.list_fragment_activity_basic);

		setupActivity();
		// On recreation the fragment manager restores the fragment it already holds, so adding
		// another here would put a second list into the same container.
		if (savedInstanceState == null) {
			bindContents();
		}
		styleViews();
	}

	@Override
	protected void styleViews() {

	}

	@Override
	protected void bindContents() {
		AnnouncementsListFragment dralaTixAnnouncementsFragment = AnnouncementsListFragment.newInstance(null);

		getSupportFragmentManager().beginTransaction()
				.add(R.id.content, dralaTixAnnouncementsFragment)
				.commit();
	}

	@Override
	protected void launchSearchView() {
		// The search item reaches the activity before the list fragment, so it is opened here.
		launchDetailsActivity(null, "AnnouncementSearch");
	}

}
