/*
 * Loader-driven version of the maps list. getLoaderContents supplies the cursor from
 * Map.getAllMap, and getLoaderHelper supplies the helper that handles it. createListAdapter wraps
 * a cursor in a MapsCursorAdapter with the venues row layout, and onLoaderFinish installs the
 * helper's adapter and the click listener. Tapping a row replaces the content area with an
 * InteractiveMapFragment that is given the map's object id, and puts that change on the back
 * stack.
 */
package com.dralatix.conference.map;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.map.adapter.MapsCursorAdapter;
import com.dralatix.conference.map.details.InteractiveMapFragment;
import com.dralatix.generic.loader.CursorLoaderHelperImpl;
import com.dralatix.generic.loader.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.model.Map;

public class MapsListFragment extends QMListLoaderFragment<QMCursorAdapter, Cursor> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With the options menu turned off, the framework does not call onCreateOptionsMenu below,
		// so the list menu is not shown.
		setHasOptionsMenu(false);
	}

	@Override
	protected void styleViews() {

	}

	@Override
	protected int getRowLayout() {
		return R.layout.venues_row;
	}

	@Override
	protected void bindListViewContents(int layout) {

	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Map qMap = new Map(id);
				Bundle b = new Bundle();
				b.putString("activeRecordObjectID", qMap.getObjectId());
				qMap.invalidate();
				Fragment f = new InteractiveMapFragment();
				f.setArguments(b);
				FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
				// This replaces whatever R.id.content holds, and the back stack entry lets Back
				// return to the list.
				trans.replace(R.id.content, f);
				trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				trans.addToBackStack(null);
				trans.commit();
			}
		};
	}

	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.list_standard_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public Cursor getLoaderContents() {
		return Map.getAllMap();
	}

	@Override
	protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
		return new CursorLoaderHelperImpl();
	}

	@Override
	protected void onLoaderFinish(Cursor data) {
		// This runs after each load; the adapter is taken from the loader helper, not built from
		// the Cursor argument.
		this.setListAdapter(mLoaderHelper.getAdapter(),"");
		mListView.setOnItemClickListener(getOnItemClickListener());
	}

	@Override
	protected QMCursorAdapter createListAdapter(Cursor data) {
		return new MapsCursorAdapter(mContext, data, getRowLayout(), true);
	}

}
