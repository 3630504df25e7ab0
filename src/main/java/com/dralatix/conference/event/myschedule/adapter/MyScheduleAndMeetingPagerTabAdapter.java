/*
 * Supplies one labelled tab button for each position in a list of QMFragment pages. getView maps
 * the fragment's simple class name to a MYSCHEDULE_AND_MEETINGS_TAB constant and takes the tab
 * text from that constant.
 */
package com.dralatix.conference.event.myschedule.adapter;

import android.view.LayoutInflater;
import android.view.View;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.MySchedule;
import com.viewpagerindicator.swipey.TabsAdapter;
import com.viewpagerindicator.swipey.ViewPagerTabButton;

import java.util.ArrayList;

/**
 * 
 * MyScheduleAndMeetingPagerTabAdapter
 *
 * MyScheduleAndMeetingPagerTabAdapter adapter class is provide view to indicator tab button
 * 
 */
public class MyScheduleAndMeetingPagerTabAdapter implements
        TabsAdapter {

    private LayoutInflater inflater;
    /**
     * Holds the caller's list reference rather than a copy, so later changes to that list show up
     * in getView.
     */
    private ArrayList<QMFragment> mListOfFragment;

    /**
     *  MyScheduleAndMeetingPagerTabAdapter constructor 
     *  
     *  @param inflater  LayoutInflater view
     *  @param entireSet fragment array list
     *  
     * */
    public MyScheduleAndMeetingPagerTabAdapter(LayoutInflater inflater, ArrayList<QMFragment> entireSet) {
        super();
        this.inflater = inflater;
        this.mListOfFragment = entireSet;
    }

    /**
     *  Get view for tab indicator  
     * 
     * */
    @Override
    public View getView(int position) {

        // Inflated with no parent, so each call builds a new button.
        ViewPagerTabButton tab = (ViewPagerTabButton) inflater.inflate(
                R.layout.tab_fixed, null);
        QMFragment fragment = mListOfFragment.get(position);
        MySchedule.MYSCHEDULE_AND_MEETINGS_TAB MyScheduleAndMeetingTH = MySchedule.MYSCHEDULE_AND_MEETINGS_TAB.MyScheduleAndMeetingsListFragment;
        try {
            // valueOf succeeds only when the simple class name exactly matches a constant name.
            MyScheduleAndMeetingTH = MySchedule.MYSCHEDULE_AND_MEETINGS_TAB
                    .valueOf(fragment.getClass().getSimpleName());
        } catch (Exception e) {
            // unknown fragment class: keep the default tab
        }

        // The constant's label key is resolved through L, with its own label passed as the second
        // argument.
        tab.setText(L.getString(MyScheduleAndMeetingTH.getLabelStringKey(),
                MyScheduleAndMeetingTH.getLabel()));
        return tab;

    }

}
