/*
 * Base list screen for exhibitors. bindListViewContents queries the exhibitor list sorted by
 * company, keeps the cursor in mCursor and binds it through an ExhibitorRowCursorAdapter that
 * shows booth numbers. Row taps open the ExhibitorDetails component with the row id under "ID".
 * The search action opens ExhibitorSearch without a transition animation. Subclasses pick the row
 * layout and may replace the query, but must leave their cursor in mCursor so onDestroy closes it.
 */
package com.dralatix.conference.exhibitor;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.conference.exhibitor.adapter.ExhibitorRowCursorAdapter;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.model.Exhibitor;

public class ParentActivity extends QMListActivity {

    /**
     * Set in bindListViewContents and closed in onDestroy; it stays null if no bind ran, which
     * onDestroy checks before closing.
     */
    protected Cursor mCursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void bindContents() {
    }

    @Override
    protected void styleViews() {
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putLong("ID", id);
                launchDetailsActivity(bundle, "ExhibitorDetails");
            }

        };
    }


    @Override
    protected void bindListViewContents(int rowContentViewId) {
        mCursor = Exhibitor.getExhibitorsListSortedByCompany();
        
        super.showCursorCount(mCursor, "Exhibitors");
        
        // allowItemClick is true only when an ExhibitorDetails component exists, so the adapter's
        // clickability follows whether there is a details screen to open.
        ExhibitorRowCursorAdapter cursorAdapter = new ExhibitorRowCursorAdapter(this, mCursor, rowContentViewId,
        		ExhibitorRowCursorAdapter.SHOW_NAME_WITH_BOOTH_NUMBER, hasDetailsComponent("ExhibitorDetails"));
        
        mListView.setAdapter(cursorAdapter);
        mListView.setOnItemClickListener(getItemClickListener());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCursor != null) {
            mCursor.close();
        }
    }

    @Override
    protected void launchSearchView() {
        Bundle b = new Bundle();
        b.putString("component_name_analytics_override", "Search");
        // The extra flag suppresses the transition animation when the search screen opens.
        launchDetailsActivity(b, "ExhibitorSearch", Intent.FLAG_ACTIVITY_NO_ANIMATION);
    }

}
