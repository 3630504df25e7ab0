/*
 * Fragment version of the video list, with its data supplied through loader hooks. getLoaderHelper
 * provides a CursorLoaderHelperImpl and getLoaderContents returns the video cursor from
 * Video.getVideosListByTitle. createListAdapter wraps a cursor in a VideoRowCursorAdapter using
 * the row layout from getRowLayout. onLoaderFinish installs the helper's adapter together with the
 * localized empty message and attaches the click listener. A click opens YouTube URLs through a
 * view intent and any other URL in the device browser, then reports analytics and invalidates the
 * record.
 */
package com.dralatix.conference.video;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.video.adapter.VideoRowCursorAdapter;
import com.dralatix.generic.loader.CursorLoaderHelperImpl;
import com.dralatix.generic.loader.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Video;
import com.dralatix.utility.ActivityUtility;

public class VideosListFragment extends
		QMListLoaderFragment<QMCursorAdapter, Cursor> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This list adds no items to the options menu.
		setHasOptionsMenu(false);
	}

	@Override
	protected void styleViews() {

	}

	@Override
	protected int getRowLayout() {
		return R.layout.video_row;
	}

	/**
	 * Left empty: the list is filled by the loader path in onLoaderFinish, not here.
	 */
	@Override
	protected void bindListViewContents(int resource) {

	}

	protected OnItemClickListener getOnItemClickListener() {
		return new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Video video = new Video(id);
				String url = video.getString("AndroidUrl");
				// Same routing as the activity version: URLs containing "youtube" use an
				// ACTION_VIEW intent, all others open in the browser.
				if (url.contains("youtube")) {
					try {
						Intent i = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						startActivity(i);
					} catch (Exception e) {
						ActivityUtility.showShortToastMessage(getActivity(),
								"No activity found to handle " + url);
					}
				} else {
					ActivityUtility.openInDeviceBrowser(getActivity(), url);
				}
				reportAnalytics("details:primary",
						video.getObjectId());
				// Invalidated after getObjectId, the last read of the record.
				video.invalidate();
			}
		};
	}

	@Override
	public Cursor getLoaderContents() {
		return Video.getVideosListByTitle();
	}

	@Override
	protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
		return new CursorLoaderHelperImpl();
	}

	@Override
	protected void onLoaderFinish(Cursor cursor) {
		String emptyMessageTitle = L.getString(L.LABEL_EMPTY_VIDEOS,
				getString(R.string.Component_emptyMessage));

		// Uses the adapter held by mLoaderHelper rather than the cursor argument; the empty
		// message fills the localized label with the component title.
		setListAdapter(mLoaderHelper.getAdapter(), 0, L.format(emptyMessageTitle, qComponent.getTitle()), "");
		mListView.setOnItemClickListener(getOnItemClickListener());
	}
	
	@Override
	protected QMCursorAdapter createListAdapter(Cursor cursor) {
		// Gets the same row layout that getRowLayout reports, so the adapter and the fragment
		// agree on the row view.
		VideoRowCursorAdapter cursorAdapter = new VideoRowCursorAdapter(mContext, cursor,
				getRowLayout(), mListView);
		return cursorAdapter;
	}
}
