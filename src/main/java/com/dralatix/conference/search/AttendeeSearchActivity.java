/*
 * Configures the shared search screen for attendees. It offers name and company filters, each
 * labelled from the localization table with a resource fallback, and shows results through an
 * attendee row adapter that starts with no cursor. Tapping a row opens the AttendeeDetails
 * component with that row's id. The starting filter comes from the launching intent's SEARCH_INDEX
 * extra and falls back to name search.
 */
package com.dralatix.conference.search;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.attendee.adapter.AttendeeRowCursorAdapter;
import com.dralatix.conference.search.adapter.QMSearchFilterItem;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.localization.L;

public class AttendeeSearchActivity extends SearchActivity {

    /**
     * Filter ids passed to QMSearchFilterItem and stored in mCurrentState; of these, only
     * SEARCH_NAME and SEARCH_COMPANY are added as filter items in setupActionItems.
     */
    public static final int SEARCH_NAME = 0;
    public static final int SEARCH_COMPANY = 1;
    public static final int SEARCH_CITY = 2;
    public static final int SEARCH_STATE = 3;
    public static final int SEARCH_CATEGORY = 4;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void setupActionItems() {
    	String searchHint = L.getString(this, L.LABEL_SEARCH, R.string.Search);
    	QMSearchFilterItem searchName = QMSearchFilterItem.buildSearchFilterItem(L.getString(this, L.LABEL_SEARCH_NAME, R.string.Name), searchHint, SEARCH_NAME);
    	QMSearchFilterItem searchCompany = QMSearchFilterItem.buildSearchFilterItem(L.getString(this, L.LABEL_COMPANY, R.string.Company), searchHint, SEARCH_COMPANY);
    	
        mListOfFilterItems.add(searchName);
        mListOfFilterItems.add(searchCompany);
    }
    
    @Override 
    public void setupAdapters() {
        // The cursor starts null. The last argument tells the adapter whether an AttendeeDetails
        // component exists, which is the same component name the click listener launches.
        mCurrentAdapter = new AttendeeRowCursorAdapter(this, null, R.layout.attendees_row,
                QMActivity.hasDetailsComponent("AttendeeDetails"));
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Bundle params = new Bundle();
                // The adapter's row id is sent under the "ID" key so the details screen can load
                // that attendee.
                params.putLong("ID", id);
                launchDetailsActivity(params, "AttendeeDetails");
            }
        };
        return onListClick;
    }

    @Override
    protected void bindContents() {
        super.bindContents();
        mSearchEditText.setHint(L.getString(this, L.LABEL_SEARCH, R.string.Search));

        Bundle bundle = getIntent().getExtras();
        // Both checks are needed because getExtras returns null when no extras were sent. If the
        // key is absent, the else branch chooses name search explicitly.
        if (bundle != null && bundle.containsKey(QMBundleKeys.SEARCH_INDEX)) {
            int currentState = bundle.getInt(QMBundleKeys.SEARCH_INDEX);
            mCurrentState = currentState;
        } else {
            mCurrentState = SEARCH_NAME;
        }
    }

    @Override
    protected void onDestroy() {
    	
        super.onDestroy();
    }
    
    @Override
    public String[] getAnalyticsParams(){
    	// A one-element array that names this screen for analytics.
    	String[] params = {"Attendee"};
        return params;
    }

}
