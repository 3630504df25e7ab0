/*
 * Binds each track from a cursor row into a subtitle row layout, showing only the title and hiding
 * the subtitle. The title color and size come from the default style sheet.
 */
package com.dralatix.conference.event.tracks.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Track;
import com.dralatix.utility.TextUtility;

public class TracksRowCursorAdapter extends QMCursorAdapter {

    private final LayoutInflater mInflater;
    private int layout;
    /**
     * This holds the title view from the most recent bindContents call, and styleContents acts on
     * it, so before the first bind it is null.
     */
    private TextView mTrackTextView;
    
    public TracksRowCursorAdapter(Context context, Cursor c, int layout) {
        super(context, c, layout, true);
        mInflater = LayoutInflater.from(context);
        this.layout = layout;
    }

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		// The track is built from the cursor at whatever position the adapter has moved it to for
		// this row.
		Track track = new Track(cursor);
		
		mTrackTextView = (TextView)view.findViewById(R.id.listSubtitleRowTitle);
		TextUtility.setText(mTrackTextView, track.getString("title"));
		
		TextView subTitle = (TextView)view.findViewById(R.id.listSubtitleRowSubtitle);		
		TextUtility.setViewVisibility(subTitle, View.GONE);
	}

	@Override
	protected void styleContents() {
		// Only the view bound last is styled here, not every row.
		TextUtility.setTextColor(mTrackTextView, QMDefaultStyleSheet.getPrimaryColor());
		TextUtility.setTextSize(mTrackTextView, QMDefaultStyleSheet.getDefaultTextSize());
	}
    
}
