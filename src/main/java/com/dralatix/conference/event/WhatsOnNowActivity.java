/*
 * Lists events happening now or within a set number of minutes ahead, and opens an event's details
 * when a row is tapped. bindListViewContents runs the events query. It builds the row adapter and
 * list on its first call, and on later calls hands the adapter the new cursor. The newest cursor
 * stays in mCursor so onDestroy can close it.
 */
package com.dralatix.conference.event;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.event.adapter.EventRowCursorAdapter;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Event;
import com.dralatix.tools.log.QL;

public class WhatsOnNowActivity extends QMListActivity {

	private EventRowCursorAdapter mEventAdapter;
	/**
	 * Holds the cursor from the most recent events query; it is replaced on each bind and closed
	 * in onDestroy.
	 */
	protected Cursor mCursor;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_sticky);
		setupActivity();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setRowContentView(R.layout.events_row);
	}
	
	@Override
	protected void styleViews(){	}
	
	@Override
	protected void bindListViewContents(int listViewRowResource) {
		
		// This stays 0 when the "PlusTimeInterval" argument is missing or not an integer, because
		// any exception from the lookup or the parse is swallowed.
		int whatsOnTimeFrameInMinutes = 0;
		try{
			whatsOnTimeFrameInMinutes = Integer.parseInt(qComponent.getArgument("PlusTimeInterval"));
		} catch (Exception e){}
		mCursor = Event.getEventsWhatsOnNow(whatsOnTimeFrameInMinutes);
		String title = L.getString(this, L.LABEL_EMPTY_WHATS_ON_TITLE, R.string.WhatsOn_emptyMessage);
		String subtext = L.getString(this, L.LABEL_EMPTY_WHATS_ON_MESSAGE, R.string.WhatsOn_emptySubtext);
		
		// The adapter, empty-state background and empty-state texts are set up only once. Later
		// binds reuse the adapter and give it the fresh cursor.
		if (mEventAdapter == null) {
			mEventAdapter = new EventRowCursorAdapter(this, mCursor, listViewRowResource);
			setListAdapter(mEventAdapter, R.drawable.bg_whats_on_now, title, subtext);
		}else{
			mEventAdapter.changeCursor(mCursor);
		}
		mListView.setOnItemClickListener(getItemClickListener());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCursor != null) {
			mCursor.close();
		}
	}

	@Override
	protected void bindContents(){
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long itemID) {
				QL.with(this).i("Item clicked: " + itemID);
				Bundle bundle = new Bundle();
				// Records the tapped position before opening the "EventDetails" component with the
				// row's item id under "ID".
				mListPositionToRemember = position;
				bundle.putLong("ID", itemID);
				String detailComponentKey = "EventDetails";
				
				launchDetailsActivity(bundle, detailComponentKey);
				
			}
		};
	}
	
}
