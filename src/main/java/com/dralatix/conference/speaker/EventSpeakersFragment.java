/*
 * Lists the speakers of a single event, identified by the row id passed under "ID" in the
 * launching intent's extras. Its bindListViewContents override swaps ParentActivity's all-speaker
 * query for one filtered by the event's "eventId" value and turns section headers off. Row clicks
 * reuse ParentActivity's listener that opens speaker details. The background is made transparent.
 */
package com.dralatix.conference.speaker;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.speaker.adapter.SpeakerRowCursorAdapter;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Speaker;

public class EventSpeakersFragment extends ParentActivity{
	private Event mEvent;
	private Cursor mCursor;
	private SpeakerRowCursorAdapter mSpeakerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.list_view_sticky);
		Bundle extras = getIntent().getExtras();
		
		// getLong returns 0 when the "ID" key is absent, so the Event is then built from id 0.
		long _id = extras.getLong("ID");
		mEvent = new Event(_id);
		
		setupActivity();
		setRowContentView(R.layout.speakers_row);
		

	}
	
	/**
	 * Uses a transparent background for this container
	 */
	@Override
	protected void setBackground() {
		setBackgroundColor(Color.TRANSPARENT);
	};
	
	protected void bindListViewContents(int rowLayout) {
		
		// Filters on the event's own "eventId" field, not on the row id read from the extras.
		mCursor = Speaker.getSpeakersByEventId(mEvent.getString("eventId"));
		mSpeakerAdapter = new SpeakerRowCursorAdapter(this, mCursor,rowLayout,mListView);
		mSpeakerAdapter.setShowHeaders(false);
		setListAdapter(mSpeakerAdapter, "No Speakers Found");
		mListView.setOnItemClickListener(getItemClickListener());
		mListView.requestFocus();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Both are null-checked because the list may never have been bound or the event never
		// created before destruction.
		if(mCursor != null) mCursor.close();
		if(mEvent != null) mEvent.invalidate();
	}
	
	@Override
	public boolean shouldReportAnalytics() {
		return false;
	}

	
	@Override
	public String[] getAnalyticsParams(){ 
		return new String[]{"Speaker Tab"};
	}
}
