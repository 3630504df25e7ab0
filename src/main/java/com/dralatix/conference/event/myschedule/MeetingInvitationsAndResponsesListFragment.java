/*
 * Shows one list that merges meeting invitations sent to the current user with responses to
 * meetings that user owns. bindListViewContents queries both cursors again, closing the previous
 * ones first, turns them into Meeting lists, and appends the responses after the invitations.
 * onStart and observer message 4 both call refresh. A tap opens a different details screen
 * depending on whether the current user owns the meeting. The tapped position is stored and
 * restored by setSelection on the next bind, and onDestroy closes both cursors.
 */
package com.dralatix.conference.event.myschedule;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.event.myschedule.adapter.MeetingInvitationsAndResponsesArrayRowAdapter;
import com.dralatix.qmactivity.QMListFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.quickstart.model.User;

import java.util.ArrayList;

public class MeetingInvitationsAndResponsesListFragment extends QMListFragment implements
        AbsListView.OnScrollListener {

    private Cursor mMeetingInvitesCursor;
    private Cursor mMeetingInviteResponsesCursor;
    private MeetingInvitationsAndResponsesArrayRowAdapter mAdapter;

    /**
     * Only the bundle is used, and it becomes the fragment's arguments.
     */
    public static MeetingInvitationsAndResponsesListFragment newInstance(Bundle bundle, boolean showMyScheduleAndMeetings, boolean showMeetingInvitationsAndNotifications, String myScheduleListingType) {
        MeetingInvitationsAndResponsesListFragment f = new MeetingInvitationsAndResponsesListFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    protected int getRowLayout() {
        return R.layout.list_generic_header;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.list_view_sticky;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        // Any inherited mCursor is closed because this fragment fills its list from its own two
        // cursors instead.
        if (mCursor != null) {
            mCursor.close();
        }

        // The list view comes from the list_view_sticky layout that getFragmentLayout returns.
        mListView = (ListView) mView.findViewById(R.id.listView);

        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        refresh();
    }

    @Override
    public void bindListViewContents(int rowLayout) {
        if (mCursor != null) {
            mCursor.close();
        }
        String emptySubText = "";
        // Each earlier cursor is closed before it is replaced, so repeated binds do not leave open
        // cursors behind.
        if(mMeetingInvitesCursor != null){
			mMeetingInvitesCursor.close();
		}
		mMeetingInvitesCursor = Meeting.getMeetingInvitesForAttendee(User.getUserAttendeeId());
		// The invitations list is the one that is shown. The responses are added to it below, so
		// it must stay a modifiable ArrayList.
		ArrayList<Meeting> listOfInvites = Meeting.toArrayList(mMeetingInvitesCursor);
        String emptyTitle = L.getString(L.LABEL_EMPTY_QUICKMEETINGS_TITLE, getString(R.string.LABEL_EMPTY_QUICKMEETINGS_TITLE));
        if (mMeetingInviteResponsesCursor != null) {
            mMeetingInviteResponsesCursor.close();
        }
        mMeetingInviteResponsesCursor = Meeting.getMeetingInviteResponseForOwner(User.getUserAttendeeId());
        ArrayList<Meeting> inviteResp = Meeting.toArrayList(mMeetingInviteResponsesCursor);
        // Invitations come first and responses follow. With 2 invitations and 3 responses, rows 0
        // to 1 are invitations and rows 2 to 4 are responses.
        listOfInvites.addAll(inviteResp);
        mAdapter = new MeetingInvitationsAndResponsesArrayRowAdapter(mContext,
                rowLayout, listOfInvites);
        setListAdapter(mAdapter, R.drawable.bg_my_schedule, emptyTitle,
                emptySubText);
        // The list is set up again on every bind because the adapter is replaced each time.
        mListView.setOnItemClickListener(getOnItemClickListener());
        mListView.setLongClickable(true);
        mListView.setOnScrollListener(this);
        // This restores the row last tapped in the click listener, so returning from a details
        // screen keeps the user's place.
        mListView.setSelection(mListPositionToRemember);

        // Transparent, letting whatever is behind the fragment show through.
        mView.setBackgroundColor(Color.TRANSPARENT);

    }

    @Override
    protected void styleViews() {

    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is kept so the next bind can scroll back to it.
                mListPositionToRemember = position;
                Object obj = mListView.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                // The adapter's row id is passed as "ID" to the details screen.
                bundle.putLong("ID", id);
                if (Meeting.class.isInstance(obj)) {
                    Meeting meeting = (Meeting) obj;
                    String ownerId;
                    // When ownerId is empty, attendeeId is treated as the owner. A meeting with an
                    // empty ownerId and attendeeId "A1", viewed by user "A1", opens
                    // QuickMeetingDetails.
                    if(TextUtils.isEmpty(meeting.getString("ownerId"))){
                    	ownerId = meeting.getString("attendeeId");
                    }else{
                    	ownerId = meeting.getString("ownerId");
                    }
                    // If the current user owns the meeting, the meeting details screen opens.
                    // Otherwise the response screen opens.
                    if (ownerId.equals(User.getUserAttendeeId())) {
                    	launchDetailsActivity(bundle, "QuickMeetingDetails");
                    } else {
                    	launchDetailsActivity(bundle, "QuickMeetingResponseDetails");
                    }
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        if (mMeetingInviteResponsesCursor != null) {
            mMeetingInviteResponsesCursor.close();
        }
        if (mMeetingInvitesCursor != null) {
            mMeetingInvitesCursor.close();
        }
        super.onDestroy();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Passes the first visible row index to the adapter. This relies on bindListViewContents
        // having already created mAdapter.
        mAdapter.setVisiblePosition(firstVisibleItem);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
    
    @Override
	protected boolean handleObserverMessage(Message msg) {
		boolean processed = true;
		// Message 4 triggers a refresh and counts as handled. Any other message goes to the
		// superclass, and its result is returned.
		switch (msg.what) {
		case 4:
			refresh();
			break;
		default:
			processed = super.handleObserverMessage(msg);
			break;
		}
		return processed;
	}
}
