/*
 * Binds Venue objects from the base adapter's list to rows, filling and styling only the title
 * view, and groups the rows under section headers. Each row's section comes from
 * Venue.getHeaderText: its hashCode is the header id, and the same text is returned for the header
 * view, so venues with equal header text share one header.
 */
package com.dralatix.conference.venue.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Venue;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

/**
 * VenueRowHeaderAdapter
 * <p>
 * <i> A Header Row Adapter for the VenueTable. </i>
 * <br><br>
 */
public class VenueRowHeaderAdapter extends QMHeaderRowArrayAdapter { 
// Constants
    @SuppressWarnings("unused")
	private static final String TAG = VenueRowHeaderAdapter.class.getName();
    
	public VenueRowHeaderAdapter(Context ctx, int rowResId, int headerId, 
			ArrayList<?> list, boolean isEnabled, Class className, ListView lv) {
		super(ctx, rowResId, headerId, list, isEnabled, className, lv);
	}

	@Override
	protected void bindViews(View view, int position) {
		// qList is indexed directly by position and each element must be a Venue, or the cast
		// throws.
		Venue v = (Venue)qList.get(position);
		
		TextView venueNameTextView = (TextView) view.findViewById(R.id.listTwoSubtitleRowTitle);
		TextUtility.setText(venueNameTextView, v.getString("name"));
		venueNameTextView.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
		TextUtility.setTextSize(venueNameTextView, QMDefaultStyleSheet.getDefaultTextSize() + 2);
		venueNameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
	}

	@Override
	public long getItemId(int position) {
		// The row id is the venue's stored "_id" value, not its position, so ids stay stable when
		// the list order changes.
		return ((Venue) qList.get(position)).getLong("_id");
	}
	
	@Override
	public long getHeaderId(int position) {
		Venue qVenue = (Venue) qList.get(position);
		// Equal header texts give equal ids, which is what puts those rows under one section
		// header.
		return Venue.getHeaderText(qVenue).hashCode();
	}

	@Override
	protected String getHeaderViewText(int position) {
		Venue qVenue = (Venue) qList.get(position);
		return Venue.getHeaderText(qVenue);
	}

}
