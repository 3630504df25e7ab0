/*
 * A search screen that finds events by title and lists them through an array adapter with its own
 * Filter, rather than the cursor adapter the base screen uses. Typing goes through the overridden
 * text watcher into that Filter. The Filter queries events off the UI thread in performFiltering,
 * then refills the adapter in publishResults and shows either the rows or a no-results header. A
 * click looks at the clicked record's type to pick a detail component and opens it with the row
 * id.
 */
package com.dralatix.conference.search;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Filter;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.search.adapter.UniversalSearchHeaderRowAdapter;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Exhibitor;
import com.dralatix.quickstart.model.Speaker;

import java.util.ArrayList;
import java.util.Iterator;

public class QuestionAndAnswerSearchActivity extends SearchActivity {

	private static final String TAG = QuestionAndAnswerSearchActivity.class.getName();
	/**
	 * Default search state, used when the launching intent carries no search index.
	 */
	private static final int SEARCH_EVENTS = 1;

	/**
	 * Assigned in setupAdapters, which the base onCreate runs after bindContents has already
	 * registered the text watcher, so the watcher has to tolerate a null value.
	 */
	protected QMHeaderRowArrayAdapter mAdapter;
	/**
	 * The click handler reads positions from this list, the same one handed to the adapter in
	 * setupAdapters.
	 */
	private ArrayList<Object> listOfItems = new ArrayList<Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String enteredText = mSearchEditText.getText().toString();
		if(TextUtils.isEmpty(enteredText)) {
		} else {
		}
	}

	@Override
	public void setupActionItems() {
	}

	@Override
	public void setupAdapters() {
		listOfItems = new ArrayList<Object>();
		// The adapter is typed to Object so events and other record types can share one list.
		mAdapter =  new UniversalSearchHeaderRowAdapter(this, R.layout.list_generic_header, R.layout.list_generic_header, listOfItems, true, Object.class, mListView);

		mListView.setAdapter(mAdapter);

		mAdapter.setFilter(getSearchFilter());
		mListView.setOnScrollListener(getHideKeyboardOnScrollListener());
	}

	
	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		
		// Only ActiveRecord items open details; header rows or any other objects in the list are
		// ignored on click.
		AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object qObj = listOfItems.get(position);
				if(qObj instanceof ActiveRecord){
					ActiveRecord qActiveRecord = (ActiveRecord) qObj;
					final Bundle bundle = new Bundle();
					// The list's row id, not the position, is what the detail screen receives.
					bundle.putLong("ID", id);
					

					// The empty string means no matching type; the emptiness check further down
					// then skips the launch, so an unrecognised record type opens nothing.
					String detailComponent = "";

					// Events open the question-and-answer detail component, not a generic event
					// screen.
					if (qActiveRecord instanceof Event) {
						detailComponent= "QuestionAndAnswerDetails";
					}else if(qActiveRecord instanceof Speaker){
						detailComponent= "SpeakerDetails";
					}else if(qActiveRecord instanceof Attendee){
						detailComponent= "AttendeeDetails";
					}else if(qActiveRecord instanceof Exhibitor){
						detailComponent= "ExhibitorDetails";
					}else if(qActiveRecord instanceof Document){
						detailComponent= "DocumentDetails";
					}
					
					if (!TextUtils.isEmpty(detailComponent)) {
						launchDetailsActivity(bundle,detailComponent);
					}

				}
			}

		};

		return onListClick;
	}


	@Override
	protected void bindContents() {
		super.bindContents();

		mSearchEditText.setHint(L.getString(this, L.LABEL_SEARCH, R.string.Search));

		// An index in the intent extras overrides the default, so a caller can start in a
		// particular state; otherwise the state is SEARCH_EVENTS (1).
		Bundle bundle = getIntent().getExtras();

		if(bundle != null && bundle.containsKey(QMBundleKeys.SEARCH_INDEX)) {
			int index = bundle.getInt(QMBundleKeys.SEARCH_INDEX);
			mCurrentState = index;
		}else{
			mCurrentState = SEARCH_EVENTS;
		}
	}
	/**
	 * Overridden so typing drives mAdapter's filter instead of the base watcher's cursor adapter,
	 * which this class never assigns.
	 */
	@Override
	protected TextWatcher getSearchListTextWatcher(){
		return new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// The null checks cover keystrokes that arrive before setupAdapters has built the
				// adapter and attached the filter.
				if(mAdapter != null && mAdapter.getFilter() != null)
					mAdapter.getFilter().filter(s);
			}
		};
	}

	@Override
	public String[] getAnalyticsParams() {
		// The analytics parameters are a single-element array holding an empty string.
		String state = "";
		String[] params = new String[]{state};
		return params;
	}


	
	private Filter getSearchFilter() {
		return new Filter(){
			@Override
			protected void publishResults( CharSequence constraint, FilterResults results) {
				@SuppressWarnings("unchecked")
				ArrayList<Object> resultingList = (ArrayList<Object>) results.values;
				// Iterates a copy of the filtered list while the adapter is cleared and refilled.
				ArrayList<Object> tempList = new ArrayList<Object>(resultingList);

				mAdapter.clear();
				Iterator <Object> iter = tempList.iterator();
				while(iter.hasNext()){
					Object qObj = iter.next();
					mAdapter.add(qObj);
				}
				mAdapter.notifyDataSetChanged();
				// setListAdapter shows the "No Results" header when the adapter ends up with zero
				// rows and shows the list otherwise, so the header follows each result set.
				setLoadingProgressBarVisibility(false);
				setListAdapter(mAdapter, L.getString(L.LABEL_SEARCH_NO_RESULTS, "No Results"));
			}


			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// Both empty and whitespace-only input give an empty result without running a
				// query; for example "  " trims to "" and yields count 0.
				if(TextUtils.isEmpty(constraint)||TextUtils.isEmpty(constraint.toString().trim())) {
					results.values = new ArrayList<Object>();
					results.count = 0;
				} else {
					ArrayList<Object> searchListItems = new ArrayList<Object>();

					// Runs on the Filter's worker thread, so this database query does not block
					// typing.
					Cursor eventCursor = Event.getEventsListWithSessionQAFilterByTitle(constraint.toString());
					ArrayList<Event> listOfEvents = Event.getEvents(eventCursor);
					if (!listOfEvents.isEmpty()) {
						searchListItems.addAll(listOfEvents);
					}

					results.values = searchListItems;
					results.count = searchListItems.size();
				}
				return results;
			}
		};


	}

}
