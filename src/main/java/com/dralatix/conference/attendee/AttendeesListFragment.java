package com.dralatix.conference.attendee;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.attendee.adapter.AttendeeRowCursorAdapter;
import com.dralatix.generic.loader.CursorLoaderHelperImpl;
import com.dralatix.generic.loader.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.model.Attendee;

public class AttendeesListFragment extends QMListLoaderFragment<QMCursorAdapter, Cursor> {
	
	/**
	 * 
	 * Used to instantiate an instance of this fragment given a bundle with the desired state
	 * @param b - Desired state of fragment, may be null
	 * @return the new fragment
	 */
	public static AttendeesListFragment newInstance(Bundle b) {
		// Arguments are set only for a non-null bundle; null leaves them unset.
		AttendeesListFragment frag = new AttendeesListFragment();
		if (b != null) {
			frag.setArguments(b);
		}
		return frag;
	}
	
	/*
	 * Supplies the cursor based loader helper
	 */
		@SuppressWarnings("unchecked")
		@Override
		protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
			// The raw helper type is returned as the generic one, hence the unchecked suppression.
			return new CursorLoaderHelperImpl();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Without this, onCreateOptionsMenu is not called and the search item never appears.
			setHasOptionsMenu(true);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = super.onCreateView(inflater, container, savedInstanceState);
			
			// Clearing both the divider and its height leaves rows with no separator or gap.
			mListView.setDivider(null);
			mListView.setDividerHeight(0);
			
			return view;
		}
		
		@Override
		public void onStart() {
			super.onStart();
			// Re-notifies the adapter on every start so returning to the list shows current data.
			refresh();
		}
		
		@Override
		public void refresh() {
			// Does nothing until an adapter has been set.
			if(mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
		
		@Override
		protected AdapterView.OnItemClickListener getOnItemClickListener() {
			return new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Bundle b = new Bundle();
					// The clicked row's id goes under "ID" for the details screen.
					b.putLong("ID", id);
					launchDetailsActivity(b, "AttendeeDetails");
				}
			};
		}
		
		/*
		 * Binds the attendee cursor to the list through an AttendeeRowCursorAdapter
		 */
		@Override
		protected void bindListViewContents(int rowLayout){
			mCursor = Attendee.getAttendeesList();
			AttendeeRowCursorAdapter attendeeAdapter = new AttendeeRowCursorAdapter(
					mContext, 
					mCursor,
					rowLayout, 
					true);
			
			// Direct binding path; the loader path builds its adapter in createListAdapter with
			// the same adapter type and flag.
			setListAdapter(attendeeAdapter, "No Attendees avaialble now.");
			
			//set the on item click listener to the method "getOnItemClickListener"
			mListView.setOnItemClickListener(getOnItemClickListener());
		}
		
		@Override
		protected void styleViews() {
		} 

		/*
		 * Cursor the loader loads in the background
		 */
		@Override
		public Cursor getLoaderContents() {
			return Attendee.getAttendeesList();
		}

		/*
		 * Sets the adapter built by the loader helper once loading is done
		 */
		@Override
		protected void onLoaderFinish(Cursor theCursor) {
			setListAdapter(mLoaderHelper.getAdapter(), "No attendees available now");
			// The listener is attached again after the loaded adapter replaces the list's adapter.
			mListView.setOnItemClickListener(getOnItemClickListener());
		}
		
		/*
		 * This sets the menu of the page using the list standard menu
		 */
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			inflater.inflate(R.menu.list_standard_menu, menu);
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean handled = false;
			switch (item.getItemId()) {
			//When the user has clicked the search button from the menu
			case R.id.search:
				// Search opens with no bundle.
				launchDetailsActivity(null, "AttendeeSearch");
				handled = true;
				break;
			
			default: 
				handled = super.onOptionsItemSelected(item);
				break;
			}
			return handled;
		}

		/*
		 * Used by the loader helper to create the adapter for the loaded cursor
		 */
		@Override
		protected QMCursorAdapter createListAdapter(Cursor theCursor) {
			// Adapter the loader helper uses; its row layout comes from getRowLayout.
			return new AttendeeRowCursorAdapter(mContext, theCursor, getRowLayout(), true);
		}
		
		@Override
		protected int getRowLayout() {
			return R.layout.attendees_row;
		}
}
