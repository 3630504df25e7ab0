package com.dralatix.conference.infobooth;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.InfoBooth;

/**
 * Shared base for info booth list activities: lists the info booths by title, and a tapped row
 * opens InfoBoothDetails. Subclasses set the layout before binding.
 */
public class ParentActivity extends QMListActivity {

	private static final String TAG = ParentActivity.class.getName();

	/**
	 * Cursor behind the list, closed in onDestroy.
	 */
	protected Cursor mCursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void bindContents() {
	}

	@Override
	protected void styleViews() {
	}

	@Override
	protected void bindListViewContents(int layout) {
		if (mCursor != null) {
			mCursor.close();
		}
		mCursor = InfoBooth.getInfoBoothsList();
		showCursorCount(mCursor, TAG);

		String emptyMessage = L.getString(L.LABEL_EMPTY_INFO_BOOTH, getString(R.string.Component_emptyMessage));
		setListAdapter(new InfoBoothRowCursorAdapter(this, mCursor, layout), L.format(emptyMessage, qComponent.getTitle()));
		mListView.setOnItemClickListener(getItemClickListener());
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The row id goes to InfoBoothDetails under "ID".
				bundle.putLong("ID", id);
				launchDetailsActivity(bundle, "InfoBoothDetails");
			}
		};
	}

	@Override
	protected void onDestroy() {
		if (mCursor != null) {
			mCursor.close();
		}
		super.onDestroy();
	}
}
