/*
 * Runs the main navigation-drawer screen: a left drawer filled by a home screen container
 * fragment, and a content frame that shows the fragment of the currently selected component.
 * Drawer and listing selections update the current and previous component fields. When the drawer
 * is open, the fragment swap waits for the drawer-close callback, so the new content loads after
 * the close animation. Components without a fragment mapping start their own activity, after which
 * the previous component is shown again. Login-required components show a warning fragment and can
 * start a login screen, whose result returns through onActivityResult. Between onStart and onStop
 * a broadcast receiver and the event bus are registered, and component names plus the background
 * flag are kept across recreation through the saved state bundle.
 */
package com.dralatix.conference.start;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.login.LoginForComponentWarningFragment;
import com.dralatix.conference.start.adapter.DrawerItem;
import com.dralatix.conference.start.event.MainDrawerStatusEvent;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMWebActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMComponentKeys;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QMHomeScreenContainer;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Literal;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.model.User;
import com.dralatix.quickstart.service.DatabaseUpdateService;
import com.dralatix.tools.bus.QPOttoBus;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BackgroundDatabaseUpdateReminder;
import com.dralatix.utility.BackgroundMessageUpdater;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.conference.login.LoginActivity;

import java.lang.reflect.Constructor;
import java.util.HashSet;
import java.util.Set;

/**
 * The overridden listener callbacks, such as onComponentListingItemClicked,
 * requestLoginForComponent and requestReturnToPreviousState, are how choices made inside hosted
 * fragments reach this activity.
 */
