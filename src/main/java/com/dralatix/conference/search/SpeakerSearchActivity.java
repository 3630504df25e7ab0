/*
 * A speaker search offering two filter items, name (0) and company (1), whose search type the base
 * spinner passes on to the speaker cursor adapter. A click opens speaker details with the clicked
 * row's id.
 */
package com.dralatix.conference.search;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.search.adapter.QMSearchFilterItem;
import com.dralatix.conference.speaker.adapter.SpeakerRowCursorAdapter;
import com.dralatix.quickstart.localization.L;

public class SpeakerSearchActivity extends SearchActivity {

	/**
	 * Both constants are passed as search types to the filter items and through the spinner on to
	 * the adapter.
	 */
	public static final int SEARCH_NAME = 0;
	public static final int SEARCH_COMPANY = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putLong("ID", id);
				launchDetailsActivity(bundle, "SpeakerDetails");
			}
		};
	}

	@Override
	public void setupActionItems() {

		String hint = L.getString(this, L.LABEL_SEARCH, R.string.Search);
		// Both filter items share the same generic search hint; only their labels differ.
		QMSearchFilterItem mFilterByName = QMSearchFilterItem.buildSearchFilterItem(L.getString(this, L.LABEL_SEARCH_NAME, R.string.Name), hint, SEARCH_NAME);
		QMSearchFilterItem mFilterByCompany = QMSearchFilterItem.buildSearchFilterItem(L.getString(this, L.LABEL_COMPANY, R.string.Company), hint, SEARCH_COMPANY);

		// Insertion order is spinner order, so position 0 is name and position 1 is company.
		mListOfFilterItems.add(mFilterByName);
		mListOfFilterItems.add(mFilterByCompany);

	}

	@Override
	public void setupAdapters() {
		// Starts without a cursor; filtering supplies one once the user types.
		mCurrentAdapter = new SpeakerRowCursorAdapter(this, null, R.layout.speakers_row, mListView);
	}

	@Override
	protected void bindContents() {
		super.bindContents();

		mSearchEditText.setHint(L.getString(this, L.LABEL_SEARCH, R.string.Search));
		Bundle bundle = getIntent().getExtras();

		// An index in the intent extras selects the starting state; otherwise it is SEARCH_NAME.
		if(bundle != null && bundle.containsKey(QMBundleKeys.SEARCH_INDEX)) {
			int index = bundle.getInt(QMBundleKeys.SEARCH_INDEX);
			mCurrentState = index;
		}else{
			mCurrentState = SEARCH_NAME;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
