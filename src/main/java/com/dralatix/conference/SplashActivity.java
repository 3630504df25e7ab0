/*
 * Shows a splash image, then passes the splash button, a completion Handler and
 * Globals.CUSTOM.SPLASH_COUNT to SplashBannerAds. The activity closes when that Handler gets a
 * message: RESULT_OK for HANDLER_SPLASH_ADS_FINISHED and RESULT_CANCELED for anything else.
 * Callers pass getIntentBundle(true) to skip the event splash drawable. Back and search are
 * swallowed, so the screen can't be dismissed by hand.
 */
package com.dralatix.conference;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.ad.SplashBannerAds;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapEvent;

public class SplashActivity extends QMActivity {
	
	private int nbSplash = Globals.CUSTOM.SPLASH_COUNT;
	protected SplashBannerAds mSplashBanners;
	protected ImageButton splashScreenButton = null;
	
	private static final String SHOW_SNAP_APP_SPLASH = "com.dralatix.conference.splashactivity.snapapp";
	private boolean mForSnapApp = false;
	
	/**
	 * Builds the extras that onCreate reads; a missing bundle or key means false, so the event
	 * splash is shown.
	 */
	public static Bundle getIntentBundle(boolean isSnapApp) {
		Bundle bundle = new Bundle();
		bundle.putBoolean(SHOW_SNAP_APP_SPLASH, isSnapApp);
		return bundle;	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		Bundle b = getIntent().getExtras();
		if(b != null) {
			mForSnapApp = b.getBoolean(SHOW_SNAP_APP_SPLASH, false);
		}
		setupActivity();
		styleViews();
		bindContents();
	}
	
	protected void setupActivity() {
		super.setupActivity();
		splashScreenButton = (ImageButton) findViewById(R.id.splashscreenButton);
	}
	
	protected void styleViews() {}
	
	protected void bindContents() {
		// The Handler is created here on the main thread, so its finish calls run there.
		mSplashBanners = new SplashBannerAds(this, createFinishSplashAdHandler(), splashScreenButton, nbSplash, "");
		splashScreenButton.setVisibility(View.VISIBLE);
		// For the snap app, or when getSplash returns null, the button keeps whatever image it
		// already has.
		if(!mForSnapApp) {
			Drawable d = QMSnapEvent.getSplash();
			if(d != null) {
				splashScreenButton.setImageDrawable(d);	
			}
		}
		// Started last, after the button has been made visible and given its image.
		mSplashBanners.startRotate();
	}
	
	@Override
	public boolean shouldReportAnalytics() {
		return false;
	}
	 
	private Handler createFinishSplashAdHandler(){
		return new Handler(){
		@Override
		    public void handleMessage(Message msg) {
		        super.handleMessage(msg);
		        // Both branches drop the exit animation and finish; only the what value decides
		        // the result code.
		        switch (msg.what) {
		        case SplashBannerAds.HANDLER_SPLASH_ADS_FINISHED: // finish with RESULT_OK
		            overridePendingTransition(0, 0);
		            setResult(Activity.RESULT_OK);
		            SplashActivity.this.finish();
		            break;
		        default:
		            overridePendingTransition(0, 0);
		            setResult(Activity.RESULT_CANCELED);
		            SplashActivity.this.finish();
		            break;
		        }
		    }
		};
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

	    // Swallows the first back event of a press and the search key; other keys return false
	    // without calling super.
	    if ((keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) ||keyCode == KeyEvent.KEYCODE_SEARCH) {
	       return true;
	    }
				
	    return false;
	}
	
}
