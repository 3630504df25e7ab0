/*
 * Base speaker list screen. It queries every speaker sorted by name and shows the rows through a
 * SpeakerRowCursorAdapter with section headers. A click opens "SpeakerDetails" with the clicked
 * row's id under "ID". Subclasses set a content view, call setupActivity, then call
 * bindListViewContents with a row layout; EventSpeakersFragment replaces the query. Search opens
 * "SpeakerSearch" with no transition animation.
 */
package com.dralatix.conference.speaker;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.speaker.adapter.SpeakerRowCursorAdapter;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Speaker;
import com.dralatix.utility.ActivityUtility;

public class ParentActivity extends QMListActivity{
	
	private Button mSearchButton;
	private Cursor mCursor;
	private SpeakerRowCursorAdapter mSpeakerAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// send the pk ID of the selected record to the specified activity
				Bundle bundle = new Bundle();
				// Same "ID" key that EventSpeakersFragment reads back from its launching intent.
				bundle.putLong("ID", id);
				launchDetailsActivity(bundle,"SpeakerDetails");
			}
		};
	}

	/**
	 * Left empty because the screen's content comes from bindListViewContents.
	 */
	@Override
	protected void bindContents() {
	}
	
	@Override
	protected void styleViews() {
	}
	
	@Override
	protected void setupActivity() {
		super.setupActivity();
	}
	
	protected void bindListViewContents(int rowLayout) {
		
		mCursor = Speaker.getSpeakersListSortedByName();
		
		// Only a debug notice; an empty cursor still gets an adapter and the empty-list label
		// below.
		if(mCursor.getCount()==0) {
			ActivityUtility.showDebugMessage(this, "No speakers found in the database");
		}else {
			ActivityUtility.showDebugMessage(this,mCursor.getCount() + " speakers found");
		}
		mSpeakerAdapter = new SpeakerRowCursorAdapter(this, mCursor,rowLayout,mListView);
		mSpeakerAdapter.setShowHeaders(true);
		// The empty-list text is built from the localized key, the bundled string resource and the
		// component's title.
		setListAdapter(mSpeakerAdapter, L.formatWithLocalizedKey(L.LABEL_EMPTY_SPEAKERS, getString(R.string.LABEL_EMPTY_SPEAKERS), qComponent.getTitle()));
		mListView.setOnItemClickListener(getItemClickListener());
		mListView.requestFocus();
		
	}
	
	/**
	 * Launches the search activity for Speakers
	 */
	@Override
	public void launchSearchView() {
		Bundle bundle = new Bundle();
		// Tags the launched screen as "Search" for analytics instead of its own component name.
		bundle.putString("component_name_analytics_override","Search");
		launchDetailsActivity(bundle,"SpeakerSearch", Intent.FLAG_ACTIVITY_NO_ANIMATION);
	}

	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Closes only this class's private cursor; subclasses that keep their own must close it
		// themselves.
		if(mCursor != null) mCursor.close();
	}
	
}
