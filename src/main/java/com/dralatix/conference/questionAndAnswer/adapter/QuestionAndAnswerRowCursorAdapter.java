/*
 * Binds event rows from a database cursor. Each row shows the event title, a "start - end" time
 * range, and its location with venue, and rows are grouped under date headers keyed by the
 * eventDate column. bindContents stores the row's three text views in fields, and styleContents
 * then styles whichever views those fields last held.
 */
package com.dralatix.conference.questionAndAnswer.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.model.Event;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

public class QuestionAndAnswerRowCursorAdapter extends QMCursorAdapter {
	protected String TAG = QuestionAndAnswerRowCursorAdapter.class.getName();
	
	private TextView mTitleTextView = null;
	private TextView mTimeTextView = null;
	private TextView mLocationTextView = null;
	private String startTime = "";
	private String endTime = "";

	public QuestionAndAnswerRowCursorAdapter(Context mContext, Cursor c, int resource) {
		super(mContext, c, resource, true, true);
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		// The Event is read from the cursor at whatever row the caller has positioned it on.
		Event qEvent = new Event(cursor);
		mTitleTextView = (TextView)view.findViewById(R.id.eventRowTitle);
		mTimeTextView = (TextView)view.findViewById(R.id.eventRowScheduledTime);
		mLocationTextView = (TextView)view.findViewById(R.id.eventRowLocation);
		
		TextUtility.setText(mTitleTextView, qEvent.getString("title"));

		String startTime = DateTimeExtensions.formatTime(qEvent.getString("startTime"));
		String endTime = DateTimeExtensions.formatTime(qEvent.getString("endTime"));
		String time = startTime + " - " + endTime;

		TextUtility.setText(mTimeTextView, time);
		TextUtility.setText(mLocationTextView, Event.getEventLocationWithVenue(qEvent));
	}

	@Override
	protected void styleContents() {
		// Uses the views stored by the most recent bindContents call, so it reaches only the row
		// bound last.
		TextUtility.setTextStylePrimary(mTitleTextView);
		TextUtility.setTextStyleSecondary(mTimeTextView);
		TextUtility.setTextStyleSecondary(mLocationTextView);
	}

	@Override
	public long getHeaderId(int position) {
		// Unlike bindContents, header lookups build the Event at an explicit cursor position, so
		// any row can be asked about. Equal eventDate strings give equal ids, and an empty date
		// gives 0.
		Event event = new Event(getCursor(), position);
		String eventDate = event.getString("eventDate");
		long headerId = TextUtils.isEmpty(eventDate)? 0: eventDate.hashCode();
		return headerId;
	}

	@Override
	protected String getHeaderViewText(int position) {
        Event event = new Event(getCursor(), position);
        String eventDate = event.getString("eventDate");
        // An empty or missing date yields an empty label. Otherwise "EEEE MMMM d" gives the
        // weekday, the month and the day.
        String headerText = TextUtils.isEmpty(eventDate)? "" : DateTimeExtensions.formatDateString(eventDate, "EEEE MMMM d");
        return headerText;
	}

}
