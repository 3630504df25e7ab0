/*
 * Shows all speakers: sets the sticky list layout, runs the activity setup, then binds
 * ParentActivity's name-sorted rows.
 */
package com.dralatix.conference.speaker;

import android.os.Bundle;

import com.dralatix.cardinalhealth.multievent2014.R;

public class SpeakersActivity extends ParentActivity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.list_view_sticky);
		setupActivity();
		bindListViewContents(R.layout.speakers_row);

		
	}
}
