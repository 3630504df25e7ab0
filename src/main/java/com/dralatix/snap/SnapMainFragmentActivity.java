/*
 * Hosts the Snap container screen: a list of saved events, a sliding search drawer for adding
 * events by typed ID or scanned QR code, and language selection for the container. onCreate sets
 * up the views and broadcast listeners, then picks a locale path that either downloads locale
 * data, shows the language picker or just starts a database update. Event lookups go through
 * SnapFactory and come back to getInfoDidFinish or getInfoDidFailWithMessage. Per-event downloads
 * report to the OnDownloadReceiver callbacks, which forward progress and refreshes to
 * MySnapEventsFragment. Locale downloads are followed through the single mReceiverHelper, which is
 * replaced on each new language choice and unregistered in onDestroy.
 */
package com.dralatix.snap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.settings.AvailableLanguagesListFragment;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMProgressDialogFragment;
import com.dralatix.qrcode.IntentIntegrator;
import com.dralatix.qrcode.IntentResult;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.configuration.QMSnapEvent;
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
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.webservice.module.SnapModule;
import com.dralatix.webservice.module.WebServiceModule;

import java.util.ArrayList;
import java.util.Map;

/**
 * This class consists of the main Snap list of events for the mapped
 * application. Additionally it contains the controls to search for new events
 * to add to the application.
 */
