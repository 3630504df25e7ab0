/*
 * Hosts the maps list as a fragment: once the generic fragment layout is set, bindContents adds a
 * MapsListFragment to the genericListFragment container.
 */
package com.dralatix.conference.map;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class MapsFragmentActivity extends QMActionBarFragmentActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_fragment);
        setupActivity();
        bindContents();
        styleViews();
    }

    @Override
    public void refresh() {

    }

    @Override
    protected void styleViews() {
    }

    @Override
    protected void launchSearchView() {
    }

    @Override
    protected void bindContents() {
        FragmentManager fManager = getSupportFragmentManager();
        // After a configuration change the FragmentManager restores the fragment it already holds,
        // so adding another one here would stack a second list.
        if (fManager.findFragmentById(R.id.genericListFragment) != null) {
            return;
        }
        FragmentTransaction fTransaction = fManager.beginTransaction();
        MapsListFragment listFragment = new MapsListFragment();
        // Uses add, not replace. A list fragment is added to genericListFragment only
        // when none is there yet.
        fTransaction.add(R.id.genericListFragment, listFragment);
        fTransaction.commit();
    }


}
