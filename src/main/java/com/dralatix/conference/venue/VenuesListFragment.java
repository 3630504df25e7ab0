/*
 * Venue list fragment that loads venues through a cursor loader instead of querying during
 * creation. The loader runs the name-ordered venue query, and an adapter is built from its cursor.
 * The adapter and click listener are attached to the list only when loading finishes. Unlike
 * ParentActivity's handler, each tap opens the venue details screen by row id, with no map
 * routing.
 */
package com.dralatix.conference.venue;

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
import com.dralatix.conference.venue.adapter.VenueRowCursorAdapter;
import com.dralatix.generic.loader.CursorLoaderHelperImpl;
import com.dralatix.generic.loader.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.model.Venue;

public class VenuesListFragment extends QMListLoaderFragment<QMCursorAdapter, Cursor> {

    private VenueRowCursorAdapter mVenueAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not called and the standard list menu does not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        setupFragment(mView);

        // Binding here does nothing; the list gets its adapter in onLoaderFinish once the cursor
        // is ready.
        bindListViewContents(getRowLayout());

        return mView;
    }

    @Override
    protected int getRowLayout() {
        return R.layout.venues_row;
    }

    @Override
    public Cursor getLoaderContents() {
        return Venue.getVenuesListOrderByName();
    }

    @Override
    protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
        return new CursorLoaderHelperImpl();
    }

    @Override
    protected void onLoaderFinish(Cursor cursor) {
        // The adapter comes from the loader helper rather than from the cursor argument, and the
        // click listener is attached only at this point, after the first load.
        setListAdapter(mLoaderHelper.getAdapter(), "");
        mListView.setOnItemClickListener(getOnItemClickListener());
    }

    @Override
    protected QMCursorAdapter createListAdapter(Cursor cursor) {
        return new VenueRowCursorAdapter(mContext, cursor, getRowLayout(), mListView);
    }

    @Override
    protected void bindListViewContents(int layout) {
        // set the adapter later.

    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        AdapterView.OnItemClickListener theListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> list, View view,
                                    int position, long id) {
                Bundle theBundle = new Bundle();

                theBundle.putLong("ID", id);
                launchDetailsActivity(theBundle, "VenueDetails");

            }
        };
        return theListener;
    }

    @Override
    protected void styleViews() {
    }

    /** {@inheritDoc} */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.list_standard_menu, menu);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem aItem){
        // Every menu item falls through to the superclass handler.
        switch (aItem.getItemId()) {
            default:
                return super.onOptionsItemSelected(aItem);
        }
    }
}
