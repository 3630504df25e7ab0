/*
 * Shows the contact-exchange attendees in a list that is rebuilt on each resume and each time the
 * host activity sends a refresh. The host activity must implement ObservableSubject. In
 * onActivityCreated this fragment registers a Handler with it, and a MSG_OBSERVER_REFRESH message
 * makes the handler requery the cursor and rebind. A tap saves the row position and opens the
 * attendee's details, and the next bind scrolls back to that position.
 */
package com.dralatix.conference.leadGeneration;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.attendee.adapter.AttendeeRowCursorAdapter2;
import com.dralatix.generic.pattern.observer.ObservableSubject;
import com.dralatix.qmactivity.QMListFragment;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.TextUtility;

public class LeadGenerationFragment extends QMListFragment {
	
	/**
	 * The value of Message.what that the subject must send to make this fragment rebind.
	 */
	public static final int MSG_OBSERVER_REFRESH = 6;
	
	private ObservableSubject mObservable;
	private AttendeeRowCursorAdapter2 cursorAdapter;
	private Cursor mCursor ;
	private String tag;
	private View mHeaderSection;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement
		// ObservableSubject.
		mObservable = (ObservableSubject)activity;
	}
	
	@Override
	protected int getRowLayout() {
		return R.layout.attendees_row;
	}
	
	/**
	 * Creates a new instance of this fragment
	 */
	public static LeadGenerationFragment newInstance(){
		LeadGenerationFragment frag = new LeadGenerationFragment();
        return frag;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host activity has finished its onCreate here, so its subject is ready. The key is
		// the tag field, which this class leaves null.
		mObservable.registerObserver(tag,getFragmentObserverHandler());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
    
        // The list view comes from the view the superclass inflated.
        mListView = (ListView)mView.findViewById(R.id.listView);

        // An opaque gray ARGB color is used as a one-pixel divider between rows.
        ColorDrawable cd = new ColorDrawable(0xFF666666);
        mListView.setDivider(cd);
        mListView.setDividerHeight(1);
        return mView;
    }
	
	@Override
    protected void bindListViewContents(int layout) {
        // Initialize a new cursor adapter and set it to display
        if(mCursor != null){
        	mCursor.close();
        }
        
		mCursor = Attendee.getContactExchangeAttendees();
		
		
		cursorAdapter = new AttendeeRowCursorAdapter2(mContext, mCursor, getRowLayout(), false, true);
		
		if(cursorAdapter != null) {
			mListView.setAdapter(cursorAdapter);
		}
		// The fragment's root view is made transparent so the host's background shows through.
		mView.setBackgroundColor(Color.TRANSPARENT);
		mListView.setOnItemClickListener(getOnItemClickListener());
        // Scrolls to the row tapped last, so returning from details keeps the user's place.
        mListView.setSelection(mListPositionToRemember);
    }
	@Override
	public void onResume() {
		super.onResume();
		// Requerying on every resume shows changes made while another screen was open.
		bindListViewContents(getRowLayout());
	}
    @Override
	protected void styleViews() {
		TextUtility.setTextVisibility(mHeaderSection, View.GONE);
	}
    private Handler getFragmentObserverHandler() {
		// Handler() binds to the looper of the thread running onActivityCreated, so refresh messages are
		// handled on the main thread.
		return new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
					case MSG_OBSERVER_REFRESH: {
						bindListViewContents(getRowLayout());
						break;
					}
					default:{
						// Any other message code gets the default Handler handling.
						super.handleMessage(msg);	
					}
				}
			}
		};
	}

	
	  
	       @Override
		   protected AdapterView.OnItemClickListener getOnItemClickListener() {
			   return new AdapterView.OnItemClickListener(){
				   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					   // Saved so the next bindListViewContents can restore this position.
					   mListPositionToRemember = position;
					   Bundle bundle = new Bundle();
					   bundle.putLong("ID", id);
					   launchDetailsActivity(bundle, "AttendeeDetails");
				   }
			   };
		   }
	       @Override
	       public void onDestroy() {
		       super.onDestroy();
		       // The cursor is closed after super.onDestroy, once the list is no longer in use.
		       if(mCursor != null){
		    	   mCursor.close();
				}
		   }
	       
	       
}
