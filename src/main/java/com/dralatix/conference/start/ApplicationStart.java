/*
 * Entry screen that runs a fixed sequence of start-up steps, each an EventObject in the static
 * REDIRECTS list naming a public no-argument method that returns boolean. On every onResume,
 * redirectApplicationStart walks the list from CURRENT_STEP, calls executable steps by reflection
 * and marks them executed. It stops at the first step that both waits for a result and reports
 * that it launched something, so the walk continues from the next step when that screen returns.
 * CURRENT_STEP is static and shared by all instances; steps that hand off to a main screen reset
 * it to 0, and the static bundle builders let callers start at a chosen step. Per-step executed
 * flags survive recreation through onSaveInstanceState and init.
 */
package com.dralatix.conference.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.SplashActivity;
import com.dralatix.conference.SplashSnapEventLoadingActivity;
import com.dralatix.push.MyGCM;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponentKeys;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.model.User;
import com.dralatix.conference.login.LoginActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class ApplicationStart extends QMActivity {

    private static final String TAG = ApplicationStart.class.getName();

    /**
     * Request codes for the screens the steps launch. onActivityResult acts only on some of them;
     * other results fall through, and onResume continues from CURRENT_STEP.
     */
    public static final int INTENT_INITIAL_SPLASH = 53;
    public static final int INTENT_SPLASH_EVENT_SPLASH = 54;

    public static final int INTENT_SNAP_MAIN = 55;
    public static final int INTENT_LOGIN_EVENT_COMPONENT_REQUEST = 56;
    public static final int INTENT_ENCRYPT_DB = 58;
    public static final int INTENT_CONFERENCE_MAIN = 59;
    public static final int INTENT_INITIAL_VIDEO = 57;

    /**
     * Index of the next step to consider. Because it is static, it outlives any single instance;
     * it can be set from the "step" bundle key but is never written to saved state.
     */
    private static int CURRENT_STEP = 0;
    /**
     * Key shared by saved state and the bundles built by getShowLoginIntentBundle and
     * getShowConferenceMainIntentBundle.
     */
    private static final String STEP = "step";

    // Start-up steps, run in order on resume; each step is invoked by its method name.
    private static ArrayList<EventObject> REDIRECTS = new ArrayList<EventObject>();
    static {
        EventObject encryptEventObject =
                new EventObject()
                        .setShouldWaitForResult(true)
                        .setFuncName("encryptDatabase");

        // This step does not wait for a result, so launching the splash does not stop the walk;
        // the following steps run in the same pass.
        EventObject splashEventObject =
                new EventObject()
                        .setRepeatable(false, "")
                        .setShouldWaitForResult(false)
                        .setSemiPersistent(true)
                        .setFuncName("showAppSplash");

        EventObject pushEventObject = new EventObject()
                .setRepeatable(false, "applicationHasRegisteredPush")
                .setShouldWaitForResult(false)
                .setFuncName("registerPush");

        EventObject videoEventObject =
                new EventObject()
                        .setRepeatable(false, "hasViewedIntroVideo")
                        .setShouldWaitForResult(true)
                        .setFuncName("playIntroVideo");

        EventObject loginEventObject =
                new EventObject()
                        .setRepeatable(true, "")
                        .setShouldWaitForResult(true)
                        .setFuncName("showLogin");

        EventObject mainEventObject =
                new EventObject()
                        .setRepeatable(true, "")
                        .setShouldWaitForResult(true)
                        .setFuncName("goToMain");

        EventObject snapEventSplashObject =
                new EventObject()
                        .setRepeatable(true, "")
                        .setShouldWaitForResult(true)
                        .setFuncName("showSnapEventSplash");

        EventObject eventLoginEventObject =
                new EventObject()
                        .setRepeatable(true, "")
                        .setShouldWaitForResult(true)
                        .setFuncName("showEventLogin");

        EventObject conferenceMainEventObject =
                new EventObject()
                        .setRepeatable(true, "")
                        .setShouldWaitForResult(true)
                        .setFuncName("goToConferenceMain");

        // The insertion order fixes each step's index: encryptDatabase 0, showAppSplash 1,
        // registerPush 2, goToMain 3, showSnapEventSplash 4, showEventLogin 5, goToConferenceMain
        // 6. getStep and the bundle builders depend on these indices.
        REDIRECTS.add(encryptEventObject);
        REDIRECTS.add(splashEventObject);
        REDIRECTS.add(pushEventObject);
        REDIRECTS.add(mainEventObject);
        REDIRECTS.add(snapEventSplashObject);
        REDIRECTS.add(eventLoginEventObject);
        REDIRECTS.add(conferenceMainEventObject);
    }

    /**
     * Starts the walk at showEventLogin, index 5. The component index is stored only when it is 0
     * or more. Passing -1 omits it, and then showEventLogin's explicit-request branch, which needs
     * "component_index", will not fire.
     */
    public static Bundle getShowLoginIntentBundle(int componentIndex) {
        Bundle b = new Bundle();
        b.putInt(STEP, getStep("showEventLogin"));
        b.putBoolean( QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true );
        if ( componentIndex > -1 ) {
            b.putInt( "component_index", componentIndex );
        }
        return b;
    }

    public static Bundle getShowConferenceMainIntentBundle() {
        Bundle b = new Bundle();
        // Starts the walk at goToConferenceMain, the last step, index 6.
        b.putInt(STEP, getStep("goToConferenceMain") );
        b.putBoolean("activityArgument", true );
        return b;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);

        Bundle bundle = null;
        // An empty bundle stands in for missing extras so putAll below is safe. Saved state is
        // copied over the extras, so its values win for the same keys.
        if (getIntent().getExtras() == null) {
            bundle = new Bundle();
        } else {
            bundle = getIntent().getExtras();
        }
        if (savedInstanceState != null) {
            bundle.putAll(savedInstanceState);
        }
        init(bundle);
    }

    private void init(Bundle bundle) {
        // Each executed flag is keyed by the step's method name. Steps absent from the bundle keep
        // whatever state the static list already holds.
        for (EventObject eo : REDIRECTS) {
            if (bundle != null &&
                    bundle.containsKey(eo.getFuncName())) {
                eo.setHasExecuted(bundle.getBoolean(eo.getFuncName()));
            }
        }
        // Without a "step" key, CURRENT_STEP keeps its static value from any earlier instance.
        if (bundle != null && bundle.containsKey(STEP)) {
            CURRENT_STEP = bundle.getInt(STEP);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        for (EventObject eo : REDIRECTS) {
            // Each step saves the negation of isExecutable under its method name, which init
            // passes back to setHasExecuted.
            outState.putBoolean(eo.getFuncName(), !eo.isExecutable());
        }
        super.onSaveInstanceState(outState);
    }

	private void redirectApplicationStart() {
		for (int i = CURRENT_STEP; i < REDIRECTS.size(); i++) {
            EventObject eo = REDIRECTS.get(i);
            // Advanced before the call, so a step that launches a screen and returns leaves the
            // next onResume starting after it. A step that sets CURRENT_STEP to 0 during the call
            // overrides this.
            CURRENT_STEP = i + 1;
			if (eo.isExecutable()) {
				boolean didRun = false;
                try {
                    // getMethod finds only public methods, so every step method must be public,
                    // take no arguments and return boolean. Any failure, such as a missing method
                    // or a null return, is printed and leaves didRun false, yet the step is still
                    // marked executed below.
                    Method eventMethod = getClass()
                            .getMethod(eo.getFuncName());
                    didRun = (Boolean) eventMethod.invoke(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                eo.setHasExecuted(true);
				// For example, on a fresh start encryptDatabase runs at index 0 and returns true.
				// It waits, so the walk stops with CURRENT_STEP 1 and resumes at showAppSplash on
				// the next onResume.
				if (eo.shouldWaitForResult() && didRun) {
					/*
					 * If an event is executed and should wait for a result,
					 * ensure that it does not attempt to execute again.
					 */
					return;
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // onActivityResult runs before onResume, so any state set here is seen by the walk that
        // follows.
        if ( resultCode == Activity.RESULT_OK ) {
            switch(requestCode) {
                case INTENT_SNAP_MAIN: {
                    Bundle returningBundle = data.getExtras();
                    // Records the user's choice, which goToMain, showSnapEventSplash and
                    // goToConferenceMain read on the next pass. The returned intent must carry
                    // extras.
                    boolean hasChosenEvent = returningBundle.getBoolean( QMBundleKeys.APPLICATION_START_EVENT_CHOSEN );
                    User.setUserHasChosenEvent( hasChosenEvent );
                }
                break;
                case INTENT_LOGIN_EVENT_COMPONENT_REQUEST: {
                    // Hands the login result straight back to this activity's own caller and ends
                    // this instance. The step is reset so a later instance starts from the first
                    // step.
                    setResult( Activity.RESULT_OK, data );
                    finish();
                    CURRENT_STEP = 0;
                }
            }
        } else {
            switch ( requestCode ) {
                case INTENT_LOGIN_EVENT_COMPONENT_REQUEST:
                    // Login Unsuccessful, pass onActivityResult...
                    setResult( Activity.RESULT_CANCELED );
                    finish();
                    CURRENT_STEP = 0;
                break;

                // INTENT_INITIAL_LOGIN_REQUEST_CODE is the request code used by the global-login branch of showEventLogin.
                case LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE:
                    // Login Unsuccessful, reset steps
                    CURRENT_STEP = 0;
                break;
            }
        }
	}

    @Override
    protected void bindContents() {
    }

    @Override
    protected void styleViews() {
    }

    @Override
    public void onStart() {
    	super.onStart();
    }

    @Override
    protected void onResume() {
    	super.onResume();

        redirectApplicationStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
    	// Back sends the whole task to the background instead of finishing this activity, so the
    	// start-up state is kept. Keys other than Back and Search return false, leaving them to
    	// the system.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack( true );
    	} else if ( keyCode == KeyEvent.KEYCODE_SEARCH ){
    	    launchSearchView();
    	} else {
            handled = false;
    	}
    	return handled;
    }

    @Override
    public boolean shouldReportAnalytics() {
    	return false;
    }

	@Override
	protected void onDestroy() {
		// The analytics session is stopped only when this activity is the root of its task.
		if ( isTaskRoot() ) {
			QuickAnalytics.stopSession( "" );
		}

        super.onDestroy();
	}

    public boolean goToMain() {
		boolean hasRedirectedForwardSNAP = false;
		// Both branches fire only when no event has been chosen, opening "SnapApp" when that
		// feature is enabled and "SnapSingleEvent" otherwise. The reset to 0 makes the walk
		// restart once the choice comes back through INTENT_SNAP_MAIN. If an event was already
		// chosen, this returns false and the walk moves on.
		if ( QMSnapApp.isEnabled() && !  User.getUserHasChosenEvent() ) {
		    launchDetailsActivityForResult( this, null, "SnapApp", INTENT_SNAP_MAIN );
			hasRedirectedForwardSNAP = true;
			CURRENT_STEP = 0;
		} else if ( ! QMSnapApp.isEnabled() && ! User.getUserHasChosenEvent() ) {
		    launchDetailsActivityForResult( this, null, "SnapSingleEvent", INTENT_SNAP_MAIN );
			hasRedirectedForwardSNAP = true;
			CURRENT_STEP = 0;
		}
		return hasRedirectedForwardSNAP;
	}

	public boolean goToConferenceMain() {
	    boolean hasRedirectedToConferenceMain = false;
	    // Runs when an event has been chosen or the feature is off. It registers for push, opens
	    // the "ConferenceDB.db" database through Database.getInstance, then launches the main
	    // component for the event. It resets the step to 0.
	    if ( User.getUserHasChosenEvent() || !QMSnapApp.isEnabled() ) {
            MySnapEvent.registerForPush();

            Database.getInstance( this, "ConferenceDB.db" );

            String homeKey = QMComponentKeys.getMainEventQMComponentKey( this );
            launchDetailsActivityForResult( this, null, homeKey, INTENT_CONFERENCE_MAIN );
			hasRedirectedToConferenceMain = true;
			CURRENT_STEP = 0;
	    }
	    return hasRedirectedToConferenceMain;
	}

	public boolean encryptDatabase() {
		boolean hasNeedsDBEncryption = false;
        this.overridePendingTransition( 0, 0 );
        // Always returns true, and the step waits, so the walk pauses here. The screen is started
        // without a result, so the walk continues on the next onResume rather than through
        // onActivityResult.
        launchDetailsActivity( new Bundle(), "EncryptDatabase" );
        hasNeedsDBEncryption = true;
		return hasNeedsDBEncryption;
	}

	public boolean showAppSplash() {
		boolean splashWasShown = true;
        this.overridePendingTransition( 0, 0 );
        // Always reports success, but its step does not wait, so the return value does not stop
        // the walk.
        launchDetailsActivityForResult( this, SplashActivity.getIntentBundle( true ), "SplashDetails", INTENT_INITIAL_SPLASH );
		return splashWasShown;
	}

	public boolean showSnapEventSplash() {
        boolean hasShownSnapEventSplash = false;
	    // The event splash is shown only after an event has been chosen, and it is started
	    // directly with an Intent rather than through launchDetailsActivityForResult.
	    if( User.getUserHasChosenEvent() ) {
		    Intent splashIntent = new Intent( this, SplashSnapEventLoadingActivity.class );
	        splashIntent.putExtras( SplashSnapEventLoadingActivity.getIntentBundle( true ) );
	        startActivityForResult( splashIntent, INTENT_SPLASH_EVENT_SPLASH );
	        hasShownSnapEventSplash = true;
	    }
        return hasShownSnapEventSplash;
	}

    public boolean showLogin() {
        Bundle bundle;
        boolean hasRedirected = false;
        // Only a logged-out user is redirected. This activity's own extras are forwarded unchanged
        // to the login screen.
        boolean forceLoginScreen = !User.getUserLoggedIn();
        if (forceLoginScreen) {
            bundle = getIntent().getExtras();
            launchDetailsActivityForResult(this, bundle, "LoginDetails", INTENT_LOGIN_EVENT_COMPONENT_REQUEST);
            hasRedirected = true;
        }
        return hasRedirected;
    }

        public boolean showEventLogin() {
        boolean hasShownEventLogin = false;
        // Two cases. Global login uses request INTENT_INITIAL_LOGIN_REQUEST_CODE, which only resets the steps on failure. An
        // explicit login request from getShowLoginIntentBundle, with a component index, returns
        // its result to this activity's caller.
        if ( QMSnapEvent.isGlobalLogin() && !User.getUserLoggedIn() && MySnapEvent.hasCurrentMySnapEvent()) {
            // When the feature is off, the login screen is told to hide the home display.
            Bundle b = new Bundle();
            if ( !QMSnapApp.isEnabled() ) {
                b.putBoolean( "setDisplayShowHomeEnabled", false );
            }
            launchDetailsActivityForResult( this, b, "LoginDetails", LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE );
            hasShownEventLogin = true;
        } else if ( getIntent().getExtras() != null &&
                getIntent().getExtras().getBoolean( QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, false ) &&
                getIntent().getExtras().containsKey( "component_index" ) ) {
            launchDetailsActivityForResult( this, getIntent().getExtras(), "LoginDetails", INTENT_LOGIN_EVENT_COMPONENT_REQUEST );
            hasShownEventLogin = true;
        }
        // Returns false when neither case applies, letting the walk continue to
        // goToConferenceMain.
        return hasShownEventLogin;
    }

    public boolean registerPush() {
        // Always returns true, but its step does not wait, so the walk continues at once.
        MyGCM.register(this);
        return true;
    }

    public boolean playIntroVideo() {
        boolean playedVideo = false;
        // getIdentifier returns 0 when no raw resource has that name, so a configured name without
        // a bundled file counts as having no video. The return value tells the walk whether a
        // screen was launched.
        boolean hasIntroVideo = !TextUtils.isEmpty(Globals.SETTINGS.VIDEO_INTRO_NAME) && getResources().getIdentifier(Globals.SETTINGS.VIDEO_INTRO_NAME, "raw", getPackageName()) != 0;
        if (hasIntroVideo) {
            Bundle bundle = new Bundle();
            int videoURI = getResources().getIdentifier(Globals.SETTINGS.VIDEO_INTRO_NAME, "raw", getPackageName());
            bundle.putInt(QMBundleKeys.VIDEOS_URI, videoURI);
            bundle.putBoolean(QMBundleKeys.VIDEOS_SHOW_CONTROLS, false);
            launchDetailsActivityForResult(this, bundle, "VideoDetails", INTENT_INITIAL_VIDEO);
        }
        return hasIntroVideo;
    }

    /**
     * A linear search by method name that returns the index in REDIRECTS, such as 5 for
     * "showEventLogin". An unknown name returns 0, which starts the walk from the first step.
     */
    private static int getStep(String funcName) {
        int step = 0;
        for (int i = 0; i < REDIRECTS.size(); i++) {
            EventObject eo = REDIRECTS.get(i);
            if (eo.getFuncName().equals(funcName)) {
                step = i;
                break;
            }
        }
        return step;
    }
}
