/*
 * Configures the shared search screen for documents with a single name search state and no filter
 * items. A document row adapter, which also receives the list view, shows results, and tapping a
 * row opens DocumentDetails with the row id. On resume, any text already in the search box is
 * re-applied as a filter. The SEARCH_INDEX extra can override the starting state, which otherwise
 * defaults to SEARCH_NAME.
 */
package com.dralatix.conference.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.document.adapter.DocumentRowCursorAdapter;
import com.dralatix.quickstart.localization.L;

public class DocumentsSearchActivity extends SearchActivity {
    public static final int SEARCH_NAME = 0;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle params = new Bundle();
                params.putLong("ID", id);
                launchDetailsActivity(params, "DocumentDetails");
            }

        };

        return onListClick;
    }

    @Override
    public void setupActionItems() {
        // Only the hint string is fetched here; no filter items are added, so this screen
        // contributes no filter choices.
        String searchString = L.getString(this, L.LABEL_SEARCH, R.string.Search);

    }

    @Override
	protected void onResume() {
        super.onResume();
        // The query still in the box is filtered again when the screen resumes. With an empty box,
        // for example after a fresh launch, the filter is not called.
        String searchText = mSearchEditText.getText().toString();
        if (!TextUtils.isEmpty(searchText))
            mCurrentAdapter.getFilter().filter(searchText);
	}

	@Override
    public void setupAdapters() {
        // The cursor starts null; unlike the attendee adapter, this one also receives mListView.
        mCurrentAdapter = new DocumentRowCursorAdapter(this, null, R.layout.documents_row, mListView);
    }

    @Override
    protected void bindContents() {
        super.bindContents();
        mSearchEditText.setHint(L.getString(this, L.LABEL_SEARCH, R.string.Search));

        Bundle bundle = getIntent().getExtras();
        // When the extra is present it sets the starting state; when there are no extras or no
        // SEARCH_INDEX key, the state is SEARCH_NAME (0).
        if (bundle != null && bundle.containsKey(QMBundleKeys.SEARCH_INDEX))
        mCurrentState = bundle.getInt(QMBundleKeys.SEARCH_INDEX);
        else
            mCurrentState = SEARCH_NAME;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
