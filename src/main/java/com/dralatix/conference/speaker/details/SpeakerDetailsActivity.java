/*
 * Sets the list layout and puts the speaker's details in a non-selectable list header above the
 * events. It then sets up, styles and binds the views.
 */
package com.dralatix.conference.speaker.details;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dralatix.cardinalhealth.multievent2014.R;

public class SpeakerDetailsActivity extends ParentDetailsActivity {

	private static final String TAG = SpeakerDetailsActivity.class.getName();

	@Override
	public void onCreate(Bundle pSavedInstanceState) {

		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.list_view);

		ListView eventsListView = (ListView) findViewById(R.id.listView);

		View speakerinfoView = getLayoutInflater().inflate(
				R.layout.speaker_info_details, null);
		speakerinfoView.setBackgroundColor(Color.TRANSPARENT);
		speakerinfoView.setClickable(false);

		eventsListView.addHeaderView(speakerinfoView, null, false);
		// Runs after the header is added, because the views it looks up sit inside that header.
		setupActivity();
		styleViews();
		bindContents();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the events list on every resume. On first start this follows the build already
		// done in bindContents.
		setSpeakerEventsList(R.layout.events_row);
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
