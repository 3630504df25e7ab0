/*
 * Builds a category-switched search over events, speakers, attendees and exhibitors, each backed
 * by its own cursor adapter over a full list query. setupAdapters opens the four cursors, hands
 * each to manageCursor and makes events the current adapter. setupActionItems wraps each adapter
 * in a filter item labelled with the configured component title. The chosen category is held in
 * mCurrentUniversalSearchState, which bindContents sets from the launching intent; it decides
 * which details screen a tap opens and which label analytics reports.
 */
package com.dralatix.conference.search;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.attendee.adapter.AttendeeRowCursorAdapter;
import com.dralatix.conference.event.adapter.EventRowCursorAdapter;
import com.dralatix.conference.exhibitor.adapter.ExhibitorRowCursorAdapter;
import com.dralatix.conference.search.adapter.QMSearchFilterItem;
import com.dralatix.conference.speaker.adapter.SpeakerRowCursorAdapter;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Exhibitor;
import com.dralatix.quickstart.model.Speaker;

public class UniversalSearchActivity extends SearchActivity {
	
	protected EventRowCursorAdapter eventRowAdapter;
	protected SpeakerRowCursorAdapter speakerRowAdapter;
	protected AttendeeRowCursorAdapter attendeeRowAdapter;
	protected ExhibitorRowCursorAdapter exhibitorRowAdapter;
	
	private static final String TAG = UniversalSearchActivity.class.getName();
	
	/**
	 * Category codes stored in mCurrentUniversalSearchState; they are also passed as the ids of
	 * the filter items, and a SEARCH_INDEX intent extra is read as one of them.
	 */
	private static final int SEARCH_EVENTS = 1;
	private static final int SEARCH_SPEAKERS = 2;
	private static final int SEARCH_ATTENDEES = 3;
	private static final int SEARCH_EXHIBITORS = 4;

	@Override
	public void setupActionItems() {
		
		// One localized hint is shared by all four filter items.
		String hint = L.getString(this, L.LABEL_SEARCH, R.string.Search);
		
		// Each item reads its adapter field at the moment of this call, so the adapters must
		// already be built for the items to carry them rather than null.
		QMSearchFilterItem filterByEvents = QMSearchFilterItem.buildSearchFilterItem(getComponentTitle("Events"), hint, 0, SEARCH_EVENTS, eventRowAdapter);
		QMSearchFilterItem filterBySpeakers = QMSearchFilterItem.buildSearchFilterItem(getComponentTitle("Speakers"), hint, 0, SEARCH_SPEAKERS, speakerRowAdapter);
		QMSearchFilterItem filterByAttendees = QMSearchFilterItem.buildSearchFilterItem(getComponentTitle("Attendees"), hint, 0, SEARCH_ATTENDEES, attendeeRowAdapter);
		QMSearchFilterItem filterByExhibitors = QMSearchFilterItem.buildSearchFilterItem(getComponentTitle("Exhibitors"), hint, 0, SEARCH_EXHIBITORS, exhibitorRowAdapter);
		
		mListOfFilterItems.add(filterByEvents);
		mListOfFilterItems.add(filterBySpeakers);
		mListOfFilterItems.add(filterByAttendees);
		mListOfFilterItems.add(filterByExhibitors);
		
	}
	
	/**
	 * Falls back to the raw name when no component by that name is configured, so "Speakers" with
	 * no match returns "Speakers" unchanged.
	 */
	private static String getComponentTitle(String componentName){
		QMComponent c = QMComponent.getComponentByName(componentName);
		if(c != null){
			return c.getTitle();
		}else{
			return componentName;
		}
	}

