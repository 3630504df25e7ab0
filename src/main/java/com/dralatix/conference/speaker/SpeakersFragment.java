/*
 * Fragment form of the all-speakers list. When its view is created it runs setup, finds the list
 * view, queries speakers sorted by name and attaches a row adapter. A row click opens
 * "SpeakerDetails" with the clicked row id under "ID".
 */
package com.dralatix.conference.speaker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.speaker.adapter.SpeakerRowCursorAdapter;
import com.dralatix.qmactivity.QMListFragment;
import com.dralatix.quickstart.model.Speaker;
import com.dralatix.utility.ActivityUtility;

public class SpeakersFragment extends QMListFragment {
	private SpeakerRowCursorAdapter mSpeakerAdapter;
	
	@Override
	protected int getFragmentLayout() {
		return R.layout.list_view_sticky;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Uses the mView prepared by the superclass call above. Setup must come before the bind
		// because it assigns mListView, which the bind dereferences.
		setupFragment(mView);
		bindListViewContents(R.layout.speakers_row);
		return mView;
	}
	
	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		// Without this lookup, bindListViewContents would set the adapter on an unassigned list
		// view.
		mListView = (ListView) view.findViewById(R.id.listView);
	}
	
	@Override
	protected void styleViews() {
		
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// mCursor is inherited. Each bind closes the old one before replacing it; the last one is
		// closed here.
		if(mCursor != null) mCursor.close();
	}
	
	protected void bindListViewContents(int rowLayout) {
		if(mCursor != null) mCursor.close();
		mCursor = Speaker.getSpeakersListSortedByName();

		if(mCursor.getCount()==0) {
			ActivityUtility.showDebugMessage(getActivity(), "No speakers found in the database");
		}else {
			ActivityUtility.showDebugMessage(getActivity(), mCursor.getCount() + " speakers found");
		}
		// Unlike ParentActivity, the adapter goes straight onto the list, with no empty-list text
		// and headers left at the adapter's default.
		mSpeakerAdapter = new SpeakerRowCursorAdapter(mContext, mCursor,rowLayout,mListView);
		mListView.setAdapter(mSpeakerAdapter);
		// Re-set on every bind, so a rebind keeps clicks working with the new adapter.
		mListView.setOnItemClickListener(getOnItemClickListener());
	}
	
	protected AdapterView.OnItemClickListener getOnItemClickListener(){
		return new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// send the pk ID of the selected record to the specified activity
				Bundle bundle = new Bundle();
				bundle.putLong("ID", id);
				launchDetailsActivity(bundle,"SpeakerDetails");
			}
		};
	}
}
