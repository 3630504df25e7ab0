/*
 * Loader-based sponsor list. getLoaderContents supplies the sponsor cursor, and createListAdapter
 * wraps a cursor in a SponsorRowCursorAdapter with logos shown. onLoaderFinish attaches the loader
 * helper's adapter with a localized empty-list message and sets the click listener. Tapping a row
 * opens "SponsorDetails" with that row's id, and the search menu item opens "SponsorSearch".
 */
package com.dralatix.conference.sponsor;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.sponsor.adapter.SponsorRowCursorAdapter;
import com.dralatix.generic.loader.CursorLoaderHelperImpl;
import com.dralatix.generic.loader.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Sponsor;

public class SponsorsListFragment extends
		QMListLoaderFragment<QMCursorAdapter, Cursor> {

	private SponsorRowCursorAdapter mSponsorAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Enable the options menu
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Create the view
		setupFragment(mView);

		// bindListViewContents is overridden empty below, so this call does nothing; rows are
		// bound in onLoaderFinish.
		bindListViewContents(R.layout.sponsors_row);

		return mView;
	}

	@Override
	protected void styleViews() {}

	@Override
	protected int getRowLayout() {
		return R.layout.sponsors_row;
	}
	
	@Override
	protected void bindListViewContents(int layout) {}
	
	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener(){
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// The clicked row's id is passed to the details screen under the key "ID".
				bundle.putLong("ID", id);
				launchDetailsActivity(bundle, "SponsorDetails");
			}
		};
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.list_standard_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean wasSelected = false;
		switch (item.getItemId()) {
		case R.id.search: {
			// Code to switch activity
			launchDetailsActivity(null, "SponsorSearch");
			wasSelected = true;
			break;
		}
		default:
			// Items not handled here go to the superclass, and its result is returned.
			wasSelected = super.onOptionsItemSelected(item);
			break;
		}
		return wasSelected;
	}
	
	@Override
	public Cursor getLoaderContents() {
		return Sponsor.getSponsorsBySponsorType();
	}
	@Override
	protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
		return new CursorLoaderHelperImpl();
	}
	/**
	 * The data argument is not used directly: the adapter comes from mLoaderHelper, and the click
	 * listener is set again on each finished load.
	 */
	@Override
	protected void onLoaderFinish(Cursor data) {
		// Bind the adapter to the listview
		super.setListAdapter(mLoaderHelper.getAdapter(), L.formatWithLocalizedKey(
				L.LABEL_EMPTY_SPONSORS,
				getString(R.string.LABEL_EMPTY_SPONSORS), qComponent.getTitle()));

		mListView.setOnItemClickListener(getOnItemClickListener());
	}
	/**
	 * Uses the same row layout that getRowLayout reports, with list clicks and logos both enabled.
	 */
	@Override
	protected QMCursorAdapter createListAdapter(Cursor data) {
		return new SponsorRowCursorAdapter(mContext,data,
				getRowLayout(), true, true);
	}
}
