/*
 * Loader-driven speaker list. getLoaderContents runs the name-sorted speaker query, and a
 * CursorLoaderHelperImpl produces the adapter through createListAdapter. onLoaderFinish then
 * attaches that adapter with the localized empty-list text and a click listener that opens
 * "SpeakerDetails" with the row id. The options menu adds the standard list menu, whose search
 * item opens "SpeakerSearch".
 */
package com.dralatix.conference.speaker;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.speaker.adapter.SpeakerRowCursorAdapter;
import com.dralatix.generic.loader.CursorLoaderHelperImpl;
import com.dralatix.generic.loader.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Speaker;

public class SpeakersListFragment extends QMListLoaderFragment<QMCursorAdapter, Cursor> {
	
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu below is never called for this fragment.
		setHasOptionsMenu(true);
	};
	
	@Override
	protected void styleViews() {
		
	}

	@Override
	protected int getRowLayout() {
		return R.layout.speakers_row;
	}

	@Override
	protected void bindListViewContents(int rowLayout) {
		//do nothing, overriding adapter creation.
	}
	
	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
			return new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Bundle bundle = new Bundle();
			bundle.putLong("ID", id);
			launchDetailsActivity(bundle,"SpeakerDetails");
		}};
	};
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
	    inflater.inflate(R.menu.list_standard_menu, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean resume = true;
	    switch (item.getItemId()) {
	        case R.id.search:
	            // Passes a null bundle, so unlike ParentActivity.launchSearchView no analytics
	            // override or no-animation flag is sent.
	            launchDetailsActivity(null,"SpeakerSearch");
	            resume = true;
	            break;
	        default:
	        	// Any other item goes to the superclass, and its handled result is returned
	        	// unchanged.
	        	resume = super.onOptionsItemSelected(item);
	    }
	    return resume;
	}
	
	//Loader methods
	
	@Override
	public Cursor getLoaderContents(){
		return Speaker.getSpeakersListSortedByName();
	}
	
	@Override
	protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
		return new CursorLoaderHelperImpl();
	}
	
	@Override
	protected void onLoaderFinish(Cursor data) {
		// Takes the adapter from the helper rather than using data directly. The click listener is
		// attached only once loading has finished.
		setListAdapter(mLoaderHelper.getAdapter(), L.formatWithLocalizedKey(L.LABEL_EMPTY_SPEAKERS, getString(R.string.LABEL_EMPTY_SPEAKERS), qComponent.getTitle()));
		mListView.setOnItemClickListener(getOnItemClickListener());
	}
	@Override
	protected QMCursorAdapter createListAdapter(Cursor data) {
		// Same row adapter the other speaker lists use, with headers left at its default.
		return new SpeakerRowCursorAdapter(mContext, data, getRowLayout(), mListView);
	}
	
}
