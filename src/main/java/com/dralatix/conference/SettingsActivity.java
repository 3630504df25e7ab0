/*
 * Shows a settings screen for the current user: a welcome line, three privacy checkboxes (receive
 * messages, show email, show phone), a language picker and a login or logout button. onCreate
 * builds the attendee record from the stored attendee id, then calls setupActivity, styleViews and
 * bindContents in that order, because the later two use the view fields the first one fills.
 * Saving copies the checkbox states into the attendee, saves it locally and sends the three flags
 * to a web service; a successful reply stores them on the user and closes the screen. Picking a
 * language registers a download listener and covers the screen with a progress blocker until the
 * download finishes, fails, is cancelled or reports no update. Back presses cancel a running
 * download first, then close an open language list, and otherwise finish the activity.
 */
package com.dralatix.conference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.settings.AvailableLanguagesListFragment;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.developer.QMDeveloperTools;
import com.dralatix.developer.QMDeveloperTools.DEV_EASTER_KEYS;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMAnalyticsHelper;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Locale;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.model.User;
import com.dralatix.quickstart.service.DatabaseUpdateService;
import com.dralatix.quickstart.service.DownloadReceiverHelper;
import com.dralatix.ui.UiBlockerFragment;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.SettingsModule;

import java.util.ArrayList;

/**
 * Implements the language list's listener, so the list fragment's selection and list-loaded events
 * come back to this activity.
 */
public class SettingsActivity extends QMActionBarFragmentActivity implements AvailableLanguagesListFragment.OnLocaleSelectedListener {
    private ViewGroup languageHeading;
    /**
     * Uses the same view id that bindContents looks up into a local variable, so both click
     * listeners are set on one button and the later setOnClickListener call replaces the earlier
     * one.
     */
    private Button mLogouButton;
    /**
     * Filled in the order attendee id, email, phone, message; for example id 42 with flags 1, 0, 1
     * gives attendeeId=42&allowEmail=1&allowPhone=0&allowMessage=1.
     */
    private static final String SETTINGS_URL_PARAMS = "attendeeId=%s&allowEmail=%s&allowPhone=%s&allowMessage=%s";

    private LinearLayout mSettingsLayout;
    private Attendee mAttendee;

    private Button mButtonDevEasterLeft;
    private Button mButtonDevEasterRight;

    private ViewGroup settingsHeading;
    private TextView welcomeTextLineTextView, receivingMessagesLabelTextView, showEmailLabelTextView, showPhoneLabelTextView, settingsLanguageTextView;
    private CheckBox receiveMessagesCheckBox, displayEmailCheckBox, displayPhoneCheckBox;
    private Button languageButton;
    /**
     * Dialog id that onCreateDialog maps to the logout confirmation dialog.
     */
    public static final int DIALOG_LOGOUT = 347;
    /**
     * Null until handleSaveAction shows it; both web service callbacks in saveSettings dismiss it.
     */
    private ProgressDialog dialog = null;
    private ViewGroup mLanguageContainer;
    private AvailableLanguagesListFragment mLanguageSelectionFragment;
    /**
     * Set by onLocaleSelected; dbListener sends download progress to it, and the null check there
     * covers progress that arrives before a block exists.
     */
    private UiBlockerFragment mBlockerFragment;

    /**
     * Holds developer button presses in order; checkDevEasterCombination clears it after a match
     * or once it grows past 50 entries.
     */
    private ArrayList<DEV_EASTER_KEYS> mDevEasterKeyLog = new ArrayList<DEV_EASTER_KEYS>();

    /**
     * Created in setupActivity and replaced in onLocaleSelected; it is unregistered on every
     * download outcome and again in onDestroy.
     */
    private DownloadReceiverHelper mReceiverHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        String attendeeId = User.getUserAttendeeId();
        // The id can be empty when nobody is logged in; bindContents still reads the three allow
        // flags from this record to set the checkboxes.
        mAttendee = new Attendee(attendeeId);

