/*
 * Shows a list of exhibitor tracks, reusing the header rows, banner handling and cursor lifecycle
 * of its parent list activity. Only the title text, the track query and the click target are
 * changed. A tap on the first row opens the full exhibitor listing. A tap on any other row opens
 * the same listing, narrowed to the tapped track's id.
 */
package com.dralatix.conference.event.tracks;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.event.tracks.adapter.TracksRowCursorAdapter;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.model.Track;
import com.dralatix.tools.log.QL;

public class ExhibitorTracksActivity extends TracksActivity {
	
	@Override
	protected void setupActivity() {
		super.setupActivity();
		// The parent has already set this background, so this call sets it again with the same
		// drawable.
		setBackground(R.drawable.bg_views_default);
		((TextView)findViewById(R.id.generic_text)).setText("Exhibitors");
	}
	
	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		
		return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            	
            	Bundle bundle = new Bundle();
            	try {
            		// Position 0 is the first header row that the parent's setupActivity adds, so
            		// it has no track behind it.
            		if(position == 0) {
                		String activityTitle = QMComponent.getComponentByName("Exhibitors").getTitle();
                		bundle.putString("activity_title", activityTitle);
        				launchDetailsActivity(bundle, "ExhibitorsListing");
                	} else {
                    	// The id here is the row id that the cursor adapter reports for the tapped
                    	// item, and it is used to load that track.
                    	Track track = new Track(id);
	                    bundle.putString(QMBundleKeys.EVENT_TRACKS_TRACK_ID, track.getObjectId());
	                    bundle.putString("activity_title", track.getString("title"));
	                    launchDetailsActivity(bundle, "ExhibitorsListing");
	                    QuickAnalytics.reportEvent(track.getString("title"), "");
	                    track.invalidate();
                	}
                } catch(Exception e) {
                    QL.with(this).d(e.getMessage());
                }
            }
        };
	}
	
	@Override
	protected void bindListViewContents(final int layout) {
		// The previous cursor is closed before it is replaced, so rebinding does not leave it
		// open.
		if (mCursor != null) {
			mCursor.close();
		}
        mCursor = Track.getAllExhibitorTracks();
		cursorAdapter = new TracksRowCursorAdapter(this, mCursor, layout);
		mListView.setAdapter(cursorAdapter);
		mListView.setOnItemClickListener(getItemClickListener());
	}
}
