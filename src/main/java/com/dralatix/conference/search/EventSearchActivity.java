/*
 * Configures the shared search screen for event sessions, matching only on title and offering no
 * filter items. The event row adapter is set to show dates with short day names, and tapping a row
 * opens EventDetails with its id. The search hint is set in onCreate, and any existing query is
 * re-applied in onResume.
 */
package com.dralatix.conference.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.event.adapter.EventRowCursorAdapter;
import com.dralatix.quickstart.localization.L;

public class EventSearchActivity extends SearchActivity {
    public static final String TAG = EventSearchActivity.class.getName();

    public static final int SEARCH_TITLE = 0;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        String searchString = L.getString(this, L.LABEL_SEARCH, R.string.Search);
        // This dereferences mSearchEditText right after super.onCreate, so the field must already
        // be non-null when super.onCreate returns.
        mSearchEditText.setHint(searchString);
    }
    
    @Override
	protected void onResume() {
        super.onResume();
        String searchText = mSearchEditText.getText().toString();
        // Re-filters with the text left in the box when the screen resumes; an empty box skips the
        // filter call.
        if (!TextUtils.isEmpty(searchText))
            mCurrentAdapter.getFilter().filter(searchText);
	}

    // set up action items for the action bar
    @Override
    public void setupActionItems() {
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle params = new Bundle();
                params.putLong("ID", id);
                launchDetailsActivity(params, "EventDetails");
            }
        };

        return onListClick;
    }
    

    @Override
    public void setupAdapters() {
        // The casts are needed because mCurrentAdapter is declared with a more general type. The
        // adapter is set to match on title and to show the date with a short day name.
        mCurrentAdapter = new EventRowCursorAdapter(this, null, R.layout.events_row);
        ((EventRowCursorAdapter)mCurrentAdapter).setSearchType(SEARCH_TITLE);
        ((EventRowCursorAdapter)mCurrentAdapter).setShowDate(true);
        ((EventRowCursorAdapter)mCurrentAdapter).setShowShortDay(true);
    }
}
