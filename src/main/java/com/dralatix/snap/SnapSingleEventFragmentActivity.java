/*
 * For a single-event app, this activity reads the event list when online, saves the first event as
 * the current one, and downloads that event's data behind a blocking progress screen. It then
 * picks a language, silently from the system locale or through a dialog, waits for the database
 * download, swaps the database in and returns RESULT_OK. Control moves through callbacks: refresh
 * sends the web request, getEventsDidFinishWithLists starts the event download, onDownloadFinished
 * calls startLocalization, and OnLanguageSelected registers a receiver whose finish handler calls
 * launchEvent. isRefreshing is shared state: while it is true, onPrepareOptionsMenu spins the
 * refresh icon, and reset clears it.
 */
package com.dralatix.snap;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.settings.LanguageSelectFragment;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Locale;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.model.SnapEvent;
import com.dralatix.quickstart.service.DatabaseUpdateService;
import com.dralatix.quickstart.service.DownloadReceiverHelper;
import com.dralatix.quickstart.service.OnDownloadReceiver;
import com.dralatix.quickstart.service.SnapDownloadReceiverHelper;
import com.dralatix.quickstart.service.SnapEventDownloadService;
import com.dralatix.tools.log.QL;
import com.dralatix.ui.UiBlockerFragment;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.module.SnapModule;

import java.util.ArrayList;

