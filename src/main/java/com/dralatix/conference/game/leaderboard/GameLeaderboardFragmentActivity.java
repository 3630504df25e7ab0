/*
 * Hosts the game screens in one container, swapping the instructions, leaderboard and search
 * fragments with fragment transactions, and links them to the game web service. Fragments reach
 * this activity through the interfaces it implements. A leaderboard request calls GameModule, and
 * the callback passes the results to the registered observer handlers as
 * MSG_OBSERVER_GAME_SUBMIT_SUCCESS. onCreate runs setupActivity before bindContents because the
 * instructions fragment added there calls registerObserver on mObservable.
 */
package com.dralatix.conference.game.leaderboard;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMButtonListener;
import com.dralatix.common.QMLeaderboardListener;
import com.dralatix.conference.game.search.SearchLeaderboardFragment;
import com.dralatix.generic.pattern.observer.ObservableSubject;
import com.dralatix.generic.pattern.observer.ObserverableSubjectImpl;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.LeaderboardAttendee;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.GameSubmitUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.GameModule;

import java.util.ArrayList;

public class GameLeaderboardFragmentActivity extends 
	QMActionBarFragmentActivity implements ObservableSubject, QMButtonListener, QMLeaderboardListener
{	

	private FragmentManager fManager;
	protected ObserverableSubjectImpl mObservable;
	/**
	 * This field is reused for every swap, and each swap begins a new transaction because a
	 * committed transaction cannot be committed again.
	 */
	private FragmentTransaction fTransaction;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.game_details);

		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected void setupActivity() {

		super.setupActivity();

		mObservable = new ObserverableSubjectImpl();
	}

	@Override
	public void refresh() {
	}

	@Override
	protected void styleViews() {
	}

	@Override
	protected void bindContents() {

		fManager = getSupportFragmentManager();
		fTransaction = fManager.beginTransaction();

		// The first visit shows the instructions and records that they were seen, so later visits
		// open directly on the leaderboard.
		if (User.getUserHasSeenInstructions()) {
			GameLeaderboardFragment fullLeaderboardFragment = GameLeaderboardFragment.newInstance();
			fTransaction.replace(R.id.gameInfoFragment, fullLeaderboardFragment, "GameLeaderboardFragment");	
		} else {
			GameInstructionsFragment instructionsFragment = GameInstructionsFragment.newInstance();
			fTransaction.replace(R.id.gameInfoFragment, instructionsFragment, "GameInstructionsFragment"); 			
			User.setUserHasSeenInstructions(true);
		}

		fTransaction.commit();
	}

	@Override
	public void registerObserver(Object key, Handler handler) {
		mObservable.registerObserver(key, handler);
	}

	@Override
	public void unRegisterObserver(Object key) {
		mObservable.unRegisterObserver(key);
	}

	@Override
	public void notifyObservers() {
		mObservable.notifyObservers();
	}

	public void notifyObservers(int message) {
		mObservable.notifyObservers(message);
	}

	public void notifyObservers(Object obj, int message) {
		mObservable.notifyObservers(message, obj, null);
	}

	public void notifyObservers(Object obj, Bundle bundle, int message) {

		mObservable.notifyObservers(message, obj, bundle);
	}

	@Override
	public void onButtonPressed() {
		// Called by the instructions fragment's button; it replaces whatever is shown with a new
		// leaderboard fragment.
		fTransaction = fManager.beginTransaction();

		GameLeaderboardFragment fullLeaderboardFragment = GameLeaderboardFragment.newInstance();
		fTransaction.replace(R.id.gameInfoFragment, fullLeaderboardFragment, "GameLeaderboardFragment");			
		fTransaction.commit();
	}

	@Override
	protected void launchSearchView() {
		fTransaction = fManager.beginTransaction();
		// Search results use the same container, so the menu toggle below treats the search screen
		// like the leaderboard.
		fTransaction.replace(R.id.gameInfoFragment, SearchLeaderboardFragment.newInstance(), SearchLeaderboardFragment.TAG);
		fTransaction.commit();
	}

	@Override
	public void onRetrieveData() {
		getLeaderboardData();
	}
	
	@Override
	public void onRetrieveData(String value) {
		// Search requests share the leaderboard callback, so their matches reach observers under
		// the same message code as the full leaderboard.
		getLeaderboardData(value);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.list_standard_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The item is removed and added again each time the menu is prepared, so repeated
		// preparation does not stack duplicates.
		menu.removeItem(R.id.game_instructions);
		MenuItem gameInstructionsMenuItem = menu.add(0, R.id.game_instructions,
				0, L.getString(this, L.LABEL_GAME_RULES_TITLE,
						R.string.LABEL_GAME_RULES_TITLE)).setIcon(
						R.drawable.icon_main_intro);
		MenuItemCompat.setShowAsAction(gameInstructionsMenuItem,
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isConsumed = false;		
		switch (item.getItemId()) {
			case R.id.game_instructions:
				
				fTransaction = fManager.beginTransaction();

				// The instructions item toggles the screen. If the instructions fragment is
				// current, the leaderboard replaces it; if the leaderboard or search is showing,
				// the instructions replace it.
				if (fManager.findFragmentByTag("GameInstructionsFragment") != null) {
					GameLeaderboardFragment fullLeaderboardFragment = GameLeaderboardFragment.newInstance();
					fTransaction.replace(R.id.gameInfoFragment, fullLeaderboardFragment, "GameLeaderboardFragment");
				} else {
					GameInstructionsFragment instructionsFragment = GameInstructionsFragment.newInstance();
					fTransaction.replace(R.id.gameInfoFragment, instructionsFragment, "GameInstructionsFragment"); 					
				}

				fTransaction.commit();
				isConsumed = true;
				break;

			default:
				isConsumed = super.onOptionsItemSelected(item);
				break;
		}

		return isConsumed;
	}
	
	// [START] For getleaderboard webservice call
	private void getLeaderboardData() {

		// Nothing is requested when isOnlineForAction returns false.
		if(ActivityUtility.isOnlineForAction(this)) {
			
			Log.d("[Game]", "Calling getLeaderboardData()");
			JSONRPCWebService ws = new JSONRPCWebService(
					getGameLeaderboardWebserviceCallback());
			GameModule.getGameLeaderboard(ws);
		}
	}
	
	private void getLeaderboardData(String criteria) {

		if(ActivityUtility.isOnlineForAction(this)) {
			
			JSONRPCWebService ws = new JSONRPCWebService(
					getGameLeaderboardWebserviceCallback());
			GameModule.searchGameLeaderboard(ws, criteria);
		}
	}
	
	private 
	WebServiceCallbackAdapter getGameLeaderboardWebserviceCallback() {
		return new WebServiceCallbackAdapter() {

			@SuppressWarnings("unchecked")
			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> lists,
					Bundle bundle) {
				
				// The cast assumes the web service builds LeaderboardAttendee records for this
				// call.
				ArrayList<LeaderboardAttendee> attendeeList = (ArrayList<LeaderboardAttendee>) lists;
				
				// Sends the list and the score and rank Bundle to the registered observers;
				// GameLeaderboardFragment consumes this code in handleObserverMessage.
				notifyObservers(attendeeList, bundle
						,GameLeaderboardFragment.MSG_OBSERVER_GAME_SUBMIT_SUCCESS);
				
				Log.d("[Game]", "Success callback for getLeaderboardData()");
			}

			@Override
			public void webServiceFail(final String errorMessage, Bundle bundle) {

				// A toast must be shown on the UI thread, so the failure handling is posted there.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						// show error toast
						ActivityUtility.showLongToastMessage(
								GameLeaderboardFragmentActivity.this,
								errorMessage);
						
						Log.d("[Game]", "Failed callback for getLeaderboardData()");
					}
				});
			}
		};
	}
	// [END]

	@Override
	public void onSubmitted(String pin) {
		// Submits the entered pin with the checkCode action code through the shared game-submit
		// helper.
		GameSubmitUtility.submitGamePoint(GameLeaderboardFragmentActivity.this
				,  GameModule.GAME_ACTIVITY_ACTION_CODE.checkCode.toString()
				, pin);
	}
}
