/*
 * Lists the user's schedule entries from the local database and opens the matching details screen
 * when a row is clicked. bindListViewContents reopens the MySchedule cursor, builds the adapter
 * and sets empty-list texts made from component titles. onStart and observer message 4, sent by
 * the updater fragments after a fetch, both call refresh. A click is routed by the row's
 * objectType and, for meetings, by who owns the meeting.
 */
package com.dralatix.conference.event.myschedule;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.event.myschedule.adapter.MyScheduleAndMeetingsArrayAdapter;
import com.dralatix.qmactivity.QMListFragment;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.User;

import java.util.ArrayList;

public class MyScheduleAndMeetingsListFragment extends QMListFragment {
	
	/**
	 * These rows are read from the current cursor each time the list is bound.
	 */
	private ArrayList<?> mSchedules;
	private BaseAdapter mAdapter;
	
	public static MyScheduleAndMeetingsListFragment newInstance(Bundle bundle){
		MyScheduleAndMeetingsListFragment fragment = new MyScheduleAndMeetingsListFragment();
		fragment.setArguments(bundle);
		return fragment;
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
		// A cursor left over from an earlier view is closed when the view is created again.
		if (mCursor != null) {
			mCursor.close();
		}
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
		// The previous cursor is closed before it is replaced, so repeated rebinds do not keep old
		// cursors open.
		if (mCursor != null) {
			mCursor.close();
		}
		mCursor = MySchedule.getMySchedules();
		mSchedules = MySchedule.getMySchedules(mCursor);

		mView.setBackgroundColor(Color.TRANSPARENT);
		mAdapter = new MyScheduleAndMeetingsArrayAdapter(mContext, rowLayout, mSchedules);
		
		// Titles come from the configured component first, then "My Schedule", then
		// "QuickMeetings". For example, when qComponent is null and no "My Schedule" component
		// exists, the QuickMeetings title is used.
		QMComponent myScheduleComponent = qComponent != null ? qComponent : QMComponent.getComponentByName("My Schedule");
		if(myScheduleComponent == null){
			myScheduleComponent = QMComponent.getComponentByName("QuickMeetings");
		}
		String compTitle = myScheduleComponent.getTitle();
		String eventsComponentTitle = QMComponent.getComponentByName("Events").getTitle();

		String title = L.formatWithLocalizedKey(mContext, L.LABEL_EMPTY_MY_SCHEDULE_TITLE,
						R.string.MyComponent_emptyMessage, new String[]{compTitle});
		String subtext = L.formatWithLocalizedKey(mContext, L.LABEL_EMPTY_MY_SCHEDULE_MESSAGE,
				R.string.LABEL_EMPTY_MY_SCHEDULE_MESSAGE, new String[]{eventsComponentTitle});
		
		// The title gets the component title filled in once more before it is shown.
		setListAdapter(mAdapter, R.drawable.bg_my_schedule, L.format(title, compTitle), subtext);
		mListView.setOnItemClickListener(getOnItemClickListener());
		mListView.setLongClickable(true);
		// This restores the row saved at the last click, so a reload returns to the same place.
		mListView.setSelection(mListPositionToRemember);
	}
	
	@Override
	protected void styleViews() {}
	
	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener(){
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				mListPositionToRemember = position;
				Object obj = mListView.getItemAtPosition(position);
				Bundle extras = new Bundle();
				// The row id is passed under "ID" for the details screen.
				extras.putLong("ID", id);
				if (MySchedule.class.isInstance(obj)) {
					MySchedule mySchedule = (MySchedule) obj;
					if (mySchedule.getString("objectType").equals(Database.TABLES_INFO.TABLES.Events.getObjectName())) {
						launchDetailsActivity(extras, "EventDetails");
					} else if (mySchedule.getString("objectType").equals(
							Database.TABLES_INFO.TABLES.Meetings.getObjectName())) {
						Meeting meetingRecord = new Meeting(mySchedule.getString("objectId"));
						// The owner is ownerId, or attendeeId when ownerId is empty. Meetings
						// owned by the current attendee open QuickMeetingDetails; all others open
						// the response screen. Rows of any other objectType do nothing when
						// clicked.
						String ownerId = TextUtils.isEmpty(meetingRecord.getString("ownerId")) ? meetingRecord.getString("attendeeId") : meetingRecord.getString("ownerId");
						if (ownerId.equals(User.getUserAttendeeId())) {
							launchDetailsActivity(extras, "QuickMeetingDetails");
						} else {
							launchDetailsActivity(extras, "QuickMeetingResponseDetails");
						}
					}
				}
			}
		};
	}

	@Override
    protected boolean handleObserverMessage(Message message) {
		boolean handled = true;
		switch(message.what) {
			// Message 4 arrives when an updater's fetch ends, whether it succeeded or failed, so
			// the list reloads from the database.
			case 4:
				refresh();
				break;
			default:
				handled = super.handleObserverMessage(message);
				break;
		}
		return handled;
	}
	
}
