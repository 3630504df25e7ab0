/*
 * Hosts a GallerysListFragment inside the generic_fragment layout. onCreate runs setupActivity,
 * then bindContents, then styleViews. bindContents adds the list fragment only if none is present
 * yet.
 */
package com.dralatix.conference.gallery;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class GalleryFragmentActivity extends QMActionBarFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        FragmentManager fManager = getSupportFragmentManager();
        // After the activity is recreated, the fragment manager restores the fragment it held
        // before. Returning here stops a second copy from being added on top of it.
        if (fManager.findFragmentById(R.id.genericListFragment) != null) return;
        FragmentTransaction fTransaction = fManager.beginTransaction();
        GallerysListFragment listFragment = new GallerysListFragment();
        fTransaction.add(R.id.genericListFragment, listFragment);
        fTransaction.commit();
    }

    @Override
    public void refresh() {
        //        Nothing to do here
    }

    @Override
    protected void launchSearchView() {

    }

}
