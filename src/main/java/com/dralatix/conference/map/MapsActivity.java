/*
 * Shows every map from Map.getAllMap in a list and opens the map details screen for the row that
 * was tapped. bindListViewContents builds a MapsCursorAdapter over that cursor using the row
 * layout it is given, and sets a message to show when the list is empty. The click listener turns
 * the row id back into a Map and passes on its object id.
 */
package com.dralatix.conference.map;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.map.adapter.MapsCursorAdapter;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.model.Map;

public class MapsActivity extends QMListActivity{

	private Cursor mCursor;

	private MapsCursorAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_sticky);
		setupActivity();
		bindContents();
		styleViews();
		setRowContentView(R.layout.venues_row);
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
	}

	@Override
	protected void bindContents() {

	}

	@Override
	protected void styleViews() {

	}

	@Override
	protected void bindListViewContents(int layout) {
		mCursor = Map.getAllMap();

		mAdapter = new MapsCursorAdapter(this, mCursor, layout, true);

		this.setListAdapter(mAdapter,"There are currently no maps available. Please check back again later.");
		mListView.setOnItemClickListener(getItemClickListener());
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The cursor row id rebuilds the Map, but only its object id travels in the Bundle
				// under activeRecordObjectID; the Map is invalidated once that id has been read.
				Map qMap = new Map(id);
				Bundle b = new Bundle();
				b.putString("activeRecordObjectID", qMap.getObjectId());
				qMap.invalidate();
				launchDetailsActivity(b, "InteractiveMapDetails");
			}
		};
	}

}
