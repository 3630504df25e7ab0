/*
 * Hosts the schedule list screen. onCreate inflates a generic fragment layout, runs the base
 * setup, and then places a MyScheduleListFragment into the genericListFragment container.
 * styleViews and refresh do nothing here. The search action opens the "EventSearch" details screen
 * with no animation.
 */
package com.dralatix.conference.event.myschedule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class MyScheduleFragmentActivity extends QMActionBarFragmentActivity{

    @Override
    public void onCreate(Bundle input){
        super.onCreate(input);
        setContentView(R.layout.generic_fragment);
        setupActivity();
        bindContents();
        styleViews();
    }

    @Override
    protected void styleViews() {
        
    }

    @Override
    protected void bindContents() {
        FragmentManager fManager = this.getSupportFragmentManager();
        // When the activity is recreated, the fragment manager restores the fragment it added
        // earlier. Returning here keeps a second list from being stacked into the same container.
        if (fManager.findFragmentById(R.id.genericListFragment) != null) {
            return;
        }
        FragmentTransaction fTransaction= fManager.beginTransaction();;
        MyScheduleListFragment myScheduleFragment = new MyScheduleListFragment();
        fTransaction.add(R.id.genericListFragment, myScheduleFragment);
        fTransaction.commit();
    }

    @Override
    public void refresh() {
        
    }
    
    @Override
	protected void launchSearchView() {
		Bundle b = new Bundle();
		// The bundle carries "Search" under the analytics-override key for the launched search
		// screen.
		b.putString("component_name_analytics_override", "Search");
		launchDetailsActivity(b, "EventSearch", Intent.FLAG_ACTIVITY_NO_ANIMATION);
	}

}
