/*
 * Runs a two-tab check-in screen: a ViewPager holds a QR scan fragment and a PIN-entry fragment,
 * and fixed tabs above it are titled by page position. A press of the scan tab's button arrives in
 * onButtonPressed, which starts a barcode scan when the device has a camera, and the scan comes
 * back through onActivityResult. Both the scanned contents and a PIN from onSubmitted go to
 * GameSubmitUtility.submitGamePoint with the checkIn action code. Both submissions share one
 * result listener, which notifies observers and hides the progress bar.
 */
package com.dralatix.conference.game.qrzone;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMButtonListener;
import com.dralatix.conference.game.PinCodeFragment;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qrcode.IntentIntegrator;
import com.dralatix.qrcode.IntentResult;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.GameSubmitUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.ExhibitorCheckInModule;
import com.dralatix.webservice.module.GameModule;
import com.viewpagerindicator.swipey.FixedTabsView;
import com.viewpagerindicator.swipey.TabsAdapter;
import com.viewpagerindicator.swipey.ViewPagerTabButton;

import java.util.ArrayList;

public class QRZoneFragmentActivity extends QMActionBarFragmentActivity implements QMButtonListener {
    protected ViewPager mViewPager;
    protected MyAdapter mPagerAdapter;
    private TabsAdapter mFixedTabsAdapter;
    private FixedTabsView mFixedTabs;
    
