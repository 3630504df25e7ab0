package com.dralatix.conference.event.myschedule.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dralatix.qmactivity.QMFragment;

import java.util.ArrayList;

/**
 * Pages through the fragments it is given, in list order. The same list feeds the tab adapter, so
 * tab and page positions match.
 */
public class MyScheduleAndMeetingPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<QMFragment> mListOfFragment;

    public MyScheduleAndMeetingPagerAdapter(FragmentManager fm, ArrayList<QMFragment> listOfFragment) {
        super(fm);
        mListOfFragment = listOfFragment;
    }

    @Override
    public Fragment getItem(int position) {
        return mListOfFragment.get(position);
    }

    @Override
    public int getCount() {
        return mListOfFragment.size();
    }
}
