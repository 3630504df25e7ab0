/*
 * Shows Meeting rows under two-line headers that mark where invitations and invitation responses
 * begin, using fixed English labels. bindViews writes a time range, title and location for each
 * meeting. getHeaderId folds the header text and the isInvite flag into one key. getHeaderViewText
 * and bindHeaderViews apply the same labelling rule, which depends on visiblePosition from
 * setVisiblePosition and on the previous row's isInvite flag; the first returns one string, the
 * second fills two text views.
 */
package com.dralatix.conference.event.myschedule.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class MyScheduleAndMeetingHeaderRowAdapter4 extends QMArrayAdapter {

    protected String TAG = MyScheduleAndMeetingHeaderRowAdapter4.class.getName();

    private TextView mHeaderTextView = null;
    private TextView mTimeTextView = null;
    private TextView mTitleTextView = null;
    private TextView mLocationTextView = null;

    /**
     * Row index labelled the same way as position 0; it defaults to 0, so only the first row is
     * treated this way until a caller changes it.
     */
    private int visiblePosition = 0;
    
    private String startTime = "";
    private String endTime = "";
    
    public MyScheduleAndMeetingHeaderRowAdapter4(Context context, int textViewResourceId, ArrayList qList) {
        super(context, textViewResourceId, qList);
    }

    @Override
    protected void bindViews(View view, int position) {

        // Items that are not Meetings keep the styling below but get no text, because the instance
        // check skips them.
        Object obj = getItem(position);

        mTimeTextView = (TextView) view.findViewById(R.id.rowTextTop);
        mTitleTextView = (TextView) view.findViewById(R.id.rowTextCenter);
        mLocationTextView = (TextView) view.findViewById(R.id.rowTextBottom);
        
        TextUtility.setTextStylePrimary(mTitleTextView);
        TextUtility.setTextStyleSecondary(mTimeTextView);
        TextUtility.setTextStyleSecondary(mLocationTextView);

        Class<Meeting> clazz = Meeting.class;
        
        if (clazz.isInstance(obj)) {
            Meeting qMeeting = (Meeting) obj;
            // Start and end are longs on the meeting and are shown joined as start - end.
            startTime = DateTimeExtensions.formatTime(qMeeting.getLong("startTime"));
            endTime = DateTimeExtensions.formatTime(qMeeting.getLong("endTime"));
            
            TextUtility.setText(mTimeTextView, startTime + " - " + endTime);
            TextUtility.setText(mTitleTextView, qMeeting.getString("title"));
            TextUtility.setText(mLocationTextView, qMeeting.getString("location"));
        }
    }

    @Override
    public long getItemId(int position) {
        Class<Meeting> InstanceClazz = Meeting.class;
        Object obj = getItem(position);

        if (InstanceClazz.isInstance(obj)) {

            Meeting fetchMeeting = (Meeting) obj;

            // The id comes from a fresh Meeting looked up by meetingId, not from the row object;
            // the lookup object is invalidated once its id is read.
            Meeting searchObject = new Meeting(fetchMeeting.getString("meetingId"));
            long id = searchObject.getId();
            searchObject.invalidate();

            return id;
        }

        // Fallback id for items that are not Meetings.
        return position;
    }

    @Override
    public long getHeaderId(int position) {
        // Cast is unchecked, so qList must hold only Meeting items. Equal header text and invite flag
        // give equal ids, grouping rows under one header; empty or null text gives 0.
        Meeting qMeeting = (Meeting) qList.get(position);
        boolean isInvite = qMeeting.getBoolean("isInvite");
        String date = (qMeeting).getHeaderText();

        if(TextUtils.isEmpty(date)){
            return 0L;
        }

        // The cast happens before the doubling. For hash -3, an invite gives -5 and a response
        // gives -6, so the lowest bit separates the two groups for the same date.
        return (long) date.hashCode() * 2L + (isInvite ? 1L : 0L);
    }

    @Override
    protected String getHeaderViewText(int position) {
        Meeting qMeeting = (Meeting) qList.get(position);
        boolean isInviteMeeting = qMeeting.getBoolean("isInvite");
        String date = (qMeeting).getHeaderText();

        // Empty header text gives an empty header string and skips the labelling below.
        if (TextUtils.isEmpty(date)) {
            return "";
        } else {
            date = DateTimeExtensions.formatDateString(date, "EEEE MMMM d");
            if(isInviteMeeting){
                // Invite rows get the invitations label only at position 0 or at visiblePosition;
                // every other invite row shows just the date.
                if(position == visiblePosition || position == 0){
                    date = "Meeting Invitations \n" + date;
                }
            }else{
                if(position == visiblePosition || position == 0){
                    date = "Invitation Responses \n" + date;
                }else{ //check if this item is the first non-invite meeting, if so add the label
                    // Reached only for position 1 or above, so the row above exists. Example: rows
                    // [invite, response, response] put the responses label on row 1 but not on row
                    // 2, since row 1 is not an invite.
                    Meeting tempMeeting = (Meeting) qList.get(position - 1);
                    boolean tempMeetingIsInvite = tempMeeting.getBoolean("isInvite");
                    if(tempMeetingIsInvite){
                        date = "Invitation Responses \n" + date;
                    }
                }
            }
        }

        return date;
    }

    /**
     * Affects only header text and views produced after this call.
     */
    public void setVisiblePosition(int position){
        visiblePosition = position;
    }

    @Override
    protected int getHeaderViewLayoutResource(){
        // Two-line header layout; line one takes the label and line two the date.
        return R.layout.list_view_header_two_lines;
    }

    @Override
    protected void bindHeaderViews(View view, int position) {
        View mHeaderRowLayout = view.findViewById(R.id.rowHeaderLayout);
        TextView mHeader1Text = (TextView) view.findViewById(R.id.headerLine1TextView);
        TextView mHeader2Text = (TextView) view.findViewById(R.id.headerLine2TextView);

        mHeaderRowLayout.setVisibility(View.VISIBLE);

        // The label line uses light gray and the date line uses the stylesheet header background,
        // with the same size, color and bold face on both.
        mHeader1Text.setBackgroundColor(Color.LTGRAY);
        TextUtility.setTextStyle(mHeader1Text,
                QMDefaultStyleSheet.getDefaultTextSize(),
                QMDefaultStyleSheet.getRowHeaderTextColor(),
                Typeface.BOLD);

        mHeader2Text.setBackgroundColor(QMDefaultStyleSheet.getRowHeaderBackgroundColor());
        TextUtility.setTextStyle(mHeader2Text,
                QMDefaultStyleSheet.getDefaultTextSize(),
                QMDefaultStyleSheet.getRowHeaderTextColor(),
                Typeface.BOLD);

        Meeting qMeeting = (Meeting) qList.get(position);
        boolean isInviteMeeting = qMeeting.getBoolean("isInvite");
        // Stays null when no rule below matches, and that null is what the first header line
        // receives.
        String line0 = null;
        String date = (qMeeting).getHeaderText();
        date = DateTimeExtensions.formatDateString(date, "EEEE MMMM d");
        String line1 = date;

        // Same decision as getHeaderViewText, but the label goes to its own line instead of being
        // prefixed to the date.
        if (isInviteMeeting) {
            if (position == visiblePosition || position == 0) {
                line0 = "Meeting Invitations";
            }
        } else {

            if (position == visiblePosition || position == 0) {
                line0 = "Invitation Responses";
            } else { //check if this item is the first non-invite meeting, if so add the label
                Meeting tempMeeting = (Meeting) qList.get(position - 1);
                boolean tempMeetingIsInvite = tempMeeting.getBoolean("isInvite");
                if (tempMeetingIsInvite) {
                    line0 = "Invitation Responses";
                }
            }
        }

        TextUtility.setText(mHeader1Text,line0);
        TextUtility.setText(mHeader2Text,line1);

    }
}
