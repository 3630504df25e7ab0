/*
 * Lists videos in a plain list activity and opens a tapped video's URL. onCreate sets the layout
 * and runs the setup steps, then passes the row layout to setRowContentView. bindListViewContents
 * builds the cursor adapter from Video.getVideosListByTitle, sets the empty message and attaches
 * the click listener. A click loads the Video by row id and sends YouTube links to a view intent
 * and any other link to the device browser. It then reports analytics and invalidates the record.
 */
package com.dralatix.conference.video;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.video.adapter.VideoRowCursorAdapter;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Video;
import com.dralatix.utility.ActivityUtility;

public class VideosActivity extends QMListActivity {
	
	private VideoRowCursorAdapter cursorAdapter;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.list_view_sticky);
        setupActivity();
        styleViews();
        bindContents();
        
        // Passed last, after the layout and views are ready; the resource bindListViewContents
        // receives is the row layout each list entry uses.
        setRowContentView(R.layout.video_row);
	}
	
	protected void bindContents() {
    }
	
	protected void styleViews() {        
    }
	
	public OnItemClickListener getItemClickListener() {
        return new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) { 
                Video video = new Video(id);
                String url = video.getString("AndroidUrl");
                // Any URL containing "youtube" goes through an ACTION_VIEW intent, so an installed
                // app can take it; any other URL opens in the device browser.
                if (url.contains("youtube")) {
                	try {
	                	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        			startActivity(i);
                	} catch (Exception e) {
                		ActivityUtility.showShortToastMessage(VideosActivity.this, "No activity found to handle " + url);
                	}
                } else {
                	ActivityUtility.openInDeviceBrowser(VideosActivity.this, url);
                }
                reportAnalytics("details:primary", video.getObjectId());
                // Called only after the last read of the record, including getObjectId for
                // analytics.
                video.invalidate();
             }
        };
    }

	@Override
	protected void bindListViewContents(int resource) {
		Cursor cursor = Video.getVideosListByTitle();
		cursorAdapter = new VideoRowCursorAdapter(this, cursor, resource,mListView);

		// The localized label is used when present, with the resource string as the fallback;
		// L.format then fills in the component title.
		String emptyMessageTitle = L.getString(L.LABEL_EMPTY_VIDEOS, getString(R.string.Component_emptyMessage));

		setListAdapter(cursorAdapter, 0, L.format(emptyMessageTitle, qComponent.getTitle()), "");
		mListView.setOnItemClickListener(getItemClickListener());
		// Shows the row count, e.g. "12 records", through the debug message helper.
		ActivityUtility.showDebugMessage(this, cursor.getCount() + " records", Toast.LENGTH_SHORT);
	}
	
}