public class SnapSingleEventFragmentActivity extends QMActionBarFragmentActivity 
implements LanguageSelectFragment.OnLanguageSelectedListener, SnapFactory.SnapFactoryGetSnapEventsCallback, OnDownloadReceiver {
	/**
	 * Receiver for the language database download. It is non-null only from OnLanguageSelected
	 * until that download finishes, fails or is canceled.
	 */
	private DownloadReceiverHelper mReceiverHelper;
	/**
	 * Progress screen shared by the event download and the language download. Both update it when
	 * it is non-null.
	 */
	private UiBlockerFragment mBlockerFragment;
	private ViewGroup mFragContainer;
	private SnapFactory mFactory;
	private MySnapEvent mMySnapEvent;
	/**
	 * While true, each menu preparation attaches a spinning icon to the first menu item.
	 */
	private boolean isRefreshing = false;
	private SnapDownloadReceiverHelper mSnapDownloadReceiverHelper;
	/**
	 * Assigned only in onPrepareOptionsMenu while refreshing, so it may still be null when
	 * startLocalization animates it. In that case nothing spins.
	 */
	private MenuItem mRefreshMenuItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.snap_single_event);
		mSnapDownloadReceiverHelper = new SnapDownloadReceiverHelper(this);
		// Registered before setupActivity so that event download broadcasts reach the onDownload
		// callbacks below.
		mSnapDownloadReceiverHelper.register(this);
		Intent intent = new Intent(this, DatabaseUpdateService.class);
		intent.putExtra(
				"com.dralatix.quickstart.service.databaseupdateservice.start", false);
		startService(intent);
		setupActivity();
	}

	/**
	 * appId is not used, and progress is dropped until a blocker has been shown.
	 */
	private void notifySnapEventDownloadProgress(int progress, String appId) {
		if (mBlockerFragment != null) {
			mBlockerFragment.updateProgress(progress);
		}
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mFragContainer = (ViewGroup) findViewById(R.id.content);
		getSupportActionBar().setHomeButtonEnabled(false);
		mFactory = new SnapFactory(this, this, null, null);
		setTitle("Language");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	protected void styleViews() {
		
	}

	@Override
	public void refresh() {
		if(Globals.isOnline(this)){
			// If a current event is already saved, the web request is skipped and localization
			// starts directly. Otherwise the event list is requested for the single-event app id.
			MySnapEvent ms = MySnapEvent.getCurrentMySnapEvent();
			if(ms != null){
				startLocalization(ms);
				ms.invalidate();
			} else {
				SnapModule.getSnapEvents(mFactory.getSnapEventsWebService(), QMSnapApp.getSingleEventAppId());
				TextUtility.showToast(this, L.getString(this, L.ALERT_CONNECTING, R.string.ALERT_CONNECTING));
			}
			
			// Set in both online branches, so the next menu preparation shows the spinner.
			isRefreshing = true;
		} else {
			TextUtility.showToast(this,
					L.getString(SnapSingleEventFragmentActivity.this, L.ALERT_WIFI,
							R.string.ALERT_CONNECTION_ERROR_MESSAGE));
			resetMenuItems();
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the task to the background instead of finishing, so the activity does not
        // return without a chosen event. False is returned for every key.
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	moveTaskToBack(true);
        }
               
        return false;
    }
	
	private void startLocalization(SnapEvent sp){
		String locale = sp.getSnapEventAvailableLocale(Locale.getSystemLocale());
		LanguageSelectFragment frag = LanguageSelectFragment.getInstance();
		// When a locale can be matched to the system locale, it is selected without asking.
		// Otherwise the language dialog is shown and the spinner runs until OnLanguageListLoaded.
		if(locale != null){
			frag.setOnSelected(this);
			frag.selectLocale(locale, sp.getAppId());
		}
		else {
			frag.refresh(false);
			launchDialog(frag, "language");
			isRefreshing = true;
			animateRefreshMenuItem(mRefreshMenuItem);
		}
	}

	@Override
	protected void bindContents() {
		
	}

	@Override
	protected boolean shouldShowActionBar() {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			animateRefreshMenuItem(item);
			refresh();
			break;
		}
		return false;
	}
	
	private void animateRefreshMenuItem(MenuItem item) {
		if (item != null) {
			// Replaces the item's action view with a freshly inflated, rotating image. A null item
			// is ignored.
			ImageView iv = (ImageView) LayoutInflater
					.from(this).inflate(
							R.layout.refresh, null);

			Animation rotation = AnimationUtils.loadAnimation(this,
					R.anim.rotate_360);
			iv.startAnimation(rotation);
			item.setActionView(iv);
		}
	}
	
	private void reset(){
		// Posted to the UI thread so that any download or web callback can call it.
		runOnUiThread(new Runnable() {
			public void run() {
				UiBlockerFragment.unblock(getSupportFragmentManager());
				isRefreshing = false;
				resetMenuItems();
			}
		});
	}
	
	private void resetMenuItems() {
		if (mActionMenu != null) {
		runOnUiThread(new Runnable() {
			public void run() {
				
				// Assumes the menu contains the refresh item.
				final MenuItem refreshItem = mActionMenu.findItem(R.id.refresh);
				ImageView iconView = (ImageView) refreshItem.getActionView();
				if(iconView != null){
					iconView.setAnimation(null);
					iconView.setImageDrawable(null);
					refreshItem.setActionView(null);
				}
				// Rebuilding the menu calls onPrepareOptionsMenu again, which spins the icon only
				// if isRefreshing is still true.
				invalidateOptionsMenu();
			}
		});
		}
	}

	
	@Override
	public void onDestroy(){
		if(mMySnapEvent != null){
			mMySnapEvent.invalidate();
		}
		if(mSnapDownloadReceiverHelper != null){
			mSnapDownloadReceiverHelper.unregisterReceiver();
		}
		if(mReceiverHelper != null){
			mReceiverHelper.unregisterReceivers();
			mReceiverHelper = null;
		}
		
		super.onDestroy();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if(isRefreshing){
			// Uses position 0 rather than the id, so refresh must be the first menu item.
			mRefreshMenuItem = menu.getItem(0);
			animateRefreshMenuItem(mRefreshMenuItem);
		}
		
		
		return super.onPrepareOptionsMenu(menu);
	}

	private void launchEvent(String appId) {
        MySnapEvent sEvent = new MySnapEvent(appId);
        // A missing event is only logged; the result is still returned.
        if(!sEvent.exists()){
        	QL.with(this).d("MySnapEvent with appId "+appId+" doesn't exist");
        }
        sEvent.invalidate();
        Bundle qBundle = new Bundle();
		qBundle.putBoolean(QMBundleKeys.APPLICATION_START_EVENT_CHOSEN, true);
		// The flag goes into this activity's own launch intent, which is handed back as the result
		// data.
		getIntent().putExtras(qBundle);
        setResult(RESULT_OK, getIntent());
        finish();
	}

	@Override
	public void getEventsDidFinishWithLists(ArrayList<? extends ActiveRecord> lists, Bundle bundle) {
		// A null or empty list does nothing, and only the first event is used.
		if(lists != null && !lists.isEmpty()){
			SnapEvent sp = (SnapEvent) lists.get(0);
			if(MySnapEvent.saveToMySnapEvent(sp.getAppId())){
				MySnapEvent myEvent = new MySnapEvent(sp.getAppId());
				myEvent.setAsCurrentSnapEvent();
				// The blocker is created before the download starts, so progress updates have a
				// target.
				mBlockerFragment = UiBlockerFragment
						.block(getSupportFragmentManager(), R.id.content, false,
								L.getString(L.ALERT_INITIALIZING, "Initializing")
										+ "...");
				
				SnapEventDownloadService.startDownload(this, myEvent, "");
				myEvent.invalidate();
			}
			sp.invalidate();
		}
	}

	@Override
	public void getEventsDidFailWithMessage(String error, Bundle bundle) {
		// Unblocks the screen and stops the spinner before the error toast.
		reset();

		TextUtility
		.showToast(
				this,
				L.getString(SnapSingleEventFragmentActivity.this, L.ALERT_WIFI,
						R.string.ALERT_CONNECTION_ERROR_MESSAGE));
	}

	@Override
	public void onDownloadStarted(Intent intent) {
		
	}

	@Override
	public void onDownloadFinished(final Intent intent) {
		runOnUiThread(new Runnable() {
			public void run() {
				String appId = intent.getExtras().getString("snapAppId");
				final SnapEvent event = new SnapEvent(appId);
				if(event.exists()){
					// Analytics are reported only when the downloaded event exists locally.
					reportAnalytics("success:primary", appId);
				}

				QMGlobalsXMLParser.start(SnapSingleEventFragmentActivity.this);

				// Unblocks before startLocalization, which may open the language dialog.
				UiBlockerFragment.unblock(getSupportFragmentManager());
				startLocalization(event);
				event.invalidate();
			}
		});
	}

	@Override
	public void onDownloadCanceled(Intent intent) {
		// Clearing the current event makes the next refresh request the event list again instead
		// of going straight to localization.
		MySnapEvent.resetCurrentSnapEvent();
		reset();
	}

	@Override
	public void onDownloadFailed(Intent intent) {
		MySnapEvent.resetCurrentSnapEvent();
		reset();
		runOnUiThread(new Runnable() {
			public void run() {
				TextUtility
						.showToast(
								SnapSingleEventFragmentActivity.this,
								L.getString(SnapSingleEventFragmentActivity.this, L.ALERT_WIFI,
										R.string.ALERT_CONNECTION_ERROR_MESSAGE));
			}
		});
	}

	@Override
	public void onDownloadProgressChange(final Intent intent) {
		runOnUiThread(new Runnable() {
			public void run() {
				notifySnapEventDownloadProgress(intent.getExtras().getInt(
						"SnapAppDownloadProgress"), intent.getExtras().getString(
						"snapAppId"));
			}
		});
	}

	@Override
	public void OnLanguageSelected(Locale locale) {
		
		// A new receiver is registered on each selection; the previous one is unregistered first,
		// and each is unregistered when its download finishes, fails or is canceled.
		if (mReceiverHelper != null) {
			// A new receiver is registered on each selection, so the previous one is released
			// first to avoid duplicate callbacks.
			mReceiverHelper.unregisterReceivers();
		}
		mReceiverHelper = new DownloadReceiverHelper(this);
		mReceiverHelper
				.registerWithDatabaseDownloadReceiver(new DownloadReceiverHelper.OnDownloadStatusChangedListener() {
					@Override
					public void onDownloadFinished(final Intent intent) {
						// Released before launchEvent, because launchEvent finishes the activity.
						mReceiverHelper.unregisterReceivers();
						mReceiverHelper = null;

						// The swap happens before launchEvent so that the caller sees the newly
						// downloaded data.
						Database.swapDatabase();
						String appId = intent
								.getStringExtra("com.dralatix.quickstart.service.download.appid");

						launchEvent(appId);
					}

					@Override
					public void onDownloadProgressChange(Intent intent,
							int percentage) {
						if (mBlockerFragment != null) {
							mBlockerFragment.updateProgress(percentage);
						}
						// Keeps the menu spinner running while the database download reports
						// progress.
						isRefreshing = true;
					}

					@Override
					public void onDownloadFailed(Intent intent, String message) {
						TextUtility
								.showToast(
										SnapSingleEventFragmentActivity.this,
										L.getString(SnapSingleEventFragmentActivity.this, L.ALERT_WIFI,
												R.string.ALERT_CONNECTION_ERROR_MESSAGE));
						// Released before reset. The error toast here duplicates none of the event
						// download handlers, since this path covers only the database download.
						mReceiverHelper.unregisterReceivers();
						mReceiverHelper = null;
						reset();
					}

					@Override
					public void onDownloadCanceled() {
						if (mReceiverHelper != null) {
							mReceiverHelper.unregisterReceivers();
							mReceiverHelper = null;
						}

					}

					@Override
					public void onDownloadNoUpdate() {

					}
				});

		// Shown right after the receiver is registered, so progress from the language download has
		// a target.
		mBlockerFragment = UiBlockerFragment
				.block(getSupportFragmentManager(), R.id.content, false,
						L.getString(this, L.ALERT_SETTING_LANGUAGE,
								R.string.LABEL_SETTING_LANGUAGE));
	}
	
	@Override
	public void OnLanguageDialogDismissed() {
		
	}
	
	@Override
	public void OnLanguageListLoaded(ArrayList<Locale> _locales){
		// Stops the spinner that startLocalization started when it opened the dialog.
		isRefreshing = false;
		resetMenuItems();
	}
}
