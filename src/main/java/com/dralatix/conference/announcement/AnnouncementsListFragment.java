/*
 * Shows the current announcements as a card list whose rows open announcement details and whose
 * menu offers search. getLoaderHelper, getLoaderContents, createListAdapter and onLoaderFinish are
 * the hooks the loader base class fills in: they give the cursor helper, the query for current
 * announcements, the row adapter and the wiring done once rows have loaded. mAdapter and
 * mLoaderHelper come from that base class.
 */
package com.dralatix.conference.announcement;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.announcement.adapter.AnnouncementRowCursorAdapter;
import com.dralatix.generic.loader.CursorLoaderHelperImpl;
import com.dralatix.generic.loader.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.model.Announcement;

public class AnnouncementsListFragment extends QMListLoaderFragment<QMCursorAdapter, Cursor> {

	/**
	 * A null bundle leaves the fragment with no arguments, which is what the hosting activity
	 * passes.
	 */
	public static AnnouncementsListFragment newInstance(Bundle bundle) {
		AnnouncementsListFragment dralaTixAnnouncementsFragment = new AnnouncementsListFragment();
		if (bundle != null) {
			dralaTixAnnouncementsFragment.setArguments(bundle);
		}
		return dralaTixAnnouncementsFragment;
	}

	@Override
	protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
		return new CursorLoaderHelperImpl();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call the fragment's onCreateOptionsMenu is not invoked, so the search item
		// would not appear.
		setHasOptionsMenu(true);
	}

	@Override
    public void onStart() {
        super.onStart();
        // Each start asks the existing adapter to redraw its rows. Before any adapter exists,
        // refresh does nothing.
        refresh();
    }

	@Override
	public void refresh() {
		if (mAdapter!=null) mAdapter.notifyDataSetChanged();
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	          	Bundle bundle = new Bundle();
	        	// The id is the adapter's id for the tapped row, and the details screen receives
	        	// it under the key "ID".
	        	bundle.putLong("ID", id);
	        	launchDetailsActivity(bundle, "AnnouncementDetails");
			}
		};
	}
	
	@Override
	protected void bindListViewContents(int layout) {

	}

	@Override
	protected void styleViews() {

	}

	@Override
	public Cursor getLoaderContents() {
		return Announcement.getCurrentAnnouncements();
	}

	@Override
	protected void onLoaderFinish(Cursor data) {
		// The adapter comes from the loader helper rather than from the data argument. The message
		// is shown when the list has no rows.
		setListAdapter(mLoaderHelper.getAdapter(), "No announcements available now");
		mListView.setOnItemClickListener(getOnItemClickListener());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.list_standard_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rtnValue = false;
		// Only the search item is handled here. Every other item goes to the base class, and its
		// result is returned unchanged.
		switch (item.getItemId()) {
		case R.id.search:
			launchDetailsActivity(null, "AnnouncementSearch");
			rtnValue = true;
			break;
		default:
			rtnValue = super.onOptionsItemSelected(item);
		}

		return rtnValue;
	}

	@Override
	protected QMCursorAdapter createListAdapter(Cursor data) {
		// Rows are clickable only when a component named AnnouncementDetails exists, so the click
		// listener never targets a missing screen.
		return new AnnouncementRowCursorAdapter(mContext, data, R.layout.cards_row, true, QMActivity.hasDetailsComponent("AnnouncementDetails"));
	}

}
