/*
 * Shows the info booth list: it sets the sticky list layout, runs the shared setup, then binds
 * rows with the info booth row layout.
 */
package com.dralatix.conference.infobooth;

import android.os.Bundle;

import com.dralatix.cardinalhealth.multievent2014.R;

public class InfoBoothsActivity extends ParentActivity {
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.list_view_sticky);
		setupActivity();
		
		bindListViewContents(R.layout.info_booth_row);
	}
	
}
