/*
 * Hosts the language list fragment and runs the language download after a locale is picked.
 * onLocaleSelected registers a DownloadReceiverHelper with dbListener and shows a
 * UiBlockerFragment that displays progress. When the download ends, the listener unregisters the
 * receivers, removes the blocker and refreshes; on failure or cancellation it first restores the
 * event's previous locale. Back, from the key or the home button, asks DatabaseUpdateService to
 * cancel while the blocker is visible, and otherwise finishes the activity. If the blocker cannot
 * be popped because it is not visible, the pop is deferred and onStart replays it as a back
 * action.
 */
package com.dralatix.conference.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Locale;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.service.DatabaseUpdateService;
import com.dralatix.quickstart.service.DownloadReceiverHelper;
import com.dralatix.ui.UiBlockerFragment;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.QMSharedPreferenceUtility;

import java.util.ArrayList;

public class AvailableLanguagesFragmentActivity extends QMActionBarFragmentActivity implements AvailableLanguagesListFragment.OnLocaleSelectedListener{

    private DownloadReceiverHelper mReceiverHelper;
    /**
     * Set when a download ends while the blocker exists but is not visible; onStart then performs
     * the back action and clears the flag.
     */
    private boolean isCallBackInterrupted = false;
    private UiBlockerFragment mBlockerFragment;

    private DownloadReceiverHelper.OnDownloadStatusChangedListener dbListener = new DownloadReceiverHelper.OnDownloadStatusChangedListener() {
        @Override
        public void onDownloadProgressChange(final Intent startIntent, final int percent) {
            // Progress is shown only if a blocker was created for this download.
            if(mBlockerFragment!=null){
                mBlockerFragment.updateProgress(percent);
            }
        }

        @Override
        public void onDownloadFailed(final Intent startIntent, final String reason) {
            mReceiverHelper.unregisterReceivers();
            mReceiverHelper = null;
            popFragments();
            // Restores the locale that the list fragment saved before starting the download, so
            // the failed choice is undone.
            MySnapEvent.setCurrentSelectedLocale(MySnapEvent.getCurrentLocale());
            refresh();
            ActivityUtility.showShortToastMessage(AvailableLanguagesFragmentActivity.this, L.getString(L.ALERT_WIFI, getString(R.string.ALERT_CONNECTION_ERROR_MESSAGE)));
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onDownloadCanceled() {
            mReceiverHelper.unregisterReceivers();
            mReceiverHelper = null;
            // The blocker is not popped here: the back path that requests the cancel unblocks it
            // itself.
            MySnapEvent.setCurrentSelectedLocale(MySnapEvent.getCurrentLocale());
            refresh();
            ActivityUtility.showShortToastMessage(AvailableLanguagesFragmentActivity.this,"Change language canceled.");
            supportInvalidateOptionsMenu();
        }


        @Override
        public void onDownloadFinished(final Intent startIntent) {
            // On success the new selection is kept; only the blocker and the receivers are cleaned
            // up.
            popFragments();
            mReceiverHelper.unregisterReceivers();
            mReceiverHelper = null;
            refresh();
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onDownloadNoUpdate() {
            popFragments();
            mReceiverHelper.unregisterReceivers();
            mReceiverHelper = null;
            refresh();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_basic);
        // Views are set up before bindContents places the list fragment.
        setupActivity();
        styleViews();
        bindContents();
    }

    @Override
    protected void onStart(){
        super.onStart();
        if(isCallBackInterrupted){
            onBackPressed();
            isCallBackInterrupted = false;
        }
    }

    @Override
    protected void onDestroy(){
        // Unregisters receivers left from a download still running at destroy time, so the
        // listener is not called on a destroyed activity.
        if(mReceiverHelper != null){
            mReceiverHelper.unregisterReceivers();
            mReceiverHelper = null;
        }
        super.onDestroy();
    }

    @Override
    protected void styleViews() {
    }

    @Override
    public void refresh() {
        super.refresh();
        setTitle();
    }

    @Override
    protected void bindContents() {
        AvailableLanguagesListFragment languageSelectionFragment = new AvailableLanguagesListFragment();
        // Each call replaces whatever is in the content container with a fresh list fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, languageSelectionFragment, AvailableLanguagesFragment.FRAGMENT_IDENTIFIER).commit();
    }

    @Override
    public void onLocaleSelected(Locale locale) {// when Locale is selected from list screen
        // A new helper is made for each selection and registered before the blocker is shown. The
        // "applicationHasChangedLocale" preference is then set to true.
        mReceiverHelper = new DownloadReceiverHelper(this);
        mReceiverHelper.registerWithDatabaseDownloadReceiver(dbListener);
        FragmentManager fm = getSupportFragmentManager();
        mBlockerFragment = UiBlockerFragment.block(fm, R.id.content, false, L.getString(this, L.ALERT_SETTING_LANGUAGE, R.string.LABEL_SETTING_LANGUAGE));
        QMSharedPreferenceUtility.putBooleanSharedPreferences(this, "applicationHasChangedLocale", true);
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onLocaleListLoaded(final ArrayList<Locale> locales) {
        if(locales==null || locales.isEmpty()){
            // Posted to the UI thread because the list fragment may call this from a web service
            // callback.
            runOnUiThread(new Runnable(){
                public void run() {
                    ActivityUtility.showShortToastMessage(AvailableLanguagesFragmentActivity.this, L.getString(L.ALERT_NO_LOCALES_MESSAGE, getString(R.string.ALERT_NO_LOCALES_MESSAGE)));
                }
            });
        }
    }

    private void popFragments() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment uiBlockerFragment = fm.findFragmentByTag(UiBlockerFragment.TAG);
        // A visible blocker is popped along with its back stack entry; one that exists but is
        // hidden defers the pop to onStart; with no blocker, nothing happens.
        if(uiBlockerFragment!=null && uiBlockerFragment.isVisible()){
            fm.popBackStack(UiBlockerFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }else if(uiBlockerFragment!=null){
            isCallBackInterrupted =true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                handleBackAction();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the first press of back is handled, and key repeats are ignored; other keys return
        // false without reaching the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            handleBackAction();
            handled = true;
        }
        return handled;
    }

    private void handleBackAction(){
        if(isLanguageChangeActive()){
            Intent intent = new Intent(this, DatabaseUpdateService.class);
            intent.putExtra(QMBundleKeys.DB_UPDATE_REQUEST_CANCEL, true);
            startService(intent);
            UiBlockerFragment.unblock(getSupportFragmentManager());
        }else{
            finish();
        }
    }

    private boolean isLanguageChangeActive(){
        Fragment languageDownloadUIBlockerFrag = getSupportFragmentManager().findFragmentByTag(UiBlockerFragment.TAG);
        // A language change counts as active only while the blocker fragment exists and is
        // visible.
        return languageDownloadUIBlockerFrag == null ? false : languageDownloadUIBlockerFrag.isVisible();
    }
}
