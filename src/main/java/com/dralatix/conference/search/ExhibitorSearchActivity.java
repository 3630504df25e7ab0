/*
 * Configures the shared search screen for exhibitors, showing rows with logos and offering company
 * and booth-number filters. Tapping a row opens ExhibitorDetails with the row id. The SEARCH_INDEX
 * extra picks the starting filter, which defaults to company. The cursor field is passed to the
 * adapter and is closed in onDestroy.
 */
package com.dralatix.conference.search;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.exhibitor.adapter.ExhibitorRowCursorAdapterWithLogo;
import com.dralatix.conference.search.adapter.QMSearchFilterItem;
import com.dralatix.quickstart.localization.L;

public class ExhibitorSearchActivity extends SearchActivity {
    /**
     * Initial cursor for the adapter; it is closed in onDestroy if non-null.
     */
    private Cursor mCursor;

    /**
     * Filter ids; only SEARCH_COMPANY (0) and SEARCH_BOOTH_NUMBER (3) are added as filter items
     * below.
     */
    public static final int SEARCH_COMPANY = 0;
    public static final int SEARCH_COUNTRY = 1;
    public static final int SEARCH_LOCATION = 2;
    public static final int SEARCH_BOOTH_NUMBER = 3;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle params = new Bundle();
                // The list row id is sent under "ID" to the details component.
                params.putLong("ID", id);

                launchDetailsActivity(params, "ExhibitorDetails");

            }

        };

        return onListClick;
    }

    @Override
    public void setupActionItems() {
        String searchHint = L.getString(this, L.LABEL_SEARCH, R.string.Search);
        QMSearchFilterItem searchCompany = QMSearchFilterItem.buildSearchFilterItem(L.getString(this,L.LABEL_COMPANY, R.string.Company)
        		, searchHint, SEARCH_COMPANY);
        QMSearchFilterItem searchBoothNumber = QMSearchFilterItem.buildSearchFilterItem(L.getString(this, L.LABEL_SEARCH_BOOTH, R.string.LABEL_SEARCH_BOOTH)
        		, searchHint, SEARCH_BOOTH_NUMBER);
        mListOfFilterItems.add(searchCompany);
        mListOfFilterItems.add(searchBoothNumber);
    }

    @Override
    public void setupAdapters() {
        	// Uses the logo row layout. The 1 is passed through to the adapter unchanged.
        	mCurrentAdapter = new ExhibitorRowCursorAdapterWithLogo(this, mCursor, R.layout.exhibitor_row_with_logo, 1);
    }

    @Override
    protected void bindContents() {
        super.bindContents();
        mSearchEditText.setHint(L.getString(this, L.LABEL_SEARCH, R.string.Search));

        Bundle bundle = getIntent().getExtras();
        // When there are no extras or no SEARCH_INDEX key, company search (0) is selected.
        if (bundle != null && bundle.containsKey(QMBundleKeys.SEARCH_INDEX))
            mCurrentState = bundle.getInt(QMBundleKeys.SEARCH_INDEX);
        else
            mCurrentState = SEARCH_COMPANY;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The cursor is closed after super.onDestroy, and only when one was assigned.
        if (mCursor != null)
            mCursor.close();
    }
}
