/*
 * Displays the game leaderboard as a pull-to-refresh list, plus a header with the signed-in user's
 * rank and total points. The host activity must implement ObservableSubject and
 * QMLeaderboardListener. Each onStart and each pull gesture call onRetrieveData, and the results
 * come back as an observer message. handleObserverMessage routes that message to updateAdapter,
 * ends the refresh animation and records the refresh time, which feeds the last-updated label
 * shown while pulling.
 */
package com.dralatix.conference.game.leaderboard;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class GameLeaderboardFragment extends QMListFragment {
	public static final String TAG = "GameLeaderboardFragment";
	/**
	 * Observer code for a finished leaderboard fetch: msg.obj carries the attendee list and the
	 * message Bundle carries gameMyScore and gameMyRank.
	 */
	public static final int MSG_OBSERVER_GAME_SUBMIT_SUCCESS = 3;
	
	private ObservableSubject mObserverable;
	private TextView mHeadingScoreText;
	private TextView mHeadingAttendeeText;
	private TextView mAttendeeScoreText;
	private ViewGroup mHeadingLayout;
	private TextView mUserRankTextView; 

	private PullToRefreshListView mPullRefreshListView;
	private LeaderboardArrayAdapter mAdapter;
	
	/**
	 * Backing list passed to each new adapter; it starts empty, so the list stays blank until the
	 * first fetch answers.
	 */
	private ArrayList<LeaderboardAttendee> leaderboardList = new ArrayList<LeaderboardAttendee>();

	private QMLeaderboardListener mLeaderboardListener;
	
	/**
	 * Time of the last finished refresh, in seconds since the epoch; it stays 0 until the first
	 * refresh finishes.
	 */
	private long mLastPullToRefreshDisplayTime = 0;

	public static GameLeaderboardFragment newInstance() {
		GameLeaderboardFragment leaderboardFragment = new GameLeaderboardFragment();
		return leaderboardFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		 super.onAttach(activity);
		 mObserverable = (ObservableSubject) activity;
		 mLeaderboardListener = (QMLeaderboardListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mLayout = getFragmentLayout();
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.game_leaderboard_details;
	}

	@Override
	public int getRowLayout() {
		return R.layout.leaderboard_row;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// styleViews and bindListViewContents use views that setupBaseListFragment looks up, so
		// they run only after the base view has been built.
		mView = super.onCreateView(inflater, container, savedInstanceState);
		styleViews();
		bindListViewContents(getRowLayout());
		return mView;
	}

	@Override
	protected void setupBaseListFragment() {
		
		mUserRankTextView = (TextView) mView.findViewById(R.id.rowTextLeft);
		mAttendeeScoreText = (TextView) mView.findViewById(R.id.rowAttendeeScore);
		mHeadingLayout = (ViewGroup) mView.findViewById(R.id.gameHeadingRelativeLayout);
		mHeadingAttendeeText = (TextView) mView.findViewById(R.id.gameHeadingAttendeesText);
		mHeadingScoreText = (TextView) mView.findViewById(R.id.gameHeadingScoreText);

		mPullRefreshListView = (PullToRefreshListView)mView.findViewById(R.id.listView);
		mPullRefreshListView.setShowIndicator(false);
		// The pull-to-refresh widget wraps a plain ListView. mListView points at that inner view,
		// while the adapter and listeners are set on the wrapper.
		mListView = mPullRefreshListView.getRefreshableView();
		
		final ILoadingLayout loadingLayout = mPullRefreshListView.getLoadingLayoutProxy();
		if(loadingLayout != null) {
			// The callback reads mLastPullToRefreshDisplayTime whenever the library asks for the
			// label, so later refreshes change the text without registering it again. Each label
			// uses a localized string with the bundled resource string as fallback.
			loadingLayout.setLastUpdatedLabelCallback(new ILoadingLayout.LastUpdatedLabelCallback() {
				@Override
				public CharSequence getLastUpdatedLabel() {
					return DateTimeExtensions.showDelayedTimeFromDateTimeForActivityFeed(
							GameLeaderboardFragment.this.mLastPullToRefreshDisplayTime, 
							"MMM d");
				}
			});
			loadingLayout.setPullLabel(
					L.getString(L.LABEL_PULL_REFRESH, mContext.getResources().getString(R.string.pull_to_refresh_pull_label)));
			loadingLayout.setRefreshingLabel(
					L.getString(L.ALERT_LOADING_MESSAGE, mContext.getResources().getString(R.string.pull_to_refresh_refreshing_label))); 
			loadingLayout.setReleaseLabel(
					L.getString(L.LABEL_RELEASE_REFRESH, mContext.getResources().getString(R.string.pull_to_refresh_release_label)));
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Each start builds a fresh adapter over leaderboardList and asks the host for data, so
		// coming back to the screen reloads the leaderboard.
		bindListViewContents(getRowLayout());
		
		mLeaderboardListener.onRetrieveData();
	}
	
	@Override
	protected void bindListViewContents(int layout) {
		
		mAdapter = new LeaderboardArrayAdapter(mContext, 
				layout, leaderboardList);
		
		mPullRefreshListView.setAdapter(mAdapter);
		
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				
				mLeaderboardListener.onRetrieveData();
			}
		});
		
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
			}
		});
	}

	@Override
	protected void bindContents() {
		super.bindContents();
		
		// The attendee column heading uses the title of the configured Attendees component if one
		// exists, otherwise the localized LABEL_ATTENDEES string.
		QMComponent comp = QMComponent.getComponentByName("Attendees");
		if (comp != null) {
			TextUtility.setText(mHeadingAttendeeText, comp.getTitle());	
		} else {
			TextUtility.setText(mHeadingAttendeeText, L.getString(
					mContext, L.LABEL_ATTENDEES, R.string.LABEL_ATTENDEES));
		}
		
		TextUtility.setText(mHeadingScoreText, L.getString(
				mContext, L.LABEL_SCORE, R.string.LABEL_SCORE));
		
	}
	
	@Override
	protected void styleViews() {
		TextUtility.setTextStylePrimary(mAttendeeScoreText);
		TextUtility.setTextStyle(mUserRankTextView, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getHeaderTitleColor(), Typeface.NORMAL);
		
		mHeadingLayout.setBackgroundColor(QMDefaultStyleSheet.getBarTintColor());
		TextUtility.setTextStyle(mHeadingAttendeeText, 
				QMDefaultStyleSheet.getHeaderTitleSize(), QMDefaultStyleSheet.getHeaderTitleColor(), Typeface.BOLD);
		TextUtility.setTextStyle(mHeadingScoreText, 
				QMDefaultStyleSheet.getHeaderTitleSize(), QMDefaultStyleSheet.getHeaderTitleColor(), Typeface.BOLD);

	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		// No click listener is supplied for leaderboard rows.
		return null;
	}

	@Override
	protected boolean handleObserverMessage(Message msg) {
		boolean isConsumed = false;
		
		int message = msg.what;
		switch (message) {
		case MSG_OBSERVER_GAME_SUBMIT_SUCCESS:
			updateAdapter((ArrayList<LeaderboardAttendee>) msg.obj, msg.getData());
			// This ends the pull animation whether the fetch came from a pull or from onStart,
			// then stamps the time the last-updated label reads.
			mPullRefreshListView.onRefreshComplete();
			setPullToRefreshLoadingLayoutLastRefreshTime();
			isConsumed = true;
			break;
		}
		
		// Only MSG_OBSERVER_GAME_SUBMIT_SUCCESS is reported as consumed.
		return isConsumed;
	}
	
	private void updateAdapter(ArrayList<LeaderboardAttendee> attendeesList, Bundle bundle) {

		// The adapter and the backing list are both emptied before refilling, so a new result
		// replaces the old rows instead of being added to them.
		mAdapter.clear();
		leaderboardList.clear();

		String myScore = bundle.getString("gameMyScore");
		String myRank = bundle.getString("gameMyRank");
		LeaderboardAttendee attendee;

		for (int i = 0; i < attendeesList.size(); i++) {

			attendee = attendeesList.get(i);
			mAdapter.add(attendee);
		}

		// The header texts are written only while the fragment is added to its activity; the rows
		// are refilled either way.
		if (isAdded()) {
			// A missing or empty score is shown as the total-points label followed by " 0". An
			// empty rank leaves the earlier rank text in place.
			if (TextUtils.isEmpty(myScore)) {
				myScore = "0";
			}
			
			TextUtility.setText(mAttendeeScoreText, L.getString(mContext, L.LABEL_GAME_TOTAL_POINTS,
					R.string.LABEL_GAME_TOTAL_POINTS) + " " + myScore);

			if (!TextUtils.isEmpty(myRank))
				TextUtility.setText(mUserRankTextView, myRank);
		}

		mAdapter.notifyDataSetChanged();
	}
	
	private void setPullToRefreshLoadingLayoutLastRefreshTime() {
		// Stored in seconds, for example 12345678 ms becomes 12345, which is the unit passed to
		// the last-updated label formatter.
		mLastPullToRefreshDisplayTime = System.currentTimeMillis() / 1000;
	}
}
