/*
 * Reuses the venue details screen, with its layout and lookups from ParentDetailsActivity, but
 * reduces it to the map alone. It hides the info block and each text field, turns off analytics
 * and leaves the two middle bar buttons unset.
 */
package com.dralatix.conference.venue.details;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dralatix.cardinalhealth.multievent2014.R;

public class VenueMapFragment extends ParentDetailsActivity {

	@SuppressWarnings("unused")
    private static String TAG = VenueMapFragment.class.getName();
	
	private View venueDetailsInfoLayout;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.venue_details);
        // Must follow setContentView, because the lookups in setupActivity need the inflated
        // layout; the hidden fields below are only set once it has run.
        setupActivity();     
        //hide everything except the mapview
        mName.setVisibility(View.GONE);
        mAddress.setVisibility(View.GONE);
        mCityState.setVisibility(View.GONE); 
        mPhone.setVisibility(View.GONE);
        mWebsite.setVisibility(View.GONE);
	}

	@Override
    protected void setupActivity() {
    	super.setupActivity();

    	venueDetailsInfoLayout = findViewById(R.id.venueDetailsInfoLayout);
    	// Hiding the whole info container covers any child views not switched off one by one in
    	// onCreate.
    	venueDetailsInfoLayout.setVisibility(View.GONE);
    }
	
	@Override
	public boolean shouldReportAnalytics() {
		return false;
	}

    /**
     * Empty override, so no centre middle bar button is set up on this screen.
     */
    @Override
    public void setCenterMiddleBarButton(Context context, String tag) {    
    }

    /**
     * Empty override, so no left middle bar button is set up on this screen.
     */
    @Override
    public void setLeftMiddleBarButton(Context context, String tag) {    
    }

}
