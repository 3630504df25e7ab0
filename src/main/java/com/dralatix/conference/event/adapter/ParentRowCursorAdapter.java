/*
 * Binds one event per cursor row into the event row views: title, a time line, location with
 * venue, and a marker that shows only when the row has a non-empty myScheduleId. Two flags decide
 * whether the event date is added to the time line and which date pattern it uses. Filtering runs
 * a title search unless a filter query provider is set.
 */
package com.dralatix.conference.event.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Event;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

public class ParentRowCursorAdapter extends QMCursorAdapter{

	/**
	 * bindContents looks these views up again for each bound row, so they always point at the row
	 * bound most recently. styleContents styles whatever they hold at that moment.
	 */
	protected TextView mTitleTextView;
	protected TextView mTimeTextView;
	protected TextView mLocationTextView;
	protected ImageView mMyScheduleIndImageView;
	
	public ParentRowCursorAdapter(Context context, 
								  Cursor cursor, 
								  int layout, 
								  boolean autoRequery, 
								  boolean isEnabled) {
		super(context, cursor, layout, autoRequery, isEnabled);
		
	}
	
	/**
	 * When true, the event date is put in front of the start and end times.
	 */
	private boolean mShowDate = false;
	
	public void setShowDate(boolean setShowDate){
		mShowDate = setShowDate;
	}

	/**
	 * Takes effect only when mShowDate is true. It swaps the long "EEEE MMMM d" pattern for "EEE,
	 * MMM d, yyyy", which includes the year.
	 */
	private boolean mShowShortDay = false;

	public void setShowShortDay(boolean showShortDay){
		mShowShortDay = showShortDay;
	}
	
	@Override
	protected void bindContents(View view, Context context, Cursor c) {
		Event event = new Event(c);

		mTitleTextView = (TextView) view.findViewById(R.id.eventRowTitle);
		mTimeTextView = (TextView) view.findViewById(R.id.eventRowScheduledTime);
		mLocationTextView = (TextView) view.findViewById(R.id.eventRowLocation);
		mMyScheduleIndImageView = (ImageView) view.findViewById(R.id.eventMyScheduleInd);
		
		String eventTitle = event.getString("title");
		TextUtility.setText(mTitleTextView, eventTitle);
		
		String startTime = DateTimeExtensions.formatTime(event.getString("startTime"));
		String endTime = DateTimeExtensions.formatTime(event.getString("endTime"));
		// With the date shown, the line reads "<date> <start> - <end>"; otherwise it reads just
		// "<start> - <end>".
		if(mShowDate){
			String date = DateTimeExtensions.formatDateString(event.getString("eventDate"), "EEEE MMMM d");
			
			if(mShowShortDay)
				date = DateTimeExtensions.formatDateString(event.getString("eventDate"), "EEE, MMM d, yyyy");
			
			TextUtility.setText(mTimeTextView, date + " " + startTime + " - " + endTime);
		}else{
			TextUtility.setText(mTimeTextView, startTime + " - " + endTime);
		}
		
		TextUtility.setText(mLocationTextView, Event.getEventLocationWithVenue(event));
		
		String myScheduleId = event.getString("myScheduleId");
		// A null or empty id hides the marker with INVISIBLE, which keeps its space in the row
		// layout.
		if(TextUtils.isEmpty(myScheduleId)){
			mMyScheduleIndImageView.setVisibility(View.INVISIBLE);
		}else{
			// Recycled rows may have been hidden before
			mMyScheduleIndImageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void styleContents() {
		// The title is drawn two size units larger than the default text size, in the primary
		// color and bold.
		TextUtility.setTextStyle(mTitleTextView, QMDefaultStyleSheet.getDefaultTextSize()+2, QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);
		TextUtility.setTextStyle(mTimeTextView, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.BOLD);
		TextUtility.setTextStyle(mLocationTextView, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		Cursor cursor = null;
		
		// A filter query provider set on the adapter takes priority, and its cursor is returned
		// without sending the count message.
		if (getFilterQueryProvider() != null) { 
			cursor = getFilterQueryProvider().runQuery(constraint);
			
		}
		else{
			// Every search type, including 0, filters events by title using the constraint text.
			switch(this.getSearchType()){
			case 0:
				cursor = Event.getEventsListFilterByTitle(constraint.toString());
				break;
			default:
				cursor = Event.getEventsListFilterByTitle(constraint.toString());
			}
			// Reports how many rows matched through the adapter's message handler.
			sendMessageHandle(cursor.getCount());
		}
		return cursor;

	}
}
