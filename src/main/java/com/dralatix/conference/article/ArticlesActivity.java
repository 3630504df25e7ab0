/*
 * Shows articles in a sticky-header list. It reuses ParentActivity's query, adapter and
 * browser-opening clicks, with list_subtitle_row as the layout of each row.
 */
package com.dralatix.conference.article;

import android.os.Bundle;

import com.dralatix.cardinalhealth.multievent2014.R;

public class ArticlesActivity extends ParentActivity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_sticky);
        setupActivity();
        setRowContentView(R.layout.list_subtitle_row);
    }

}
