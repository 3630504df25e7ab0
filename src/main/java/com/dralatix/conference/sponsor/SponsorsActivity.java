/*
 * Shows sponsors in a list. onCreate inflates the sticky list layout, sets up the activity, finds
 * the list view and then binds rows. bindListViewContents takes the cursor from
 * getSponsorsBySponsorType, wraps it in a SponsorRowCursorAdapter with logos shown and sets a
 * localized empty-list message. The cursor is kept in a field so onDestroy can close it.
 */
package com.dralatix.conference.sponsor;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.sponsor.adapter.SponsorRowCursorAdapter;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Sponsor;

public class SponsorsActivity extends ParentActivity {
	private static final String TAG = SponsorsActivity.class.getName();

	private Cursor mCursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_view_sticky);
		super.setupActivity();

		// Must be assigned before bindListViewContents, which sets the click listener on it.
		mListView = (ListView) findViewById(R.id.listView);
		bindListViewContents(R.layout.sponsors_row);
	}

	@Override
	protected void bindListViewContents(int layout) {
		super.bindListViewContents(layout);

		mCursor = Sponsor.getSponsorsBySponsorType();
		super.showCursorCount(mCursor, TAG);

		// Instantiate the custom cursor adapter passing in your sqlite cursor
		mAdapter = new SponsorRowCursorAdapter(SponsorsActivity.this, mCursor,
				layout, true, true);
		// bind the adapter to the listview
		super.setListAdapter(mAdapter, L.formatWithLocalizedKey(
				L.LABEL_EMPTY_SPONSORS,
				getString(R.string.LABEL_EMPTY_SPONSORS), qComponent.getTitle()));
		mListView.setOnItemClickListener(super.getItemClickListener());
	}

	@Override
	protected void onDestroy() {
		// Guarded in case the activity is destroyed before the cursor was assigned.
		if (mCursor != null) {
			mCursor.close();
		}
		super.onDestroy();
	}
}
