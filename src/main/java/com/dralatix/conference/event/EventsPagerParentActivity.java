/*
 * Pages through event days. mTrackId comes from the intent extras, or null when there are none.
 * bindContents reads every date from Event.getAllDates(mTrackId) and builds a pager with one page
 * per date. It shows fixed tabs for fewer than five dates and a scrolling strip otherwise, then
 * opens on today's date or the first page. onPageSelected records the index and reports the page's
 * date to analytics. setupActivity must run before bindContents, because it finds the views
 * bindContents binds.
 */
package com.dralatix.conference.event;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.event.adapter.EventFixedTabsAdapter;
import com.dralatix.conference.event.adapter.EventFragmentPagerAdapter;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.model.Event;
import com.dralatix.utility.DateTimeExtensions;
import com.viewpagerindicator.swipey.FixedTabsView;
import com.viewpagerindicator.swipey.PagerSlidingTabStrip;

import java.util.ArrayList;

public class EventsPagerParentActivity extends QMActionBarFragmentActivity implements ViewPager.OnPageChangeListener{

    protected ViewPager mViewPager;
    private PagerSlidingTabStrip mStripTabsView;
    private FixedTabsView mFixedTabsView;
    
    protected ArrayList<String> eventDates;
    protected int currentPageDateIndex = 0;
    protected String mTrackId = null;

	@Override
	protected String getAnalyticsViewKey() {
		return "listing:primary";
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTrackId = getIntent().getExtras() != null ? getIntent().getExtras().getString(QMBundleKeys.EVENT_TRACKS_TRACK_ID) : null;
    }
    
    @Override
    protected void setupActivity() {
        super.setupActivity();
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mFixedTabsView = (FixedTabsView) findViewById(R.id.fixed_tabs);
        mStripTabsView = (PagerSlidingTabStrip) findViewById(R.id.strip_tabs);
    }
    
    @Override
    protected void styleViews() {

    }
    
    @Override
    protected void bindContents() {
        Cursor cursor = Event.getAllDates(mTrackId);
        eventDates = new ArrayList<String>();
        // One Event per cursor row, keeping its "eventDate" string; the cursor is closed once the
        // list is built.
        for (int j = 0; j < cursor.getCount(); j++) {
            Event qEvent = new com.dralatix.quickstart.model.Event(cursor, j);
            eventDates.add(qEvent.getString("eventDate"));
        }
        cursor.close();
        
        EventFragmentPagerAdapter mPagerAdapter = new EventFragmentPagerAdapter(getSupportFragmentManager(), eventDates, mTrackId);
        mViewPager.setAdapter(mPagerAdapter);
        
        // The page-change listener is registered on the strip even when the fixed tabs are shown.
        mStripTabsView.setViewPager(mViewPager);
        mStripTabsView.setOnPageChangeListener(this);
        
        EventFixedTabsAdapter mFixedTabsAdapter = new EventFixedTabsAdapter(getLayoutInflater(), eventDates);        
        mFixedTabsView.setAdapter(mFixedTabsAdapter);
        
        // With 4 dates the fixed tabs are shown; with 5 or more the scrolling strip is shown.
        if(eventDates.size() < 5){
        	mFixedTabsView.setVisibility(View.VISIBLE);
        	mFixedTabsView.setViewPager(mViewPager);
        	mStripTabsView.setVisibility(View.GONE);
        } else {
        	mFixedTabsView.setVisibility(View.GONE);
        	mStripTabsView.setViewPager(mViewPager);
        	mStripTabsView.setVisibility(View.VISIBLE);
        }
        boolean currentDateSet = false;
        String currentDateString = DateTimeExtensions.getCurrentDateString();
        for (int i = 0; i < eventDates.size(); i++) {
			// An exact string match, so the stored eventDate must use the same format as
			// getCurrentDateString.
			if(eventDates.get(i).equals(currentDateString)) {
				mViewPager.setCurrentItem(i); 
				// When the strip is hidden, the fixed tabs are told of the selection directly so
				// the matching tab is highlighted.
				if(mStripTabsView.getVisibility() != View.VISIBLE) { 
					mFixedTabsView.onPageSelected(i);
				}
				currentDateSet = true;	
				break;
				
            }
		}
        // No date matches today, including when there are no dates, so the pager falls back to
        // page 0.
        if(!currentDateSet){
        	mViewPager.setCurrentItem(0);            		
        }
    }
    
    @Override
	protected void launchSearchView() {
		Bundle bundle = new Bundle();
		bundle.putString("component_name_analytics_override", "Search");
		// Opens the "EventSearch" component without a transition animation, reporting its
		// analytics under the name "Search".
		launchDetailsActivity(bundle, "EventSearch", Intent.FLAG_ACTIVITY_NO_ANIMATION);
	}

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
    		int positionOffsetPixels) {

    }
    
    @Override
    public void onPageSelected(int position) {
        currentPageDateIndex = position;
        // Assumes position is within eventDates, which holds one entry per pager page.
        reportAnalytics("", eventDates.get(currentPageDateIndex));
    }
    
    @Override
	public void refresh() {
		
	}
}
