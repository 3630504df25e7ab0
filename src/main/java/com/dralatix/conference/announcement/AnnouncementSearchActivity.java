package com.dralatix.conference.announcement;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.announcement.adapter.AnnouncementRowCursorAdapter;
import com.dralatix.conference.search.SearchActivity;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.model.Announcement;

/**
 * Announcement search by title, with one scope, so the spinner is hidden. Only the current
 * announcements the list shows are searched.
 */
public class AnnouncementSearchActivity extends SearchActivity {

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putLong("ID", id);
				launchDetailsActivity(bundle, "AnnouncementDetails");
			}
		};
	}

	@Override
	public void setupActionItems() {
	}

	@Override
	public void setupAdapters() {
		mCurrentAdapter = new AnnouncementRowCursorAdapter(this, null, R.layout.cards_row, true, QMActivity.hasDetailsComponent("AnnouncementDetails"));
		// The row adapter has no query of its own; the count is reported so no matches shows the
		// empty view.
		mCurrentAdapter.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				Cursor cursor = Announcement.getCurrentAnnouncementsFilterByTitle(constraint.toString());
				mCurrentAdapter.sendMessageHandle(cursor.getCount());
				return cursor;
			}
		});
	}
}
