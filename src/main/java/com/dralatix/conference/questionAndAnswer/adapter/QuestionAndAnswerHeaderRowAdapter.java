/*
 * Lists events grouped under date headers. Each row shows the event's title, a "start - end" time
 * range, and its location with venue. Rows whose eventDate strings are equal share one header,
 * labelled with that date.
 */
package com.dralatix.conference.questionAndAnswer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.model.Event;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class QuestionAndAnswerHeaderRowAdapter extends QMHeaderRowArrayAdapter {

	public QuestionAndAnswerHeaderRowAdapter(Context context, int rowResourceId, int rowHeaderResourceId, ArrayList<?> list, boolean displayHeader, Class className, ListView lv) {
		super(context, rowResourceId, rowHeaderResourceId, list, displayHeader, className, lv);
	}

	@Override
	protected void bindViews(View view, int position) {
		// Every element of qList is cast to Event here and in both header methods, so a non-Event
		// element fails with a ClassCastException.
		Object rowObject = qList.get(position);
		Event qEvent = (Event)rowObject;
        TextView qTitle = (TextView)view.findViewById(R.id.eventRowTitle);
        TextView qTime = (TextView)view.findViewById(R.id.eventRowScheduledTime);
        TextView qLocation = (TextView)view.findViewById(R.id.eventRowLocation);

        TextUtility.setTextStylePrimary(qTitle);
        TextUtility.setTextStyleSecondary(qTime);
        TextUtility.setTextStyleSecondary(qLocation);
        
        String startTime = DateTimeExtensions.formatTime(qEvent.getString("startTime"));
        String endTime = DateTimeExtensions.formatTime(qEvent.getString("endTime"));
        // The range is always joined with " - ", even if either formatted part comes back empty.
        String time = startTime + " - " + endTime;
        
        qTitle.setText(qEvent.getString("title"));
        qTime.setText(time);
        TextUtility.setText(qLocation, Event.getEventLocationWithVenue(qEvent));
	}

	@Override
	public long getHeaderId(int position) {
		Event event = (Event) qList.get(position);
		String eventDate = event.getString("eventDate");
		// Rows share a header when their eventDate strings have equal hash codes. All rows without
		// a date go under id 0, and two different dates whose hashes collide would share one
		// header.
		long headerId = TextUtils.isEmpty(eventDate)? 0: eventDate.hashCode();
		return headerId;
	}

	@Override
	protected String getHeaderViewText(int position) {
        Event event = (Event) qList.get(position);
        String eventDate = event.getString("eventDate");
        // A missing date gives an empty header label. Otherwise the pattern "EEEE MMMM d" shows
        // the full weekday, the full month name and the day number.
        String headerText = TextUtils.isEmpty(eventDate)? "" : DateTimeExtensions.formatDateString(eventDate, "EEEE MMMM d");
        return headerText;
	}

}
