/*
 * Deprecated attendee list built on ParentActivity. It uses a sticky list layout and a row layout
 * with messaging. Its bindListViewContents replaces the parent's version: it binds
 * AttendeeRowCursorAdapter2 straight to the list and skips the cursor count and the empty-list
 * message.
 */
package com.dralatix.conference.attendee;

import android.os.Bundle;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.attendee.adapter.AttendeeRowCursorAdapter2;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.model.Attendee;

@Deprecated
public class AttendeesActivity2 extends ParentActivity {
	
	private AttendeeRowCursorAdapter2 mAttendeeAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_sticky);
		setupActivity();
		setRowContentView(R.layout.attendees_row_with_messaging);
	}
	
	@Override
	protected void bindListViewContents(int rowLayout){
		// grabbing the cursor for the list of available attendees
		mCursor = Attendee.getAttendeesList();
		mAttendeeAdapter = new AttendeeRowCursorAdapter2(this, 
						mCursor, 
						rowLayout, 
						true, 
						QMActivity.hasDetailsComponent("AttendeeDetails"));
		
		//set the on item click listener to the method "getItemClickListener"
		mListView.setOnItemClickListener(getItemClickListener());
		
		mListView.setAdapter(mAttendeeAdapter);
		
	}

}
