/*
 * Base list screen for attendees. It binds the attendee cursor to AttendeeRowCursorAdapter, opens
 * the details or search screens by component name, and closes the cursor when the screen is
 * destroyed. Subclasses that replace bindListViewContents still share mCursor and its closing in
 * onDestroy.
 */
package com.dralatix.conference.attendee;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.conference.attendee.adapter.AttendeeRowCursorAdapter;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.TextUtility;

public class ParentActivity extends QMListActivity {
	
	protected boolean mAllowImageInRow;
	
	private AttendeeRowCursorAdapter mAttendeeAdapter;
	protected Cursor mCursor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the "ShowImage" component argument, passing true to parseString as the fallback.
		mAllowImageInRow = TextUtility.parseString(qComponent.getArgument("ShowImage"), true);
	}
	
	@Override
	public void launchSearchView() {
		Bundle b = new Bundle();
		// Passes "Search" under the analytics override key for the launched screen.
		b.putString("component_name_analytics_override", "Search");
		// FLAG_ACTIVITY_NO_ANIMATION opens the search screen without a transition animation.
		launchDetailsActivity(b, "AttendeeSearch", Intent.FLAG_ACTIVITY_NO_ANIMATION);		
	}
	
	@Override
	protected void bindListViewContents(int rowLayout){
		// grabbing the cursor for the list of available attendees
		mCursor = Attendee.getAttendeesList();
		super.showCursorCount(mCursor, "Attendee");
		mAttendeeAdapter = new AttendeeRowCursorAdapter(this, 
				mCursor, 
				rowLayout, 
				true);
		// "No Attendees Found" is the message shown when the cursor has no rows.
		setListAdapter(mAttendeeAdapter, "No Attendees Found");
		
		//set the on item click listener to the method below ("getItemClickListener")
		mListView.setOnItemClickListener(getItemClickListener());
	}
	
	@Override
	public AdapterView.OnItemClickListener getItemClickListener(){
		return new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){

				Bundle bundle = new Bundle();
				// The row id the adapter reports is passed as "ID" to the details screen.
				bundle.putLong("ID", id);
				launchDetailsActivity(bundle, "AttendeeDetails");
			}
		};
	}
	
	@Override
	protected void setupActivity(){
		super.setupActivity();
	}
	
	@Override
	protected void bindContents(){
		
	}
	
	@Override
	protected void styleViews(){
		//Handled by the the Adapter
	}
	
	@Override
	protected void onDestroy() {
		// The null check covers a destroy that happens before bindListViewContents has opened a
		// cursor.
		if(mCursor != null) {
			mCursor.close();
		}
		super.onDestroy();
	}
}
