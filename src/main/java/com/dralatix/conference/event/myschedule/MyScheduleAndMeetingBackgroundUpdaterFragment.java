/*
 * Fetches the signed-in user's schedule from the server and tells observers when the fetch has
 * finished. onCreate reads the show-meetings flag from the arguments. Each onStart and each tap on
 * the refresh menu item call performMyScheduleUpdate. When the device is online and the flag is
 * set, quick meetings are fetched first, and the factory callback then chains into the schedule
 * web-service call; otherwise only the schedule call runs. Success and failure both end by hiding
 * the progress bar and sending observer message 4.
 */
package com.dralatix.conference.event.myschedule;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.quickmeeting.QuickMeetingFactory;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.MySchedulesModule;

import java.util.ArrayList;

public class MyScheduleAndMeetingBackgroundUpdaterFragment extends QMFragment {
	
	/**
	 * Set from the arguments in onCreate. When true, a refresh fetches quick meetings before the
	 * schedule, and the new-meeting menu item is shown.
	 */
	private boolean showQuickMeetings = false;
	
	public static MyScheduleAndMeetingBackgroundUpdaterFragment newInstance(Bundle bundle){
		MyScheduleAndMeetingBackgroundUpdaterFragment frag = new MyScheduleAndMeetingBackgroundUpdaterFragment();
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	protected void styleViews() {}

	@Override
	protected int getFragmentLayout() {
		return R.layout.list_view_sticky;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // getArguments() must not be null, so the fragment has to be created through newInstance
        // with a bundle. A missing key counts as false.
        showQuickMeetings = getArguments().getBoolean("myScheduleShowScheduleAndMeetings", false);
    }
	
	@Override
	public void onStart() {
		super.onStart();
		// Every start of the fragment runs an update, so coming back to the screen fetches the
		// data again.
		performMyScheduleUpdate();
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem refreshMItem = menu.add(0, R.id.refresh, 0, L.getString(L.LABEL_REFRESH, getString(R.string.LABEL_REFRESH))).setIcon(R.drawable.button_refresh);
        MenuItemCompat.setShowAsAction(refreshMItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        // Visibility is decided when the menu is built. getMenuItemIsVisible hides refresh while
        // the progress bar is showing.
        refreshMItem.setVisible(getMenuItemIsVisible(refreshMItem.getItemId()));

        MenuItem newMeetingItem = menu.add(0, R.id.new_meeting, 0, L.getString(L.BUTTON_INVITE_TO_MEETING, getString(R.string.LABEL_NEW_MEETING))).setIcon(R.drawable.button_meetings);
        MenuItemCompat.setShowAsAction(newMeetingItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        newMeetingItem.setVisible(getMenuItemIsVisible(newMeetingItem.getItemId()));
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean itemSelected = true;
        switch (item.getItemId()) {
        case R.id.refresh:
        	performMyScheduleUpdate();
            break;
        case R.id.new_meeting:
            // The extras are null, so the new-meeting screen opens without an ID.
            launchDetailsActivity(null, "QuickMeetingNew");
            break;
        default:
        	// Any other item goes to the superclass, and its result is returned.
        	itemSelected = super.onOptionsItemSelected(item);
            break;
        }
        return itemSelected;
    }
	
	@Override
    protected boolean getMenuItemIsVisible(int menuId) {
    	boolean visible = false;
    	switch(menuId) {
    	
    	case R.id.new_meeting: 
    		visible = showQuickMeetings;
    		break;
    	case R.id.refresh:
    		// Refresh is offered only while no load is in progress.
    		visible = !isLoadingProgressBarVisible();
    		break;
    	default:
    		visible = super.getMenuItemIsVisible(menuId);
    		break;
    	}
    	return visible;
    }
	
	// UPDATE~~~~~~~~~~~
	public void performMyScheduleUpdate() {
		// When offline, nothing runs and the progress bar is left as it was.
		if(ActivityUtility.isOnlineForAction(mContext)){
			if(showQuickMeetings){
				setLoadingProgressBarVisible(true);
				// Passing true makes the callback go on to getMyScheduleFromWebservice. Because
				// failure takes the same path as success, the schedule is still fetched when the
				// meeting fetch fails.
				QuickMeetingFactory.defaultFactory(mContext, getQuickMeetingFactoryCallback(true), User.getUserAttendeeId()).retrieveMeetings();
			} else {
				setLoadingProgressBarVisible(true);
				getMyScheduleFromWebservice();
			}
		}
	}
	
	protected QuickMeetingFactory.QuickMeetingFactoryCallback getQuickMeetingFactoryCallback(final boolean shouldPerformMyScheduleUpdateAfter){
		return new QuickMeetingFactory.QuickMeetingFactoryCallback() {
			@Override
			public void finishedRetrievingMeetings(ArrayList<Meeting> qMeetings) {
				performMyScheduleUpdateIfNecessary();
			}
			@Override
			public void failedRetrievingMeetings(String errorMessage) {
				performMyScheduleUpdateIfNecessary();
			}
			// With true, the progress bar stays on and the web-service callback turns it off. With
			// false, the chain ends here.
			private void performMyScheduleUpdateIfNecessary(){
				if(shouldPerformMyScheduleUpdateAfter){
					getMyScheduleFromWebservice();
				} else {
					setLoadingProgressBarVisible(false);
					// Message 4 is the one MyScheduleAndMeetingsListFragment.handleObserverMessage
					// answers by calling refresh.
					mObserverable.notifyObservers(4, null);
				}				
			}
		};
	};
	
	protected void getMyScheduleFromWebservice(){
		// Turning the bar on here as well means every caller, the factory callback included,
		// leaves it on until the web-service callback hides it.
		setLoadingProgressBarVisible(true);
		JSONRPCWebService ws = new JSONRPCWebService(getMyScheduleWebserviceCallback());
		MySchedulesModule.getMySchedules(ws);
	}
	
	private WebServiceCallback getMyScheduleWebserviceCallback(){
		return new WebServiceCallbackAdapter() {
			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> dataModel,
					Bundle extras) {
				// Success and failure end the same way, so listeners reload from local data even
				// when the fetch failed.
				setLoadingProgressBarVisible(false);
				mObserverable.notifyObservers(4, null);
			}
			@Override
			public void webServiceFail(String errorMessage, Bundle extras) {
				setLoadingProgressBarVisible(false);
				mObserverable.notifyObservers(4, null);
			}
		};
	}
	
}
