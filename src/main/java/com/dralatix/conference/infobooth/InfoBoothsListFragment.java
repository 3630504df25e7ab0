/*
 * Loads the info booth list through a loader and shows it in a list. getLoaderContents supplies
 * the cursor and CursorLoaderHelperImpl drives the load. createListAdapter wraps the data in
 * InfoBoothRowCursorAdapter using the info_booth_row layout. When loading finishes, onLoaderFinish
 * installs the adapter with an empty-list message and attaches the click listener. Tapping a row
 * opens "InfoBoothDetails" with the row id under "ID".
 */
package com.dralatix.conference.infobooth;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.generic.loader.CursorLoaderHelperImpl;
import com.dralatix.generic.loader.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.InfoBooth;

/**
 * A List Fragment class for InfoBooth.
 */
public class InfoBoothsListFragment  extends QMListLoaderFragment<QMCursorAdapter, Cursor> {

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(false);
	}

	@Override
	protected void styleViews() {
	}

    @Override
    protected int getRowLayout() {
        return R.layout.info_booth_row;
    }

    /**
     * Left empty because rows here come from createListAdapter once the loader delivers data.
     */
    @Override
    protected void bindListViewContents(int layout) {

    }

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Bundle bundle = new Bundle();
				// id is the adapter's id for the tapped row, and the details screen reads it under
				// the "ID" key.
				bundle.putLong("ID", id);
				launchDetailsActivity(bundle, "InfoBoothDetails");
			}
		};
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater ){
		inflater.inflate( R.menu.list_standard_menu, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

    @Override
    public Cursor getLoaderContents() {
        return InfoBooth.getInfoBoothsList();
    }

    @Override
    protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
        return new CursorLoaderHelperImpl();
    }

    @Override
    protected void onLoaderFinish(Cursor data) {
        // The localized empty label is looked up by key, with the Component_emptyMessage string
        // resource as the fallback.
        String emptyMessageTitle = L.getString(L.LABEL_EMPTY_INFO_BOOTH, getString( R.string.Component_emptyMessage ));
        // The label is formatted with this component's title so the empty message names the
        // screen.
        setListAdapter(mLoaderHelper.getAdapter(), 0, L.format(emptyMessageTitle, qComponent.getTitle()), "");

        // The listener is set again each time loading finishes, after the adapter has been
        // installed.
        mListView.setOnItemClickListener(getOnItemClickListener());
    }

    @Override
    protected QMCursorAdapter createListAdapter(Cursor data) {
        // The adapter uses getRowLayout, so rows and list stay on the same info_booth_row layout.
        return new InfoBoothRowCursorAdapter(mContext , data , getRowLayout());
    }
}
