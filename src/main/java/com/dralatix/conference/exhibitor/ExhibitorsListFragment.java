/*
 * Lists exhibitors sorted by company in a fragment whose data comes through a loader.
 * getLoaderContents supplies the cursor and CursorLoaderHelperImpl manages it. createListAdapter
 * wraps a cursor in an ExhibitorRowCursorAdapter using the logo row layout. onLoaderFinish
 * installs the helper's adapter, the empty-list message and the row click listener. A row tap
 * opens ExhibitorDetails with the row id, and the options menu's search item opens
 * ExhibitorSearch.
 */
package com.dralatix.conference.exhibitor;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.exhibitor.adapter.ExhibitorRowCursorAdapter;
import com.dralatix.generic.loader.CursorLoaderHelperImpl;
import com.dralatix.generic.loader.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Exhibitor;

public class ExhibitorsListFragment extends QMListLoaderFragment<QMCursorAdapter, Cursor>{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Without setHasOptionsMenu(true) the framework does not call onCreateOptionsMenu or
        // onOptionsItemSelected on this fragment.
        setHasOptionsMenu(true);
	}
	
	@Override
	protected void styleViews() {}

	@Override
	protected int getRowLayout() {
		return R.layout.exhibitor_row_with_logo;
	}

	/**
	 * Kept empty because the adapter and listener are set in onLoaderFinish instead.
	 */
	@Override
	protected void bindListViewContents(int rowContentViewId) {}
	

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The same "ID" key as ParentActivity's listener, so ExhibitorDetails receives the
                // id the same way from both lists.
                bundle.putLong("ID", id);
                launchDetailsActivity(bundle, "ExhibitorDetails");
            }

        };
    }



    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.list_standard_menu, menu);
    }
	
    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        case R.id.search:
            Bundle b = new Bundle();
            b.putString("component_name_analytics_override", "Search");
            launchDetailsActivity(b, "ExhibitorSearch");
            return true;
        }
        // Items other than search fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public Cursor getLoaderContents(){
    	// Unlike ExhibitorsActivityWithLogo, no track filter is applied here, so the whole sorted
    	// list is loaded.
    	return Exhibitor.getExhibitorsListSortedByCompany();
    }

	@Override
	protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
		return new CursorLoaderHelperImpl();
	}

	@Override
	protected void onLoaderFinish(Cursor data) {
        String emptyMessageTitle = L.getString(L.LABEL_EMPTY_EXHIBITORS,
                getString(R.string.Component_emptyMessage));
        // The adapter comes from mLoaderHelper rather than from data. The empty message is the
        // L.LABEL_EMPTY_EXHIBITORS label, with Component_emptyMessage passed alongside it,
        // formatted with the component title.
        setListAdapter(mLoaderHelper.getAdapter(), 0, L.format(emptyMessageTitle, qComponent.getTitle()),
                "");
        mListView.setOnItemClickListener(getOnItemClickListener());		
	}
	
	@Override
	protected QMCursorAdapter createListAdapter(Cursor data) {
		// Item clicks are always enabled here, whereas ParentActivity enables them only when an
		// ExhibitorDetails component exists.
		return new ExhibitorRowCursorAdapter(mContext, data, getRowLayout(),ExhibitorRowCursorAdapter.SHOW_NAME_WITH_BOOTH_NUMBER, true);
	}

}
