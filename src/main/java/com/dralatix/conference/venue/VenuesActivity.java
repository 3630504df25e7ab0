/*
 * Venue list screen built on the parent activity's venue data. It shows the venues in a sticky
 * list, with a header row for an interactive map when the component argument asks for one. After
 * the parent has loaded venues, onCreate runs setup, styling, binding and adapter creation in that
 * order. Tapping the map header shows a progress dialog and opens the map screen, and the dialog
 * is dismissed when the activity pauses.
 */
package com.dralatix.conference.venue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.venue.adapter.VenueRowHeaderAdapter;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Venue;
import com.dralatix.utility.TextUtility;

public class VenuesActivity extends ParentActivity {
    private static final String TAG = VenuesActivity.class.getName();
    /**
     * This dialog id is handled in onCreateDialog and any other id falls through to the
     * superclass, so this value must not clash with ids the superclass uses.
     */
    protected static final int DIALOG_MAP_IT_PROGRESS = 33453;

    private View interactiveMapView;
    private TextView interactiveMapTextView;

    private VenueRowHeaderAdapter venueAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_view_sticky);
        setupActivity();
        styleViews();
        bindContents();
        bindListViewContents(R.layout.venues_row);
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        if ((qComponent.getArgumentBoolean("HasInteractiveMap", false))) {
            this.interactiveMapView = getLayoutInflater().inflate(R.layout.list_header_row_single_text, null);
            interactiveMapTextView = (TextView) this.interactiveMapView.findViewById(R.id.rowTextView);
            interactiveMapTextView.setTextSize(16);
            mListView.setHeaderDividersEnabled(true);
            // The header is added before bindListViewContents sets the adapter, which older
            // Android list views require. It is passed as not selectable, so item clicks skip it.
            mListView.addHeaderView(interactiveMapView, null, false);
        }
    }

    @Override
    protected void styleViews() {
        super.styleViews();
        TextUtility.setTextColor(interactiveMapTextView, QMDefaultStyleSheet.getPrimaryColor());
    }

    @Override
    protected void bindContents() {
        super.bindContents();
        if ((qComponent.getArgumentBoolean("HasInteractiveMap", false))) {
            TextUtility.setText(interactiveMapTextView, "Interactive Map");
            interactiveMapView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The progress dialog stays up while the map screen opens and is taken down in
                    // onPause once this activity leaves the foreground.
                    showDialog(DIALOG_MAP_IT_PROGRESS);
                    Bundle theBundle = new Bundle();
                    launchDetailsActivity(theBundle, "InteractiveMapDetails");
                }
            });
        }
    }

    @Override
    protected void bindListViewContents(int rowLayout) {
        // Builds the adapter over the venues list loaded by the parent and reuses the parent's
        // click listener, which looks venues up by id.
        venueAdapter = new VenueRowHeaderAdapter(this, rowLayout, rowLayout, venues, false, Venue.class, mListView);
        mListView.setAdapter(venueAdapter);
        mListView.setOnItemClickListener(getItemClickListener());
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_MAP_IT_PROGRESS:
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setTitle("");
                ((ProgressDialog) dialog).setMessage("Loading Map. Please wait...");
                ((ProgressDialog) dialog).setIndeterminate(true);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    protected void dismissMapDialog() {
        try {
            // dismissDialog throws IllegalArgumentException when this dialog was never shown,
            // which is the usual case for a pause without a map tap.
            this.dismissDialog(DIALOG_MAP_IT_PROGRESS);
        } catch (IllegalArgumentException e) {
            //intentionally blank
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissMapDialog();
    }

}
