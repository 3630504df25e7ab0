/*
 * Binds TrackRow items into subtitle rows. The schedule row, which has no track, gets bold
 * primary-color text and no arrow. Track rows get normal secondary-color text with an arrow. The
 * subtitle view is always hidden. Header ids and header text split the list into an untitled group
 * for the schedule row and a "Tracks" group for everything else.
 */
package com.dralatix.conference.event.tracks.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.event.tracks.TrackRow;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Track;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class TracksRowArrayAdapter extends QMArrayAdapter {
	
	/**
	 * These fields are overwritten on every bind, so they only point at the views of the last row
	 * bound.
	 */
	private TextView mTrackTextView;
	private ImageView mRowArrowIV;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public TracksRowArrayAdapter(Context context, int rowResourceId, ArrayList list) {
		super(context, rowResourceId, list);
	}

	@Override
	protected void bindViews(View view, int position) {
		TrackRow qTrackRow = (TrackRow)qList.get(position);
		mTrackTextView = (TextView)view.findViewById(R.id.listSubtitleRowTitle);
		mRowArrowIV = (ImageView)view.findViewById(R.id.rowArrow);
		
		// A null track means this is the schedule row, so its own title is shown instead of a
		// track title.
		if (qTrackRow.getTrack() == null) {
			TextUtility.setTextStyle(mTrackTextView, QMDefaultStyleSheet.getDefaultTextSize() + 2, QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);
			
			TextUtility.setText(mTrackTextView, qTrackRow.getTitle());
			TextUtility.setViewVisibility(mRowArrowIV, View.GONE);
			
		} else {
			Track qTrack = qTrackRow.getTrack();
			TextUtility.setTextStyle(mTrackTextView, QMDefaultStyleSheet.getDefaultTextSize() + 2, QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
			TextUtility.setText(mTrackTextView, qTrack.getString("title"));
			TextUtility.setViewVisibility(mRowArrowIV, View.VISIBLE);
		}
		
		TextView subTitle = (TextView)view.findViewById(R.id.listSubtitleRowSubtitle);		
		TextUtility.setViewVisibility(subTitle, View.GONE);
	}
	
	@Override
	public long getHeaderId(int position) {
		TrackRow qTrackRow = (TrackRow)qList.get(position);
		// The schedule row gets header id 0 and every track row gets 1; for example, [Schedule, A,
		// B] gives ids 0, 1, 1, so A and B share one header.
		return qTrackRow.getTrack() != null ? 1L : 0L; 
	}
	
	@Override
	protected String getHeaderViewText(int position) {
		TrackRow qTrackRow = (TrackRow)qList.get(position);
		// Track rows share the "Tracks" header, and the schedule row's header text is empty.
		return qTrackRow.getTrack() != null ? "Tracks" : "";
	}

}
