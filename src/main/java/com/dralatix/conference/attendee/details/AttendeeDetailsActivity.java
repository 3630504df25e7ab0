/*
 * Shows an attendee's details by loading the attendee_details layout, then running the inherited
 * setup, bind and style steps in that order.
 */
package com.dralatix.conference.attendee.details;

import android.os.Bundle;

import com.dralatix.cardinalhealth.multievent2014.R;

@Deprecated
public class AttendeeDetailsActivity extends ParentDetailsActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendee_details);
		setupActivity();
		bindContents();
		styleViews();
	}
	
	

}
