/*
 * Loads the track list on a loader as TrackRow items. Item 0 is a "Schedule" row with no track,
 * and one row follows for each track in the database. The loaded list is kept in listOfTracks so
 * that taps can be mapped back to rows by position. The loader helper's adapter is attached only
 * when loading finishes, and the click listener is attached at the same time.
 */
package com.dralatix.conference.event.tracks;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.event.tracks.adapter.TracksRowArrayAdapter;
import com.dralatix.generic.loader.ArrayLoaderHelperImpl;
import com.dralatix.generic.loader.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.model.Track;

import java.util.ArrayList;

public class TracksListFragment extends QMListLoaderFragment<QMArrayAdapter<?>, ArrayList<?>>{

	/**
	 * This field is filled by getLoaderContents and read by the click handler, so taps rely on the
	 * list order it built.
	 */
	private ArrayList<TrackRow> listOfTracks;

	@Override
	protected void styleViews() {
		
	}
	
	@Override
	protected int getRowLayout() {
		return R.layout.list_subtitle_row;
	}

	@Override
	public ArrayList getLoaderContents() {
		ArrayList<TrackRow> resultList = new ArrayList<TrackRow>();
		
		String fullScheduleTitle = "Schedule";
		String fullScheduleComponentKey = "Events";
		
		// A null track marks this as the schedule row, and the row adapter styles it as a heading
		// without an arrow.
		TrackRow fullScheduleTrackRow = new TrackRow(fullScheduleTitle, null, fullScheduleComponentKey);
		resultList.add(fullScheduleTrackRow);
		
		mCursor = Track.getAllTracks();
		
		// Each cursor position becomes one row after the schedule row; for example, 3 tracks
		// produce a list of 4 rows.
		for (int i = 0; i < mCursor.getCount(); i++) {
			Track qTrack = new Track(mCursor, i);
			TrackRow qTrackRow = new TrackRow(qTrack);
			resultList.add(qTrackRow);
		}
		listOfTracks = resultList;
		return resultList;
	}

	@Override
	protected LoaderAdapterHelper<QMArrayAdapter<?>, ArrayList<?>> getLoaderHelper() {
		return new ArrayLoaderHelperImpl<QMArrayAdapter<?>, ArrayList<?>>();
	}
	
	@Override
	protected void onLoaderFinish(ArrayList data) {
		// The adapter is taken from the loader helper, which is expected to have built it through
		// createListAdapter.
		setListAdapter(mLoaderHelper.getAdapter(), "");
		mListView.setOnItemClickListener(getOnItemClickListener());
	}

	@Override
	protected QMArrayAdapter createListAdapter(ArrayList data) {
		return new TracksRowArrayAdapter(mContext, getRowLayout(), data);
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The clicked position is used directly as the index into the loaded list.
				TrackRow qTrackRow = listOfTracks.get(position);
				if(position == 0) {
					// Unlike the activity version, the schedule row launches Events with a null
					// bundle, so no title is passed.
					launchDetailsActivity(null, "Events");
				}else {
				Track track = qTrackRow.getTrack();
					bundle.putString(QMBundleKeys.EVENT_TRACKS_TRACK_ID, track.getObjectId());
					bundle.putString("activity_title", track.getString("title"));
					launchDetailsActivity(bundle, "Events");
					QuickAnalytics.reportEvent(track.getString("title"), "");
					track.invalidate();
				}
			}	
		};
	}
}
