/*
 * Shows one page of the events list: the events for a single date, optionally narrowed to a track.
 * newInstance stores the date under "componentArgument" and adds the track id only when it is
 * non-empty; onCreate reads both back. getLoaderContents queries Event.getEventsByDate with these
 * two values. onLoaderFinish installs the loader helper's adapter, restores the remembered list
 * position and wires item clicks to open the "EventDetails" component.
 */
package com.dralatix.conference.event;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.event.adapter.EventRowCursorAdapter;
import com.dralatix.generic.loader.CursorLoaderHelperImpl;
import com.dralatix.generic.loader.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.model.Event;
import com.dralatix.tools.log.QL;

public class EventPagerFragment extends
		QMListLoaderFragment<QMCursorAdapter, Cursor> {

	private String mEventDateArg;
	private String mEventTrackId;

    @Override
	protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
		return new CursorLoaderHelperImpl();
	}
	
	public static EventPagerFragment newInstance(String eventDate, String trackId) {
		EventPagerFragment f = new EventPagerFragment();
		Bundle args = new Bundle();
        args.putString("componentArgument", eventDate);
        // An empty or null track id is left out of the arguments entirely.
        if(!TextUtils.isEmpty(trackId)){
            args.putString(QMBundleKeys.EVENT_TRACKS_TRACK_ID, trackId);
        }
        f.setArguments(args);
        return f;
	}
	
	private EventRowCursorAdapter mEventAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments both fields become ""; with arguments but no track key, getString
        // yields null instead.
        mEventDateArg = getArguments() != null ? getArguments().getString("componentArgument") : "";
        mEventTrackId = getArguments() != null ? getArguments().getString(QMBundleKeys.EVENT_TRACKS_TRACK_ID) : "";
    }

    @Override
	protected void styleViews() {
	    
	}
	
	@Override
	protected int getRowLayout(){
		return R.layout.events_row;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
		// Date, track and the remembered list position are saved under the same keys the fragment
		// uses.
		outState.putString("componentArgument", mEventDateArg);
		outState.putString(QMBundleKeys.EVENT_TRACKS_TRACK_ID, mEventTrackId);
		outState.putInt(QMBundleKeys.EVENT_TAB_INDEX, mListPositionToRemember);
	}

	@Override
	protected void bindListViewContents(int layout) {
		
	}


	@Override
	public Cursor getLoaderContents() {
		
		// Both filters are passed through unchanged, so the track may arrive as null or "".
		return Event.getEventsByDate(mEventDateArg, mEventTrackId);
	}

    @Override
	protected void onLoaderFinish(Cursor data) {
        setListAdapter(mLoaderHelper.getAdapter(),"");
        // Runs after the adapter is set, so the remembered position applies to a filled list.
        goToListViewPosition();
        mListView.setOnItemClickListener(getOnItemClickListener());
	}
	

    @Override
	protected QMCursorAdapter createListAdapter(Cursor data) {
		return new EventRowCursorAdapter(mContext, data, getRowLayout());
	}

    @Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QL.with(this).i("Item clicked: " + id);
                String detailComponentKey = "EventDetails";
                Bundle bundle = new Bundle();
                // Remembered before launching, so returning to this page can scroll back near the
                // clicked row; onSaveInstanceState also persists it.
                mListPositionToRemember = position;
                // The row id the adapter supplies for the clicked item is sent as the "ID" extra.
                bundle.putLong("ID", id);
                launchDetailsActivity(bundle, detailComponentKey);
            }
        };
    }

}
