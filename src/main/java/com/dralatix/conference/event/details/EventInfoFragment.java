/*
 * Activity that shows an event's description area when the event has a description, and an
 * empty-state message otherwise. It always hides the speaker header. onCreate sets the layout,
 * then setupActivity looks up the views and bindContents sets their visibility, in that order. It
 * opts out of analytics reporting while still naming its tab.
 */
package com.dralatix.conference.event.details;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.localization.L;

/**
 * Provides the layout for the "informational" subtab of Event details 
 *
 */
public class EventInfoFragment extends ParentDetailsActivity{	
	
	private View mDescriptionLayout;
	private View mSpeakerHeaderView;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_detail_info1);
		setupActivity();
		bindContents();
	}	
	
	@Override
	protected void setBackground(){
		// Uses a transparent background in place of the parent's.
		super.setBackgroundColor(Color.TRANSPARENT);
	}
	
	@Override
	protected void setupActivity() {
		super.setupActivity();
		
		mDescriptionLayout = findViewById(R.id.eventDetailDescriptionLayout);
		mSpeakerHeaderView = findViewById(R.id.headerTextView);
	}
	

	@Override
	protected void bindContents() {
		super.bindContents();
		mEmptyTextView.setText(L.getString(getApplicationContext(), L.LABEL_NO_DETAILS_AVAILABLE, R.string.LABEL_NO_DETAILS_AVAILABLE));
		// TextUtils.isEmpty treats both null and a zero-length description as empty, so either
		// case hides the description area and shows the empty message.
		if(TextUtils.isEmpty(mDetailObject.getString("description"))){
			mDescriptionLayout.setVisibility(View.GONE);
			mEmptyTextView.setVisibility(View.VISIBLE);
		}
		else{
			mDescriptionLayout.setVisibility(View.VISIBLE);
			mEmptyTextView.setVisibility(View.GONE);
		}
		mSpeakerHeaderView.setVisibility(View.GONE);
	}
	
	@Override
	public boolean shouldReportAnalytics() {
		return false;
	}
	
	@Override
	public String[] getAnalyticsParams() {
		return new String[] {"Info Tab" };
	}

}
