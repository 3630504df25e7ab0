/*
 * Binds a list of Meeting rows and the two-line section headers above them, for a list that shows
 * invitations and invitation responses. bindViews fills each row with a time range, title and
 * location. getHeaderId and getHeaderViewText derive a header key and text from each meeting's
 * header text and isInvite flag, and bindHeaderViews puts a section label on the first line and
 * the formatted date on the second. Whether a label appears depends on visiblePosition, set
 * through setVisiblePosition, and on the isInvite flag of the row above. Label text is localized
 * through L, with the bundled resource string passed as the second argument.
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
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class MeetingInvitationsAndResponsesArrayRowAdapter extends QMArrayAdapter {

    protected String TAG = MeetingInvitationsAndResponsesArrayRowAdapter.class.getName();

    private TextView mHeaderTextView = null;
    private TextView mTimeTextView = null;
    private TextView mTitleTextView = null;
    private TextView mLocationTextView = null;

    /**
     * Index of a row that gets the section label even when the row above has the same invite flag;
     * position 0 always gets it too. Until setVisiblePosition is called it is 0, so only the first
     * row is treated this way.
     */
    private int visiblePosition = 0;
    
    /**
     * Shared by every bindViews call; each call overwrites both before building the time text, so
     * they carry no meaning between rows.
     */
    private String startTime = "";
    private String endTime = "";
    
    public MeetingInvitationsAndResponsesArrayRowAdapter(Context context, int textViewResourceId, ArrayList qList) {
        super(context, textViewResourceId, qList);
    }

    @Override
    protected void bindViews(View view, int position) {

        // Items that are not Meeting instances still get the styling below but skip the text step,
        // so their views are not written here.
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
            // Start and end are stored as longs on the meeting and shown joined as start - end.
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

        // Items that are not Meetings fall back to their list position as the id.
        if (InstanceClazz.isInstance(obj)) {

            Meeting fetchMeeting = (Meeting) obj;

            // The id comes from a Meeting looked up by the row's meetingId string, not from the
            // row object itself; the lookup object is invalidated once its id is read.
            Meeting searchObject = new Meeting(fetchMeeting.getString("meetingId"));
            long id = searchObject.getId();
            searchObject.invalidate();

            return id;
        }

        return position;
    }

    @Override
    public long getHeaderId(int position) {
        // Unlike getItemId, this casts without checking, so every item in qList must be a Meeting.
        // Rows with equal header text and the same invite flag get the same id and group under one
        // header. Empty or null text gives 0.
        Meeting qMeeting = (Meeting) qList.get(position);
        boolean isInvite = qMeeting.getBoolean("isInvite");
        String date = (qMeeting).getHeaderText();

        if(TextUtils.isEmpty(date)){
            return 0L;
        }

        // The cast to long happens before the doubling, so the hash sits in the upper bits and the
        // invite flag in the lowest bit. Hash 5 gives 11 for an invite and 10 for a response, and
        // hash 2,000,000,000 gives 4,000,000,001 with no int overflow.
        return (long) date.hashCode() * 2L + (isInvite ? 1L : 0L);
    }

    @Override
    protected String getHeaderViewText(int position) {
        Meeting qMeeting = (Meeting) qList.get(position);
        boolean isInviteMeeting = qMeeting.getBoolean("isInvite");
        String date = (qMeeting).getHeaderText();

        // Empty header text returns an empty string before any date formatting or labelling.
        if (TextUtils.isEmpty(date)) {
            return "";
        } else {
            date = DateTimeExtensions.formatDateString(date, "EEEE MMMM d");
            if(isInviteMeeting){
                // Example with rows [invite, invite, response] and visiblePosition 0: row 0 gets
                // the invitations label, row 1 shows only the date, and row 2 gets the responses
                // label because row 1 is an invite.
                if(position == visiblePosition || position == 0){
                    date = L.getString(L.LABEL_MEETING_INVITES_TITLE, getContext().getString(R.string.LABEL_MEETING_INVITES_TITLE)) + "\n" + date;
                }
            }else{

                if(position == visiblePosition || position == 0){
                    date = L.getString(L.LABEL_INVITE_RESPONSES_TITLE, getContext().getString(R.string.LABEL_INVITE_RESPONSES_TITLE)) + " \n" + date;
                }else{ //check if this item is the first non-invite meeting, if so add the label
                    // Position is at least 1 here, because position 0 took the branch above, so
                    // position - 1 is a valid index.
                    Meeting tempMeeting = (Meeting) qList.get(position - 1);
                    boolean tempMeetingIsInvite = tempMeeting.getBoolean("isInvite");
                    if(tempMeetingIsInvite){
                        date = L.getString(L.LABEL_INVITE_RESPONSES_TITLE, getContext().getString(R.string.LABEL_INVITE_RESPONSES_TITLE)) + " \n" + date;
                    }
                }
            }
        }

        return date;
    }

    /**
     * Only stores the index; it takes effect the next time getHeaderViewText or bindHeaderViews
     * runs.
     */
    public void setVisiblePosition(int position){
        visiblePosition = position;
    }

    @Override
    protected int getHeaderViewLayoutResource(){
        // Two-line header layout; bindHeaderViews fills line one with the label and line two with
        // the date.
        return R.layout.list_view_header_two_lines;
    }

    @Override
    protected void bindHeaderViews(View view, int position) {
        View mHeaderRowLayout = view.findViewById(R.id.rowHeaderLayout);
        TextView mHeader1Text = (TextView) view.findViewById(R.id.headerLine1TextView);
        TextView mHeader2Text = (TextView) view.findViewById(R.id.headerLine2TextView);

        mHeaderRowLayout.setVisibility(View.VISIBLE);

        // The label line gets a light gray background and the date line the stylesheet header
        // background; both use the same text size, color and bold face.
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
        // Stays null when no label rule below matches, and that null is what the first header line
        // receives.
        String line0 = null;
        String date = (qMeeting).getHeaderText();
        date = DateTimeExtensions.formatDateString(date, "EEEE MMMM d");
        String line1 = date;

        // Applies the same label rules as getHeaderViewText, but puts the label on its own line
        // instead of prefixing it to the date.
        if (isInviteMeeting) {
            if (position == visiblePosition || position == 0) {
                line0 = L.getString(L.LABEL_MEETING_INVITES_TITLE, getContext().getString(R.string.LABEL_MEETING_INVITES_TITLE));
            }
        } else {

            if (position == visiblePosition || position == 0) {
                line0 = L.getString(L.LABEL_INVITE_RESPONSES_TITLE, getContext().getString(R.string.LABEL_INVITE_RESPONSES_TITLE));
            } else { //check if this item is the first non-invite meeting, if so add the label
                Meeting tempMeeting = (Meeting) qList.get(position - 1);
                boolean tempMeetingIsInvite = tempMeeting.getBoolean("isInvite");
                if (tempMeetingIsInvite) {
                    line0 = L.getString(L.LABEL_INVITE_RESPONSES_TITLE, getContext().getString(R.string.LABEL_INVITE_RESPONSES_TITLE));
                }
            }
        }

        TextUtility.setText(mHeader1Text,line0);
        TextUtility.setText(mHeader2Text,line1);

    }
}
