/*
 * Provides the parts of a loader-backed list of events that start now or within
 * mWhatsOnTimeFrameInMinutes. getLoaderContents runs the query, and a CursorLoaderHelperImpl
 * manages the load. createListAdapter wraps a cursor in an EventRowCursorAdapter that uses the
 * events_row layout. onLoaderFinish attaches the helper's adapter with the What's On empty-state
 * texts and a click handler that opens event details by id.
 */
package com.dralatix.conference.event;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.event.adapter.EventRowCursorAdapter;
import com.dralatix.generic.loader.CursorLoaderHelperImpl;
import com.dralatix.generic.loader.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Event;
import com.dralatix.tools.log.QL;

public class WhatsOnNowListFragment extends QMListLoaderFragment<QMCursorAdapter, Cursor>{

	/**
	 * Sets how many minutes past now to include. onCreate reads it from the "PlusTimeInterval"
	 * argument and uses 119 when the key is absent.
	 */
	protected int mWhatsOnTimeFrameInMinutes = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Fragments created without arguments fall back to the default time frame
    	mWhatsOnTimeFrameInMinutes = args != null ? args.getInt("PlusTimeInterval", 119) : 119;
	}

	@Override
	protected int getRowLayout() {
		return R.layout.events_row;
	}


	@Override
	protected void styleViews() {
	}
	
	@Override
	public Cursor getLoaderContents(){
		// This mCursor is a local variable; the query result goes straight back to the caller and
		// is not kept in a field.
		Cursor mCursor = Event.getEventsWhatsOnNow(mWhatsOnTimeFrameInMinutes);
		return mCursor;
	}

	@Override
	protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
		return new CursorLoaderHelperImpl();
	}
	
	@Override
	protected void onLoaderFinish(Cursor cursor) {
		String title = L.getString(mContext, L.LABEL_EMPTY_WHATS_ON_TITLE, R.string.WhatsOn_emptyMessage);
		String subtext = L.getString(mContext, L.LABEL_EMPTY_WHATS_ON_MESSAGE, R.string.WhatsOn_emptySubtext);
		// Attaches the adapter held by mLoaderHelper instead of building one from the cursor
		// argument. It also sets the What's On background, title and subtext for the empty list.
		setListAdapter(mLoaderHelper.getAdapter(), R.drawable.bg_whats_on_now, title, subtext);
		mListView.setOnItemClickListener(getOnItemClickListener());
	}
	
	@Override
	protected QMCursorAdapter createListAdapter(Cursor cursor) {
		QMCursorAdapter eventAdapter = new EventRowCursorAdapter(mContext, cursor, getRowLayout());
		return eventAdapter;
	}
	
	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long itemID) {
				QL.with(this).i("Item clicked: " + itemID);
				Bundle bundle = new Bundle();
				// Records the tapped position, then opens "EventDetails" with the row's item id
				// under "ID".
				mListPositionToRemember = position;
				bundle.putLong("ID", itemID);
				String detailComponentKey = "EventDetails";
				launchDetailsActivity(bundle, detailComponentKey);
			}
		};
	}

}
