/*
 * Supplies one tab view per event date string for a swipeable tab strip, and shows each date
 * formatted with the "EEE, MMM d" pattern.
 */
package com.dralatix.conference.event.adapter;

import android.view.LayoutInflater;
import android.view.View;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.utility.DateTimeExtensions;
import com.viewpagerindicator.swipey.TabsAdapter;
import com.viewpagerindicator.swipey.ViewPagerTabButton;

import java.util.ArrayList;

public class EventFixedTabsAdapter implements TabsAdapter {

	private LayoutInflater inflater;
	private ArrayList<String> eventDates;

	public EventFixedTabsAdapter(LayoutInflater inflater, ArrayList<String> eventDates) {
		this.inflater = inflater;
		this.eventDates = eventDates;
	}

	@Override
	public View getView(int position) {
		ViewPagerTabButton textView = (ViewPagerTabButton) inflater.inflate(R.layout.tab_fixed, null);
		// A position past the end of the date list still gets an inflated tab, but its text is
		// left as the layout defines it.
		if (position < eventDates.size())
			textView.setText(DateTimeExtensions.formatDateString(eventDates.get(position), "EEE, MMM d"));
		return textView;
	}
}
