/*
 * Lists all event tracks from a database cursor under two header rows, a "Full Schedule" row and a
 * "Tracks" section header. A tap opens the "Events" screen, either unfiltered or filtered by the
 * tapped track's id. The cursor is shared with subclasses through mCursor, which is closed
 * whenever it is rebound and again in onDestroy. Banner rotation follows the activity's onStart
 * and onStop and runs only when mBanners is non-null.
 */
package com.dralatix.conference.event.tracks;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.ad.RotatingBannerAds;
import com.dralatix.conference.event.tracks.adapter.TracksRowCursorAdapter;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.model.Track;
import com.dralatix.tools.log.QL;

public class TracksActivity extends QMListActivity {

	/**
	 * This is the cursor that the current adapter reads from, and subclasses also replace and
	 * close it.
	 */
	protected Cursor mCursor;
	protected RotatingBannerAds mBanners;
	protected TracksRowCursorAdapter cursorAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_sticky);
		mBannerAdImageView = (ImageView)findViewById(R.id.mainBannerAd);    
		// The banner image slot is hidden as soon as the layout is inflated.
		mBannerAdImageView.setVisibility(View.GONE);
		// The header views are added here, ahead of setRowContentView, because older ListView
		// versions accept header views only before an adapter is set.
		setupActivity();
		
		setRowContentView(R.layout.list_subtitle_row);
	}
	
	@Override
	protected void styleViews() {
	}
	
	@Override
	protected void setupActivity() {
		super.setupActivity();
		setBackground(R.drawable.bg_views_default);
		
		LayoutInflater inflater = getLayoutInflater();
		// With a null parent, the row's root layout parameters are not applied until the list adds
		// it as a header.
		View scheduleView = inflater.inflate(R.layout.generic_row, null);
		
		TextView tv = (TextView) scheduleView.findViewById(R.id.generic_text);
		tv.setText("Full Schedule");
		tv.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
		// setPadding takes raw pixels, so these values do not scale with screen density.
		tv.setPadding(0,8,2,8);
		ImageView iv = (ImageView) scheduleView.findViewById(R.id.generic_image);
		iv.setVisibility(View.GONE);
		// Headers take positions in the order they are added: the schedule row is position 0, the
		// "Tracks" header is 1, and cursor rows start at 2.
		mListView.addHeaderView(scheduleView);
		
		View header = inflater.inflate(R.layout.header_row, null);
		TextView tvheaderName = ((TextView)header.findViewById(R.id.headerTextView));
		tvheaderName.setText("Tracks");
		
		mListView.addHeaderView(header);
	}
	
	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            	
            	Bundle bundle = new Bundle();
            	try {
                	// Position 0 is the "Full Schedule" row, so it opens Events unfiltered, with
                	// the Events component's title.
                	if(position == 0) {
                		String eventName = QMComponent.getComponentByName("Events").getTitle();
		                bundle.putString("activity_title", eventName);
                		launchDetailsActivity(bundle, "Events");
                		
                	} else {
                    	// For any other row, the id comes from the cursor adapter and is used to
                    	// load the track whose id and title are passed on.
                    	Track track = new Track(id);
	                    bundle.putString(QMBundleKeys.EVENT_TRACKS_TRACK_ID, track.getObjectId());
	                    bundle.putString("activity_title", track.getString("title"));
	                    launchDetailsActivity(bundle, "Events");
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
	protected void bindContents() {
	}
	
	@Override
	protected void bindListViewContents(final int layout) {
		if (mCursor != null) {
			mCursor.close();
		}
		// The new query replaces the whole cursor, and a new adapter is built around it.
		mCursor = Track.getAllTracks(); 		
		cursorAdapter = new TracksRowCursorAdapter(this, mCursor, layout);
		mListView.setAdapter(cursorAdapter);
		mListView.setOnItemClickListener(getItemClickListener());		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (mBanners != null) {
			mBanners.startRotate();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mBanners != null) {
			mBanners.stopRotate();
		}
	}

	@Override
	protected void onDestroy() {
		// The cursor is closed before the superclass teardown runs.
		if(mCursor!=null)
			mCursor.close();
		super.onDestroy();
	}
}
