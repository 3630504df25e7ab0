/*
 * Shows exhibitors with logos, optionally limited to one event track whose id comes from the
 * launching intent's extras. Its bindListViewContents stores the cursor in the inherited mCursor,
 * builds an ExhibitorRowCursorAdapterWithLogo in booth-number mode and sets an empty-list message
 * built from the component title. Rows open ExhibitorDetails through ParentActivity's click
 * listener, and onDestroy closes the cursor.
 */
package com.dralatix.conference.exhibitor;

import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.exhibitor.adapter.ExhibitorRowCursorAdapterWithLogo;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Exhibitor;

public class ExhibitorsActivityWithLogo extends ParentActivity {

    private String mExhibitorTrackId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_sticky);
        
        // A null or empty track id later selects the unfiltered list in bindListViewContents.
        mExhibitorTrackId = getIntent().getExtras().getString(QMBundleKeys.EVENT_TRACKS_TRACK_ID);

        setupActivity();

        setRowContentView(R.layout.exhibitor_row_with_logo);
    }

    @Override
    protected void bindListViewContents(int rowContentViewId) {

        // With no track, every exhibitor sorted by company is listed; otherwise only those for
        // mExhibitorTrackId.
        if (TextUtils.isEmpty(mExhibitorTrackId)) {
            mCursor = Exhibitor.getExhibitorsListSortedByCompany();
        } else {
            mCursor = Exhibitor.getExhibitorsListSortedByCompany(mExhibitorTrackId);
        }
        super.showCursorCount(mCursor, "Exhibitors");

        ExhibitorRowCursorAdapterWithLogo cAdapter = new ExhibitorRowCursorAdapterWithLogo(this, mCursor, rowContentViewId,
                ExhibitorRowCursorAdapterWithLogo.SHOW_NAME_WITH_BOOTH_NUMBER);

        String emptyMessageTitle = L.getString(L.LABEL_EMPTY_EXHIBITORS,
                getString(R.string.Component_emptyMessage));
        setListAdapter(cAdapter, 0, L.format(emptyMessageTitle, qComponent.getTitle()),
                "");
        mListView.setOnItemClickListener(getItemClickListener());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cursor opened in bindListViewContents lives until the activity is destroyed, so it
        // is closed here after the superclass teardown.
        mCursor.close();
    }
}
