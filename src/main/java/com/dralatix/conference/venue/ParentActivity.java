/*
 * Base list screen for venues: on creation it queries all venues ordered by name, keeps them as a
 * list of Venue objects for subclasses to display, and supplies the row click handling. A click
 * opens the venue's map file in a document viewer or opens the venue details screen, depending on
 * which location fields the venue has. The binding and styling hooks are empty here, so subclasses
 * can call super safely before adding their own work.
 */
package com.dralatix.conference.venue;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.model.Venue;

import java.util.ArrayList;

public abstract class ParentActivity extends QMListActivity {
    private static final String TAG = ParentActivity.class.getName();

    protected ArrayList<Venue> venues;

    /**
     * Loads the venues ordered by name.
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Cursor vCursor = Venue.getVenuesListOrderByName();
        // Handing the cursor to manageCursor ties its lifetime to the activity; the cursor is then
        // read into the venues list that subclasses bind.
        super.manageCursor(vCursor, "VenuesActivityCursor");
        venues = Venue.getVenues(vCursor);

        super.showCursorCount(vCursor, ParentActivity.TAG);
    }

    @Override
    protected void bindContents() {
    }

    @Override
    protected void bindListViewContents(int rowLayout) {
    }

    @Override
    protected void styleViews() {
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        AdapterView.OnItemClickListener theListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> list, View view, int position, long id) {
                Bundle theBundle = new Bundle();
                // The venue is loaded by the row id rather than by position, so header rows added
                // above the list do not change which venue opens.
                Venue venueObject = new Venue(id);

                double venueLatitude = venueObject.getDouble("latitude");
                double venueLongitude = venueObject.getDouble("longitude");
                String venueWebsite = venueObject.getString("website");
                String venueAddress = venueObject.getString("address");

                // A venue that only has a map file opens the map directly
                if (!TextUtils.isEmpty(venueObject.getString("mapFileUrl")) &&
                        venueLatitude == 0d &&
                        venueLongitude == 0d &&
                        TextUtils.isEmpty(venueWebsite) &&
                        TextUtils.isEmpty(venueAddress)) {

                    theBundle.putString(QMBundleKeys.DOCUMENT_VIEWER_DOC_URL, venueObject.getString("mapFileUrl"));
                    launchDetailsActivity(theBundle, "DocumentViewer");
                    reportAnalytics("VenueMapView", venueObject.getObjectId());

                } else if (!TextUtils.isEmpty(venueObject.getString("mapFileUrl")) &&
                        venueLatitude == 0d &&
                        venueLongitude == 0d) {
                    // With zero coordinates but a website or address present, a map URL that
                    // contains a space goes to the details screen instead of the viewer.
                    if (!venueObject.getString("mapFileUrl").contains(" ")) {
                        theBundle.putString(QMBundleKeys.DOCUMENT_VIEWER_DOC_URL, venueObject.getString("mapFileUrl"));
                        launchDetailsActivity(theBundle, "DocumentViewer");
                        reportAnalytics("VenueMapView", venueObject.getObjectId());
                    } else {
                        theBundle.putLong("ID", id);
                        launchDetailsActivity(theBundle, "VenueDetails");
                    }

                } else {
                    // A nonzero latitude or longitude, or an empty map file URL, opens the details
                    // screen; coordinates of exactly 0,0 are treated as missing.
                    theBundle.putLong("ID", id);
                    launchDetailsActivity(theBundle, "VenueDetails");
                }
                // invalidate runs on every route, after the launch calls have read what they need
                // from the venue.
                venueObject.invalidate();
            }
        };
        return theListener;
    }

}
