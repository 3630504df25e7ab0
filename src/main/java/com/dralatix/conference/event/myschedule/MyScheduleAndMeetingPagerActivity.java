/*
 * Shows a two-page pager with fixed tabs: the schedule-and-meetings list and the meeting
 * invitations list. onCreate notes whether the activity is being restored and inflates the layout.
 * It then calls setupActivity, which finds the pager and tab views, and bindContents, which builds
 * the pages and attaches the adapters. On first creation only, the background updater fragment is
 * also added so that it fetches schedule data.
 */
package com.dralatix.conference.event.myschedule;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.event.myschedule.adapter.MyScheduleAndMeetingPagerAdapter;
import com.dralatix.conference.event.myschedule.adapter.MyScheduleAndMeetingPagerTabAdapter;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.viewpagerindicator.swipey.FixedTabsView;
import com.viewpagerindicator.swipey.TabsAdapter;

import java.util.ArrayList;

public class MyScheduleAndMeetingPagerActivity extends
		QMActionBarFragmentActivity {

	protected ViewPager mViewPager;
	private TabsAdapter mFixedTabsAdapter;
	private FixedTabsView mFixedTabs;
	protected FragmentPagerAdapter mPagerAdapter;
	private ArrayList<QMFragment> mListOfFragment = new ArrayList<QMFragment>();
	/**
	 * True when the activity is recreated from saved state. In that case the fragment manager
	 * restores the updater it added before, so no second one is added.
	 */
	private boolean mRestored;

	@Override
	public void refresh() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRestored = savedInstanceState != null;
		setContentView(R.layout.tabs_fixed_pager);
		// This must run before bindContents, which uses the pager and tab views found here.
		setupActivity();
		styleViews();
		bindContents();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mFixedTabs = (FixedTabsView) findViewById(R.id.fixed_tabs);
	}

	@Override
	protected void styleViews() {
	}

	@Override
	protected void bindContents() {
		Bundle bundleMyScheduleAndMeeting = new Bundle();
		// One bundle is passed to both fragments. The true flag makes the updater fetch quick
		// meetings before the schedule and show the new-meeting menu item.
		bundleMyScheduleAndMeeting.putBoolean("myScheduleShowScheduleAndMeetings", true);
		MyScheduleAndMeetingBackgroundUpdaterFragment backgroundFragment = MyScheduleAndMeetingBackgroundUpdaterFragment.newInstance(bundleMyScheduleAndMeeting);
		MyScheduleAndMeetingsListFragment myScheduleAndMeetingFragment = MyScheduleAndMeetingsListFragment.newInstance(bundleMyScheduleAndMeeting);
		MeetingInvitationsAndResponsesListFragment meetingInviteFragment = MeetingInvitationsAndResponsesListFragment.newInstance(new Bundle(), false, true, "MeetingAnnouncements");
		
		// The same list feeds the pager adapter and the tab adapter, so the pages and the tabs are
		// built from the same fragments.
		mListOfFragment.add(myScheduleAndMeetingFragment);
		mListOfFragment.add(meetingInviteFragment);
		
		mPagerAdapter = new MyScheduleAndMeetingPagerAdapter(getSupportFragmentManager(), mListOfFragment);
		
		mViewPager.setAdapter(mPagerAdapter);
		
		mFixedTabsAdapter = new MyScheduleAndMeetingPagerTabAdapter(getLayoutInflater(), mListOfFragment);
		
		mFixedTabs.setAdapter(mFixedTabsAdapter);
		mFixedTabs.setViewPager(mViewPager);
		
		if (!mRestored) {
			// The fragment is added by tag with no container, so it has no place in the layout.
			// Its lifecycle still drives the updates and its menu items.
			getSupportFragmentManager().beginTransaction().add(backgroundFragment, ActivityUtility.getObjectTag(backgroundFragment)).commit();
		}
		// The tab strip is hidden when the adapter reports one page or none.
		if(mPagerAdapter.getCount() <= 1){
			TextUtility.setTextVisibility(mFixedTabs, View.GONE);
		}
	}

}
