package com.dralatix.conference.event.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dralatix.conference.event.EventPagerFragment;
import com.dralatix.utility.DateTimeExtensions;

import java.util.ArrayList;

/**
 * One EventPagerFragment per event date, narrowed by the track when one is given. Page titles use
 * the same "EEE, MMM d" pattern as the fixed tabs.
 */
public class EventFragmentPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<String> mEventDates;
	private String mTrackId;

	public EventFragmentPagerAdapter(FragmentManager fm, ArrayList<String> eventDates, String trackId) {
		super(fm);
		mEventDates = eventDates;
		mTrackId = trackId;
	}

	@Override
	public Fragment getItem(int position) {
		return EventPagerFragment.newInstance(mEventDates.get(position), mTrackId);
	}

	@Override
	public int getCount() {
		return mEventDates.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return DateTimeExtensions.formatDateString(mEventDates.get(position), "EEE, MMM d");
	}
}
