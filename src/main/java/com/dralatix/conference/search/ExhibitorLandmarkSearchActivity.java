/*
 * Searches exhibitors in one of two modes. In normal mode, a tapped row opens ExhibitorDetails. In
 * return mode, chosen by the "activityIsCalledForReturn" extra, the tapped exhibitor is resolved
 * to its landmark on the active map, and that landmark's id is sent back to the caller as the
 * activity result. The filters offered are company and booth number, using landmark-specific
 * filter ids. The cursor field is passed to the adapter and is closed when the activity is
 * destroyed.
 */
package com.dralatix.conference.search;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.exhibitor.adapter.ExhibitorRowCursorAdapter;
import com.dralatix.conference.search.adapter.QMSearchFilterItem;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Exhibitor;
import com.dralatix.quickstart.model.Landmark;
import com.dralatix.quickstart.model.Map;

public class ExhibitorLandmarkSearchActivity extends SearchActivity {
    /**
     * Passed to the adapter as its initial cursor and closed in onDestroy when it is non-null.
     */
    private Cursor mCursor;

    public static final int SEARCH_COMPANY = 0;
    public static final int SEARCH_COUNTRY = 1;
    public static final int SEARCH_LOCATION = 2;
    public static final int SEARCH_BOOTH_NUMBER = 3;
    public static final int SEARCH_PRODUCT = 4;
    /**
     * Landmark-specific filter ids. The filter items and the adapter's search type use these ids,
     * while bindContents falls back to SEARCH_COMPANY (0) when no extras exist.
     */
    public static final int SEARCH_LANDMARK_BY_COMPANY = 10;
    public static final int SEARCH_LANDMARK_BY_BOOTH_NUMBER = 11;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	
						// In return mode, the tapped row's id builds an Exhibitor, and its
						// exhibitorId is used to find the matching landmark in the exhibitor table
						// on the currently active map.
						if (isCalledForReturn) {
							Exhibitor mExhibitor = new Exhibitor(id);
							Landmark lm = new Landmark(Landmark.getLandmarkByTableAndId(Landmark.TABLE_EXHIBITOR,
                                                                                        mExhibitor.getString("exhibitorId"),
                                                                                        Map.getActiveMap()));
							Bundle params = new Bundle();
							params.putLong("ID", lm.getId());
							// The extra is merged into the launching intent, which then becomes
							// the result, so the caller reads the landmark id under "ID". The
							// result is set before the view finishes.
							getIntent().putExtras(params);
		                    setResult(RESULT_OK, getIntent());
		                    
		                    finishSearchView();
		                    
		                    // Both model objects are invalidated only after lm.getId() has been
		                    // read into the result.
		                    lm.invalidate();
	                        mExhibitor.invalidate();

						} else {
                    Bundle params = new Bundle();
                    params.putLong("ID", id);

                    // In normal mode, the exhibitor's own row id goes to the details screen
                    // instead.
                    launchDetailsActivity(params, "ExhibitorDetails");
						}
            }

        };

        return onListClick;
    }

    @Override
    public void setupActionItems() {
        String searchHint = L.getString(this, L.LABEL_SEARCH, R.string.Search);
        QMSearchFilterItem searchCompany = QMSearchFilterItem.buildSearchFilterItem(L.getString(this,L.LABEL_COMPANY, R.string.Company)
        		, searchHint, SEARCH_LANDMARK_BY_COMPANY);
        QMSearchFilterItem searchBoothNumber = QMSearchFilterItem.buildSearchFilterItem(L.getString(this,L.LABEL_SEARCH_BOOTH, R.string.LABEL_SEARCH_BOOTH)
        		, searchHint, SEARCH_LANDMARK_BY_BOOTH_NUMBER);
        mListOfFilterItems.add(searchCompany);
        mListOfFilterItems.add(searchBoothNumber);
    }

    @Override
    public void setupAdapters() {
        // The adapter starts in landmark-by-company mode. The 1 and the details-component flag are
        // passed through unchanged.
        mCurrentAdapter = new ExhibitorRowCursorAdapter(this, mCursor, R.layout.exhibitor_row, 1, QMActivity.hasDetailsComponent("ExhibitorDetails"));
        ((ExhibitorRowCursorAdapter) mCurrentAdapter).setSearchType(SEARCH_LANDMARK_BY_COMPANY);

    }

    @Override
    protected void bindContents() {
        super.bindContents();
        mSearchEditText.setHint(L.getString(this, L.LABEL_SEARCH, R.string.Search));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
        	// If extras exist but lack SEARCH_INDEX, mCurrentState keeps the value it had before
        	// this call. The return flag defaults to false when its key is missing.
        	if (bundle.containsKey(QMBundleKeys.SEARCH_INDEX))
        		mCurrentState = bundle.getInt(QMBundleKeys.SEARCH_INDEX);
        	isCalledForReturn = bundle.getBoolean("activityIsCalledForReturn", false);

        } else {
            mCurrentState = SEARCH_COMPANY;
        }
    }

    /**
     * The empty body has no super call, so none of the base class's styleViews code runs for this
     * screen.
     */
    @Override
    protected void styleViews() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check covers the case where no cursor was ever assigned to mCursor.
        if (mCursor != null)
            mCursor.close();
    }
}