    /**
     * Pages in tab order: index 0 is the scan fragment and index 1 is the PIN fragment, which
     * matches the titles FixedTabsAdapter picks by position.
     */
    private ArrayList<QMFragment> mListOfFragment = new ArrayList<QMFragment>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabs_fixed_pager);
        
        // setupActivity must run first because bindContents uses mViewPager and mFixedTabs, which
        // are only looked up there; reversing the calls would dereference null views.
        setupActivity();
        styleViews();
        bindContents();
    }

	@Override
    protected void setupActivity() {
	    super.setupActivity();
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mFixedTabs = (FixedTabsView) findViewById(R.id.fixed_tabs);
    }

	@Override
	public void refresh() {
	}
	
    @Override
    protected void styleViews() {
    }
    
    @Override
    protected void bindContents() {
    	QRZoneScanFragment qScanFragment = QRZoneScanFragment.newInstance();
    	PinCodeFragment qPinFragment = PinCodeFragment.newInstance(this, new Bundle());
    	mListOfFragment.add(qScanFragment);
    	mListOfFragment.add(qPinFragment);
    	
    	// The adapter is built after both fragments are in the list because getCount and getItem
    	// read the list directly, so here the pager sees two pages.
    	mPagerAdapter = new MyAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        
        mFixedTabsAdapter = new FixedTabsAdapter(this);
        mFixedTabs.setAdapter(mFixedTabsAdapter);
        // Ties the tab strip to the pager so tab selection and page swipes follow each other.
        mFixedTabs.setViewPager(mViewPager);
    }

    private class FixedTabsAdapter implements TabsAdapter {

        private Activity mContext;

        public FixedTabsAdapter(Activity ctx) {
            mContext = ctx;
        }

        @Override
        public View getView(int position) {
            ViewPagerTabButton tab = (ViewPagerTabButton) mContext.getLayoutInflater()
                    .inflate(R.layout.tab_fixed, null);

            String title ="";
            // Maps page position to a localized title; any position beyond 1 gets the literal
            // "Other", which the two pages built in bindContents never reach.
            switch (position) {
            case 0:
                title = L.getString(mContext, L.LABEL_GAME_SCAN_QR_HEADING, R.string.LABEL_GAME_SCAN_QR_HEADING);
                break;
            case 1:
                title = L.getString(mContext, L.LABEL_GAME_ENTER_PIN_HEADING, R.string.LABEL_GAME_ENTER_PIN_HEADING);
                break;
            default:
                title = "Other";
                break;
            }
            tab.setText(title);

            return tab;
        }

    }

    private class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The list is created at declaration, so this returns its size, 2 once bindContents
            // has run.
            return mListOfFragment != null ? mListOfFragment.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            // Hands back the instances already held in the list instead of creating new fragments
            // per position.
            return mListOfFragment.get(position);
        }
    }

	@Override
	public void onButtonPressed() {
		// Without a camera the user is told to switch to the PIN tab; otherwise the scan result
		// comes back later through onActivityResult.
		if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) ){
			ActivityUtility.showSmartToastMessage(this, "No camera detected. Please use the PIN code feature");
		}else{
			IntentIntegrator.initiateScan(QRZoneFragmentActivity.this);
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled or failed scan leaves the screen unchanged and
        // shows no progress bar.
        if (resultCode == RESULT_OK) {
        	setLoadingProgressBarVisible(true);
    		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
    		// A null or empty scan payload is not submitted: the bar is hidden again and the
    		// invalid-QR message is shown.
    		if(TextUtils.isEmpty(scanResult.getContents())){
    			setLoadingProgressBarVisible(false);
    			ActivityUtility.showSmartToastMessage(this, L.getString(this, L.LABEL_INVALID_QR_MSG, R.string.LABEL_INVALID_QR_MSG));
    		}else{
    			setLoadingProgressBarVisible(true);
    			// The handler wraps the shared listener, so the scan path reports success or
    			// failure exactly as the PIN path does, with the scanned text as the check-in
    			// code.
    			Handler gameHandler = GameSubmitUtility.getHandler(this, getPinCodeSubmitResultListener());
    			GameSubmitUtility.submitGamePoint(gameHandler, this, 
    					GameModule.GAME_ACTIVITY_ACTION_CODE.checkIn.toString(), scanResult.getContents());
    		}
    	} 
    }
	
	@Override
	public void onSubmitted(String pin) {
		// Entry point for the PIN tab: the same checkIn submission as a scan, using the typed PIN
		// as the code.
		setLoadingProgressBarVisible(true);
		Handler pinCodeHandler = GameSubmitUtility.getHandler(this, getPinCodeSubmitResultListener() );
		GameSubmitUtility.submitGamePoint(pinCodeHandler, this, GameModule.GAME_ACTIVITY_ACTION_CODE.checkIn.toString(),	pin);
	}
    
    /**
     * Shared by the scan and PIN paths. Observers get MSG_OBSERVER_GAME_SUBMIT_SUCCESS on success
     * and MSG_OBSERVER_GAME_SUBMIT_FAIL on failure, then the progress bar is hidden; a success also
     * refreshes the exhibitor check-ins. Changing these codes affects every observer that switches
     * on them.
     */
    private GameSubmitUtility.GameSubmitCustomResultListener getPinCodeSubmitResultListener(){
    	return new GameSubmitUtility.GameSubmitCustomResultListener() {
			
			@Override
			public void onGameSubmitSuccess() {
				mObservable.notifyObservers(PinCodeFragment.MSG_OBSERVER_GAME_SUBMIT_SUCCESS);
				setLoadingProgressBarVisible(false);
				
				// Refresh exhibitor check-in data after the check-in; the results are not used here
				WebServiceCallbackAdapter cb = new WebServiceCallbackAdapter() {
					
					@Override
					public void webServiceCallback(ArrayList<? extends ActiveRecord> lists, Bundle bundle) {
					}
					
					@Override
					public void webServiceFail(String errorMessage, Bundle bundle) {
					}
				};
				WebService ws = new JSONRPCWebService(cb);
				ExhibitorCheckInModule.getExhibitorCheckInData(ws);
			}
			
			@Override
			public void onGameSubmitFail() {
				mObservable.notifyObservers(PinCodeFragment.MSG_OBSERVER_GAME_SUBMIT_FAIL);
				setLoadingProgressBarVisible(false);
			}
		};
    }
}
