/*
 * Reuses the venue details layout as a bare shell. After the superclass setupActivity finds the
 * views, it hides the info layout and each text view. It also makes the center and left middle bar
 * buttons no-ops and turns off analytics reporting.
 */
package com.dralatix.conference.venue.details;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dralatix.cardinalhealth.multievent2014.R;

public class VenueDetailsMapActivity extends ParentDetailsActivity {

    private static String TAG = VenueDetailsMapActivity.class.getName();

    private View venueDetailsInfoLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.venue_details);

        // setupActivity runs after setContentView so the lookups find views, and before the hiding
        // below, which needs those fields set.
        setupActivity();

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

        venueDetailsInfoLayout.setVisibility(View.GONE);
    }

    @Override
    public void setCenterMiddleBarButton(Context c, String title) {
    }

    @Override
    public void setLeftMiddleBarButton(Context c, String title) {
    }

    @Override
    public boolean shouldReportAnalytics() {
        return false;
    }
}
