/*
 * Base class for list screens hosted in an activity. It keeps the list's scroll spot as a first
 * visible row index and that row's pixel offset: onPause captures them, onSaveInstanceState stores
 * them, onCreate reads them back, and goToListViewPosition applies them. setupActivity must run
 * first, because setListAdapter and the show methods use mListView directly. After that,
 * setListAdapter switches between the list and an empty message. setRowContentView stores a row
 * layout and binds rows through the subclass; refresh rebinds with that same layout.
 */
package com.dralatix.qmactivity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public abstract class QMListActivity extends QMActionBarFragmentActivity{

	public static final int NONE = 0;
	protected ListView mListView;	
	protected View mEmptyDetailsView;	

	protected ImageView mBannerAdImageView;


	protected TextView mEmptyListTextView;

	protected View emptyListHeaderView;

	private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallbacks;

	protected BaseAdapter mAdapter;

	/**
	 * Row layout passed to setRowContentView; -1 means none has been given yet, and refresh then
	 * only shows a debug message instead of rebinding.
	 */
	private int mLayout = -1;

	/**
	 * Adapter index of the top visible row and its pixel offset, both 0 on a fresh start so the
	 * list opens at its top.
	 */
	protected int mListPositionToRemember = 0;
	protected int mListPositionOffset = 0;

	public QMListActivity() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The bundle is null on a first launch, so the defaults of 0 stay; keys match those
		// written in onSaveInstanceState.
		if(savedInstanceState != null){
			mListPositionToRemember = savedInstanceState.getInt("activityListLastKnownPosition", 0);
			mListPositionOffset = savedInstanceState.getInt("activityListLastKnownPositionPixelOffset", 0);
		}
		
		mLoaderCallbacks = getLoaderCallbacks();


	}

	private LoaderManager.LoaderCallbacks<Cursor> getLoaderCallbacks(){
		return new LoaderManager.LoaderCallbacks<Cursor>(){

			@Override
			public Loader<Cursor> onCreateLoader(int id, Bundle args) {
				return null;
			}

			@Override
			public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			}

			@Override
			public void onLoaderReset(Loader<Cursor> loader) {
			}

		};
	}	

	@Override
	protected void onPause() {
		super.onPause();
		if(mListView != null){
			// For example, if rows 0 to 11 have scrolled past, the first visible position is 12.
			mListPositionToRemember = mListView.getFirstVisiblePosition();
			if(mListView.getAdapter() != null && !mListView.getAdapter().isEmpty()){
				// getChildAt(0) is the top row on screen, and its getTop is 0 or negative when
				// partly scrolled off, for example -35 for 35 hidden pixels; with no adapter, an
				// empty adapter or no child, the previous offset is kept.
				if(mListView.getChildAt(0) != null){
					mListPositionOffset = mListView.getChildAt(0).getTop();
				}
			}
		}
	}

	protected void hideHeader(){
		TextUtility.setViewVisibility(findViewById(R.id.headerBarLayout), View.GONE);
	}    

	/**
	 * Testing utility for setting up a list view.
	 * 
	 * @param cursor
	 * @param type
	 */
	public final void showCursorCount(Cursor cursor, String type){
		if(cursor.getCount() == 0){
			QL.with(this).i("No " + type + "found in the database");
		}else{
			QL.with(this).i(cursor.getCount() + type + " found");
		}
	}

	/**
	 * Sets the contents of your ListActivity.
	 * 
	 * Children will still need to:
	 * <ul>
	 * 	<li> Create their {@link BaseAdapter} (ListAdapter)
	 * 	<li> Specify their rowLayout
	 * 	<li> Initialize their {@link AdapterView.OnItemClickListener} 
	 * </ul>
	 */
	@Override
	protected void setupActivity() {
		super.setupActivity();
		// mEmptyDetailsView may be null when the layout lacks that id; setListHeaderMessage and
		// the show methods branch on that.
		mListView = (ListView)findViewById(R.id.listView);
		mBannerAdImageView = (ImageView)findViewById(R.id.mainBannerAd);
		mEmptyListTextView = (TextView)findViewById(R.id.empty);
		mEmptyDetailsView = findViewById(R.id.emptyDetailsView);

	}

	protected void goToListViewPosition(){
		// Posting defers the call to the list's message queue so it runs after the current work,
		// such as attaching a new adapter; with the saved 12 and -35, row 12 lands 35 pixels above
		// the list top.
		mListView.post(new Runnable(){
			@Override
			public void run() {
				mListView.setSelectionFromTop(mListPositionToRemember, mListPositionOffset);
			}
		});
	}
	
	/**
	 * Passes no image and a null title, so only the message decides whether an empty view is
	 * shown.
	 */
	protected void setListAdapter(BaseAdapter adapter, String legacyEmptyMessage){
		this.setListAdapter(adapter, 0, null, legacyEmptyMessage);
	}
	
	protected void setListAdapter(BaseAdapter adapter, int emptyImageResource,
			String emptyTitle, String emptyMessage){
		this.mAdapter = adapter;
		// A null adapter and one with zero rows are treated alike; the adapter is still set on the
		// list below in both branches, so old rows are replaced even when empty.
		if(adapter == null || adapter.getCount() == 0){
			ActivityUtility.showDebugMessage(this, "Nothing found in db");
			setListHeaderMessage(emptyImageResource, emptyTitle, emptyMessage);
		}else{
			ActivityUtility.showDebugMessage(this, adapter.getCount() + " rows found");
			showListView();
			

		}
		// Needs setupActivity to have filled mListView, or this line throws.
		mListView.setAdapter(adapter);
	}
	
	/**
	 * Shows the empty view with the given image, title and message,
	 * or the plain empty text view if there is no details view.
	 */
	protected void setListHeaderMessage(int emptyImageResource, String emptyTitle, String emptyMessage){
		// When both title and message are empty, nothing changes and the list keeps its current
		// visibility.
		if(!TextUtils.isEmpty(emptyTitle) || !TextUtils.isEmpty(emptyMessage)){			
			if(mEmptyDetailsView != null){
				ImageView mBackgroundIcon = (ImageView)mEmptyDetailsView.findViewById(R.id.background_icon_imageView);
				TextView mEmptyTitleTextView = (TextView)mEmptyDetailsView.findViewById(R.id.title_textView);
				TextView mEmptyMessageTextView = (TextView)mEmptyDetailsView.findViewById(R.id.subtitle_textView);
				// An image id of 0 means no image.
				if(emptyImageResource != 0){
					mBackgroundIcon.setImageResource(emptyImageResource);
					mBackgroundIcon.setVisibility(View.VISIBLE);
				}else{
					// The icon is set to GONE here and is made visible again when an image is
					// given.
					mBackgroundIcon.setVisibility(View.GONE);
				}
				TextUtility.setTextStylePrimary(mEmptyTitleTextView);
				TextUtility.setTextStylePrimary(mEmptyMessageTextView);
				TextUtility.setText(mEmptyTitleTextView, emptyTitle);
				TextUtility.setText(mEmptyMessageTextView, emptyMessage);
			}else{
				// Without the details view only the message is used; the image and title are
				// dropped.
				TextUtility.setText(mEmptyListTextView, emptyMessage);
			}
			showEmptyTextView();
		}
	}

	@Override
	public void refresh(){
		// The -1 sentinel holds until setRowContentView has been called once.
		if(mLayout == -1){
			ActivityUtility.showDebugMessage(this, "super.bindListViewContents(layout) must be called");
		}else{
			// Runs before the rows are rebound with the stored layout.
			QMCommon.refresh(this);
			bindListViewContents(mLayout);
		}
	}

	public abstract AdapterView.OnItemClickListener getItemClickListener();

	/**
	 * Populates the listview.
	 * Must set a listAdapter.
	 * @param layout The row layout for each row in the listview.
	 */
	protected abstract void bindListViewContents(int layout);

	/**
	 * Sets the row layout and populates the listView.
	 */
	public void setRowContentView(int layout) {
		// Stored first so later refresh calls reuse the same layout.
		mLayout = layout;
		bindListViewContents(mLayout);
	}
	
	protected int getRowLayout(){
		return mLayout;
	}

	protected void showListView(){
		mListView.setVisibility(View.VISIBLE);
		TextUtility.setViewVisibility(mEmptyListTextView, View.GONE);
		TextUtility.setViewVisibility(mEmptyDetailsView, View.GONE);

	}

	/**
	 * Hides the list and shows the plain text view when there is no details view, otherwise the
	 * details view.
	 */
	protected void showEmptyTextView(){
		mListView.setVisibility(View.GONE);
		if(mEmptyDetailsView == null){
			TextUtility.setTextVisibility(mEmptyListTextView, View.VISIBLE);
			TextUtility.setTextVisibility(mEmptyDetailsView, View.GONE);
		}else{
			TextUtility.setTextVisibility(mEmptyListTextView, View.GONE);
			TextUtility.setTextVisibility(mEmptyDetailsView, View.VISIBLE);
		}

	}

	/**
	 * Hides the list and both empty views; this class adds no loading indicator of its own.
	 */
	protected void showLoadingLayout(){
		mListView.setVisibility(View.GONE);
		if(mEmptyDetailsView == null){
			TextUtility.setViewVisibility(mEmptyListTextView, View.GONE);
			TextUtility.setViewVisibility(mEmptyDetailsView, View.GONE);
		}else{
			TextUtility.setViewVisibility(mEmptyListTextView, View.GONE);
			TextUtility.setViewVisibility(mEmptyDetailsView, View.GONE);
		}
	}

	@Override
	protected String getAnalyticsViewKey() {		
		return "listing:primary";
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes the values last captured by onPause rather than reading the list again.
		outState.putInt("activityListLastKnownPosition", mListPositionToRemember);
		outState.putInt("activityListLastKnownPositionPixelOffset", mListPositionOffset);
	}
}