	@Override
	public void setupAdapters() {
		// EVENTS
		Cursor eventCursor = Event.getEventsList();
		manageCursor(eventCursor, "EventSearch");
		eventRowAdapter = new EventRowCursorAdapter(this, eventCursor, R.layout.events_row);
		// The events adapter matches on title and shows the date on each row.
		eventRowAdapter.setSearchType(EventSearchActivity.SEARCH_TITLE);
		eventRowAdapter.setShowDate(true);
		
		// SPEAKERS
		Cursor speakerCursor = Speaker.getSpeakersListSortedByName();
		manageCursor(speakerCursor, "SpeakerSearch");
		speakerRowAdapter = new SpeakerRowCursorAdapter(this, speakerCursor, R.layout.speakers_row, mListView);
		
		// ATTENDEES
		Cursor attendeeCursor = Attendee.getAttendeesList();
		manageCursor(attendeeCursor, "AttendeeSearch");
		attendeeRowAdapter = new AttendeeRowCursorAdapter(this, attendeeCursor, R.layout.attendees_row, true);
		
		// EXHIBITORS
		Cursor exhibitorCursor = Exhibitor.getExhibitorsListSortedByCompany();
		manageCursor(exhibitorCursor, "ExhibitorSearch");
		// The exhibitor rows are told whether an ExhibitorDetails component exists.
		exhibitorRowAdapter = new ExhibitorRowCursorAdapter(this, exhibitorCursor, R.layout.exhibitor_row, 1, QMActivity.hasDetailsComponent("ExhibitorDetails"));
		
		// setupAdapters always starts on events; it does not consult the category read in
		// bindContents.
		mCurrentAdapter = eventRowAdapter;
		
	}

	//launch details
	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The branch is chosen by the current category, not by the tapped row, so id is
				// read as a row id of whichever list is active. Events also load the record to
				// pass its eventId string; the other types pass only "ID".
				switch (mCurrentUniversalSearchState) {
					case SEARCH_EVENTS: {
						Event event = new Event(id);
						if (event != null) {
							Bundle bundle = new Bundle();
							bundle.putLong("ID", id);
							bundle.putString(QMBundleKeys.EVENT_ID, event.getString("eventId"));
							bundle.putBoolean("showAddToSchedule", false);
							launchDetailsActivity(bundle, "EventDetails");
						}
						
						break;
					}
					case SEARCH_SPEAKERS: {
						Bundle bundle = new Bundle();
						bundle.putLong("ID", id);
						launchDetailsActivity(bundle, "SpeakerDetails");
						break;
					}
					case SEARCH_ATTENDEES:
						Bundle attendeeBundle = new Bundle();
						attendeeBundle.putLong("ID", id);
						launchDetailsActivity(attendeeBundle, "AttendeeDetails");
						break;
					case SEARCH_EXHIBITORS:
						Bundle exhibitorBundle = new Bundle();
						exhibitorBundle.putLong("ID", id);
						launchDetailsActivity(exhibitorBundle, "ExhibitorDetails");
						break;
					// Any unrecognised state, for example a SEARCH_INDEX of 7, opens event details
					// just like SEARCH_EVENTS.
					default:
						Event newEvent = new Event(id);
						if (newEvent != null) {
							Bundle defaultBundle = new Bundle();
							defaultBundle.putLong("ID", id);
							defaultBundle.putString(QMBundleKeys.EVENT_ID, newEvent.getString("eventId"));
							defaultBundle.putBoolean("showAddToSchedule", false);
							launchDetailsActivity(defaultBundle, "EventDetails");
						}
						
						break;
				}
			}
		};
		return onListClick;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	    // Reapplies text already in the box to the current adapter's filter, so the list matches
	    // it again on return; empty text leaves the filter untouched.
	    Editable searchText = mSearchEditText.getText();
	    String enteredText = searchText.toString();
	    if (!TextUtils.isEmpty(enteredText)) {
	    	mCurrentAdapter.getFilter().filter(enteredText);
	    }
	}
	
	@Override
	protected void bindContents() {
		super.bindContents();
		Bundle bundle = getIntent().getExtras();
		// Missing extras or a missing key both default to events.
		if (bundle != null && bundle.containsKey(QMBundleKeys.SEARCH_INDEX)) {
			int index = bundle.getInt(QMBundleKeys.SEARCH_INDEX);
			mCurrentUniversalSearchState = index;
		}else{
			mCurrentUniversalSearchState = SEARCH_EVENTS;
		}
	}
	
	@Override
	public String[] getAnalyticsParams() {
		String state = "";
		// A state outside the four codes leaves the single parameter as an empty string.
		switch(mCurrentUniversalSearchState){
			case SEARCH_EVENTS:
				state = "events";
				break;
			case SEARCH_SPEAKERS:
				state = "speakers";
				break;
			case SEARCH_ATTENDEES:
				state = "attendees";
				break;
			case SEARCH_EXHIBITORS:
				state = "exhibitors";
				break;
		}
		String[] params = {state};
		return params;
	}
}
