/*
 * Runs one combined search across several content types and shows every match in a single
 * header-row list. setupAdapters builds the adapter over listOfItems and attaches the filter from
 * getSearchFilter; each change in the search box reaches that filter through the TextWatcher.
 * performFiltering queries each searchable component with the typed text and collects model
 * records, and publishResults swaps them into the adapter and hides the progress bar. A tap looks
 * up the record by position in listOfItems and picks the details screen from its runtime type.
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
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Speaker;
import com.dralatix.quickstart.model.Sponsor;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;
import java.util.Iterator;

public class UniversalSearchActivity2 extends SearchActivity {

    private static final String TAG = UniversalSearchActivity2.class.getName();

    private static final int SEARCH_EVENTS = 1;
    protected QMHeaderRowArrayAdapter mAdapter;
    /**
     * Handed to the adapter's constructor; the click handler indexes it by list position, so it
     * must hold the same rows in the same order as the list shows.
     */
    private ArrayList listOfItems = new ArrayList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Editable searchText = mSearchEditText.getText();
        String enteredText = searchText.toString();
        if (!TextUtils.isEmpty(enteredText)) {

        }
    }

    @Override
    public void setupActionItems() {
    }

    @Override
    public void setupAdapters() {

        // A fresh list is made on each setup and given to the new adapter, so the adapter and the
        // click handler refer to this same instance.
        listOfItems = new ArrayList();
        mAdapter = new UniversalSearchHeaderRowAdapter(this,
                R.layout.list_generic_header,
                0,
                listOfItems,
                true,
                Object.class,
                mListView);

        mListView.setAdapter(mAdapter);
        // The adapter's filter becomes the cross-component search below, so filtering text queries
        // the database rather than the rows already loaded.
        mAdapter.setFilter(getSearchFilter());
        mListView.setOnScrollListener(getHideKeyboardOnScrollListener());

        // The category spinner is hidden when there are no filter choices to offer.
        if (null == mListOfFilterItems ||
                (null != mListOfFilterItems && mListOfFilterItems.isEmpty())) {
            TextUtility.setViewVisibility(mSpinner, View.GONE);
        }
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // position indexes listOfItems, while id is forwarded unchanged as "ID" to the
                // details screen.
                Object qObj = listOfItems.get(position);
                if (qObj instanceof com.dralatix.quickstart.activerecord.ActiveRecord) {
                    com.dralatix.quickstart.activerecord.ActiveRecord qActiveRecord = (com.dralatix.quickstart.activerecord.ActiveRecord)qObj;
                    Bundle bundle = new Bundle();
                    bundle.putLong("ID", id);

                    String detailComponent = "";
                    // Types are tested in sequence and the first match wins. A Track does not open
                    // a details screen; it opens the Events component with the track's title and
                    // id.
                    if (qActiveRecord instanceof com.dralatix.quickstart.model.Event) {
                        detailComponent = "EventDetails";
                    } else if (qActiveRecord instanceof com.dralatix.quickstart.model.Speaker) {
                        detailComponent = "SpeakerDetails";
                    } else if (qActiveRecord instanceof com.dralatix.quickstart.model.Attendee) {
                        detailComponent = "AttendeeDetails";
                    } else if (qActiveRecord instanceof com.dralatix.quickstart.model.Exhibitor) {
                        detailComponent = "ExhibitorDetails";
                    } else if (qActiveRecord instanceof com.dralatix.quickstart.model.Document) {
                        detailComponent = "DocumentDetails";
                    } else if (qActiveRecord instanceof com.dralatix.quickstart.model.Sponsor) {
                        detailComponent = "SponsorDetails";
                    } else if (qActiveRecord instanceof com.dralatix.quickstart.model.Track) {
                        bundle.putString("activity_title", qActiveRecord.getString("title"));
                        bundle.putString(QMBundleKeys.EVENT_TRACKS_TRACK_ID, qActiveRecord.getObjectId());
                        detailComponent = "Events";
                    }

                    // An object of any other class leaves detailComponent empty, so the tap does
                    // nothing.
                    if (false == TextUtils.isEmpty(detailComponent)) {
                        launchDetailsActivity(bundle, detailComponent);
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
        Bundle bundle = getIntent().getExtras();
        // SEARCH_INDEX sets mCurrentState; without it the state defaults to 1.
        if (bundle != null && bundle.containsKey(QMBundleKeys.SEARCH_INDEX)) {
            int index = bundle.getInt(QMBundleKeys.SEARCH_INDEX);
            mCurrentState = index;
        }else{
            mCurrentState = SEARCH_EVENTS;
        }
    }

    @Override
    protected void styleViews() {
        super.styleViews();
    }

    @Override
    protected TextWatcher getSearchListTextWatcher() {
        return new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
                // The null checks cover text changes that arrive before setupAdapters has created
                // mAdapter or attached its filter; after that, every edit starts a new search with
                // the full current text.
                if (null != mAdapter &&
                        null != mAdapter.getFilter()) {
                    mAdapter.getFilter().filter(s);
                }
            }
        };
    }

    @Override
    public String[] getAnalyticsParams() {
        // Always reports a single empty string, whatever the state.
        String state = "";
        String[] params = {state};
        return params;
    }

    private Filter getSearchFilter() {
        final Filter searchFilter;
        searchFilter = new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {

                // results.values is always an ArrayList here, since performFiltering sets one in
                // both of its branches.
                ArrayList resultingList = (ArrayList) results.values;
                // Iterating a copy keeps the adapter's clear and add calls from touching the list
                // being walked.
                final ArrayList tempList = new ArrayList(resultingList);

                mAdapter.clear();
                for (Iterator iter = tempList.iterator(); iter.hasNext();) {
                    Object qObj = iter.next();
                    mAdapter.add(qObj);
                }

                mAdapter.notifyDataSetChanged();
                setLoadingProgressBarVisibility(false);
                // Refreshes the list, passing the localized no-results text, which defaults to "No
                // Results".
                setListAdapter(mAdapter, L.getString(L.LABEL_SEARCH_NO_RESULTS, "No Results"));
            }

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                // android.widget.Filter runs this method on a worker thread; the progress bar
                // shown here is hidden again in publishResults.
                setLoadingProgressBarVisibility(true);
                FilterResults results = new FilterResults();
                // A blank or whitespace-only constraint such as "  " gives an empty list without
                // any query, so clearing the box empties the list.
                if (TextUtils.isEmpty(constraint) || TextUtils.isEmpty(constraint.toString().trim())) {
                    results.values = new ArrayList();
                    results.count = 0;
                } else {
                    // Matches are appended in a fixed order: events, speakers, sponsors, then
                    // attendees, with no merging or ranking across types.
                    ArrayList searchListItems = new ArrayList();

                    if(QMComponent.isSearchable("Events")) {
                        // Each block queries a filtered cursor, converts it to model objects and
                        // appends them if any; only after that is the cursor handed to
                        // manageCursor.
                        Cursor eventCursor = Event.getEventsListFilterByTitle(constraint.toString());
                        ArrayList<Event> listOfEvents = Event.getEvents(eventCursor);
                        if(false == listOfEvents.isEmpty()) {
                            searchListItems.addAll(listOfEvents);
                        }
                        manageCursor(eventCursor, "events");
                    }

                    if(QMComponent.isSearchable("Speakers")) {
                        Cursor speakerCursor = Speaker.getSpeakersListFilterByNameAndCompanies(constraint.toString());
                        ArrayList<Speaker> listOfSpeakers = Speaker.getSpeakers(speakerCursor);
                        if(false == listOfSpeakers.isEmpty()) {
                            searchListItems.addAll(listOfSpeakers);
                        }
                        manageCursor(speakerCursor, "speakers");
                    } 

                    if(QMComponent.isSearchable("Sponsors")) {
                        Cursor sponsorsCursor = Sponsor.getSponsorsListFilterByName(constraint.toString());
                        ArrayList<Sponsor> listOfSponsors = Sponsor.getSponsors(sponsorsCursor);
                        if(false == listOfSponsors.isEmpty()) {
                            searchListItems.addAll(listOfSponsors);
                        }
                        manageCursor(sponsorsCursor, "sponsors");
                    } 

                    // Attendees are searched only when their component is searchable and does not
                    // require login.
                    if(QMComponent.isSearchable("Attendees") &&
                            false == QMComponent.isLoginRequired("Attendees") ) {
                        Cursor attendeeCursor = Attendee.getAttendeesListFilterByNameCompany(constraint.toString());
                        ArrayList<Attendee> listOfAttendees = Attendee.getAttendees(attendeeCursor);
                        if(false == listOfAttendees.isEmpty()) {
                            searchListItems.addAll(listOfAttendees);
                        }
                        manageCursor(attendeeCursor, "attendees");
                    } 

                    // count is the combined size, so 2 events and 3 speakers give 5.
                    results.values = searchListItems;
                    results.count = searchListItems.size();
                }
                return results;
            }
        };
        return searchFilter;
    }

}
