/*
 * Binds MySchedule entries whose objectType and objectId point at either an Event or a Meeting,
 * and groups the rows under one-line date headers. For each row, bindViews loads the referenced
 * record, fills the time range, title and location, and then invalidates the record. getItemId
 * loads the record the same way to return its _id. Header grouping and header text come only from
 * the MySchedule entry's own header text.
 */
package com.dralatix.conference.event.myschedule.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class MyScheduleAndMeetingsArrayAdapter extends QMArrayAdapter {

    protected String TAG = MyScheduleAndMeetingsArrayAdapter.class.getName();

    private TextView mTimeTextView = null;
    private TextView mTitleTextView = null;
    private TextView mLocationTextView = null;
    
    private String startTime = "";
    private String endTime = "";
    
    public MyScheduleAndMeetingsArrayAdapter(Context context, int textViewResourceId, ArrayList qList) {
        super(context, textViewResourceId, qList);
    }

    @Override
    protected void bindViews(View view, int position) {

    	Object obj = getItem(position);
        
        mTimeTextView = (TextView) view.findViewById(R.id.rowTextTop);
        mTitleTextView = (TextView) view.findViewById(R.id.rowTextCenter);
        mLocationTextView = (TextView) view.findViewById(R.id.rowTextBottom);
        
        TextUtility.setTextStylePrimary(mTitleTextView);
        TextUtility.setTextStyleSecondary(mTimeTextView);
        TextUtility.setTextStyleSecondary(mLocationTextView);
        
        // The cast is unchecked, so every item has to be a MySchedule. objectType is matched
        // against the Events and then the Meetings table object names.
        MySchedule mySchedule = (MySchedule) obj;
        if(mySchedule.getString("objectType").equals(Database.TABLES_INFO.TABLES.Events.getObjectName())){
            Event qEvent = new Event(mySchedule.getString("objectId"));
            // The Event branch reads its times as strings, while the Meeting branch below reads
            // longs.
            startTime = DateTimeExtensions.formatTime(qEvent.getString("startTime"));
            endTime = DateTimeExtensions.formatTime(qEvent.getString("endTime"));
            
            TextUtility.setText(mTimeTextView, startTime + " - " + endTime);
            TextUtility.setText(mTitleTextView, qEvent.getString("title"));
            // The location is built by getEventLocationWithVenue from the loaded event.
            TextUtility.setText(mLocationTextView, Event.getEventLocationWithVenue(qEvent));
            // Called after every view is set, since all three reads above use this record.
            qEvent.invalidate();
        }else if (mySchedule.getString("objectType").equals(Database.TABLES_INFO.TABLES.Meetings.getObjectName())){
            Meeting qMeeting = new Meeting(mySchedule.getString("objectId"));
            startTime = DateTimeExtensions.formatTime(qMeeting.getLong("startTime"));
            endTime = DateTimeExtensions.formatTime(qMeeting.getLong("endTime"));
            
            TextUtility.setText(mTimeTextView, startTime + " - " + endTime);
            TextUtility.setText(mTitleTextView, qMeeting.getString("title"));
            TextUtility.setText(mLocationTextView, qMeeting.getString("location"));
            qMeeting.invalidate();
        }
        
    }

    @Override
    public long getItemId(int position) {
        Class<MySchedule> InstanceClazz = MySchedule.class;
        Object obj = getItem(position);

        if (InstanceClazz.isInstance(obj)) {
            
            MySchedule fetchMySchedule = (MySchedule) obj;
            
            // Only the Meetings name is checked; every other objectType loads an Event. Either way
            // the result is the record's _id column, not its position.
            if(fetchMySchedule.getString("objectType").equals(Database.TABLES_INFO.TABLES.Meetings.getObjectName())){
                Meeting qMeeting = new Meeting(fetchMySchedule.getString("objectId"));
                long id = qMeeting.getLong("_id");
                qMeeting.invalidate();
                return id;
            }else{
                Event qEvent = new Event(fetchMySchedule.getString("objectId"));
                long id = qEvent.getLong("_id");
                qEvent.invalidate();
                return id;
            }            
        }

        // Reached only by items that are not MySchedule.
        return position;
    }

    @Override
    public long getHeaderId(int position) {
    	MySchedule qMySchedule = (MySchedule) qList.get(position);
        String date = (qMySchedule).getHeaderText();

        if(TextUtils.isEmpty(date)){
            return 0L;
        }

        // The int hash widens to long; equal header text gives equal ids, and empty or null text
        // has already returned 0.
        return date.hashCode();
    }

    @Override
    protected String getHeaderViewText(int position) {
    	MySchedule qMySchedule = (MySchedule) qList.get(position);
        String date = (qMySchedule).getHeaderText();

        if (TextUtils.isEmpty(date)) {
            return "";
        } else {
            // Formats the same raw header text that getHeaderId hashes, so rows sharing a header
            // id also share this text.
            return DateTimeExtensions.formatDateString(date, "EEEE MMMM d");
        }
    }

}