public class MainDrawerActivity extends QMActionBarFragmentActivity implements
        LoginForComponentWarningFragment.LoginPromptFragmentListener, MainEventComponentListingFragment.MainEventComponentListingListener {

    /**
     * Message code sent to observers, with the component index as payload, each time a
     * fragment-backed component is selected for the content frame.
     */
    public static final int MSG_MAIN_DRAWER_ITEM_SELECTED = 99;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * The drawer panel itself; it is the view passed to isDrawerOpen, openDrawer and closeDrawer,
     * and its container id leftDrawerContent receives the drawer fragment.
     */
    private View mLeftDrawer;

    // Content image frame used to enable fade in/out effect
    private View mContentView;

    /**
     * Drives the action bar title, the custom view, back handling and what is restored after
     * recreation; it may be null when the main background image is showing instead of a component.
     */
    private QMComponent mComponentShowingCurrent = null;
    /**
     * Only one step of history is kept: each new selection moves the current component here and
     * overwrites whatever was stored before.
     */
    private QMComponent mComponentShowingPrevious = null;

    /**
     * Set when a new component is chosen; onDrawerClosed consumes it and loads
     * mComponentShowingCurrent only after the drawer finishes closing.
     */
    private boolean isRequestChangeToFragments = false;
    /**
     * True after showMainBackground put the default image behind an empty content frame; the next
     * fragment load calls setBackground() to restore the normal background and clears it.
     */
    private boolean isBackgroundSetToMainDefault = false;

    protected BroadcastReceiver mAppXMLDownloadBroadcastReceiver;
    /**
     * Used only as a marker: non-null means the receiver is currently registered, so onStart
     * registers at most once and onStop unregisters only what was registered.
     */
    protected Intent mAppXMLDownloadRegisteredReceiverIntent;

    /**
     * Built in setupBackgroundUpdates during onCreate, so it exists before onStart first registers
     * the receiver with it.
     */
    private IntentFilter mAppXMLUpdateFilter;
    protected BackgroundMessageUpdater mMessageUpdater;

    /**
     * Written by the broadcast receiver and read in onStart; the reparse is deferred rather than
     * done inside onReceive.
     */
    private boolean mShouldRefreshAppXML = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupActivity looks up the drawer, panel and content views
        // by id.
        setContentView(R.layout.main_drawer);

        // getBoolean defaults to false, so the database update service starts whenever the
        // launching intent's "activityArgument" extra is missing or false.
        if(!getIntent().getExtras().getBoolean("activityArgument")){
            startService(new Intent(this, DatabaseUpdateService.class));
        }

        // Components are restored by name through QMComponent.getComponentByName; a missing or
        // empty name leaves the field null.
        if (savedInstanceState != null) {
            String currentComponentName = savedInstanceState.getString("mainEventCurrentComponentShowingName");
            if (!TextUtils.isEmpty(currentComponentName)) {
                mComponentShowingCurrent = QMComponent.getComponentByName(currentComponentName);
            }
            String previousComponentName = savedInstanceState.getString("mainEventPreviousComponentShowingName");
            if (!TextUtils.isEmpty(previousComponentName)) {
                mComponentShowingPrevious = QMComponent.getComponentByName(previousComponentName);
            }

            isBackgroundSetToMainDefault = savedInstanceState.getBoolean("mainEventIsBackgroundSetForMainDefault", false);
        }

        // On a fresh start, or when no current name was saved, the default comes from the main
        // home screen container; it may still be null, in which case bindContents shows the
        // background image.
        if (mComponentShowingCurrent == null) {
            mComponentShowingCurrent = getDefaultComponentToDisplayInMainContent();
        }

        // Order matters: setupActivity finds the views that bindDrawerMenu and bindContents use,
        // and setupBackgroundUpdates builds the receiver and filter before onStart registers them.
        setupActivity();
        setupBackgroundUpdates();

        bindContents();
        styleViews();
    }

    @Override
    protected boolean shouldRequestActionBarDeterminateProgressBar() {
        // Asks the base activity for a determinate progress bar in the action bar.
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after restoration makes the drawer indicator match whether the drawer was left
        // open or closed.
        mDrawerToggle.syncState();
    }

    // Pass configuration changes on to the drawer toggle
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onStart() {
    	super.onStart();

        // A reparse is needed either when the receiver flagged an xmlUpdated broadcast or when the
        // "applicationHasChangedLocale" preference was set.
        if (   mShouldRefreshAppXML
            || QMSharedPreferenceUtility.getBooleanSharedPreferences(this, "applicationHasChangedLocale", false)) {

            QMGlobalsXMLParser.parseSnapEventApplicationXML(this);

            // Disable this to indicate app.xml has been parsed
            QMSharedPreferenceUtility.putBooleanSharedPreferences(this,
                    "applicationHasChangedLocale", false);

            // Clearing both triggers here means the next onStart does not reparse again unless a
            // new broadcast or locale change arrives.
            mShouldRefreshAppXML = false;

            // Re-bind the Snap app drawer
            bindDrawerMenu();

            // Re-bind the action bar title
            updateTitle();
        }

        // The receiver is registered only while the activity is started, so an update broadcast is
        // noticed only then and acted on at the following onStart.
        if (mAppXMLDownloadRegisteredReceiverIntent == null) {
            registerReceiver(mAppXMLDownloadBroadcastReceiver,
                    mAppXMLUpdateFilter);
            mAppXMLDownloadRegisteredReceiverIntent = new Intent(
                    "com.dralatix.quickstart.database.xmlUpdated");
        }

        // Bus registration is paired with the unregister in onStop so events reach this activity
        // only while it is started.
        QPOttoBus.getInstance().register(this);
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();

        // R.id.layout is the DrawerLayout that holds both the content frame and the left drawer
        // panel.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.layout);
        mLeftDrawer = findViewById(R.id.leftDrawerContent);
        mContentView = findViewById(R.id.content);

        ActionBar ab = getSupportActionBar();
        // The up affordance is enabled only on a visible action bar; the drawer toggle then uses
        // the home button, handled as android.R.id.home in onOptionsItemSelected.
        if (ab != null) {
            if (ab.isShowing()) {
                ab.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    /**
     * Starts the periodic message updater now and prepares, but does not register, the app.xml
     * update receiver; onDestroy stops the updater.
     */
    private void setupBackgroundUpdates() {
        // Set up background message updates
        mMessageUpdater = new BackgroundMessageUpdater(this);
        mMessageUpdater.startMessageUpdate();

        mAppXMLUpdateFilter = new IntentFilter(
                "com.dralatix.quickstart.database.xmlUpdated");
        mAppXMLDownloadBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(
                        "com.dralatix.quickstart.database.xmlUpdated")) {
                    // Only sets a flag; parsing app.xml and rebinding the drawer happen in
                    // onStart.
                    mShouldRefreshAppXML = true;
                }
            }
        };
    }

    /**
     * Binds the drawer first, then fills the content frame with the current component, or with the
     * main background image when there is none.
     */
    @Override
    protected void bindContents() {

        // Set up the Snap Main Drawer Menu
        bindDrawerMenu();

        if (mComponentShowingCurrent != null) {
            handleQMComponentMenuSelect(mComponentShowingCurrent);
        } else {
            showMainBackground();
        }
    }

    @Override
    protected void styleViews() {
    }

    /**
     * Called from onCreate and again from onStart after a reparse; each call commits a fresh
     * left-position container fragment and creates a new toggle, which replaces the previous
     * DrawerListener.
     */
    private void bindDrawerMenu() {
        MainEventDrawerContainerFragment drawerContainerFrag = MainEventDrawerContainerFragment
                .newInstance(QMHomeScreenContainer.HOME_SCREEN_CONTAINER_POSITION_TYPE.left);

        // Replace the container fragment in the drawer with the new home screen container based on the changed locale
        getSupportFragmentManager().beginTransaction() //
                .replace(R.id.leftDrawerContent, drawerContainerFrag) //
                .commit();

        // set a custom shadow that overlays the main content when the drawer
        // opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
        mDrawerLayout, /* DrawerLayout object */
        R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
        R.string.BUTTON_OK, /* "open drawer" description for accessibility */
        R.string.BUTTON_CANCEL /* "close drawer" description for accessibility */
        ) {
            // If a selection is pending, the content frame was already emptied, so the new
            // component loads now; otherwise only the title is restored. Either way the menu is
            // rebuilt for the closed state, and MainDrawerStatusEvent(true) means closed.
            public void onDrawerClosed(View view) {
                if (isRequestChangeToFragments) {
                    isRequestChangeToFragments = false;

                    // handle fragment change after animation to hide current
                    // content, to allow for smoother transition to new fragment
                    // changes
                    handleQMComponentMenuSelect(mComponentShowingCurrent);
                } else {
                    // restore action bar title to correct values provided or to
                    // the application name
                    updateTitle();
                }
                supportInvalidateOptionsMenu();

                // Notify the current content fragment that the drawer is closed
                QPOttoBus.getInstance().post(new MainDrawerStatusEvent(true));
            }

            // Clearing the title and invalidating the menu lets onPrepareOptionsMenu show the
            // drawer items; MainDrawerStatusEvent(false) means the drawer is open.
            public void onDrawerOpened(View drawerView) {
                supportInvalidateOptionsMenu();
                setTitle("");
                // Notify the current content fragment that drawer is open
                QPOttoBus.getInstance().post(new MainDrawerStatusEvent(false));

                handleActionBarCustomView(true);
            }
        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * With a component the title is its own title and the activity feed custom view is
     * re-evaluated; with none, the application short name is shown.
     */
    private void updateTitle() {
        if (mComponentShowingCurrent != null) {
            setTitle(mComponentShowingCurrent.getTitle());
            handleActionBarCustomView(false);
        } else {
            setTitle(QMSnapEvent.APPLICATION.APP_SHORT_NAME);

        }
    }

    
    /**
     * Does nothing unless the action bar has a custom view. For the "ActivityFeed" component the
     * custom view replaces the title and is hidden only while the drawer is open; for any other
     * component it is disabled and hidden.
     */
    private void handleActionBarCustomView(boolean isDrawerOpen ){
        ActionBar ab = getSupportActionBar();
        View customView = ab.getCustomView();
        if(customView != null) {
            if(mComponentShowingCurrent != null && "ActivityFeed".equals(mComponentShowingCurrent.getName())){
                ab.setDisplayShowCustomEnabled(true);
                customView.setVisibility(isDrawerOpen ? View.GONE : View.VISIBLE);
                setTitle("");
            } else {
                ab.setDisplayShowCustomEnabled(false);
                customView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Handler to handle click for component fragment displayed from the
     * MainEventComponentListingFragment component
     * 
     */
    @Override
    public void onComponentListingItemClicked(Object obj, int position) {
        // Accepts either a DrawerItem, which is unwrapped and skipped if it has no component, or a
        // QMComponent; objects of any other type are ignored.
        if (obj instanceof DrawerItem) {
            DrawerItem drawerItem = (DrawerItem) obj;
            QMComponent qmComponent = drawerItem.getQMComponent();
            if (qmComponent != null) {
                onComponentLoadFromDrawer(qmComponent);
            }
        } else if (obj instanceof QMComponent) {
            QMComponent qmComponent = (QMComponent) obj;
            onComponentLoadFromDrawer(qmComponent);
        }
    }

    /**
     * Re-selecting the component already shown, compared by id, only closes the drawer. Otherwise
     * the current component becomes previous and the pending flag is set. For example, with A
     * shown and the drawer open, picking B makes previous A and current B, empties the content
     * frame, and closes the drawer, whose callback then loads B.
     */
    private void onComponentLoadFromDrawer(QMComponent qmComponent) {

        // User clicked the active view again, so just close the drawer
        if (mComponentShowingCurrent != null
                && mComponentShowingCurrent.getId().equals(
                        qmComponent.getId())) {
            mDrawerLayout.closeDrawers();
        } else {
            mComponentShowingPrevious = mComponentShowingCurrent;
            mComponentShowingCurrent = qmComponent;
            isRequestChangeToFragments = true;

            // fade out the current frag
            QMComponentKeys.COMP_FRAG_MAP compFrag = QMComponentKeys.COMP_FRAG_MAP
                    .getComponentFragment(mComponentShowingCurrent);
            // Only when the new component has a fragment mapping are the previous component's
            // hidden fragments and the visible content removed; an activity-launching component
            // leaves the old content in place, because that content is restored afterwards.
            if (compFrag != null) {

                // Remove the hidden fragments of the previous component
                cleanupHiddenFragments(mComponentShowingPrevious);

                //Now perform fade out animation of current fragemnt
                fadeCurrentFragment();
            }

            // When the drawer is open, closing it hands the load to onDrawerClosed; when it is
            // already closed, nothing would trigger that callback, so the component loads
            // immediately.
            if (mDrawerLayout.isDrawerOpen(mLeftDrawer)) {
                mDrawerLayout.closeDrawers();
            } else {
                handleQMComponentMenuSelect(qmComponent);
            }
        }
    }

    /**
     * Removes whatever fragment occupies the content frame, if any, leaving it empty until the
     * next component loads.
     */
    private void fadeCurrentFragment() {
        // fade out the current frag
        if (getSupportFragmentManager().findFragmentById(R.id.content) != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(getSupportFragmentManager().findFragmentById(
                            R.id.content)).commit();
        }
    }

    /**
     * Fragments of the classes this component lists as invisible are looked up by tag, where the
     * tag is the class's simple name, and all matches are removed in a single transaction. Classes
     * with no matching fragment are skipped, and a null component or empty list commits nothing.
     */
    private void cleanupHiddenFragments(QMComponent comp) {
        if (comp != null) {
            QMComponentKeys.COMP_FRAG_MAP compFrag = QMComponentKeys.COMP_FRAG_MAP
                    .getComponentFragment(comp);
            if (compFrag != null) {
                Class<?>[] invisibleFragments = compFrag
                        .getFragmentClassInvisible();

                if (invisibleFragments != null && invisibleFragments.length > 0) {

                    FragmentTransaction transaction = getSupportFragmentManager()
                            .beginTransaction();

                    for (Class<?> invisibleFragmentClass : invisibleFragments) {
                        Fragment frag = getSupportFragmentManager()
                                .findFragmentByTag(
                                        invisibleFragmentClass.getSimpleName());
                        if (frag != null) {
                            transaction.remove(frag);
                        }
                    }

                    transaction.commit();
                }
            }
        }
    }

    /**
     * comp must be non-null. The login check comes first, so a component that
     * QMComponent.isLoginRequired reports on is never loaded or launched here. Next, components
     * without a fragment mapping are launched as activities. Only the remaining ones get a
     * fragment in the content frame.
     */
    private void handleQMComponentMenuSelect(final QMComponent comp) {

        QMComponentKeys.COMP_FRAG_MAP compFrag = QMComponentKeys.COMP_FRAG_MAP
                .getComponentFragment(comp);
        // The component's argument and extras bundle is fetched up front but used only in the
        // fragment branch below.
        Bundle bundle = comp.getComponentArgumentAndExtrasBundle();

        if (QMComponent.isLoginRequired(comp.getName())) {
            // Prompt end user/Show warning that this component requires login
            if (User.getUserHasSeenComponentLoginWarningOnMainMenu()) {
                showLoginWarningForComponent(comp);
            } else {
                User.setUserHasSeenComponentLoginWarningOnMainMenu(true);
                showLoginWarningForComponent(comp);
                // The login result comes back with request code INTENT_INITIAL_LOGIN_REQUEST_CODE and is handled in
                // onActivityResult.
                performLogin(comp.getComponentIndex()); // show login directly
                                                        // - don't require
                                                        // them to click again
            }
        } else if (compFrag == null) {

            setTitle(comp.getTitle());
            // QMComponent doesn't have a fragment, handle the launching the
            // corresponding Snap that does not have a Main Drawer UI
            boolean wasSuccessful = launchComponent(comp);
            if (wasSuccessful) {
                mComponentShowingCurrent = mComponentShowingPrevious;
                if (mComponentShowingPrevious != null) {
                    handleQMComponentMenuSelect(mComponentShowingPrevious);
                }
            } else {
                ActivityUtility.showShortToastMessage(this,
                        "Currently unsupported");
            }
        } else {

            // Leaves the default-background state before any fragment is shown, so the normal
            // background is restored.
            if (isBackgroundSetToMainDefault) {
                isBackgroundSetToMainDefault = false;
                setBackground();
            }
            // The hosted fragment reads its component from these arguments, so both keys are added
            // to the component's own bundle before it becomes the fragment's arguments.
            bundle.putInt("component_index", comp.getComponentIndex());
            bundle.putString("component_name", comp.getName());
            this.notifyObservers(MSG_MAIN_DRAWER_ITEM_SELECTED, Integer.valueOf(comp.getComponentIndex()));

            // For components whose mapping has tabs, this branch loads no fragment.
            if (!compFrag.hasTabs()) {
                try {
                    resetActionBarTitle();
                    handleActionBarCustomView(false);
                    // Instantiation is reflective and needs a public no-argument constructor; any
                    // failure, including a class that is not a QMFragment, is caught and reported
                    // in a toast naming the class.
                    Constructor fragmentDefaultConstructor = compFrag
                            .getFragmentClass().getConstructor();
                    QMFragment fragment = (QMFragment) fragmentDefaultConstructor
                            .newInstance();
                    // The title is first reset, and the component title is set only when the new
                    // fragment asks for it through setTitleInActionBar.
                    if(fragment.setTitleInActionBar()){
                        setTitle(comp.getTitle());
                    }
                        
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                            .replace(R.id.content, fragment).commit();
                   
                    // Makes the content frame visible in case it was hidden.
                    showFragmentContent();
                } catch (Exception e) {
                    e.printStackTrace();
                    ActivityUtility.showSmartToastMessage(
                            this,
                            "Could not instantiate and load "
                                    + compFrag.getFragmentClass());
                }
            }
        }
    }

    /**
     * Resolution goes through the main-position home screen container. No container gives null. A
     * component container gives its component, or the first visible component if it has none. A
     * "none" container gives null, meaning the background image. Any other container type falls
     * back to the first visible component.
     */
    private QMComponent getDefaultComponentToDisplayInMainContent() {
        QMComponent componentToLoad;
        QMHomeScreenContainer container = QMHomeScreenContainer
                .getHomeScreenContainersByPositionType(QMHomeScreenContainer.HOME_SCREEN_CONTAINER_POSITION_TYPE.main);
        if (container == null) {
            componentToLoad = null;
        } else {
            if(container.getContainerType().equals(QMHomeScreenContainer.HOME_SCREEN_CONTAINER_TYPE.component) ){
                componentToLoad = container.getQMComponent();
                if(componentToLoad == null){
                    componentToLoad = QMComponent.getComponentFirstVisible();
                }
            }else if(container.getContainerType().equals(QMHomeScreenContainer.HOME_SCREEN_CONTAINER_TYPE.none)){
                componentToLoad = null;
            }else{
                // Fall back to the first visible component
                componentToLoad = QMComponent.getComponentFirstVisible();
            }
        }

        return componentToLoad;
    }

    @Override
    public void requestReturnToPreviousState() {
        // Invoked from a hosted fragment; the content goes back one step, as described in
        // returnToPreviousComponent.
        returnToPreviousComponent();
    }

    /**
     * Falls back in order: the previous component, then the default component, then the plain
     * background image.
     */
    private void returnToPreviousComponent() {
        mComponentShowingCurrent = mComponentShowingPrevious;
        if (mComponentShowingCurrent != null) {
            handleQMComponentMenuSelect(mComponentShowingCurrent);
        } else {
            mComponentShowingCurrent = getDefaultComponentToDisplayInMainContent();
            if (mComponentShowingCurrent != null) {
                handleQMComponentMenuSelect(mComponentShowingCurrent);
            } else {
                showMainBackground();
            }
        }
    }

    /**
     * Removes any content fragment and shows the "image_main_bg" drawable, or bg_views_default
     * when that is not available; the flag set at the end lets the next fragment load restore the
     * background.
     */
    private void showMainBackground() {

        setTitle(QMSnapEvent.APPLICATION.APP_SHORT_NAME);
        Fragment mainContentFrag = getSupportFragmentManager().findFragmentById(
                R.id.content);
        if (mainContentFrag != null) {
            getSupportFragmentManager().beginTransaction()
                    .remove(mainContentFrag).commit();
        }
        Drawable mainImageBackgroundDrawable = DrawableUtility.getDrawable(
                this, "image_main_bg", R.drawable.bg_views_default);
        setBackground(mainImageBackgroundDrawable);

        isBackgroundSetToMainDefault = true;
    }

    /**
     * Makes the content frame visible; every path that puts a fragment into the frame calls this.
     */
    private void showFragmentContent() {
        // Handle state in which main content displays Snap Component Fragment,
        // with exception for Component with NO fragment
        TextUtility.setViewVisibility(mContentView, View.VISIBLE);
    }

    /**
     * launches Snaps or Activities that do not have similar UI to the Main
     * Drawer UI
     * 
     * @param comp
     *            The QMComponent to be launched
     */
    private boolean launchComponent(QMComponent comp) {

        // Launching is allowed when the component needs no login, or when it needs one and the
        // user is logged in; otherwise the login screen is started and the method still reports
        // success.
        boolean wasSuccessful = true;
        boolean launch = false;
        if (comp.isRequireLogin() && User.getUserLoggedIn()) {
            launch = true;
        } else if (!comp.isRequireLogin()) {
            launch = true;
        }

        if (!launch) {
            performLogin(comp.getComponentIndex());
        } else {
            int componentIndex = comp.getComponentIndex();
            // A negative component index is treated as unsupported, and the caller shows a toast.
            if (componentIndex < 0) {
                return false;
            }

            try {
                // The activity class is resolved by name through reflection; a missing class
                // returns false. The started activity receives only component_index.
                Intent intent = new Intent(this, Class.forName(comp.getClassName()));
                Bundle bundle = new Bundle();
                bundle.putInt("component_index", componentIndex);
                intent.putExtras(bundle);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                wasSuccessful = false;
                ActivityUtility.showDebugMessage(this, "Class not found exception: " + comp.getClassName());
            }
        }
        return wasSuccessful;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            final Intent data) {
        boolean resultIsHandled = false;
        // Only RESULT_OK results are examined here; everything else goes straight to the base
        // class.
        if (resultCode == RESULT_OK) {

            Bundle bundle = null;
            if (data != null) {
                bundle = data.getExtras();
            }
            // INTENT_INITIAL_LOGIN_REQUEST_CODE is the request code used by performLogin and showSettings for the login
            // screen.
            if (requestCode == LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE) {
                if (bundle != null && bundle.containsKey("component_index")) {
                    resultIsHandled = true;
                    String homeScreenPositionType = bundle
                            .getString(QMBundleKeys.MAIN_SCREEN_DRAWER_POSITION_TYPE);
                    // A drawer position type in the result means content inside a drawer container
                    // changed; with no position type, the result names a component to open.
                    if(!TextUtils.isEmpty(homeScreenPositionType)){
                        if(homeScreenPositionType.equals(QMHomeScreenContainer.HOME_SCREEN_CONTAINER_POSITION_TYPE.left.name())){
                            // refresh any content bound to the views, by queueing the refresh
                            // for execution after the view was restored (via the bundle)
                            Handler handler = new Handler(Looper.getMainLooper());
                            // Posting to the main looper defers the refresh until after this
                            // callback returns, so the drawer fragment restored from state exists
                            // when it runs.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // refresh fragments or QMListviews
                                    // contained in the container
                                    
                                    Fragment frag = getSupportFragmentManager().findFragmentById(R.id.leftDrawerContent);
                                    if(frag instanceof QMFragment){
                                        ((QMFragment)frag).refresh();
                                    }
                                }
                            });
                        }else if(homeScreenPositionType.equals(QMHomeScreenContainer.HOME_SCREEN_CONTAINER_POSITION_TYPE.right.name())){
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                }
                            });
                        }
                        
                    }else{
                        // The component is looked up by index from the login result and opened in
                        // a posted runnable, so it loads after the activity has resumed and its
                        // views are laid out.
                        final int componentIndex = bundle.getInt("component_index");
                        final QMComponent comp = QMComponent
                                .getComponentWithIndex(componentIndex);
                        // queue execution until after return and requested view and is
                        // laid out at the proper location (through the bundle)
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
    
                            @Override
                            public void run() {
                                handleQMComponentMenuSelect(comp);
                            }
                        });
                    }
                }
    
            } else if (bundle != null) {
                // Results for any other request code are sent to observers under message 3, with
                // the extras when present; they are not marked handled, so the base class also
                // receives them.
                mObservable.notifyObservers(3, bundle, null);
            } else {
                mObservable.notifyObservers(3);
            }

        }

        // Anything not consumed above, including non-OK results, still reaches the base
        // implementation.
        if(!resultIsHandled){
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Compares component indices with the default component. Both being null counts as default.
     * For example, a default index of 0 with a current index of 4 gives false, so back returns to
     * the default.
     */
    private boolean isMainContentFragentTheDefaultFragment() {
        boolean isDefaultFragment = true;
        QMComponent defaultComponent = getDefaultComponentToDisplayInMainContent();
        if (defaultComponent != null) {
            if (mComponentShowingCurrent == null
                    || mComponentShowingCurrent.getComponentIndex() != defaultComponent.getComponentIndex()) {
                isDefaultFragment = false;
            }
        } else if (mComponentShowingCurrent != null) {
            isDefaultFragment = false;
        }
        return isDefaultFragment;
    }

    /**
     * Clears the history as well, so going back again from the default leaves the screen rather
     * than returning to an older component.
     */
    private void resetToDefaultFragment() {
        mComponentShowingCurrent = getDefaultComponentToDisplayInMainContent();
        mComponentShowingPrevious = null;

        if (mComponentShowingCurrent == null) {
            showMainBackground();
        } else {
            handleQMComponentMenuSelect(mComponentShowingCurrent);

            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Back works in three stages: close an open drawer, then return to the default content, then
     * leave. Leaving finishes the activity after resetting the Snap app when Snap app mode is
     * enabled; otherwise the task moves to the background and this activity is kept.
     */
    private void onBackAction() {
        if (mDrawerLayout.isDrawerOpen(mLeftDrawer)) {
            mDrawerLayout.closeDrawer(mLeftDrawer);
        } else {
            boolean isCurrentFragmentDefaultFragment = isMainContentFragentTheDefaultFragment();
            if (!isCurrentFragmentDefaultFragment) {
                // Return to the default content
                resetToDefaultFragment();
            } else {
                if (QMSnapApp.isEnabled()) {
                    QMSnapApp.reset();
                    finish();
                } else {
                    moveTaskToBack(true);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Only the first back event counts; repeated back events fall through to the final branch
        // and are reported as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackAction();
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            ActivityUtility.showDebugMessage(this, "Search clicked");
            launchSearchView();
        } else {
            handled = false;
        }

        // Returning true for back stops the default key handling from finishing the activity
        // directly.
        return handled;
    }

    private void performUpdate() {
        // Without a connection only a missing-internet toast is shown; otherwise an update is
        // forced for the currently selected event locale.
        if (!Globals.isOnline(this)) {
            ActivityUtility.showMissingInternetToast(this);
        } else {

        	BackgroundDatabaseUpdateReminder reminder = BackgroundDatabaseUpdateReminder.getInstance(null);
    		reminder.forceUpdate("", "", MySnapEvent.getCurrentSnapEventSelectedLocale(), false);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean handled = false;

        // The drawer menu is inflated only while the drawer is open; the drawer callbacks call
        // supportInvalidateOptionsMenu so this runs again on each open and close.
        if (mDrawerLayout.isDrawerOpen(mLeftDrawer)) {
            // Inflate the menu; this adds items to the action bar if it is
            // present.
            getMenuInflater().inflate(R.menu.main_menu, menu);

            handled = true;
        } else {
            handled = super.onCreateOptionsMenu(menu);
        }

        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean handled = false;
        // If the nav drawer is open, hide action items related to the content
        // view
        if (mDrawerLayout.isDrawerOpen(mLeftDrawer)) {
            // While the drawer is open, only about, update, snap home and settings stay visible,
            // and every item's icon is tinted with the navigation text colour.
            Set<Integer> setOfMenuItemsToKeep = new HashSet<Integer>();
            setOfMenuItemsToKeep.add(R.id.main_about);
            setOfMenuItemsToKeep.add(R.id.main_update);
            setOfMenuItemsToKeep.add(R.id.snap_home);
            setOfMenuItemsToKeep.add(R.id.settings);

            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (!setOfMenuItemsToKeep.contains(item.getItemId())) {
                    item.setVisible(false);
                }
                BitmapDrawableUtility.styleDrawable(item.getIcon(),
                        QMDefaultStyleSheet.getNavigationTextColor());

            }
            // Even among the kept items, snap home is removed when Snap app mode is off, and
            // settings is removed for a logged-out user.
            if (!QMSnapApp.isEnabled()) {
                menu.removeItem(R.id.snap_home);
            }
            if (!User.getUserLoggedIn()) {
                menu.removeItem(R.id.settings);
            }

            updateOptionsMenuTitle(menu);
            handled = true;
        } else {
            updateOptionsMenuTitle(menu);
        }

        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
        // The home button opens the drawer when it is closed and closes it when it is open.
        case android.R.id.home:
            // Toggle the drawer when the Home button is pressed
            if (mDrawerLayout.isDrawerOpen(mLeftDrawer)) {
                mDrawerLayout.closeDrawer(mLeftDrawer);
            } else {
                mDrawerLayout.openDrawer(mLeftDrawer);
            }
            break;
        case R.id.search:
            // Search is left unhandled so other handlers can process it.
            handled = false;
            break;
        case R.id.main_update:
            // Perform Update via the background service from this UI
            performUpdate();
            break;
        case R.id.snap_home:
            Bundle bundle = new Bundle();
            // Opens the application start screen and resets the current Snap app.
            launchDetailsActivity(bundle, "ApplicationStart");

            // The 'Snap Switcher' menu option has been selected, so reset
            // the current Snap being viewed
            QMSnapApp.reset();
            break;
        case R.id.settings:
            showSettings();
            break;
        case R.id.main_about:
            showInfo();
            break;
        
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }

        return handled;
    }

    /**
     * A logged-in user goes to "My Profile". A logged-out user gets the login screen with the
     * launchSetting flag when global login or settings are enabled, and "My Profile" otherwise.
     * The login result returns under the shared request code.
     */
    private void showSettings() {
        if (User.getUserLoggedIn()) {
            Bundle bundle = new Bundle();
            launchDetailsActivity(bundle, "My Profile");
        } else {
            if (QMSnapEvent.isGlobalLogin() || QMSnapEvent.isSettingsEnabled()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("com.dralatix.applicationstart.launchSetting", true);
            launchDetailsActivityForResult(this, bundle, "LoginDetails", LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE);
            } else {
                Bundle bundle = new Bundle();
                launchDetailsActivity(bundle, "My Profile");
            }
        }

    }

    @Override
    public void requestLoginForComponent(QMComponent comp, Bundle extras) {
        // The fragment's extras are merged into the login bundle so they come back with the login
        // result.
        performLogin(comp.getComponentIndex(), extras);
    }

    /**
     * Replaces the content with the warning fragment for this component; mComponentShowingCurrent
     * still refers to the login-required component.
     */
    private void showLoginWarningForComponent(QMComponent comp) {
        LoginForComponentWarningFragment frag = LoginForComponentWarningFragment
                .newInstance(comp);

        getSupportFragmentManager().beginTransaction()
        .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
        .replace(R.id.content, frag).commit();
        
        showFragmentContent();

    }


    /**
     * Starts from ApplicationStart's login bundle for the component index; extras with the same
     * keys overwrite its values. The result is handled in onActivityResult under
     * INTENT_INITIAL_LOGIN_REQUEST_CODE.
     */
    private void performLogin(int componentIndex, Bundle extras) {

        Bundle bundle = ApplicationStart.getShowLoginIntentBundle(componentIndex);
        if (extras != null) {
            bundle.putAll(extras);
        }

        launchDetailsActivityForResult(this, bundle, "LoginDetails", LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE);
    }
    private void performLogin(int componentIndex) {

        performLogin(componentIndex, null);

    }


    private void showInfo() {
        // The component extra "infoHtml" takes precedence over the literal of the same key; if
        // both are empty, nothing is shown.
        String infoHtml = qComponent.getExtraWithKey("infoHtml");
        if (TextUtils.isEmpty(infoHtml)) {
            infoHtml = Literal.getLiteralStringByKey("infoHtml");
        }
        if (!TextUtils.isEmpty(infoHtml)) {

            // Add Version information
            String versionName = getTemplateVersion();
            // A version paragraph is appended to the HTML; with version name N, build code C and
            // template version T it reads "Version: N_C (T)".
            infoHtml = infoHtml.concat("<p>Version: ").concat(versionName).concat("</p>");

            if (!TextUtils.isEmpty(infoHtml)) {

                Bundle bundle = QMWebActivity.setBundleForQMWebActivity(
                        false, false, false, false,
                        L.getString(L.LABEL_ABOUT, "About"), null, infoHtml);
                // The about page is shown in the web view screen, titled with the localized
                // "About" label, on a white background.
                bundle.putInt("activity_backgroundColor", Color.WHITE);
                launchDetailsActivity(bundle, "WebView");
            }
        }
    }

    /**
     * Builds "versionName_versionCode (TemplateVersion)"; any failure is logged and an empty
     * string is returned, so the about page then shows an empty version.
     */
    private String getTemplateVersion() {
        String versionString = "";
        try {
            String templateVersion = this
                    .getString(R.string.TemplateVersion);
            int build = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            String version = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            versionString = version + "_" + build + " (" + templateVersion + ")";
        } catch (Exception e) {
            QL.with(this).d(e.getMessage());
        }

        return versionString;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Null components are simply not written, which makes onCreate leave them null on restore;
        // the keys match the ones read there.
        if(mComponentShowingCurrent != null){
            outState.putString("mainEventCurrentComponentShowingName", mComponentShowingCurrent.getName());
        }
        if(mComponentShowingPrevious != null){
            outState.putString("mainEventPreviousComponentShowingName", mComponentShowingPrevious.getName());
        }
        
        // remember if forced background set for use with orientations
        outState.putBoolean("mainEventIsBackgroundSetForMainDefault", isBackgroundSetToMainDefault);

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unregistering only when the marker is set matches onStart and avoids unregistering a
        // receiver that was never registered.
        if (mAppXMLDownloadRegisteredReceiverIntent != null) {
            unregisterReceiver(mAppXMLDownloadBroadcastReceiver);
            mAppXMLDownloadRegisteredReceiverIntent = null;
        }

        QPOttoBus.getInstance().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMessageUpdater != null) {
            // Stops the message updater started in onCreate.
            mMessageUpdater.stopMessageUpdate();
        }
    }
}
