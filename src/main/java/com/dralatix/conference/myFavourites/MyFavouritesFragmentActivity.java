/*
 * Hosts one MyFavouritesFragment in the generic fragment container. onCreate sets the layout
 * first, then calls setupActivity, bindContents and styleViews in order, so the container exists
 * before a fragment is added.
 */
package com.dralatix.conference.myFavourites;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class MyFavouritesFragmentActivity extends QMActionBarFragmentActivity {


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
    protected void bindContents(){
        FragmentManager fManager = getSupportFragmentManager();
        // After a recreation the fragment manager has already restored the fragment, so returning
        // here stops a second copy from being added.
        if (fManager.findFragmentById(R.id.genericListFragment) != null) {
            return;
        }
        FragmentTransaction fTransaction = fManager.beginTransaction();

        MyFavouritesFragment listFragment = new MyFavouritesFragment();

        fTransaction.add(R.id.genericListFragment, listFragment);

        //Commit the transaction
        fTransaction.commit();
    }

    @Override
    public void refresh() {
    }

    @Override
    protected void launchSearchView() {
    }

}
