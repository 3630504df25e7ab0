/*
 * Base list screen for surveys, polls and quizzes, chosen by the component's "SettingKey"
 * argument. bindListViewContents maps that argument to a SURVEYS_CATEGORY and runs the matching
 * SurveySession query. It then turns the cursor into SurveyInfo rows through SurveyFactory and
 * shows them with a SurveyRowArrayAdapter; tapping a row opens "SurveyDetails" for sessions that
 * are not completed. Between onStart and onStop a receiver listens for the survey callback action
 * and notifies the adapter 500 ms after each broadcast. onDestroy closes the cursor and
 * invalidates every row's info.
 */
package com.dralatix.conference.survey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.survey.adapter.SurveyRowArrayAdapter;
import com.dralatix.conference.survey.details.SurveyFactory;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.SurveySession;

import java.util.ArrayList;

public class ParentActivity extends QMListActivity {

	/**
	 * Set in onCreate from the component; subclasses read it through getCurrentValue.
	 */
	protected String mArgument;
	private SurveyRowArrayAdapter mSurveyAdapter;
	private Cursor mCursor;
	/**
	 * Null until bindListViewContents builds rows; the click listener uses it to choose between
	 * array rows and cursor rows.
	 */
	private ArrayList<SurveyFactory.SurveyInfo> mRowContents = null;
	/**
	 * Holds this default only until bindListViewContents replaces it with the type parsed from
	 * mArgument.
	 */
	private SurveyFactory.SURVEYS_CATEGORY mSurveyCategory = SurveyFactory.SURVEYS_CATEGORY.all_poll;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mArgument = qComponent.getArgument("SettingKey");
	}
	
	@Override
	protected void bindContents() {
		
	}
	
	@Override
	protected void setupActivity() {
		super.setupActivity();
		mListView.setOnItemClickListener(getItemClickListener());
	}
	
	@Override
	protected void styleViews() {		
	}
	
	protected String getCurrentValue() {
		return mArgument;
	}
	
	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				Bundle b = new Bundle();
				SurveySession link = null;
				// With row info present, position indexes mRowContents directly and the session's
				// own id is stored. Otherwise the row is read as a cursor from the list, which
				// accounts for headers, and the adapter row id is stored.
				if(mRowContents != null) {
				    SurveyFactory.SurveyInfo surveyInfo = mRowContents.get(position);
				    link = surveyInfo.getSurveySession();
				    b.putLong("ID", link.getId());
				} else {
				    Cursor linkCursor = (Cursor) mListView.getItemAtPosition(position); // position factors in list header/footer.
				    link = new SurveySession(linkCursor);
				    b.putLong("ID", id);
				}

				b.putString("component_name_analytics_override", qComponent.getName());
				// Completed sessions are not opened, so tapping them does nothing.
				if (!link.isCompleted("")){
					launchDetailsActivity(b, "SurveyDetails");
				}
			}
		};
	}
	
	@Override
	protected void bindListViewContents(int rowLayout) {
		mSurveyCategory = SurveyFactory.SURVEYS_CATEGORY.getType(mArgument);
		switch (mSurveyCategory) {
        		case all_survey:
        		    mCursor = SurveySession.getAllGameSurveySessions();
        		    break;
        		case all_poll:
        		    mCursor = SurveySession.getAllPollSessions();
        		    break;
        		case general_survey:
        		    mCursor = SurveySession.getGeneralSurveySessions();
        		    break;
        		case general_poll:
        		    mCursor = SurveySession.getGeneralPollSessions();
        		    break;
        		case session_survey:
        		    mCursor = SurveySession.getEventSurveySessions();
        		    break;
        		case session_poll:
        		    mCursor = SurveySession.getEventPollSessions();
        		    break;
        		case all_quiz:
        		    mCursor = SurveySession.getAllGameQuizSessions();
        		    break;
        		// Any category not listed above falls back to all survey sessions.
        		default:
        		    mCursor = SurveySession.getAllSurveySessions();
        		    break;
	    }
	    
		if (mCursor != null) {
			int emptyImage = R.drawable.bg_surveys;
			if (mCursor != null && mCursor.getCount() == 0) {
				// An empty result shows bg_surveys for the three survey categories and bg_polls
				// for every other category, and hides the list.
				if(mSurveyCategory == SurveyFactory.SURVEYS_CATEGORY.all_survey || mSurveyCategory == SurveyFactory.SURVEYS_CATEGORY.general_survey || mSurveyCategory == SurveyFactory.SURVEYS_CATEGORY.session_survey) {
				    emptyImage = R.drawable.bg_surveys;
				} else {
				    emptyImage = R.drawable.bg_polls;
				}
				mListView.setVisibility(View.GONE);
			} else {
				// A non-empty result resolves the component's background name as a drawable in
				// this package and shows the list.
				int identifier = getResources().getIdentifier(qComponent.getBackground(), "drawable", getPackageName());
				setBackground(identifier);
				mListView.setVisibility(View.VISIBLE);
			}
			
			SurveyFactory factory = SurveyFactory.defaultFactory(this, null);
			mRowContents = factory.getSurveyInfo(mCursor);

			mSurveyAdapter = new SurveyRowArrayAdapter(this, rowLayout, mRowContents);
			mListView.setOnItemClickListener(getItemClickListener());
			// The empty message is the localized title formatted with the component's title.
			String title = L.getString(ParentActivity.this, L.LABEL_EMPTY_POLLS_TITLE, R.string.Component_emptyMessage);
			String compTitle = qComponent.getTitle();
			setListAdapter(mSurveyAdapter, emptyImage, L.format(title, compTitle), "");
		}
	}
	
	@Override
	protected void onDestroy() {
		if (mCursor != null){
			mCursor.close();
		}
		// Each SurveyInfo is invalidated once the screen goes away, after the cursor it came from
		// is closed.
		if (mRowContents != null) {
			for(SurveyFactory.SurveyInfo cur : mRowContents) {
				cur.invalidate();
			}
		}
		super.onDestroy();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		registerBroadcastReceivers();
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    unregisterBroadcastReceivers();
	}
	
	/**
	 * Registered in onStart and unregistered in onStop; both go through the lazy getter so that
	 * the same receiver instance is used each time.
	 */
	protected void registerBroadcastReceivers() {
		IntentFilter filter = new IntentFilter("com.dralatix.callback.SurveyCallbackReceiver");
		registerReceiver(getSurveyCacheCallbackBroadcastReceiver(), filter);
	}
	
	protected void unregisterBroadcastReceivers() {
		unregisterReceiver(getSurveyCacheCallbackBroadcastReceiver());
	}
	

	protected BroadcastReceiver mSurveyCacheCallbackReceiver;
	/**
	 * Creates the receiver once and reuses it afterwards.
	 */
	protected BroadcastReceiver getSurveyCacheCallbackBroadcastReceiver() {
		if(mSurveyCacheCallbackReceiver == null) {
			mSurveyCacheCallbackReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
				    // Each broadcast creates a new Handler and schedules a single adapter refresh
				    // 500 ms later; nothing happens if no adapter was built yet.
				    Handler handler = new Handler();
				    handler.postDelayed(new Runnable() {
				        @Override
				        public void run() {
				            if(mSurveyAdapter != null) {
				                mSurveyAdapter.notifyDataSetChanged();
				            }
				        }
				    }, 500);
				}
			};
		}
		return mSurveyCacheCallbackReceiver;
	}
	
}
