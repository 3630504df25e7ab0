/*
 * Lists the survey links tied to a single event. onCreate reads the event record id from the
 * intent's "ID" extra and resolves it to the event's "eventId" string before calling setupActivity
 * and setRowContentView. bindListViewContents queries the links for that eventId and wraps the
 * cursor in a SurveyRowCursorAdapter. onDestroy closes the cursor.
 */
package com.dralatix.conference.survey;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.SurveySession;

public class EventSurveysFragment extends ParentActivity {
		
	private SurveyRowCursorAdapter cursorAdapter;
	/**
	 * Stays empty when the intent has no extras, and the link query then runs with an empty id.
	 */
	private String eventId = "";
	private Cursor mCursor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_sticky);
		Bundle bundle = getIntent().getExtras();
		if (bundle !=null) {
			long eventRecordId = bundle.getLong("ID");
			Event lEvent = new Event(eventRecordId);
			eventId = lEvent.getString("eventId");
			lEvent.invalidate();
		}
		setupActivity();
		setRowContentView(R.layout.event_survey_row);
	}

	
	@Override
	protected void setBackground() {
		setBackgroundColor(Color.TRANSPARENT);
	}
	
	@Override
	protected void bindListViewContents(int rowLayout) {
		// The cursor is kept in a field so that onDestroy can close it.
		mCursor = SurveySession.getSurveyEventLinksByEventId(eventId);
		super.showCursorCount(mCursor, "Surveys");
		cursorAdapter = new SurveyRowCursorAdapter(this, mCursor, rowLayout, true);
		setListAdapter(cursorAdapter, "No Surveys Found");
		mListView.setOnItemClickListener(getItemClickListener());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A refresh happens only when the adapter already holds at least one row.
		if (cursorAdapter.getCount() > 0){
			refresh();
		}
	}
	@Override
	protected void styleViews() {
		super.styleViews();
	}
	
	@Override
	protected void onDestroy() {
		if (mCursor != null){
			mCursor.close();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean shouldReportAnalytics() {
		return false;
	}

    @Override
    public String[] getAnalyticsParams() {
        return new String[]{"Survey Tab"};
    }
}
