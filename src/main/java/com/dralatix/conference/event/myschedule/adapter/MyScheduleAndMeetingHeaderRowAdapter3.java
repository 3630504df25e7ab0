/*
 * Binds a mixed list of MySchedule entries and groups them under one-line date headers. Each entry
 * points at either an Event or a Meeting through its objectType and objectId. bindViews and
 * getItemId both load the referenced record by objectId, read what they need and invalidate it
 * before returning. getHeaderId and getHeaderViewText use only the entry's own header text, so
 * rows with equal text share both a header id and a formatted date.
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

public class MyScheduleAndMeetingHeaderRowAdapter3 extends QMArrayAdapter {

    protected String TAG = MyScheduleAndMeetingHeaderRowAdapter3.class.getName();

    private TextView mTimeTextView = null;
    private TextView mTitleTextView = null;
    private TextView mLocationTextView = null;
    
    private String startTime = "";
    private String endTime = "";
    
    public MyScheduleAndMeetingHeaderRowAdapter3(Context context, int textViewResourceId, ArrayList qList) {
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
        
        // The cast is unchecked, so every item must be a MySchedule. objectType is compared with
        // the Events and Meetings table object names to choose which record to load.
        MySchedule mySchedule = (MySchedule) obj;
        if(mySchedule.getString("objectType").equals(Database.TABLES_INFO.TABLES.Events.getObjectName())){
            Event qEvent = new Event(mySchedule.getString("objectId"));
            // Event times are read with getString while the Meeting branch reads getLong, so the
            // two branches pass different inputs to formatTime.
            startTime = DateTimeExtensions.formatTime(qEvent.getString("startTime"));
            endTime = DateTimeExtensions.formatTime(qEvent.getString("endTime"));
            
            TextUtility.setText(mTimeTextView, startTime + " - " + endTime);
            TextUtility.setText(mTitleTextView, qEvent.getString("title"));
            // The event location comes from getEventLocationWithVenue rather than from a single
            // field.
            TextUtility.setText(mLocationTextView, Event.getEventLocationWithVenue(qEvent));
            // Invalidated only after all three views are set, because each setText above reads
            // from this record.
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
            
            // Any objectType other than the Meetings name goes to the Event branch. The returned
            // id is the loaded record's _id column, not the list position.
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

        // Only items that are not MySchedule reach this fallback.
        return position;
    }

    @Override
    public long getHeaderId(int position) {
        MySchedule qMySchedule = (MySchedule) qList.get(position);
        String date = (qMySchedule).getHeaderText();

        if(TextUtils.isEmpty(date)){
            return 0L;
        }

        // The int hash is widened to long, so equal header text gives equal ids; empty or null
        // text has already returned 0.
        return date.hashCode();
    }

    @Override
    protected String getHeaderViewText(int position) {
        MySchedule qMySchedule = (MySchedule) qList.get(position);
        String date = (qMySchedule).getHeaderText();

        if (TextUtils.isEmpty(date)) {
            return "";
        } else {
            // The raw header text hashed by getHeaderId is what gets formatted here, so the
            // displayed date and the grouping follow the same value.
            return DateTimeExtensions.formatDateString(date, "EEEE MMMM d");
        }
    }

}
