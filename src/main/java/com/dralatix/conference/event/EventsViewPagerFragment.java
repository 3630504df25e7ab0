/*
 * Fragment form of the event-day pager. It lists all dates with no track filter and hosts its
 * pages through the child fragment manager. onCreateView runs setupFragment, bindContents and
 * styleViews in that order, so views are found before they are bound. Fewer than five dates use
 * fixed tabs and more use a scrolling strip, and the pager opens on today's date or page 0. An
 * options menu offers search, and each page selection reports its date to analytics.
 */
package com.dralatix.conference.event;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.event.adapter.EventFixedTabsAdapter;
import com.dralatix.conference.event.adapter.EventFragmentPagerAdapter;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.model.Event;
import com.dralatix.utility.DateTimeExtensions;
import com.viewpagerindicator.swipey.FixedTabsView;
import com.viewpagerindicator.swipey.PagerSlidingTabStrip;

import java.util.ArrayList;

public class EventsViewPagerFragment extends QMFragment implements ViewPager.OnPageChangeListener{

    protected ViewPager mViewPager;
    private PagerSlidingTabStrip mStripTabsView;
    private FixedTabsView mFixedTabsView;
    
    protected ArrayList<String> eventDates;
    protected int currentPageDateIndex = 0;
    protected String mTrackId = null;

	@Override
	protected int getFragmentLayout() {
		return R.layout.events_fragment_pager;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so the framework calls onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);

        mTrackId = getArguments() != null ? getArguments().getString(QMBundleKeys.EVENT_TRACKS_TRACK_ID) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // mView is the root handed back by super.onCreateView; the lookups here must precede
        // bindContents.
        setupFragment(mView);
        bindContents();
        styleViews();
        return mView;
    }
    
    @Override
    protected void setupFragment(View view) {
        super.setupFragment(view);

        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        // A separator drawable fills a fixed gap between adjacent pages.
        mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.view_pager_separator_width));
        mViewPager.setPageMarginDrawable(R.drawable.pager_separator);

        mFixedTabsView = (FixedTabsView) view.findViewById(R.id.fixed_tabs);
        mStripTabsView = (PagerSlidingTabStrip) view.findViewById(R.id.strip_tabs);
    }

    @Override
    protected void bindContents() {
        super.bindContents();

        // Null requests dates across all tracks.
        Cursor cursor = Event.getAllDates(null);

        eventDates = new ArrayList<String>();
        // One Event per cursor row, keeping its "eventDate" string in cursor order, which sets the
        // page order.
        for (int j = 0; j < cursor.getCount(); j++) {
            Event qEvent = new com.dralatix.quickstart.model.Event(cursor, j);
            eventDates.add(qEvent.getString("eventDate"));
        }
        cursor.close();

        // The child fragment manager is used because the date pages are nested inside this
        // fragment; null means no track filter for each page.
        EventFragmentPagerAdapter mPagerAdapter = new EventFragmentPagerAdapter(getChildFragmentManager(), eventDates, null);
        mViewPager.setAdapter(mPagerAdapter);
        
        mStripTabsView.setViewPager(mViewPager);
        mStripTabsView.setOnPageChangeListener(this);

        EventFixedTabsAdapter mFixedTabsAdapter = new EventFixedTabsAdapter(getLayoutInflater(null), eventDates);
        mFixedTabsView.setAdapter(mFixedTabsAdapter);

        // The row count equals eventDates.size(); for example, 3 dates show fixed tabs and 6 show
        // the strip.
        if(cursor.getCount() < 5){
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
			// An exact match against getCurrentDateString, so both must share one date format.
			if(eventDates.get(i).equals(currentDateString)) {
				mViewPager.setCurrentItem(i); 
				// With the strip hidden, the fixed tabs are notified directly so today's tab is
				// highlighted.
				if(mStripTabsView.getVisibility() != View.VISIBLE) { 
					mFixedTabsView.onPageSelected(i);
				}
				currentDateSet = true;	
				break;
				
            }
		}
        // No date equals today, or there are no dates, so the first page is selected.
        if(!currentDateSet){
        	mViewPager.setCurrentItem(0);            		
        }
    }
    
    @Override
    protected void styleViews() {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.list_standard_menu, menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.search:
            // Search opens the "EventSearch" component, with analytics reported under the name
            // "Search".
            Bundle b = new Bundle();
            b.putString("component_name_analytics_override", "Search");
            launchDetailsActivity(b, "EventSearch");
            return true;
        default :
            return super.onOptionsItemSelected(item);
        }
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
        // Reports the date of the newly selected page; the index comes straight from the pager's
        // position.
        reportAnalytics("", eventDates.get(currentPageDateIndex));
    }
}
