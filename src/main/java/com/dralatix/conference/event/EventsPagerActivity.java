/*
 * Concrete events pager screen: it inflates events_fragment_pager, then runs setupActivity,
 * styleViews and bindContents in that order, so the parent's view lookups finish before
 * bindContents uses them.
 */
package com.dralatix.conference.event;

import android.os.Bundle;

import com.dralatix.cardinalhealth.multievent2014.R;

public class EventsPagerActivity extends EventsPagerParentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.events_fragment_pager);
        setupActivity();
        styleViews();
        bindContents();
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
    }
    
    @Override
    protected void styleViews() {
        super.styleViews();
    }
}
