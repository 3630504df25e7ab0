/*
 * A sponsor search by name only, using a sponsor cursor adapter. It adds no filter items, so the
 * base class hides the spinner. When the screen resumes with text already in the box, the filter
 * runs again. A click opens sponsor details with the row id.
 */
package com.dralatix.conference.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.sponsor.adapter.SponsorRowCursorAdapter;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.localization.L;

public class SponsorSearchActivity extends SearchActivity {
	
	public static final int SEARCH_NAME = 0;
	protected SponsorRowCursorAdapter sponsorRowAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				final Bundle sponsorBundle = new Bundle();
				sponsorBundle.putLong("ID", id);
				launchDetailsActivity(sponsorBundle, "SponsorDetails");
			}
		};

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		String enteredText = mSearchEditText.getText().toString();
		if(TextUtils.isEmpty(enteredText)) {
		} else {
			// Re-runs the filter with the text still in the box when the screen comes back.
			mCurrentAdapter.getFilter().filter(enteredText);
		}
	}

	@Override
	public void setupActionItems() {
	}
	
	@Override
	public void setupAdapters() {
		// The adapter is told whether a SponsorDetails component exists.
		sponsorRowAdapter = new SponsorRowCursorAdapter(this, null, R.layout.sponsors_row, QMActivity.hasDetailsComponent("SponsorDetails"), true);
		mCurrentAdapter = sponsorRowAdapter;
	}
	
	@Override
	protected void bindContents() {
		super.bindContents();
		mSearchEditText.setHint(L.getString(this, L.LABEL_SEARCH, R.string.Search));
		// Always name search; unlike the speaker screen, intent extras are not consulted.
		mCurrentState = SEARCH_NAME;
	}
}
