/*
 * Binds each cursor row of scheduled events into a list row. bindContents builds an Event at the
 * cursor's current position, looks up the row's title, time, location and indicator views, fills
 * in the text, and hides the indicator. styleContents styles the views that bindContents last
 * stored in the fields, so it only styles the right row after a bind. The header methods read each
 * row's eventDate column to group rows under date headers.
 */
package com.dralatix.conference.event.myschedule;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Event;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

public class MyScheduleCursorRowAdapter extends QMCursorAdapter {
	
	public MyScheduleCursorRowAdapter(Context context, Cursor cursor, int rowLayout) {
		super(context, cursor, rowLayout, false, true);
	}
	
	/**
	 * These hold the views of the row bound most recently and are overwritten on every
	 * bindContents call.
	 */
	protected TextView mTitleTextView;
	protected TextView mTimeTextView;
	protected TextView mLocationTextView;
	protected ImageView mMyScheduleIndImageView;
	
	@Override
	protected void bindContents(View v, Context c, Cursor cur) {
		Event event = new Event(cur);
		
		mTitleTextView = (TextView)v.findViewById(R.id.eventRowTitle);
		mTimeTextView = (TextView)v.findViewById(R.id.eventRowScheduledTime);
		mLocationTextView = (TextView)v.findViewById(R.id.eventRowLocation);
		mMyScheduleIndImageView = (ImageView)v.findViewById(R.id.eventMyScheduleInd);
		
		String eventTitle = event.getString("title");
		TextUtility.setText(mTitleTextView, eventTitle);
		
		String startTime = event.getString("startTime");
		String endTime = event.getString("endTime");
		// Each bound is formatted separately and then joined with " - ", giving "start - end".
		startTime = DateTimeExtensions.formatTime(startTime);
		endTime = DateTimeExtensions.formatTime(endTime);
		TextUtility.setText(mTimeTextView, startTime + " - " + endTime);
		
		TextUtility.setText(mLocationTextView, Event.getEventLocationWithVenue(event));
		
		// The indicator image is hidden for every row, whatever the event's data.
		TextUtility.setViewVisibility(mMyScheduleIndImageView, View.GONE);
	}

	@Override
	protected void styleContents() {
		// The title is two size units above the default, uses the primary colour and is bold. Time
		// and location use the default size and the secondary colour, and only the time is bold.
		TextUtility.setTextStyle(mTitleTextView, 
				QMDefaultStyleSheet.getDefaultTextSize()+2, 
				QMDefaultStyleSheet.getPrimaryColor(),
				Typeface.BOLD);
		
		TextUtility.setTextStyle(mTimeTextView, 
				QMDefaultStyleSheet.getDefaultTextSize(), 
				QMDefaultStyleSheet.getSecondaryColor(),
				Typeface.BOLD);
		
		TextUtility.setTextStyle(mLocationTextView, 
				QMDefaultStyleSheet.getDefaultTextSize(), 
				QMDefaultStyleSheet.getSecondaryColor(),
				Typeface.NORMAL);
	}
	
	@Override
	public long getHeaderId(int position) {
		// The id is the hash of the raw eventDate string. Rows with an identical date string get
		// the same id and fall under one header.
		String date = (new Event(getCursor(), position)).getString("eventDate");
	    return date.hashCode();
	}
	
	@Override
	protected String getHeaderViewText(int position) {
		String date = (new Event(getCursor(), position)).getString("eventDate");
		// The header shows the day name, abbreviated month, day and four-digit year, parsed from
		// the same eventDate string used for the id.
		String formattedDate = DateTimeExtensions.formatDateString(date, "EEE, MMM d, yyyy");
		return formattedDate;
	}

}
