/*
 * Combines the pager screen and the background update in one fragment. onCreateView finds the
 * pager and tab views, then builds the schedule and invitations pages in the child fragment
 * manager. Each onStart and each refresh tap run performMyScheduleUpdate, which fetches quick
 * meetings and then the schedule, or only the schedule, when the device is online. Both the
 * success and failure paths hide the progress bar and send observer message 4, which the schedule
 * list answers by reloading. The flag defaults to true here when the argument is missing.
 */
package com.dralatix.conference.event.myschedule;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.event.myschedule.adapter.MyScheduleAndMeetingPagerAdapter;
import com.dralatix.conference.event.myschedule.adapter.MyScheduleAndMeetingPagerTabAdapter;
import com.dralatix.conference.quickmeeting.QuickMeetingFactory;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.MySchedulesModule;
import com.viewpagerindicator.swipey.FixedTabsView;
import com.viewpagerindicator.swipey.TabsAdapter;

import java.util.ArrayList;

public class MyScheduleAndMeetingsPagerFragment extends QMFragment {

	protected ViewPager mViewPager;
	private TabsAdapter mFixedTabsAdapter;
	private FixedTabsView mFixedTabs;
	protected FragmentPagerAdapter mPagerAdapter;
	/**
	 * This list is cleared and refilled in each bindContents, so recreating the view does not add
	 * duplicate pages.
	 */
	private ArrayList<QMFragment> mListOfFragment = new ArrayList<QMFragment>();
	
	@Override
	public void refresh() {}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// A missing key means true, so quick meetings are on unless the arguments turn them off.
		// The arguments must not be null.
		showQuickMeetings = getArguments().getBoolean("myScheduleShowScheduleAndMeetings", true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The pager and tab views must be found before bindContents uses them.
		setupFragment(mView);
		styleViews();
		bindContents();
		return mView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Every start fetches fresh data.
		performMyScheduleUpdate();
	}
	
	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		mViewPager = (ViewPager) view.findViewById(R.id.pager);
		mFixedTabs = (FixedTabsView) view.findViewById(R.id.fixed_tabs);
	}
	
	@Override
	protected void bindContents() {
		super.bindContents();
		Bundle bundleMyScheduleAndMeeting = new Bundle();
		bundleMyScheduleAndMeeting.putBoolean("myScheduleShowScheduleAndMeetings",  true);
		MyScheduleAndMeetingsListFragment myScheduleAndMeetingFragment = MyScheduleAndMeetingsListFragment.newInstance(bundleMyScheduleAndMeeting);
		MeetingInvitationsAndResponsesListFragment meetingInviteFragment = MeetingInvitationsAndResponsesListFragment.newInstance(new Bundle(), false, true, "MeetingAnnouncements");
		
		// Clearing first keeps exactly the two pages added below after repeated view creation.
		mListOfFragment.clear();
		mListOfFragment.add(myScheduleAndMeetingFragment);
		mListOfFragment.add(meetingInviteFragment);
		
		// The child fragment manager makes the page fragments belong to this fragment rather than
		// to the activity.
		mPagerAdapter = new MyScheduleAndMeetingPagerAdapter(getChildFragmentManager(), mListOfFragment);
		
		mViewPager.setAdapter(mPagerAdapter);
		
		mFixedTabsAdapter = new MyScheduleAndMeetingPagerTabAdapter(getLayoutInflater(null), mListOfFragment);
		
		mFixedTabs.setAdapter(mFixedTabsAdapter);
		mFixedTabs.setViewPager(mViewPager);
		// The tab strip is hidden when the adapter reports one page or none.
		if(mPagerAdapter.getCount() <= 1){
			TextUtility.setTextVisibility(mFixedTabs, View.GONE);
		}
	}

	@Override
	protected void styleViews() {}

	@Override
	protected int getFragmentLayout() {
		return R.layout.tabs_fixed_pager;
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem refreshMItem = menu.add(0, R.id.refresh, 0, L.getString(L.LABEL_REFRESH, getString(R.string.LABEL_REFRESH))).setIcon(R.drawable.button_refresh);
        MenuItemCompat.setShowAsAction(refreshMItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        // Visibility is read when the menu is built. Refresh is hidden while the progress bar
        // shows.
        refreshMItem.setVisible(getMenuItemIsVisible(refreshMItem.getItemId()));

        // The new-meeting item is shown only when showQuickMeetings is true.
        MenuItem newMeetingItem = menu.add(0, R.id.new_meeting, 0, L.getString(L.BUTTON_INVITE_TO_MEETING, getString(R.string.LABEL_NEW_MEETING))).setIcon(R.drawable.button_meetings);
        MenuItemCompat.setShowAsAction(newMeetingItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        newMeetingItem.setVisible(getMenuItemIsVisible(newMeetingItem.getItemId()));
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean itemSelected = true;
        switch (item.getItemId()) {
        case R.id.refresh:
        	// This starts the same update as onStart.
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
    		// This follows the flag read in onCreate.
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
	
	/**
	 * This initial true holds only until onCreate replaces it from the arguments.
	 */
	private boolean showQuickMeetings = true;
	
	
	// UPDATE~~~~~~~~~~~
	public void performMyScheduleUpdate() {
		// When offline, nothing runs and the progress bar is left as it was.
		if(ActivityUtility.isOnlineForAction(mContext)){
			if(showQuickMeetings){
				setLoadingProgressBarVisible(true);
				// Passing true makes the callback go on to the schedule fetch. Because failure
				// takes the same path as success, the schedule is fetched even when meetings fail.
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
			// With true, the progress bar stays on until the web-service callback. With false, the
			// chain ends here with message 4.
			private void performMyScheduleUpdateIfNecessary(){
				if(shouldPerformMyScheduleUpdateAfter){
					getMyScheduleFromWebservice();
				} else {
					setLoadingProgressBarVisible(false);
					// Message 4 is the code MyScheduleAndMeetingsListFragment answers by calling
					// refresh.
					mObserverable.notifyObservers(4, null);
				}				
			}
		};
	};
	
	protected void getMyScheduleFromWebservice(){
		// Turning the bar on here as well keeps it on for callers that reach this method directly,
		// until the callback below hides it.
		setLoadingProgressBarVisible(true);
		JSONRPCWebService ws = new JSONRPCWebService(getMyScheduleWebserviceCallback());
		MySchedulesModule.getMySchedules(ws);
	}
	
	private WebServiceCallback getMyScheduleWebserviceCallback(){
		return new WebServiceCallbackAdapter() {
			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> dataModel,
					Bundle extras) {
				// Success and failure end the same way, so the list reloads from local data either
				// way.
				setLoadingProgressBarVisible(false);
				mObserverable.notifyObservers(4, null);
			}
			@Override
			public void webServiceFail(String errorMessage, Bundle extras) {
				// A failed fetch still hides the bar, which brings refresh back the next time the
				// menu is built.
				setLoadingProgressBarVisible(false);
				mObserverable.notifyObservers(4, null);
			}
		};
	}
	
}
