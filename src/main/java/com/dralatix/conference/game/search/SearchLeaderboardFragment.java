/*
 * Shows a searchable leaderboard in a pull-to-refresh list. The host activity must be both an
 * ObservableSubject and a QMLeaderboardListener. A search-button tap or a pull-to-refresh each
 * call onRetrieveData with the current search text. Results come back as an observer message whose
 * what equals MSG_OBSERVER_GAME_SUBMIT_SUCCESS, carrying the attendee list in msg.obj and a Bundle
 * in its data. handleObserverMessage replaces the list contents, ends the refresh animation and
 * stores the refresh time, which the pull header later formats as its last-updated label.
 */
package com.dralatix.conference.game.search;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMLeaderboardListener;
import com.dralatix.conference.game.adapter.LeaderboardArrayAdapter;
import com.dralatix.generic.pattern.observer.ObservableSubject;
import com.dralatix.qmactivity.QMListFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.LeaderboardAttendee;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class SearchLeaderboardFragment extends QMListFragment{
	public static final String TAG = SearchLeaderboardFragment.class.getSimpleName();
    
	/**
	 * The value 3 is the message code handleObserverMessage matches to accept leaderboard results.
	 */
	public static final int MSG_OBSERVER_GAME_SUBMIT_SUCCESS = 3;
	
	private ObservableSubject mObserverable;
	private QMLeaderboardListener mLeaderboardListener;
	
	private ViewGroup mHeadingLayout;
	private TextView mHeadingScoreText;
	private TextView mHeadingAttendeeText;
	private EditText mSearchEditText;
	private Button mSearchButton;
	/**
	 * Backing list handed to the adapter in bindListViewContents; it starts empty, so the list
	 * shows no rows until the first result message.
	 */
	private ArrayList<LeaderboardAttendee> leaderboardList = new ArrayList<LeaderboardAttendee>();
	private LeaderboardArrayAdapter mAdapter;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Unix time in seconds of the last received result; 0 until the first message arrives.
	 */
	private long mLastPullToRefreshDisplayTime=0;

	public static SearchLeaderboardFragment newInstance(){
		SearchLeaderboardFragment f = new SearchLeaderboardFragment();
		
		return f;
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		// Both casts throw ClassCastException unless the host activity implements
		// ObservableSubject and QMLeaderboardListener.
		mObserverable = (ObservableSubject)activity;
		mLeaderboardListener = (QMLeaderboardListener)activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mLayout = getFragmentLayout();
	}
	
	@Override
	protected int getFragmentLayout() {
		return R.layout.search_leaderboard_details;
	}
	
	@Override
	public int getRowLayout() {
		return R.layout.leaderboard_row;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = super.onCreateView(inflater, container, savedInstanceState);
		styleViews();
		bindListViewContents(getRowLayout());
		return mView;
	}

	@Override
	protected void setupBaseListFragment() {
		 mHeadingLayout = (ViewGroup)mView.findViewById(R.id.gameHeadingRelativeLayout);
		 mHeadingAttendeeText = (TextView)mView.findViewById(R.id.gameHeadingAttendeesText);
		 mHeadingScoreText = (TextView)mView.findViewById(R.id.gameHeadingScoreText);
		 
		 mSearchEditText = (EditText)mView.findViewById(R.id.leaderboardEditText);
		 mSearchButton = (Button)mView.findViewById(R.id.leaderboardSearchButton);
		 
		 mPullRefreshListView = (PullToRefreshListView) mView
	                .findViewById(R.id.listView);
		 mPullRefreshListView.setShowIndicator(false);
	     // mListView is pointed at the inner ListView wrapped by the pull-to-refresh widget rather
	     // than at the wrapper.
	     mListView = mPullRefreshListView.getRefreshableView();
	        
	     ILoadingLayout loadingLayout = mPullRefreshListView
	                .getLoadingLayoutProxy();
	     // Labels are set only when the widget supplies a loading-layout proxy.
	     if (loadingLayout != null) {
	            loadingLayout.setLastUpdatedLabelCallback(new ILoadingLayout.LastUpdatedLabelCallback() {

	                @Override
	                public CharSequence getLastUpdatedLabel() {
	                    // Computed each time the header asks, so it reflects the latest
	                    // mLastPullToRefreshDisplayTime, formatted with the "MMM d" date pattern.
	                    return DateTimeExtensions.showDelayedTimeFromDateTimeForActivityFeed(mLastPullToRefreshDisplayTime, "MMM d");
	                }
	            });
	            loadingLayout.setPullLabel(L.getString(mContext, L.LABEL_PULL_REFRESH, R.string.pull_to_refresh_pull_label));
	            loadingLayout.setRefreshingLabel(L.getString(mContext, L.ALERT_LOADING_MESSAGE, R.string.pull_to_refresh_refreshing_label));
	            loadingLayout.setReleaseLabel(L.getString(mContext, L.LABEL_RELEASE_REFRESH, R.string.pull_to_refresh_release_label));
	      }
	}

	@Override
	protected void bindListViewContents(int layout) {
		 mAdapter = new LeaderboardArrayAdapter(mContext, layout,leaderboardList);
	        mPullRefreshListView.setAdapter(mAdapter);
	        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

	            @Override
	            public void onRefresh(
	                    final PullToRefreshBase<ListView> refreshView) {
	                 // Pull-to-refresh sends the same request as the search button, so a refresh
	                 // keeps the current filter; an empty field sends an empty string.
	                 mLeaderboardListener.onRetrieveData(mSearchEditText.getText().toString());
	            }
	        });
	        mPullRefreshListView
	                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

	                    @Override
	                    public void onLastItemVisible() {
	                        
	                    }

	                });
	        
	        mSearchButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					mLeaderboardListener.onRetrieveData(mSearchEditText.getText().toString());
				}
	        	
	        });
		}

	@Override
	protected void bindContents() {
		super.bindContents();
		// The attendee column heading uses the title of the component named "Attendees" when one
		// exists, otherwise the localized attendees label.
		QMComponent comp = QMComponent.getComponentByName("Attendees");
		if(comp != null){
			TextUtility.setText(mHeadingAttendeeText, comp.getTitle());
		}else{
			TextUtility.setText(mHeadingAttendeeText, L.getString(mContext, L.LABEL_ATTENDEES, R.string.LABEL_ATTENDEES));
		}	
		TextUtility.setText(mHeadingScoreText, L.getString(mContext, L.LABEL_SCORE, R.string.LABEL_SCORE));
		mSearchEditText.setHint(L.getString(mContext, L.LABEL_SEARCH, R.string.LABEL_SEARCH));
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		// Returns null, so no row-click listener is supplied by this fragment.
		return null;
	}

	@Override
	protected void styleViews() {
		mHeadingLayout.setBackgroundColor(QMDefaultStyleSheet.getBarTintColor());
		TextUtility.setTextStyle(mHeadingAttendeeText, QMDefaultStyleSheet.getHeaderTitleSize(), QMDefaultStyleSheet.getHeaderTitleColor(), Typeface.BOLD);
		TextUtility.setTextStyle(mHeadingScoreText, QMDefaultStyleSheet.getHeaderTitleSize(), QMDefaultStyleSheet.getHeaderTitleColor(), Typeface.BOLD);
		
	}
	
	@Override
    protected boolean handleObserverMessage(Message msg) {
		boolean handled = false;
		// Only code 3 is consumed; any other message returns false so the caller can treat it as
		// unhandled.
		switch(msg.what){
			case MSG_OBSERVER_GAME_SUBMIT_SUCCESS:
				// Unchecked cast: the sender must put an ArrayList of LeaderboardAttendee in
				// msg.obj and a Bundle in the message data, or this throws.
				updateAdapter((ArrayList<LeaderboardAttendee>)msg.obj, msg.getData());
				mPullRefreshListView.onRefreshComplete();
				// Stored only after a result arrives, so the "last updated" label tracks
				// successful loads rather than pull attempts.
				setPullToRefreshLoadingLayoutLastRefreshTime();
				handled = true;
				break;
		}
		return handled;
	}
	
	private void updateAdapter(ArrayList<LeaderboardAttendee> attendeesList, Bundle bundle){
		// Both the adapter and its backing list are emptied before refilling, so rows from an
		// earlier search do not linger.
		mAdapter.clear();
		leaderboardList.clear();
		
		@SuppressWarnings("unused")
		String gameMyScore=bundle.getString("gameMyScore");
		@SuppressWarnings("unused")
		String gameMyRank=bundle.getString("gameMyRank");
		LeaderboardAttendee attendee;
		// Adds rows in the order received; for example, a result list of 5 attendees produces 5
		// rows, and an empty list leaves the view blank.
		for(int i=0;i<attendeesList.size();i++){
			attendee=attendeesList.get(i);
			mAdapter.add(attendee);
		}
		
		mAdapter.notifyDataSetChanged();
	}
	
	 private void setPullToRefreshLoadingLayoutLastRefreshTime(){
	    	// Milliseconds are divided by 1000 to get seconds, so 1,400,000,000,123 ms is stored
	    	// as 1,400,000,000.
	    	mLastPullToRefreshDisplayTime =(System.currentTimeMillis()/1000);
	  }
}
