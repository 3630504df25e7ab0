package com.dralatix.conference.sponsor;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.qmactivity.QMListActivity;

/**
 * Shared base for sponsor list activities: a tapped row opens SponsorDetails and the search key
 * opens SponsorSearch. Subclasses set the layout and bind the rows.
 */
public class ParentActivity extends QMListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void bindContents() {
	}

	@Override
	protected void styleViews() {
	}

	/**
	 * Rows are bound by the subclass.
	 */
	@Override
	protected void bindListViewContents(int layout) {
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The row id goes to SponsorDetails under "ID".
				bundle.putLong("ID", id);
				launchDetailsActivity(bundle, "SponsorDetails");
			}
		};
	}

	@Override
	protected void launchSearchView() {
		launchDetailsActivity(new Bundle(), "SponsorSearch");
	}
}