        // setupActivity must run first, because styleViews and bindContents use the views it
        // assigns to fields.
        setupActivity();
        styleViews();
        bindContents();
    }

    /**
     * Set by popFragments when the blocker exists but is not resumed, for example while the
     * activity is in the background; onStart then replays one back press, which avoids changing
     * the back stack while the activity is stopped.
     */
    private boolean isCallBackInterrupted = false;

    /**
     * Callbacks for a language download started in onLocaleSelected. Every terminal path
     * unregisters mReceiverHelper so later downloads do not reach this listener.
     */
    private DownloadReceiverHelper.OnDownloadStatusChangedListener dbListener = new DownloadReceiverHelper.OnDownloadStatusChangedListener() {
        @Override
        public void onDownloadFinished(Intent intent) {
            // Removes the language list and blocker, stops listening so later broadcasts are
            // ignored, then refresh updates the title for the new locale.
            popFragments();
            mReceiverHelper.unregisterReceivers();
            refresh();
        }

        @Override
        public void onDownloadProgressChange(Intent intent, int percentage) {
            if (mBlockerFragment != null) {
                mBlockerFragment.updateProgress(percentage);
            }
        }

        @Override
        public void onDownloadFailed(Intent intent, String error) {

            // Unregisters before anything else, then restores the previously active locale so the
            // picker does not show a language that was never installed.
            mReceiverHelper.unregisterReceivers();
            popFragments();
            // set the selected locale back to the current locale upon failure.
            MySnapEvent.setCurrentSelectedLocale(MySnapEvent.getCurrentLocale());
            refresh();
            TextUtility.showToast(SettingsActivity.this, L.getString(SettingsActivity.this, L.ALERT_WIFI, R.string.ALERT_CONNECTION_ERROR_MESSAGE));
        }

        @Override
        public void onDownloadCanceled() {

            // Unlike the other outcomes, this one neither pops fragments nor refreshes; when
            // handleBackAction requests the cancel, it has already unblocked the UI.
            mReceiverHelper.unregisterReceivers();
            // set the selected locale back to the current locale upon cancel.
            MySnapEvent.setCurrentSelectedLocale(MySnapEvent.getCurrentLocale());

            TextUtility.showToast(SettingsActivity.this,"Change language canceled.");
        };

        @Override
        public void onDownloadNoUpdate() {
            // Nothing new was downloaded, but the fragments are cleaned up and the screen
            // refreshed the same way as after a finished download.
            popFragments();
            mReceiverHelper.unregisterReceivers();
            refresh();
        }
    };

    /**
     * Saves the attendee locally first and only logs a local failure, so the remote save still
     * runs; the web service then receives the flags in the order email, phone, message.
     */
    private void saveSettings(String settings) {

        try {
            mAttendee.save();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        WebServiceCallback cb = new WebServiceCallbackAdapter() {
            @Override
            public void webServiceCallback(ArrayList<? extends ActiveRecord> lists, Bundle b) {

                try {
                    // Stores the flags on the user in the order email, message, phone, which
                    // differs from the order sent to the server. If this throws, finish is skipped
                    // and the screen stays open, but the progress dialog is still dismissed below.
                    User.setUserSettings(mAttendee.getInt("allowEmail"), mAttendee.getInt("allowMessage"),
                            mAttendee.getInt("allowPhone"));
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posted with runOnUiThread so the dismissal works whichever thread delivers the
                // callback; it runs at once when already on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void webServiceFail(String errorMessage, Bundle b) {
                // The values already written to the local attendee record are kept; only the
                // dialog is closed and a connection error toast is shown.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        TextUtility.showToast(SettingsActivity.this, L.getString(SettingsActivity.this, L.ALERT_WIFI, R.string.ALERT_CONNECTION_ERROR_MESSAGE));
                    }
                });
            }
        };


        // The callback is attached here, before the module call below sends the request.
        WebService ws = new JSONRPCWebService(cb);

        SettingsModule.saveSettings(ws, mAttendee.getInt("allowEmail"), mAttendee.getInt("allowPhone"), mAttendee.getInt("allowMessage"));

    }

    @Override
    protected void bindContents() {
        TextUtility.setLocalizedSectionHeaderView(languageHeading, L.LABEL_MY_LANGUAGE, TextUtility.getTextFromResource(this, R.string.LABEL_MY_LANGUAGE), Color.BLACK, 16f);

        TextUtility.setLocalizedSectionHeaderView(settingsHeading, L.LABEL_COMMUNITY_PREFERENCES, TextUtility.getTextFromResource(this, R.string.LABEL_COMMUNITY_PREFERENCES), Color.BLACK, 16f);

        // Stays empty when nobody is logged in, which selects the generic welcome text below.
        String attendeeName = "";
        if (User.getUserLoggedIn()) {
            attendeeName = User.getUserName();
        }

        // The generic text gets the placeholders newline and app short name; the named variant
        // gets the name first, so the name "Ana" fills the first slot, then the newline, then the
        // app name.
        if (TextUtility.isEmpty(attendeeName)) {
            TextUtility.setText(welcomeTextLineTextView, L.formatWithLocalizedKey(this, L.LABEL_WELCOME_MESSAGE_GENERIC, R.string.LABEL_WELCOME_MESSAGE_GENERIC, new String[]{"\n", QMSnapEvent.APPLICATION.APP_SHORT_NAME}));
        } else {
            TextUtility.setText(welcomeTextLineTextView, L.formatWithLocalizedKey(this, L.LABEL_WELCOME_MESSAGE, R.string.LABEL_WELCOME_MESSAGE, new String[]{attendeeName, "\n", QMSnapEvent.APPLICATION.APP_SHORT_NAME}));

        }

        TextUtility.setLocalizedText(settingsLanguageTextView, L.LABEL_LANGUAGE);

        TextUtility.setLocalizedText(receivingMessagesLabelTextView, L.LABEL_ALLOW_MSG);

        TextUtility.setLocalizedText(showEmailLabelTextView, L.LABEL_DISPLAY_EMAIL);

        TextUtility.setLocalizedText(showPhoneLabelTextView, L.LABEL_DISPLAY_PHONE);

        // Each checkbox starts from the stored attendee flag, so unchecked boxes are saved as 0 in
        // handleSaveAction.
        receiveMessagesCheckBox.setChecked(mAttendee.getBoolean("allowMessage"));

        displayEmailCheckBox.setChecked(mAttendee.getBoolean("allowEmail"));

        displayPhoneCheckBox.setChecked(mAttendee.getBoolean("allowPhone"));
        mSettingsLayout.setVisibility(View.VISIBLE);

        Button logoutButton = (Button) findViewById(R.id.settingsLogoutButton);
        logoutButton.setText(L.getString(this, L.BUTTON_LOGOUT, R.string.BUTTON_LOGOUT));

        // Without an attendee id and without global login, there are no settings to edit, so the
        // section is hidden and the button becomes a login button; its text is replaced by the
        // localized login string further down.
        if (TextUtility.isEmpty(User.getUserAttendeeId()) && !QMSnapEvent.isGlobalLogin()) {
            mSettingsLayout.setVisibility(View.GONE);
            logoutButton.setText("Login");
        }

        logoutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses the action from the live login state, not from the button's label.
                if (!User.getUserLoggedIn()) {
                    handleLoginAction();
                } else {
                    handleLogoutAction();
                }
            }
        });

        languageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The language list needs a connection. Any existing list tagged language is
                // removed before a fresh one is added, so at most one exists, and the back stack
                // entry named language lets popFragments remove it with popBackStack inclusive.
                if (Globals.isOnline(SettingsActivity.this)) {

                    FragmentManager fm = getSupportFragmentManager();

                    FragmentTransaction ft = fm.beginTransaction();
                    Fragment prev = fm.findFragmentByTag("language");
                    if (prev != null) {
                        ft.remove(prev);
                    }

                    mLanguageSelectionFragment = new AvailableLanguagesListFragment();

                    ft.add(R.id.fragmentContainer, mLanguageSelectionFragment, "language");
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.addToBackStack("language");
                    ft.commit();
                } else {
                    ActivityUtility.showMissingInternetToast(SettingsActivity.this);
                }



            }
        });

        // Shows the selected locale name, which dbListener resets to the current locale when a
        // download fails or is cancelled.
        languageButton.setText(MySnapEvent.getSelectedLocaleName());

        RelativeLayout receiveMessagesBox = (RelativeLayout) findViewById(R.id.messageSettings);
        RelativeLayout showEmailBox = (RelativeLayout) findViewById(R.id.showEmailSettings);
        RelativeLayout showPhoneBox = (RelativeLayout) findViewById(R.id.showPhoneSettings);

        // The message row needs both the Messaging component and the settings flag; the email and
        // phone rows depend only on their own flags.
        if (QMComponent.componentsContain("Messaging") && Globals.SETTINGS.SETTINGS_RECEIVE_MESSAGES) {
            receiveMessagesBox.setVisibility(View.VISIBLE);
        } else {
            receiveMessagesBox.setVisibility(View.GONE);
        }

        if (Globals.SETTINGS.SETTINGS_SHOW_EMAIL) {
            showEmailBox.setVisibility(View.VISIBLE);
        } else {
            showEmailBox.setVisibility(View.GONE);
        }

        if (Globals.SETTINGS.SETTINGS_SHOW_PHONE) {
            showPhoneBox.setVisibility(View.VISIBLE);
        } else {
            showPhoneBox.setVisibility(View.GONE);
        }

        // Gives the button the logout label and the same click logic as above, replacing the
        // earlier listener on that view.
        if (mLogouButton != null) {
            TextUtility.setText(mLogouButton, L.getString(this, L.BUTTON_LOGOUT, R.string.BUTTON_LOGOUT));
            mLogouButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!User.getUserLoggedIn()) {
                        handleLoginAction();
                    } else {
                        handleLogoutAction();
                    }
                }
            });
        }

        // Overwrites the plain Login text set earlier with the localized login string under the
        // same condition.
        if (TextUtility.isEmpty(User.getUserAttendeeId()) && !QMSnapEvent.isGlobalLogin()) {
            TextUtility.setText(logoutButton, L.getString(L.BUTTON_LOGIN, getString(R.string.BUTTON_LOGIN)));
        }
        // Hide the settings and logout button if the application doesn't allow log-in options
        if (!QMSnapEvent.isGlobalLogin() && !QMSnapEvent.isSettingsEnabled()) {
            TextUtility.setViewVisibility(mSettingsLayout, View.GONE);
            TextUtility.setViewVisibility(mLogouButton, View.GONE);
        }

        bindDevEasterButtons();


    }

    /**
     * Each press appends its side to the key log and then checks the log, so a combination is a
     * sequence of left and right presses.
     */
    private void bindDevEasterButtons() {
        mButtonDevEasterLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDevEasterKeyLog.add(DEV_EASTER_KEYS.left);
                checkDevEasterCombination();
            }
        });
        mButtonDevEasterRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDevEasterKeyLog.add(DEV_EASTER_KEYS.right);
                checkDevEasterCombination();
            }
        });

    }

    /**
     * The scan returns true when it launched an action, which clears the log for the next
     * sequence; otherwise the 51st unmatched press empties the log, so it never holds more than 51
     * entries.
     */
    private void checkDevEasterCombination() {

        if (QMDeveloperTools.scanAndLaunchDevEasterAction(this, mDevEasterKeyLog)) {
            mDevEasterKeyLog.clear();
        }

        if (mDevEasterKeyLog.size() > 50) {
            mDevEasterKeyLog.clear();
        }
    }

    /**
     * The welcome line uses the primary color, bold, two points above the default size; the three
     * labels use the secondary color at the default size in bold; the language button uses the
     * button text color.
     */
    @Override
    protected void styleViews() {
        welcomeTextLineTextView.setTextColor(QMDefaultStyleSheet.getPrimaryColor());

        TextUtility.setTextSize(welcomeTextLineTextView, QMDefaultStyleSheet.getDefaultTextSize() + 2);

        welcomeTextLineTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        receivingMessagesLabelTextView.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
        TextUtility.setTextSize(receivingMessagesLabelTextView, QMDefaultStyleSheet.getDefaultTextSize());

        receivingMessagesLabelTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        showEmailLabelTextView.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
        TextUtility.setTextSize(showEmailLabelTextView, QMDefaultStyleSheet.getDefaultTextSize());

        showEmailLabelTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        showPhoneLabelTextView.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
        TextUtility.setTextSize(showPhoneLabelTextView, QMDefaultStyleSheet.getDefaultTextSize());

        showPhoneLabelTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));


        TextUtility.setTextStyle(languageButton, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getButtonTextColor(), Typeface.BOLD);
    }

    /**
     * Logs out, reports a secondary logon event, then opens ApplicationStart with a show-login
     * bundle; FLAG_ACTIVITY_CLEAR_TOP lets an existing instance receive it with the activities
     * above it removed.
     */
    private void handleLogoutAction() {
        User.logout(this);

        QMAnalyticsHelper.reportAnalytics(this, "Logon", "success:secondary", "");

        launchDetailsActivity(ApplicationStart.getShowLoginIntentBundle(-1), "ApplicationStart", Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * Passes this screen's own extras to the login screen and finishes right away, so this screen
     * is not left beneath the login flow.
     */
    private void handleLoginAction() {
        if (!User.getUserLoggedIn()) {
            launchDetailsActivityForResult(this, this.getIntent().getExtras(), "LoginDetails", ApplicationStart.INTENT_LOGIN_EVENT_COMPONENT_REQUEST);
            finish();
        }
    }

    /**
     * Offline, only a toast is shown and nothing is changed. Online, the checkboxes are written to
     * the attendee as 1 or 0: messages checked, email unchecked and phone checked gives
     * allowMessage 1, allowEmail 0 and allowPhone 1.
     */
    private void handleSaveAction() {
        if (Globals.isOnline(this)) {
            // The dialog must exist before saveSettings runs, because both of its callbacks
            // dismiss it.
            dialog = ProgressDialog.show(this, null, L.getString(this, L.ALERT_SAVING, R.string.ALERT_SAVING), true);

            mAttendee.setValue("allowMessage", receiveMessagesCheckBox.isChecked() ? 1 : 0);
            mAttendee.setValue("allowEmail", displayEmailCheckBox.isChecked() ? 1 : 0);
            mAttendee.setValue("allowPhone", displayPhoneCheckBox.isChecked() ? 1 : 0);

            String attendeeId = User.getUserAttendeeId();

            String arg = String.format(SETTINGS_URL_PARAMS, attendeeId, mAttendee.getInt("allowEmail"),
                    mAttendee.getInt("allowPhone"), mAttendee.getInt("allowMessage"));

            saveSettings(arg);


        } else {
            ActivityUtility.showMissingInternetToast(this);
        }
    }

    /**
     * Besides the base refresh, resets the title so it follows a locale change.
     */
    @Override
    public void refresh() {
        super.refresh();
        setTitle();
    }

    /**
     * The positive button repeats handleLogoutAction's steps inline; the negative button's empty
     * handler just lets the dialog close.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;
        switch (id) {
            case DIALOG_LOGOUT:
                result = new AlertDialog.Builder(this)
                        .setTitle(L.getString(this, L.BUTTON_LOGOUT, R.string.BUTTON_LOGOUT))
                        .setMessage(L.getString(this, L.LABEL_LOGOUT_CONFIRMATION, R.string.LABEL_LOGOUT_CONFIRMATION))
                        .setPositiveButton(L.getString(this, L.BUTTON_LOGOUT, R.string.BUTTON_LOGOUT),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        User.logout(SettingsActivity.this);

                                        QMAnalyticsHelper.reportAnalytics(SettingsActivity.this, "Logon", "success:secondary", "");

                                        launchDetailsActivity(ApplicationStart.getShowLoginIntentBundle(-1), "ApplicationStart", Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    }
                                }).setNegativeButton(L.getString(this, L.BUTTON_CANCEL, R.string.BUTTON_CANCEL),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {

                                    }
                                }).create();
                break;
            default:
                result = super.onCreateDialog(id);
        }
        return result;
    }

    /**
     * Finds every view used by styleViews and bindContents. The receiver helper is created here so
     * onDestroy has one to unregister even if no language was ever picked.
     */
    @Override
    protected void setupActivity() {
        super.setupActivity();
        mSettingsLayout = (LinearLayout) findViewById(R.id.settingsSectionLayout);
        settingsHeading = (ViewGroup) findViewById(R.id.communityHeading);
        languageHeading = (ViewGroup) findViewById(R.id.languageHeading);

        welcomeTextLineTextView = (TextView) findViewById(R.id.settingsWelcomeText);

        receivingMessagesLabelTextView = (TextView) findViewById(R.id.settingsReceiveMessagesLabel);

        showEmailLabelTextView = (TextView) findViewById(R.id.showEmailLabel);

        showPhoneLabelTextView = (TextView) findViewById(R.id.showPhoneLabel);

        languageButton = (Button) findViewById(R.id.languageButton);

        settingsLanguageTextView = (TextView) findViewById(R.id.settingsLanguageTextView);

        receiveMessagesCheckBox = (CheckBox) findViewById(R.id.settingsMessageCheckBox);

        displayEmailCheckBox = (CheckBox) findViewById(R.id.settingsEmailCheckBox);

        displayPhoneCheckBox = (CheckBox) findViewById(R.id.settingsPhoneCheckBox);

        mLanguageContainer = (ViewGroup) findViewById(R.id.languageContainer);

        languageButton.setText(MySnapEvent.getSelectedLocaleName());

        mLogouButton = (Button) findViewById(R.id.settingsLogoutButton);

        // Hides the whole language section when the app does not enable locales.
        if(QMSnapApp.isLocaleEnabled()) {
            mLanguageContainer.setVisibility(View.VISIBLE);
        } else {
            mLanguageContainer.setVisibility(View.GONE);
        }

        mReceiverHelper = new DownloadReceiverHelper(this);
        mButtonDevEasterLeft = (Button) findViewById(R.id.settingsDevButtonLeft);
        mButtonDevEasterRight = (Button) findViewById(R.id.settingsDevButtonRight);

    }

    /**
     * Unregistering when no download was started throws IllegalArgumentException, which is caught
     * and ignored here; the attendee record is then invalidated.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiverHelper != null) {
            try {
                mReceiverHelper.unregisterReceivers();
            } catch (IllegalArgumentException e) {
                // Not registered: no language download is running.
            }
        }
        if (mAttendee != null) {
            mAttendee.invalidate();
        }
    }

    /**
     * Replays the back press that popFragments deferred, then clears the flag so it happens only
     * once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (isCallBackInterrupted) {
            onBackPressed();
            isCallBackInterrupted = false;
        }
    }

    /**
     * If the blocker is resumed, or there is no blocker, the language entry and everything above
     * it are popped. A blocker that exists but is not resumed only sets the flag, and onStart
     * performs the back action later.
     */
    private void popFragments() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment uiBlockerFragment = fm.findFragmentByTag(UiBlockerFragment.TAG);
        if (uiBlockerFragment != null && uiBlockerFragment.isResumed()) {
            fm.popBackStack("language", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (uiBlockerFragment != null) {
            isCallBackInterrupted = true;
        } else {
            fm.popBackStack("language", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * A new helper is created and registered on each selection, so every download outcome in
     * dbListener unregisters it. This method only blocks the UI and records the locale change in
     * shared preferences; it does not start a download itself.
     */
    @Override
    public void onLocaleSelected(Locale locale) {

        mReceiverHelper = new DownloadReceiverHelper(this);
        mReceiverHelper.registerWithDatabaseDownloadReceiver(dbListener);

        // Block the UI so no user input happens while the language downloads
        FragmentManager fm = getSupportFragmentManager();
        mBlockerFragment = UiBlockerFragment.block(fm, R.id.layout, false,
                L.getString(this, L.ALERT_SETTING_LANGUAGE, R.string.LABEL_SETTING_LANGUAGE));

        QMSharedPreferenceUtility.putBooleanSharedPreferences(this, "applicationHasChangedLocale", true);

    }

    /**
     * A null or empty list only produces a toast on the UI thread; a non-empty list needs no
     * action here.
     */
    @Override
    public void onLocaleListLoaded(final ArrayList<Locale> locales) {
        if (locales == null || locales.isEmpty()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SettingsActivity.this, L.getString(SettingsActivity.this, L.ALERT_NO_LOCALES_MESSAGE, R.string.ALERT_NO_LOCALES_MESSAGE), Toast.LENGTH_SHORT).show();
                }
            });


        }
    }

    /**
     * Hides the save item while the language list is shown in the fragment container and shows it
     * again once the list is hidden; when another fragment, or none, is there, its visibility
     * stays unchanged.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        for (int x = 0; x < menu.size(); x++) {
            MenuItem item = menu.getItem(x);
            if (item.getItemId() == R.id.save) {
                Fragment frag = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
                if (frag instanceof AvailableLanguagesListFragment) {
                    item.setVisible(!frag.isVisible());
                }
                break;
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * False when no fragment has the language tag; otherwise the fragment's visibility decides.
     */
    private boolean isLanguageSelectionFragmentActive() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment languageFragment = fm.findFragmentByTag("language");
        return languageFragment == null ? false : languageFragment.isVisible();
    }

    /**
     * A visible blocker fragment means a language download is in progress.
     */
    private boolean isLanguageDownloading() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment languageDownloadUIBlockerFrag = fm.findFragmentByTag(UiBlockerFragment.TAG);
        return languageDownloadUIBlockerFrag == null ? false : languageDownloadUIBlockerFrag.isVisible();
    }

    /**
     * Only the first back key event is consumed, so holding the key does not repeat the action.
     * The method returns false for every other key and for repeats, without calling the base
     * implementation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean wasHandled = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            wasHandled = true;
            handleBackAction();
        }

        return wasHandled;
    }

    /**
     * The download check comes first because the blocker sits above the language list. Cancelling
     * sends a cancel request to DatabaseUpdateService, then removes the blocker; the cancel
     * callback in dbListener restores the locale.
     */
    private void handleBackAction() {
        if (isLanguageDownloading()) {

            Intent intent = new Intent(this, DatabaseUpdateService.class);
            intent.putExtra(QMBundleKeys.DB_UPDATE_REQUEST_CANCEL, true);
            startService(intent);

            UiBlockerFragment.unblock(this.getSupportFragmentManager());
        } else if (isLanguageSelectionFragmentActive()) {
            popFragments();
        } else {
            finish();
        }
    }

    /**
     * Inflates the profile menu and sets the save item's initial visibility from
     * getMenuItemIsVisible; onPrepareOptionsMenu later hides it while the language list is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.menu_my_profile, menu);

        updateOptionsMenuTitle(menu);
        MenuItem saveItem = menu.findItem(R.id.save);

        if (saveItem != null) {
            saveItem.setVisible(getMenuItemIsVisible(saveItem.getItemId(), null));
        }


        return true;
    }

    /**
     * Save appears only for a logged-in user; any other item falls back to the base rule.
     */
    @Override
    protected boolean getMenuItemIsVisible(int menuId, QMHeader header) {
        switch (menuId) {
            case R.id.save:

                return User.getUserLoggedIn();
            default:
                return super.getMenuItemIsVisible(menuId, header);
        }
    }

    /**
     * The home button behaves like back, so an active download is cancelled or an open list is
     * closed before the screen finishes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                handleBackAction();
                handled = true;
                break;

            case R.id.save:
                handleSaveAction();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }
}
