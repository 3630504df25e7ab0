package com.dralatix.conference.venue;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

/**
 * Only hosts VenuesListFragment. The activity has nothing of its own to style, search or refresh.
 */
public class VenuesFragmentActivity extends QMActionBarFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede bindContents, which adds the fragment into a container from this layout.
        setContentView(R.layout.generic_fragment);
        setupActivity();
        bindContents();
        styleViews();
    }

    @Override
    protected void styleViews() {
        //This method intentionally left blank
    }

    @Override
    protected void bindContents() {
        FragmentManager fManager = getSupportFragmentManager();
        if (fManager.findFragmentById(R.id.genericListFragment) != null) {
            return;
        }
        FragmentTransaction fTransaction = fManager.beginTransaction();

        VenuesListFragment listFragment = new VenuesListFragment();
        // A new fragment is added only when the container does not already hold one.
        fTransaction.add(R.id.genericListFragment, listFragment);
        fTransaction.commit();
    }

    @Override
    protected void launchSearchView() {
        //This method intentionally left blank
    }

    @Override
    public void refresh() {
        //This method intentionally left blank
    }
}
