/*
 * Survey list screen that sets the sticky list layout in onCreate and sets survey_row as the row
 * layout again on every onResume.
 */
package com.dralatix.conference.survey;

import android.os.Bundle;

import com.dralatix.cardinalhealth.multievent2014.R;

public class SurveysActivity extends ParentActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_sticky);
		setupActivity();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setRowContentView(R.layout.survey_row);
	}
	
}
