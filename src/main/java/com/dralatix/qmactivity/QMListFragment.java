/*
 * Base class for list screens hosted in a fragment. onCreateView inflates the layout held in the
 * inherited mLayout into mView and looks up the list, the two empty views and a progress bar, and
 * it hides the header bar. The show methods switch the visible state among list, empty message and
 * loading spinner. The scroll spot is read from the live list when state is saved and restored in
 * onCreate. refresh rebinds rows using getRowLayout, and onDestroy closes any cursor held in
 * mCursor.
 */
package com.dralatix.qmactivity;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.utility.TextUtility;

public abstract class QMListFragment extends QMFragment {

	@SuppressWarnings("unused")
	private static final String TAG = QMListFragment.class.getName();
	
	protected BaseAdapter mAdapter;
	/**
	 * Cursor a subclass may hold; it is closed by clearCursor and again in onDestroy, and the
	 * reference is not cleared by either.
	 */
	protected Cursor mCursor;
	protected ListView mListView;	
	protected View mEmptyDetailsView;	
	protected TextView mEmptyListTextView;
	protected ProgressBar mListLoadingProgressBar;

	protected int mListPositionToRemember = 0;
	protected int mListPositionOffset = 0;
	protected AdapterView.OnItemClickListener onListClick;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a saved bundle both position fields stay 0 and the list starts at its top.
		if(savedInstanceState != null){
			mListPositionToRemember = savedInstanceState.getInt("activityListLastKnownPosition", 0);
			mListPositionOffset = savedInstanceState.getInt("activityListLastKnownPositionPixelOffset", 0);
		}
	}
	
	@Override
    public void onStart() {
        super.onStart();
        // Analytics are reported on every start, including returns from the background.
        reportAnalytics();
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Before the view exists nothing is written, so a later onCreate finds no keys and falls
		// back to 0.
		if(mListView != null){
			// Reads the position fresh at save time instead of relying on an earlier onPause.
			setListPositions();
			outState.putInt("activityListLastKnownPosition", mListPositionToRemember);
			outState.putInt("activityListLastKnownPositionPixelOffset", mListPositionOffset);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// setupBaseListFragment searches mView, so it must run after this inflate.
		mView = inflater.inflate(mLayout, container, false);

		setupBaseListFragment();

		return mView;
	}

	protected void setupBaseListFragment() {

		View headerBarLayout = mView.findViewById(R.id.headerBarLayout);
		mListView = (ListView) mView.findViewById(R.id.listView);
		mEmptyListTextView = (TextView) mView.findViewById(R.id.empty);
		mEmptyDetailsView = mView.findViewById(R.id.emptyDetailsView);
		mListLoadingProgressBar = (ProgressBar) mView.findViewById(R.id.listLoadingProgressBar);

		// The header bar in the inflated layout is hidden for every list fragment.
		TextUtility.setViewVisibility(headerBarLayout, View.GONE);

	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	protected void setListPositions(){
		if(mListView != null){
			mListPositionToRemember = mListView.getFirstVisiblePosition();
			// With no adapter, an empty one or no child on screen, only the index is updated and
			// the previous pixel offset stays.
			if(mListView.getAdapter() != null && !mListView.getAdapter().isEmpty()){
				if(mListView.getChildAt(0) != null){
					mListPositionOffset = mListView.getChildAt(0).getTop();
				}
			}
		}
	}

	protected void goToListViewPosition(){
		// Deferred through the list's message queue so it runs after the current work, such as
		// setting an adapter.
		mListView.post(new Runnable(){
			@Override
			public void run() {
				mListView.setSelectionFromTop(mListPositionToRemember, mListPositionOffset);
			}
		});
	}
	
	protected void goToListViewById(long _id){
		
	}


	/**
	 * The progress bar is hidden here too, so exactly the list shows.
	 */
	protected void showListView(){
		TextUtility.setViewVisibility(mListView, View.VISIBLE);
		TextUtility.setViewVisibility(mEmptyListTextView, View.GONE);
		TextUtility.setViewVisibility(mEmptyDetailsView, View.GONE);
		TextUtility.setViewVisibility(mListLoadingProgressBar, View.GONE);
		
	}

	protected void showEmptyTextView(){
		TextUtility.setViewVisibility(mListView, View.GONE);
		if(mEmptyDetailsView == null){
			TextUtility.setTextVisibility(mEmptyListTextView, View.VISIBLE);
			TextUtility.setTextVisibility(mEmptyDetailsView, View.GONE);
		}else{
			TextUtility.setTextVisibility(mEmptyListTextView, View.GONE);
			TextUtility.setTextVisibility(mEmptyDetailsView, View.VISIBLE);
		}
		TextUtility.setViewVisibility(mListLoadingProgressBar, View.GONE);
	}

	/**
	 * needToShowLoadingLayout returns true here; a subclass can return false to keep the current
	 * list or empty view on screen while loading.
	 */
	protected void showLoadingLayout(){
		if(needToShowLoadingLayout()){
			TextUtility.setViewVisibility(mListView, View.GONE);
			if(mEmptyDetailsView == null){
				TextUtility.setViewVisibility(mEmptyListTextView, View.GONE);
				TextUtility.setViewVisibility(mEmptyDetailsView, View.GONE);
			}else{
				TextUtility.setViewVisibility(mEmptyListTextView, View.GONE);
				TextUtility.setViewVisibility(mEmptyDetailsView, View.GONE);
			}
			// Unlike the activity version, this state shows a spinner.
			TextUtility.setViewVisibility(mListLoadingProgressBar, View.VISIBLE);
		}
	}

	protected abstract AdapterView.OnItemClickListener getOnItemClickListener();

	protected abstract void bindListViewContents(int layout);

	/**
	 *  Sets the listView adapter to the given {@link BaseAdapter} object. If no items are in the adapter
	 *  then the List View is hidden and the legacy not found message is shown.
	 */
	protected void setListAdapter(BaseAdapter adapter, String legacyEmptyMessage){
		// Passes image 0 and a null title, so only the message decides whether an empty view
		// appears.
		this.setListAdapter(adapter, 0, null, legacyEmptyMessage);
	}

	/**
	 * Sets the listView adapter to the given {@link BaseAdapter} object. If no items are in the adapter
	 *  then the List View is hidden and the provided empty view message is shown in a generic label.
	 */
	protected void setListAdapter(BaseAdapter adapter, int emptyViewImage,
			String emptyViewTitle, String emptyViewMessage){
		this.mAdapter = adapter;
		// A null adapter and a zero-row adapter both lead to the empty message; the list still
		// receives the adapter below.
		if(adapter == null || adapter.getCount() == 0){
			setListHeaderMessage(emptyViewImage, emptyViewTitle, emptyViewMessage);
		}else{
			showListView();
		}
		
		// Needs onCreateView to have run, since mListView comes from the inflated view.
		mListView.setAdapter(adapter);
	}
	
	/**
	 * Shows the list whatever the row count, so an empty adapter leaves a blank list with no
	 * message.
	 */
	protected void setListAdapter(BaseAdapter adapter){
		this.mAdapter = adapter;
		showListView();
		mListView.setAdapter(adapter);
	}

	/**
	 * Sets the message for the empty view.
	 */
	protected void setListHeaderMessage(int emptyViewImage, String emptyViewTitle, String emptyViewMessage){
		// If both title and message are empty, nothing is shown or hidden.
		if(!TextUtils.isEmpty(emptyViewTitle) || !TextUtils.isEmpty(emptyViewMessage)){

			// The plain text view always gets the message; when a details view exists,
			// showEmptyTextView then hides this text view.
			TextUtility.setText(mEmptyListTextView, emptyViewMessage);
			
			if(mEmptyDetailsView != null){
				ImageView mBackgroundIcon = (ImageView)mEmptyDetailsView.findViewById(R.id.background_icon_imageView);
				TextView mEmptyTitleTextView = (TextView)mEmptyDetailsView.findViewById(R.id.title_textView);
				TextView mEmptyMessageTextView = (TextView)mEmptyDetailsView.findViewById(R.id.subtitle_textView);
				// An image id of 0 means no image.
				if(emptyViewImage != 0){
					mBackgroundIcon.setImageResource(emptyViewImage);
					mBackgroundIcon.setVisibility(View.VISIBLE);
				}else{
					// The icon is hidden here and shown again by later calls that pass an image.
					mBackgroundIcon.setVisibility(View.GONE);
				}
				TextUtility.setTextStyleSecondary(mEmptyTitleTextView);
				TextUtility.setTextStyleSecondary(mEmptyMessageTextView);
				TextUtility.setText(mEmptyTitleTextView, emptyViewTitle);
				TextUtility.setText(mEmptyMessageTextView, emptyViewMessage);
			}
			showEmptyTextView();
		}
	}

	@Override
	public void refresh(){
		// getRowLayout returns a fixed layout here, so this check passes unless a subclass returns
		// -1.
		if(getRowLayout() != -1){
			super.refresh();
			// The contents container is made visible before the rows are bound again.
			ViewGroup container = (ViewGroup)mView.findViewById(R.id.contents);
			TextUtility.setViewVisibility(container, View.VISIBLE);
			bindListViewContents(getRowLayout());
		}		
	}

	/**
	 * The row layout
	 */
	protected int getRowLayout(){
		return R.layout.list_generic_row;
	}

	@Override
	protected int getFragmentLayout() {		
		return R.layout.list_view_sticky;
	}
	
	protected boolean needToShowLoadingLayout() {
		return true;
	}

	@Override
	protected String getAnalyticsViewKey() {		
		return "listing:primary";
	}

	protected void clearCursor(){
		// Closes without clearing the field, so onDestroy will close the same cursor again.
		if(mCursor != null){
			mCursor.close();
		}
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, closing whatever cursor is still held.
        if(mCursor != null){
			mCursor.close();
		}
    }
}