public class SnapMainFragmentActivity extends QMActionBarFragmentActivity implements MySnapEventsFragment.OnSnapEventActionListener,
        SnapFindEventsFragment.SnapEventDownloadListener, SnapFactory.SnapFactoryGetSnapInfoCallback, AvailableLanguagesListFragment.OnLocaleSelectedListener, OnDownloadReceiver,
        AvailableLanguagesListFragment.OnLangNameSelectedListener {

    /**
     * Bundle key under which onSaveInstanceState stores whether the drawer was open, so that
     * onCreate can reopen it.
     */
    private static final String DRAWER_OPEN = "draweropen";
    /**
     * Divisor for the header height in hideHeader: each animation update moves the header's top
     * margin by one fifth of its measured height.
     */
    private static final int ANIMATION_FRAME = 0x00000005;
    /**
     * 0xFA is 250; it is used as milliseconds both for the header animation duration and for the
     * delay in reset, so the controls reset only after the header has slid back.
     */
    private static final int ANIMATION_TIME = 0x000000FA;
    /**
     * Counts back presses in a row for the press-twice-to-exit rule in onKeyDown; any other key or
     * back handling sets it back to 0.
     */
    private int backCounter = 0;
    private ImageView mHeaderImageView;
    private RelativeLayout mHeaderLayout;
    /**
     * Set by whichever path last added the language list; onKeyDown checks isAdded on it to decide
     * whether back should close the picker.
     */
    private AvailableLanguagesListFragment mAvailableLanguagesFragment;
    private SlidingDrawer mSlidingDrawer;
    private TextView mEventHandleView;
    private LinearLayout mSlideDrawerHeaderLayout;
    private ImageView mHandleLeft, mHandleRight;
    private ImageView mRefreshBtn;
    private ImageView mLangSettingBtn;
    private SnapDownloadReceiverHelper mSnapDownloadReceiverHelper;
    /**
     * Listener for container database downloads; it re-enables the refresh button and refreshes
     * the event list.
     */
    private DownloadReceiverHelper mContainerReceiverHelper;
    /**
     * Progress overlay returned by UiBlockerFragment.block during a locale download; the download
     * listeners push percentage updates into it.
     */
    private UiBlockerFragment mBlockerFragment;
    private MySnapEventsFragment mMySnapEventsFragment;
    private SnapFindEventsFragment mFindEventsFragment;
    private SnapFactory mFactory;
    /**
     * Single progress dialog shared by QR and typed-ID lookups; the info callbacks dismiss it when
     * it is still showing.
     */
    private ProgressDialog dialog;
    /**
     * Listener for the current locale download only; each new language choice unregisters the old
     * one first, and finish or failure clears it to null.
     */
    private DownloadReceiverHelper mReceiverHelper;

    public SnapMainFragmentActivity() {

    }

    /**
     * Starts the onCreate process for the snap list application portion.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Starts the onCreate process for the snap list application portion.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.snap_main);

        // The activity implements SnapFactory's info callback, so lookup results arrive in
        // getInfoDidFinish and getInfoDidFailWithMessage below.
        mFactory = new SnapFactory(this, null, this, null);

        mSnapDownloadReceiverHelper = new SnapDownloadReceiverHelper(this);
        // The activity is the OnDownloadReceiver, so per-event download broadcasts reach
        // onDownloadFinished, onDownloadProgressChange and the other callbacks until onDestroy
        // unregisters it.
        mSnapDownloadReceiverHelper.register(this);

        // Must run before bindContents, which attaches a listener to mRefreshBtn, and before the
        // drawer restore below, which needs mSlidingDrawer.
        setupActivity();

        bindContents();

        // Restores the drawer state that onSaveInstanceState wrote under DRAWER_OPEN; with no
        // saved state the drawer keeps the state set by setupActivity.
        if (savedInstanceState != null) {
            boolean drawerOpen = savedInstanceState.getBoolean(DRAWER_OPEN);
            if (drawerOpen) {
                mSlidingDrawer.open();
            }
        }

        String lang = QMSnapApp.getSnapAppAvailableLocale();

        // First of four exclusive paths, each guarded by the stored
        // "applicationHasShownEnterpriseLocale" flag. With exactly one locale and the flag unset,
        // that locale's map value is applied without asking. OnLangNameSelected registers its
        // download listener and shows the blocker before the forced locale download starts, so the
        // finish broadcast is not missed.
        if (QMSnapApp.getLocales().size() == 1 && !QMSharedPreferenceUtility.getBooleanSharedPreferences(Globals.context, "applicationHasShownEnterpriseLocale", false)) {
            OnLangNameSelected((String) ((Map.Entry) QMSnapApp.getLocales().entrySet().iterator().next()).getValue());
            String url = QMSnapEvent.getOptRpcUrl("getLocaleList", WebServiceModule.METHOD_TYPES.LOCALIZATION_GET_AVAILABLE_LOCALES);
            Bundle extras = new Bundle();

            extras.putString("com.dralatix.quickstart.service.download.url", url);
            extras.putString("com.dralatix.quickstart.service.download.appid", QMSnapApp.getAppKey());
            extras.putString("com.dralatix.quickstart.service.download.locale", (String) ((Map.Entry) QMSnapApp.getLocales().entrySet().iterator().next()).getValue());
            extras.putBoolean("com.dralatix.quickstart.service.download.force", true);

            startDatabaseService(extras);
            QMSharedPreferenceUtility.putBooleanSharedPreferences(Globals.context, "applicationHasShownEnterpriseLocale", true);

        } else if (!QMSnapApp.getLocales().isEmpty() && lang == null && !QMSharedPreferenceUtility.getBooleanSharedPreferences(Globals.context, "applicationHasShownEnterpriseLocale", false)) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            mAvailableLanguagesFragment = new AvailableLanguagesListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("activityArgument", "container");
            mAvailableLanguagesFragment.setArguments(bundle);
            ft.add(R.id.setting_language_fragment, mAvailableLanguagesFragment, "language");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.addToBackStack("language");
            ft.commitAllowingStateLoss();
            QMSharedPreferenceUtility.putBooleanSharedPreferences(Globals.context, "applicationHasShownEnterpriseLocale", true);

        } else if (!QMSnapApp.getLocales().isEmpty() && QMSharedPreferenceUtility.getBooleanSharedPreferences(Globals.context, "applicationHasShownEnterpriseLocale", false) == false) {

            OnLangNameSelected(lang);
            String url = QMSnapEvent.getOptRpcUrl("getLocaleList", WebServiceModule.METHOD_TYPES.LOCALIZATION_GET_AVAILABLE_LOCALES);
            Bundle extras = new Bundle();

            extras.putString("com.dralatix.quickstart.service.download.url", url);
            extras.putString("com.dralatix.quickstart.service.download.appid", QMSnapApp.getAppKey());
            extras.putString("com.dralatix.quickstart.service.download.locale", lang);
            extras.putBoolean("com.dralatix.quickstart.service.download.force", true);

            startDatabaseService(extras);
            QMSharedPreferenceUtility.putBooleanSharedPreferences(Globals.context, "applicationHasShownEnterpriseLocale", true);
        } else {
            startDatabaseService(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called on every start, not just on create; the locale download listeners call it as well
        // once their data is in.
        Database.swapDatabase();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the saved-events list each time the activity returns to the foreground, so
        // changes made in other screens show up.
        refreshMyEventsFragmentContents();
    }

    /**
     * Sets up the parameters on each button and configures their actions and
     * handlers. The contents of the header layout are determined by the type of
     * Snap application it is.
     */
    @Override
    protected void setupActivity() {
        // Header layout contents depend on the Snap application type.
        super.setupActivity();
        mSlidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
        mHeaderImageView = (ImageView) this.findViewById(R.id.snap_header);
        mLangSettingBtn = (ImageView) this.findViewById(R.id.snap_lang_setting);
        mLangSettingBtn.setOnClickListener(launchLanguageSetting());
        mRefreshBtn = (ImageView) findViewById(R.id.snap_db_refresh);
        mMySnapEventsFragment = (MySnapEventsFragment) getSupportFragmentManager().findFragmentById(R.id.event_fragment);
        mFindEventsFragment = (SnapFindEventsFragment) getSupportFragmentManager().findFragmentById(R.id.search_dropdown_fragment);
        mEventHandleView = (TextView) findViewById(R.id.handle);
        mEventHandleView.setText(L.getString(this, L.LABEL_EVENTS_HEADER, R.string.Events));
        mHeaderLayout = (RelativeLayout) this.findViewById(R.id.snap_header_layout);
        mHandleLeft = (ImageView) this.findViewById(R.id.handleSideBarL);
        mHandleRight = (ImageView) this.findViewById(R.id.handleSideBarR);
        mSlideDrawerHeaderLayout = (LinearLayout) this.findViewById(R.id.handleLayout);
        // Resets the search controls when the drawer closes only if the header is hidden, which is
        // what onSnapSearchClicked left it as.
        mSlidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                if (mHeaderImageView.getMeasuredHeight() == 0 || mHeaderImageView.getVisibility() == View.GONE)
                    reset();
            }
        });
        // For Basic-style apps this opens and locks the drawer whatever the argument; for other
        // styles it unlocks it.
        setDrawerLock(false);
        // Basic-style apps keep the drawer always open, so the handle label and side bars are
        // hidden and only a divider background stays.
        if (QMSnapApp.getSnapAppTypeByString(QMSnapApp.getStyle()).equals(QMSnapApp.SNAPAPP_TYPE.SnapApp_Basic.toString())) {
            mEventHandleView.setVisibility(View.GONE);
            mHandleLeft.setVisibility(View.GONE);
            mHandleRight.setVisibility(View.GONE);
            mSlideDrawerHeaderLayout.setBackgroundResource(R.drawable.image_snap_handle_divider);
        }
    }

    @Override
    protected void styleViews() {

    }

    @Override
    protected void bindContents() {
        // Listens for container database downloads, such as those sent by the refresh button and
        // startDatabaseService.
        mContainerReceiverHelper = new DownloadReceiverHelper(this);
        mContainerReceiverHelper.registerWithDatabaseDownloadReceiver(new DownloadReceiverHelper.OnDownloadStatusChangedListener() {
            @Override
            public void onDownloadProgressChange(Intent intent, int percentageProgress) {

            }

            @Override
            public void onDownloadFinished(Intent intent) {
                String appId = intent.getStringExtra("com.dralatix.quickstart.service.download.appid");
                // Only a finished download for the container's own app key re-enables refresh;
                // other downloads leave the button disabled but still refresh the list.
                if (QMSnapApp.getAppKey().equals(appId)) {
                    setRefreshActionActive(false);
                }
                refreshMyEventsFragmentContents();
            }

            @Override
            public void onDownloadFailed(Intent intent, String errorMessage) {
                setRefreshActionActive(false);
            }

            @Override
            public void onDownloadCanceled() {
                setRefreshActionActive(false);
            }

            @Override
            public void onDownloadNoUpdate() {
                setRefreshActionActive(false);
            }
        });

        mRefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disables the button until a finish, failure, cancel or no-update broadcast
                // re-enables it, which keeps refresh presses from stacking.
                startService(new Intent(SnapMainFragmentActivity.this, DatabaseUpdateService.class));
                setRefreshActionActive(true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results with the QR scanner's request code are handled; all other
        // results are ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    // request code used by the QR code scanner
                    case IntentIntegrator.REQUEST_CODE:
                        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                        // The parser may return null, for example when the data intent carries no
                        // scan, and that case is skipped.
                        if (scanResult != null) {
                            QL.with(this).d("Scanned contents: " + scanResult.getContents());
                            handleQRCodeScanedUrl(scanResult.getContents());
                        }
                        break;

                    default:
                        break;
                }

            default:
                break;
        }
    }

    /**
     * Resets the controls on the search drawer and shows the header again.
     */
    public void reset() {
        setDrawerLock(false);
        hideHeader(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mMySnapEventsFragment.resetControls();
            }
        }, ANIMATION_TIME);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true when back was consumed here for the exit prompt; every other path returns
        // false.
        boolean state = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open search, then an open language picker, and only then counts
            // toward exiting.
            if (mMySnapEventsFragment.isSearchVisible()) {
                reset();
            } else if (mAvailableLanguagesFragment != null && mAvailableLanguagesFragment.isAdded()) {
                hideLanguageSelection();
            } else if (event.getRepeatCount() == 0) {
                // First press: the counter becomes 1 and the exit toast shows. Second press: the
                // counter reaches 2, resets to 0 and the task moves to the background instead of
                // the activity finishing.
                if (++backCounter == 2) {
                    backCounter = 0;
                    moveTaskToBack(true);
                    return state;
                } else {
                    ActivityUtility.showShortToastMessage(this, L.getString(this, L.ALERT_APP_EXIT_MESSAGE, R.string.App_exitMessage));
                    return state;
                }
            }
        }
        // Any other key, or a back press handled by search or the picker, breaks the press-twice
        // sequence.
        backCounter = 0;
        return false;
    }

    /**
     * This function will handle the Url that is scanned into the application
     * and look up the matching Snap event.
     *
     * @param url1 the scanned contents
     */
    private void handleQRCodeScanedUrl(String url1) {
        boolean isConnected = Globals.isOnline(this);
        if (isConnected) {
            // Builds the event info URL from the raw scanned text, with the fixed "1.0" and the
            // app key of the container.
            String url = SnapEvent.getSnapEventDownloadUrl(url1, true, "1.0", QMSnapApp.getAppKey(), "");
            // The "QR" tag belongs to this lookup; getInfoDidFailWithMessage shows the invalid-QR
            // message when the payload category contains "QR".
            SnapModule.getSnapEventInfo(mFactory.getSnapInfoWebService("QR"), url);
            // The dialog is shown after the request is sent, and the info callbacks dismiss it
            // from the UI thread.
            dialog = new ProgressDialog(this);
            dialog.setMessage(L.getString(this, L.SNAP_LOOKING_FOR_EVENT, R.string.SNAP_LOOKING_FOR_EVENT));
            dialog.setIndeterminate(true);
            dialog.show();
        } else {
            ActivityUtility.showMissingInternetToast(this);
        }
    }

    @Override
    public void downloadSnapEvent(String appId, String password) {
        if (!TextUtils.isEmpty(appId)) {
            SnapEvent sEvent = new SnapEvent(appId);
            if (!sEvent.isLocked() || !TextUtils.isEmpty(password)) {
                if (sEvent.isEnabledOnThisPlatform()) {
                    hideHeader(false);
                    setDrawerLock(false);
                    if (Globals.isOnline(this)) {
                        SnapEventDownloadService.startDownload(this, sEvent, password);
                        // -1 marks the row as downloading before the service reports any real
                        // percentage.
                        mMySnapEventsFragment.updateMyEventProgress(-1, sEvent.getAppId());
                    } else {
                        ActivityUtility.showMissingInternetToast(this);
                    }
                    sEvent.invalidate();
                    // Runs even when offline, so the list and the search controls are reset either
                    // way.
                    refreshMyEventsFragmentContents();
                    mMySnapEventsFragment.resetControls();
                } else {
                    mFactory.showErrorDialog(L.getString(this, L.LABEL_DOWNLOAD, R.string.Download), L.getString(this, L.ALERT_SNAPAPP_NOT_AVAILABLE_MESSAGE, R.string.ALERT_SNAPAPP_NOT_AVAILABLE_MESSAGE));
                    sEvent.invalidate();
                }
            } else {
                mFactory.showEventLockDialog(appId);
                sEvent.invalidate();
            }
        }
    }

    /**
     * Looks up the event id entered manually by the user into the control on
     * the search drawer.
     *
     * @param pin the entered event id
     */
    public void addEvent(String pin) {
        boolean isConnected = Globals.isOnline(this);
        if (isConnected) {
            // The empty tag makes a lookup failure fall through to the generic invalid event ID
            // message.
            SnapModule.getSnapEventSynopsis(mFactory.getSnapInfoWebService(""), pin);
            dialog = new ProgressDialog(this);
            dialog.setMessage(L.getString(this, L.ALERT_VERIFYING_EVENT_ID, R.string.SNAP_LOOKING_FOR_EVENT));
            dialog.setIndeterminate(true);
            dialog.show();
        } else {
            ActivityUtility.showMissingInternetToast(this);
        }
    }

    private void notifySnapEventDownloadProgress(int progress, String eventid) {
        mMySnapEventsFragment.updateMyEventProgress(progress, eventid);
    }

    /**
     * Slides the header layout up (hide true) or back down (hide false) by changing its top
     * margin.
     */
    private void hideHeader(boolean hide) {
        // Returns early when the header is already in the requested state: visible when showing,
        // or gone when hiding.
        if (mHeaderImageView.getVisibility() == View.VISIBLE && !hide || mHeaderImageView.getVisibility() == View.GONE && hide)
            return;

        // Integer step per animation update; for a 200 px header this is 200 / 5 = 40 px.
        int stepHeight = (mHeaderLayout.getMeasuredHeight() / ANIMATION_FRAME);
        // The views are made visible before either animation so the sliding header draws its
        // contents; hiding sets them back to GONE only at the end.
        mHeaderImageView.setVisibility(View.VISIBLE);
        mLangSettingBtn.setVisibility(View.VISIBLE);
        mRefreshBtn.setVisibility(View.VISIBLE);
        final int finalStepHeight = stepHeight;
        final boolean finalHide = hide;

        ValueAnimator animator = ValueAnimator.ofInt(0, ANIMATION_FRAME);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHeaderLayout.getLayoutParams();
                // The margin moves by one step on every frame update, not on each of the five
                // animated values. Hiding from margin 0 with a 40 px step gives -40, -80, -120 and
                // so on with no lower bound.
                int layoutParameter = (params.topMargin + (finalHide ? -finalStepHeight : finalStepHeight));
                if (!finalHide) {
                    // When showing, the margin is clamped at 0 so the header never drops below its
                    // resting place.
                    layoutParameter = Math.max(layoutParameter, 0);
                }
                params.setMargins(params.leftMargin, layoutParameter, params.rightMargin, params.bottomMargin);
                mHeaderLayout.setLayoutParams(params);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHeaderLayout.getLayoutParams();
                if (finalHide) {
                    mHeaderImageView.setVisibility(View.GONE);
                    mLangSettingBtn.setVisibility(View.GONE);
                    mRefreshBtn.setVisibility(View.GONE);
                    // The search fragment is updated only once the header has fully slid away.
                    mFindEventsFragment.update();
                } else {
                    // Ends a show with the margin set exactly to 0, whatever the frame updates
                    // added up to.
                    params.setMargins(params.leftMargin, 0, params.rightMargin, params.bottomMargin);
                    mHeaderLayout.setLayoutParams(params);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // With a repeat count of 1 the animation would run twice; ending it at the first
                // repeat brings the end callback forward to after the first 250 ms pass.
                animation.end();
            }
        });
        animator.setDuration(ANIMATION_TIME).setRepeatCount(1);
        animator.start();
    }

    /**
     * Updates the contents on the My Snap events fragment.
     */
    public void refreshMyEventsFragmentContents() {
        mMySnapEventsFragment.refresh();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to reopen the drawer after recreation.
        outState.putBoolean(DRAWER_OPEN, mSlidingDrawer.isOpened());
    }

    @Override
    public void onDestroy() {
        // All three receiver helpers are unregistered here; the null checks cover mReceiverHelper,
        // which is null whenever no locale download is pending.
        if (mSnapDownloadReceiverHelper != null) {
            mSnapDownloadReceiverHelper.unregisterReceiver();
        }

        if (mContainerReceiverHelper != null) {
            mContainerReceiverHelper.unregisterReceivers();
        }

        if (mReceiverHelper != null) {
            mReceiverHelper.unregisterReceivers();
        }

        super.onDestroy();
    }

    @Override
    public void onSnapSearchClicked() {
        // Locks the drawer open while searching; reset unlocks it again.
        setDrawerLock(true);
        if (!QMSnapApp.getSnapAppTypeByString(QMSnapApp.getStyle()).equals(QMSnapApp.SNAPAPP_TYPE.SnapApp_Basic.toString())) {
            // Non-Basic apps update the search fragment at the end of the header animation; Basic
            // apps have no header slide, so they update it at once.
            hideHeader(true);
        } else {
            mFindEventsFragment.update();
        }
    }

    @Override
    public void onEnterKeyClicked() {

    }

    @Override
    public void onMySnapEventLaunch(MySnapEvent myEvent) {
        // The progress fragment is tagged so that LaunchSnapEventAsyncTask can find and remove it
        // when loading ends.
        QMProgressDialogFragment dialogFragment = QMProgressDialogFragment.newInstance(L.getString(L.ALERT_LOADING_MESSAGE, getString(R.string.ALERT_LOADING_MESSAGE)), false);
        dialogFragment.show(getSupportFragmentManager(), QMProgressDialogFragment.TAG);
        LaunchSnapEventAsyncTask initTask = new LaunchSnapEventAsyncTask(myEvent.getObjectId());
        initTask.execute();
    }

    /**
     * Makes the chosen event current and parses its globals XML off the UI thread, then closes the
     * loading dialog and launches the event.
     */
    private class LaunchSnapEventAsyncTask extends AsyncTask<Void, Void, Void> {

        private MySnapEvent myEvent;

        public LaunchSnapEventAsyncTask(String snapEventId) {
            super();
            // The event record is built on the UI thread, in the constructor, before the
            // background work starts.
            myEvent = new MySnapEvent(snapEventId);
        }

        @Override
        protected Void doInBackground(Void... params) {
            myEvent.setAsCurrentSnapEvent();
            QMGlobalsXMLParser.start(SnapMainFragmentActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            super.onPostExecute(params);

            Fragment frag = getSupportFragmentManager().findFragmentByTag(QMProgressDialogFragment.TAG);
            if (frag != null) {
                // The removal allows state loss because this callback may run after the activity
                // has saved its state.
                getSupportFragmentManager().beginTransaction().remove(frag).commitAllowingStateLoss();
            }

            launchSnapEvent(myEvent);
            // Invalidated only after launchSnapEvent, which still reads the event's locale and app
            // ID.
            myEvent.invalidate();
        }
    }

    private void launchSnapEvent(MySnapEvent mySnapEvent) {
        // With locales enabled, the event launches at once if it has a stored locale or offers the
        // system locale. Otherwise it becomes the current app ID and the picker opens, and
        // onLocaleSelected finishes the launch after the download. Example: no stored locale and
        // the system locale not offered leads to the picker.
        if (QMSnapApp.isLocaleEnabled()) {
            String locale = mySnapEvent.getSelectedLocale();
            boolean isLocaleSeleted = true;
            if (TextUtils.isEmpty(locale)) {
                if (mySnapEvent.getSnapEventAvailableLocale(Locale.getSystemLocale()) == null) {
                    isLocaleSeleted = false;
                }
            }
            if (isLocaleSeleted) {
                mMySnapEventsFragment.launchEvent(mySnapEvent);
            } else {
                MySnapEvent.setCurrentAppId(mySnapEvent.getAppId());
                showLanguageSelection();
            }
        } else {
            mMySnapEventsFragment.launchEvent(mySnapEvent);
        }
    }

    @Override
    public void onShouldCancelSnapEventDownload() {
        SnapEventDownloadService.cancelDownload(this);
    }

    /**
     * Basic-style apps ignore the argument: the drawer is opened if it is closed and always stays
     * locked.
     */
    private void setDrawerLock(boolean shoudLock) {
        if (QMSnapApp.getSnapAppTypeByString(QMSnapApp.getStyle()).equals(QMSnapApp.SNAPAPP_TYPE.SnapApp_Basic.toString())) {
            if (!mSlidingDrawer.isOpened()) {
                mSlidingDrawer.toggle();
            }
            mSlidingDrawer.lock();
        } else {
            if (shoudLock) {
                mSlidingDrawer.lock();
            } else if (!shoudLock) {
                mSlidingDrawer.unlock();
            }
        }
    }

    /**
     * Shows the picker over R.id.content with no arguments, unlike the header button, which uses
     * the settings container and the "container" argument.
     */
    private void showLanguageSelection() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Any earlier "language" fragment is removed first so that only one fragment carries that
        // tag.
        Fragment prev = fm.findFragmentByTag("language");
        if (prev != null) {
            ft.remove(prev);
        }
        mAvailableLanguagesFragment = new AvailableLanguagesListFragment();
        ft.add(R.id.content, mAvailableLanguagesFragment, "language");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack("language");
        ft.commitAllowingStateLoss();
    }

    private void hideLanguageSelection() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment prev = fm.findFragmentByTag("language");
        if (prev != null) {
            // Closing the picker without a choice drops the current event that launchSnapEvent
            // set.
            MySnapEvent.resetCurrentSnapEvent();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.remove(prev);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void getInfoDidFinish(final SnapEvent event, final Bundle payload) {
        // Runs on the UI thread because it dismisses the dialog and opens dialogs.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // No matching event: an error is shown and nothing is offered for download.
                if (!event.exists()) {
                    QL.with(this).d("No snap app found.  Failed to save" + event.toString());

                    mFactory.showErrorDialog(L.getString(SnapMainFragmentActivity.this, L.ALERT_ERROR_TITLE, R.string.ALERT_ERROR_TITLE), L.getString(SnapMainFragmentActivity.this,
                            L.ALERT_SNAPAPP_EVENT_DOWNLOAD_FAIL_MESSAGE, R.string.ALERT_SNAPAPP_EVENT_DOWNLOAD_FAIL_MESSAGE));
                    return;
                }
                MySnapEvent myEvent = new MySnapEvent(event.getAppId());
                // An event that is already in My Events gets the duplicate message with its name;
                // otherwise its info dialog is shown.
                if (myEvent.exists()) {
                    mFactory.showErrorDialog(L.getString(SnapMainFragmentActivity.this, L.ALERT_EXISTING_EVENT, R.string.ALERT_EXISTING_EVENT), L.format(L.getString(SnapMainFragmentActivity.this, L.ALERT_EVENT_EXISITING_MESSAGE,
                            R.string.ALERT_EVENT_EXISITING_MESSAGE), event.getString("name")));
                } else {
                    mFactory.showEventInfo(event.getAppId());
                }
                myEvent.invalidate();
            }
        });
    }

    @Override
    public void getInfoDidFailWithMessage(String message, final Bundle payload) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // A null payload, or a category without "QR", gets the invalid event ID message.
        if (payload != null && payload.getString("category").contains("QR")) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mFactory.showErrorDialog(L.getString(SnapMainFragmentActivity.this, L.LABEL_INVALID_QR, R.string.ALERT_EVENT_QR_CODE_INVALID_TITLE), L.getString(SnapMainFragmentActivity.this,
                            L.LABEL_INVALID_QR_MSG, R.string.ALERT_EVENT_QR_CODE_INVALID_MESSAGE));
                }
            });
        } else {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mFactory.showErrorDialog(L.getString(SnapMainFragmentActivity.this, L.ALERT_EVENT_ID_INVALID_TITLE, R.string.ALERT_EVENT_ID_INVALID_TITLE), L.getString(SnapMainFragmentActivity.this,
                            L.ALERT_EVENT_ID_INVALID_MESSAGE, R.string.ALERT_EVENT_ID_INVALID_MESSAGE));
                }
            });
        }
    }

    @Override
    public void onLocaleSelected(Locale appLocale) {
        if (mReceiverHelper != null) {
            mReceiverHelper.unregisterReceivers();
        }
        mReceiverHelper = new DownloadReceiverHelper(SnapMainFragmentActivity.this);
        mReceiverHelper.registerWithDatabaseDownloadReceiver(new DownloadReceiverHelper.OnDownloadStatusChangedListener() {

            @Override
            public void onDownloadProgressChange(Intent intent, int percentageProgress) {
                if (mBlockerFragment != null) {
                    mBlockerFragment.updateProgress(percentageProgress);
                }
            }

            @Override
            public void onDownloadFinished(Intent intent) {

                UiBlockerFragment.unblock(getSupportFragmentManager());
                // Pops the "language" entry together with everything above it, then launches the
                // event whose app ID the finished download carries.
                SnapMainFragmentActivity.this.getSupportFragmentManager().popBackStack("language", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                mReceiverHelper.unregisterReceivers();
                mReceiverHelper = null;
                Database.swapDatabase();

                String appId = intent.getStringExtra("com.dralatix.quickstart.service.download.appid");
                mMySnapEventsFragment.launchEvent(appId);
            }

            @Override
            public void onDownloadFailed(Intent intent, String errorMessage) {
                UiBlockerFragment.unblock(getSupportFragmentManager());
                mReceiverHelper.unregisterReceivers();
                mReceiverHelper = null;
                Toast.makeText(SnapMainFragmentActivity.this, L.getString(SnapMainFragmentActivity.this, L.ALERT_SNAPAPP_EVENT_DOWNLOAD_FAIL_MESSAGE,
                        R.string.ALERT_SNAPAPP_EVENT_DOWNLOAD_FAIL_MESSAGE), Toast.LENGTH_SHORT).show();
            }

            // Cancel and no-update leave the blocker and the listener in place.
            @Override
            public void onDownloadCanceled() {

            }

            @Override
            public void onDownloadNoUpdate() {

            }

        });
        mBlockerFragment = UiBlockerFragment.block(getSupportFragmentManager(), R.id.content, false, L.getString(this, L.ALERT_SETTING_LANGUAGE, R.string.LABEL_SETTING_LANGUAGE));
    }

    @Override
    public void onLocaleListLoaded(ArrayList<Locale> localeList) {
        // With no locales to choose from, the current event launches directly instead of waiting
        // for a choice.
        if (localeList == null || localeList.isEmpty()) {
            if (mMySnapEventsFragment != null) {
                mMySnapEventsFragment.launchEvent(MySnapEvent.getCurrentSnapEventId());
            }
        }
    }

    @Override
    public void onDownloadFinished(final Intent intent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String app_id = intent.getExtras().getString("snapAppId");
                SnapMainFragmentActivity.this.notifySnapEventDownloadProgress(100, app_id);
                SnapMainFragmentActivity.this.refreshMyEventsFragmentContents();

                SnapEvent snapEvent = new SnapEvent(app_id);
                if (snapEvent.exists()) {
                    reportAnalytics("success:primary", app_id);
                }

                snapEvent.invalidate();
            }
        });
    }

    @Override
    public void onDownloadStarted(Intent intent) {

    }

    @Override
    public void onDownloadCanceled(Intent intent) {
        String appId = intent.getExtras().getString("snapAppId");
        MySnapEvent event = new MySnapEvent(appId);
        if (event.exists()) {
            try {
                event.inactivate();
            } catch (Exception e) {
                e.printStackTrace();
            }
            event.deleteContents();
        }
        event.invalidate();
        refreshMyEventsFragmentContents();
    }

    @Override
    public void onDownloadFailed(Intent intent) {
        SnapMainFragmentActivity.this.refreshMyEventsFragmentContents();
    }

    @Override
    public void onDownloadProgressChange(final Intent intent) {
        // The percentage and app ID come from the broadcast extras; the row update is posted to
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SnapMainFragmentActivity.this.notifySnapEventDownloadProgress(intent.getExtras().getInt("SnapAppDownloadProgress"),
                        intent.getExtras().getString("snapAppId"));
            }
        });
    }

    /**
     * Active means a refresh is running, so the button is disabled; the change is posted to the UI
     * thread because download callbacks call it.
     */
    private void setRefreshActionActive(final boolean isActive) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isActive) {
                    mRefreshBtn.setEnabled(false);
                } else {
                    mRefreshBtn.setEnabled(true);
                }
            }
        });
    }

    private View.OnClickListener launchLanguageSetting() {
        // Toggles the picker: if a "language" fragment exists it is popped off the back stack,
        // otherwise one is added in the settings container with a back-stack entry of the same
        // name.
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                Fragment prev = fm.findFragmentByTag("language");
                if (prev != null) {
                    fm.popBackStack("language", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } else {
                    mAvailableLanguagesFragment = new AvailableLanguagesListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("activityArgument", "container");
                    mAvailableLanguagesFragment.setArguments(bundle);
                    ft.add(R.id.setting_language_fragment, mAvailableLanguagesFragment, "language");
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.addToBackStack("language");
                    ft.commitAllowingStateLoss();
                }

            }
        };
    }

    @Override
    public void OnLangNameSelected(final String lang) {

        if (mReceiverHelper != null) {
            mReceiverHelper.unregisterReceivers();
        }
        mReceiverHelper = new DownloadReceiverHelper(SnapMainFragmentActivity.this);
        mReceiverHelper.registerWithDatabaseDownloadReceiver(new DownloadReceiverHelper.OnDownloadStatusChangedListener() {

            @Override
            public void onDownloadProgressChange(Intent intent, int percentageProgress) {
                if (mBlockerFragment != null) {
                    mBlockerFragment.updateProgress(percentageProgress);
                }
            }

            @Override
            public void onDownloadFinished(Intent intent) {
                QMSnapApp.setCurrentLocale(QMSnapApp.getSelectedLocale());

                // lang may be a value or a key of the locale map: a value is stored as it is, and
                // a key is turned into its value. With the map {"K": "V"}, both "V" and "K" store
                // "V"; any other string stores null.
                if (QMSnapApp.getLocales().containsValue(lang)) {
                    QMSnapApp.setCurrentSelectedLocale(lang);
                } else {
                    QMSnapApp.setCurrentSelectedLocale(QMSnapApp.getLocales().get(lang));
                }
                FragmentManager fm = getSupportFragmentManager();
                UiBlockerFragment.unblock(fm);
                SnapMainFragmentActivity.this.getSupportFragmentManager().popBackStack("language", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                mReceiverHelper.unregisterReceivers();
                mReceiverHelper = null;
                Database.swapDatabase();
                // After the database swap, the header label and both fragments are reloaded so
                // they show the new language.
                mEventHandleView.setText(L.getString(SnapMainFragmentActivity.this, L.LABEL_EVENTS_HEADER, R.string.Events));
                mMySnapEventsFragment.refresh();
                mFindEventsFragment.refresh();

            }

            @Override
            public void onDownloadFailed(Intent intent, String errorMessage) {
                FragmentManager fm = getSupportFragmentManager();
                UiBlockerFragment.unblock(fm);
                SnapMainFragmentActivity.this.getSupportFragmentManager().popBackStack("language", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                mReceiverHelper.unregisterReceivers();
                mReceiverHelper = null;
                // Any locale download failure is reported as missing internet.
                ActivityUtility.showMissingInternetToast(SnapMainFragmentActivity.this);
            }

            @Override
            public void onDownloadCanceled() {
                FragmentManager fm = getSupportFragmentManager();
                UiBlockerFragment.unblock(fm);
            }

            @Override
            public void onDownloadNoUpdate() {
                FragmentManager fm = getSupportFragmentManager();
                UiBlockerFragment.unblock(fm);
            }
        });
        mBlockerFragment = UiBlockerFragment.block(getSupportFragmentManager(), R.id.setting_language_fragment, false, L.getString(this, L.ALERT_SETTING_LANGUAGE,
                R.string.LABEL_SETTING_LANGUAGE));
    }

    /**
     * With null extras the intent is a plain update request; with extras it carries the URL, app
     * ID, locale and force flag built in onCreate.
     */
    private void startDatabaseService(Bundle extras) {
        Intent updateIntent = new Intent(SnapMainFragmentActivity.this, DatabaseUpdateService.class);
        if (extras != null) {
            updateIntent.putExtras(extras);
        }
        startService(updateIntent);
    }

}
