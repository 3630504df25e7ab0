/*
 * Shows a splash screen while a background task opens two databases for the current app id, then
 * resolves the event locale and starts the banner rotation. onCreate reads a flag from the extras
 * and then calls setupActivity, styleViews and bindContents in that order. bindContents starts the
 * database task and builds the SplashBannerAds helper with a handler. The banner rotation starts
 * only in onPostExecute, after both databases are opened. The handler finishes the activity with
 * RESULT_OK for HANDLER_SPLASH_ADS_FINISHED and with RESULT_CANCELED for any other message.
 */
package com.dralatix.conference;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.ad.SplashBannerAds;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.model.Locale;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.utility.TextUtility;

public class SplashSnapEventLoadingActivity extends ActionBarActivity {

	/**
	 * Extras key that getIntentBundle writes and onCreate reads.
	 */
	private static final String SHOW_SNAP_EVENT_DEFAULT_SPLASH = "com.dralatix.conference.splashactivity.snapapp";
	private int nbSplash = Globals.CUSTOM.SPLASH_COUNT;
	protected ImageButton splashScreenButton = null;
	protected SplashBannerAds mSplashBanners;
	protected ProgressBar mSplashLoadingProgressBar;
	/**
	 * Stays false when the intent carries no extras at all.
	 */
	private boolean mForSnapEvent = false;
	
	/**
	 * Builds the extras that onCreate reads to decide whether the snap-event splash drawable
	 * replaces the layout image.
	 */
	public static Bundle getIntentBundle(boolean forSnapEvent) {
		Bundle b = new Bundle();
		b.putBoolean(SHOW_SNAP_EVENT_DEFAULT_SPLASH, forSnapEvent);
		return b;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.splashscreen);


		Bundle b = getIntent().getExtras();
		if (b != null) {
			// When extras exist but lack this key the default is true, so the result differs from
			// a launch with no extras.
			mForSnapEvent = b.getBoolean(SHOW_SNAP_EVENT_DEFAULT_SPLASH, true);

		}
		// setupActivity must run first because bindContents dereferences splashScreenButton and
		// uses mSplashLoadingProgressBar.
		setupActivity();
		styleViews();
		bindContents();
		
	}

	protected void setupActivity(){
		splashScreenButton = (ImageButton) findViewById(R.id.splashscreenButton);
		mSplashLoadingProgressBar = (ProgressBar) findViewById(R.id.splashLoadingProgressBar);
	}
	
	protected void styleViews(){
		
	}
	
	protected void bindContents(){
		TextUtility.setViewVisibility(mSplashLoadingProgressBar, View.VISIBLE);
		// onPostExecute runs later on the main thread, after this method has returned, so
		// mSplashBanners below is already assigned when startRotate is called.
		InitializeSnapEventDBConnectionsAsyncTask asyncTask = new InitializeSnapEventDBConnectionsAsyncTask(QMSnapBase.getAppId());
		asyncTask.execute();		
		
		mSplashBanners = new SplashBannerAds(this, createFinishSplashAdHandler(),
				splashScreenButton, nbSplash, "");
		
		splashScreenButton.setVisibility(View.VISIBLE);
		
		// Only in snap-event mode; a null splash drawable leaves the layout's image on the button.
		if (mForSnapEvent) {
			Drawable drawable = QMSnapEvent.getSplash();
			if (drawable != null) {
				splashScreenButton.setImageDrawable(drawable);
			}
		}
	}
	
	private Handler createFinishSplashAdHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Only HANDLER_SPLASH_ADS_FINISHED reports RESULT_OK; every other message finishes
				// with RESULT_CANCELED. Both paths suppress the exit animation.
				case SplashBannerAds.HANDLER_SPLASH_ADS_FINISHED:
					SplashSnapEventLoadingActivity.this.overridePendingTransition(0, 0);
					setResult(RESULT_OK);
					finish();
					break;
				default:
					SplashSnapEventLoadingActivity.this.overridePendingTransition(0, 0);
					setResult(RESULT_CANCELED);
					finish();
				}
			}
		};
	}
	
	/**
	 * Returns true for the first Back press and for every Search press, so those keys are
	 * consumed. Repeated Back events and all other keys return false without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return (((keyCode == KeyEvent.KEYCODE_BACK) && (event
				.getRepeatCount() == 0)) || (keyCode == KeyEvent.KEYCODE_SEARCH));
	}
	
	/**
	 * Opens the databases off the main thread, then on the main thread hides the spinner, starts
	 * the banners and stores a locale.
	 */
	private class InitializeSnapEventDBConnectionsAsyncTask extends AsyncTask<Void, Void, Void> {
		private MySnapEvent myEvent;
		
		public InitializeSnapEventDBConnectionsAsyncTask(String mySnapEventId) {
			myEvent = new MySnapEvent(mySnapEventId);
		}
		
		@Override
		protected Void doInBackground(Void... boo) {
			// The returned instances are discarded; only the calls themselves matter here.
			Database.getInstance(SplashSnapEventLoadingActivity.this, "ConferenceDB.db", myEvent.getAppId());
			Database.getInstance(SplashSnapEventLoadingActivity.this, "UserInfoDB.db", myEvent.getAppId());
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			TextUtility.setViewVisibility(mSplashLoadingProgressBar, View.GONE);
			mSplashBanners.startRotate();
			
			// The stored selection wins if it is non-empty. Otherwise the event's best match for
			// the system locale is used, and if that lookup returns null no locale is stored.
			String locale = myEvent.getSelectedLocale();
			boolean success = false;
			
			if (TextUtils.isEmpty(locale)) {
				locale = myEvent.getSnapEventAvailableLocale(Locale.getSystemLocale());
				if (locale != null) {
					success = true;
				}
			} else {
				success = true;
			}
			if (success) {
				MySnapEvent.setCurrentSelectedLocale(locale, myEvent.getAppId());
			}
			myEvent.invalidate();
		}
	}	

}
