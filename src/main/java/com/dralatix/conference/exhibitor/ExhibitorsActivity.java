/*
 * Shows the exhibitor list in the plain exhibitor_row layout, using ParentActivity's
 * sorted-by-company query, adapter, click handling and cursor cleanup.
 */
package com.dralatix.conference.exhibitor;

import android.os.Bundle;

import com.dralatix.cardinalhealth.multievent2014.R;

public class ExhibitorsActivity extends ParentActivity{

    
    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.list_view_sticky);

		setupActivity();
		bindListViewContents(R.layout.exhibitor_row);
    }
    

    
}
