/*
 * Base activity for screens built from a configured component. onCreate passes the intent extras,
 * or the saved state on recreation, to QMCommon.initActivity. It then takes back the component,
 * its index and the cursor repository that QMCommon holds. It also registers a database download
 * listener and requests the progress window features. Later hooks use that state: the options menu
 * is built from the component's headers, analytics are reported on each start, and onDestroy hands
 * the screen receiver and managed cursors back to QMCommon. Observer calls are delegated to an
 * ObserverableSubjectImpl, and refresh re-runs QMCommon.refresh before the subclass's
 * bindContents.
 */
package com.dralatix.qmactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.generic.pattern.observer.ObservableSubject;
import com.dralatix.generic.pattern.observer.ObserverableSubjectImpl;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMDetailComponent;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.SnapEvent;
import com.dralatix.quickstart.service.DownloadReceiverHelper;
import com.dralatix.receiver.ScreenReceiver;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.ActivityUtility;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Subclasses must supply bindContents and styleViews, and can override the protected hooks (menu
 * visibility, icons, analytics key and params, determinate progress) to change default behaviour.
 */
public abstract class QMActionBarFragmentActivity extends ActionBarActivity implements QMInterface, QMFragmentInterface, QMComponentLauncher, ObservableSubject {

    /**
     * Set from QMCommon in onCreate. When it is null, onCreateOptionsMenu adds no items, and
     * analytics reported through it are dropped by QMAnalyticsHelper.
     */
    protected QMComponent qComponent = null;
    /**
     * Read only from the intent extras. When non-empty, reportEventAnalytics uses this name in
     * place of the component's analytics name.
     */
    protected String qComponentAnalyticsNameOverride = null;
    /**
     * Stays -1 until onCreate reads the index from QMCommon.
     */
    private int qComponentIndex = -1;
    /**
     * Shared with QMCommon: manageCursor adds cursors under a tag, and onDestroy passes the whole
     * repository back.
     */
    private Hashtable<String, Cursor> qCursorsRepo;
    /**
     * Set to true in onCreate right after initActivity; onStart calls QMCommon.onStart only while
     * this is still false.
     */
    private boolean hasAttemptedQMComponentInitialization = false;

    /**
     * Created at the end of onCreate, so registerObserver, unRegisterObserver and notifyObservers
     * need onCreate to have run first.
     */
    protected ObserverableSubjectImpl mObservable;
    private BroadcastReceiver mScreenReceiver;
    /**
     * Holds the last menu filled by onCreateOptionsMenu.
     */
    protected Menu mActionMenu;
    private DownloadReceiverHelper mDbReceiverHelper;
    /**
     * Mirrors the spinner state; it changes only when the action bar is showing, so
     * isLoadingProgressBarVisible keeps its old value otherwise.
     */
    protected boolean isProgressBarIndeterminateVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScreenReceiver = new ScreenReceiver();
        Bundle extras = getIntent().getExtras();
        // Saved state is preferred over the intent extras. onSaveInstanceState copies the extras
        // into it, so a recreated activity passes the same keys to initActivity.
        QMCommon.initActivity(savedInstanceState == null ? extras : savedInstanceState, this, mScreenReceiver);

        hasAttemptedQMComponentInitialization = true;

        // These values are taken from QMCommon after initActivity has run with this activity's
        // bundle.
        qComponentIndex = QMCommon.getComponentIndex();
        qComponent = QMCommon.getComponent();
        qCursorsRepo = QMCommon.getCursorsRepo();

        if (extras != null) {
            // The override comes only from the intent extras. launchSearchView sets it to "Search"
            // for the attendee search screen.
            qComponentAnalyticsNameOverride = extras.getString("component_name_analytics_override");
        }

        mDbReceiverHelper = new DownloadReceiverHelper(this);
        mDbReceiverHelper.registerWithDatabaseDownloadReceiver(new DownloadReceiverHelper.OnDownloadStatusChangedListener() {

            @Override
            public void onDownloadFinished(Intent intent) {
                // A finished download swaps the database only while inside a snap event. The other
                // download callbacks do nothing here.
                if (QMSnapBase.isInSnapEvent()) {
                    Database.swapDatabase();
                }
            }

            @Override
            public void onDownloadNoUpdate() {

            }

            @Override
            public void onDownloadProgressChange(Intent intent, int totalProgress) {
            }

            @Override
            public void onDownloadCanceled() {
            }

            @Override
            public void onDownloadFailed(Intent intent, String error) {
            }
        });

        // Window features have to be requested before content is added, which is why this is done
        // in onCreate. The indeterminate spinner is always requested; the determinate bar only
        // when the subclass hook returns true (false by default).
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        if (shouldRequestActionBarDeterminateProgressBar()) {
            supportRequestWindowFeature(Window.FEATURE_PROGRESS);
        }

        mObservable = new ObserverableSubjectImpl();

        QL.with(this).key(QL.LOG_KEY.Lifecycle).i("onCreate()");
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onCreate has always set the flag by the time onStart runs.
        if (!hasAttemptedQMComponentInitialization) {
            QMCommon.onStart(this);
            hasAttemptedQMComponentInitialization = true;
        }

        // Runs on every start, not only the first one, so coming back to the screen reports its
        // view event again.
        reportEventAnalytics();

        QL.with(this).key(QL.LOG_KEY.Lifecycle).i("onStart()");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        QL.with(this).key(QL.LOG_KEY.Lifecycle).i("onRestart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        QL.with(this).key(QL.LOG_KEY.Lifecycle).i("onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        QL.with(this).key(QL.LOG_KEY.Lifecycle).i("onPause()");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyDownHandled;
        // Every key except SEARCH satisfies the second clause, so this routes all other keys, back
        // included, to super. For example, BACK with repeat 1 gives false || true, so it goes to
        // super, while SEARCH gives false || false, so it opens search.
        if (((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) || keyCode != KeyEvent.KEYCODE_SEARCH) {
            isKeyDownHandled = super.onKeyDown(keyCode, event);
        }else {
            ActivityUtility.showDebugMessage(this, "Search clicked");
            launchSearchView();
            isKeyDownHandled = true;
        }
        return isKeyDownHandled;
    }


    /**
     * Applies the title and background, then tints the action bar and enables up navigation, but
     * only when a bar exists and is showing.
     */
    protected void setupActivity() {
        setTitle();
        setBackground();
        ActionBar ab = getSupportActionBar();
        if (ab != null && ab.isShowing()) {
            ColorDrawable colorDrawable = new ColorDrawable(QMDefaultStyleSheet.getBarTintColor());
            ab.setBackgroundDrawable(colorDrawable);
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    protected void launchSearchView() {
        String actionBarTitle = getActionBarTitle();
        // The check compares the visible title text literally. When the bar is hidden,
        // getActionBarTitle returns null and the generic search is used instead.
        if (!TextUtils.isEmpty(actionBarTitle) && actionBarTitle.equals("Contact Exchange")) {
            Bundle b = new Bundle();
            b.putString("component_name_analytics_override", "Search");
            // Opens the "AttendeeSearch" detail component with no animation and with its analytics
            // name overridden to "Search". Nothing happens if no detail component is defined for
            // that filter.
            launchDetailsActivity(b, "AttendeeSearch", Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }else {
            QMCommon.launchSearchView(this);
        }
    }

    public final void reportEventAnalytics() {
        // The params are computed even when reporting is turned off.
        String[] params = getAnalyticsParams();
        if (shouldReportAnalytics()) {
            // An empty override falls back to the component. If the component is null, the helper
            // logs the event and drops it.
            if (TextUtils.isEmpty(qComponentAnalyticsNameOverride)) {
                QMAnalyticsHelper.reportAnalytics(this, qComponent, getAnalyticsViewKey(), params);
            }else {
                QMAnalyticsHelper.reportAnalytics(this, qComponentAnalyticsNameOverride, getAnalyticsViewKey(), params);
            }
        }
    }

    public void reportAnalytics(String event, String... param) {
        if (shouldReportAnalytics()) {
            QMAnalyticsHelper.reportAnalytics(this, qComponent, event, param);
        }
    }

    public void reportAnalyticsWithName(String compName, String event, String... param) {
        if (shouldReportAnalytics()) {
            QMAnalyticsHelper.reportAnalytics(this, compName, event, param);
        }
    }
    
    public boolean shouldReportAnalytics() {
        return true;
    }

    protected final void startAnalytics() {
        QMAnalyticsHelper.startAnalyticsSession(this, SnapEvent.getCurrentContextName("default"));
    }


    public void stopAnalytics() {
        QMAnalyticsHelper.stopAnalyticsSession();
    }

    public String[] getAnalyticsParams() {
        // The default is one empty string, so the analytics event gets a single "" argument.
        String[] params = {""};
        return params;
    }

    /**
     * Key combined with the component name to look up the configured event name for a screen view.
     */
    protected String getAnalyticsViewKey() {
        return "details:primary";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (qComponent == null) return false;
        ArrayList<QMHeader> headers = qComponent.getHeaders();
        if (headers == null) {
            return false;
        }
        int menuItemsBeingAddedCounter = 0;

        //This for loop will determine what headers we are going to add to the menu. It will pre-filter those that are NOT supposed to be added
        ArrayList<QMHeader> listOfEnabledHeader = new ArrayList<QMHeader>();
        for (int i = 0; i < headers.size(); i++) {
            QMHeader header = headers.get(i);
            // Resources.getIdentifier returns 0 when no id resource matches header.key. An item
            // added with id 0 reaches the "case 0" branch in onOptionsItemSelected.
            int menuIdentifier = getResources().getIdentifier(header.key, "id", this.getPackageName());
            if (getMenuItemIsVisible(menuIdentifier, header)) {
                listOfEnabledHeader.add(header);
            }
        }

        //This for loop is going to add all of our menu items to the list
        for (int i = 0; i < listOfEnabledHeader.size(); i++) {
            QMHeader header = listOfEnabledHeader.get(i);
            int menuIdentifier = getResources().getIdentifier(header.key, "id", this.getPackageName());
            int iconResId = getActionIcon(menuIdentifier, header);
            menuItemsBeingAddedCounter++;

            String label;
            // The label is the text of the string resource named by header.label, if one exists,
            // or else the raw label. L.getString then looks up header.label as a localization key
            // and uses that text as the default.
            int stringIdentifier = getResources().getIdentifier(header.label, "string", this.getPackageName());
            if(stringIdentifier == 0) {
                label = header.label;
            } else {
                label = getString(stringIdentifier);
            }

            label = L.getString(header.label, label);

            MenuItem menuItem = menu.add(Menu.NONE, menuIdentifier, i, label);
            menuItem.setIcon(iconResId);

            // Only headers marked visible may appear on the bar, and only if there is room; all
            // others go to the overflow menu.
            if (QMHeader.HEADER_VIS.visible.equals(header.visible)) {
                MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
            }else {
                MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_NEVER);
            }
            menuItem.setEnabled(getMenuItemIsEnabled(menuIdentifier, header));
        }
        mActionMenu = menu;
        // Returning false from onCreateOptionsMenu keeps the menu from being displayed, so
        // subclasses can hide it by overriding shouldShowActionBar.
        return shouldShowActionBar();
    }

    /**
     * Each item's current title is treated as both a string resource name and a localization key.
     * For example, a title "search" with a string resource named "search" takes that resource's
     * text as the default, which L.getString may then replace.
     */
    protected void updateOptionsMenuTitle(Menu menu) {
        for(int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            String titleStringKey = item.getTitle().toString();
            String defaultString = titleStringKey;

            int stringId = getResources().getIdentifier(titleStringKey, "string", getPackageName());
            if(stringId != 0) {
                defaultString = getString(stringId);
            }

            String newString = L.getString(titleStringKey, defaultString);
            item.setTitle(newString);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean b = super.onPrepareOptionsMenu(menu);
        // Runs before every display of the menu, so titles follow the current localization.
        updateOptionsMenuTitle(menu);
        return b;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isOptionsItemSelectedHandled = true;
        switch (item.getItemId()) {
            case R.id.search:
                launchSearchView();
                break;
            case android.R.id.home:
                // Home simply closes this activity instead of navigating to a parent.
                finish();
                break;
            // Id 0 means the header key matched no id resource. After the debug message, control
            // falls through to default, so super still handles the item.
            case 0:
                ActivityUtility.showDebugMessage(this, "Menu item not initialized");
            default:
                isOptionsItemSelectedHandled = super.onOptionsItemSelected(item);
                break;
        }
        return isOptionsItemSelectedHandled;
    }

    protected boolean getMenuItemIsVisible(int menuId, QMHeader header) {
        // A null header counts as visible.
        return header != null ? header.isVisible() : true;
    }

    protected boolean getMenuItemIsEnabled(int menuId, QMHeader header) {
        return true;
    }

    protected int getNumberOfActions() {
        return 3;
    }

    protected boolean shouldShowActionBar() {
        return true;
    }

    protected boolean shouldRequestActionBarDeterminateProgressBar() {
        return false;
    }

    protected int getActionIcon(int menuId, QMHeader header) {
        return getResources().getIdentifier(header.icon, "drawable", getPackageName());
    }

    protected final void setTitle(String _title) {
        if (TextUtils.isEmpty(_title)) {
            // An empty title falls back to the component's title, so qComponent must not be null
            // on this path.
            _title = qComponent.getTitle();
        }
        // QMCommon is told the title even when the action bar is hidden; only the bar update
        // depends on it showing.
        QMCommon.setActivityTitle(this, qComponent, _title);
        ActionBar ab = getSupportActionBar();
        if (ab != null && ab.isShowing()) {
            ab.setTitle(_title);
        }
    }

    protected final void resetActionBarTitle() {
        ActionBar ab = getSupportActionBar();
        if (ab != null && ab.isShowing()) {
            ab.setTitle("");
        }
    }

    public final String getActionBarTitle() {
        ActionBar ab = getSupportActionBar();
        // Returns null when there is no action bar or it is hidden.
        return ab != null && ab.isShowing() ? ab.getTitle().toString() : null;
    }

    protected final void setSubTitle(String _subtitle) {
        ActionBar ab = getSupportActionBar();
        // Unlike the title setters, this has no check for a null or hidden bar, so it needs an
        // action bar to be present.
        ab.setSubtitle(_subtitle);
    }

    protected final void setTitle() {
        Bundle bundle = this.getIntent().getExtras();
        // With no "activity_title" extra, the empty string makes setTitle(String) use the
        // component's title.
        if ((bundle != null) && (bundle.containsKey("activity_title"))) {
            setTitle(bundle.getString("activity_title"));
        }else {
            setTitle("");
        }
    }

    protected void setBackground() {
        try {
            // A failure here is only logged, so a screen without a loadable background still
            // opens.
            QMCommon.setBackground(this, qComponent);
        } catch (Exception e) {
            QL.with(this).d("Error: " + e.getMessage() + "Failed to load background from resource.");
        }
    }

    protected void setBackground(int resource) {
        try {
            QMCommon.setBackground(this, resource);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setBackground(Drawable drawable) {
        try {
            QMCommon.setBackground(this, drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    protected void setBackgroundColor(int color){
        try {
            QMCommon.setBackgroundColor(this, color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final QMDetailComponent getDetailComponent(String type) {
        return QMCommon.getDetailComponent(type);
    }

    /**
     * Checks if a detail component is defined for the given type.
     *
     * @param type
     * @return
     */
    public static final boolean hasDetailsComponent(String type) {
        QMDetailComponent comp = QMCommon.getDetailComponent(type);
        if (comp != null) {
            return true;
        }
        return false;
    }

    @Override
    public void launchDetailsActivity(Bundle extras, String componentFilter) {
        // If no detail component is defined for the filter, the launch is silently skipped; the
        // same holds for the overloads below.
        QMDetailComponent detailComponent = getDetailComponent(componentFilter);
        if (detailComponent != null) {
            QMCommon.launchDetailsActivity(this, detailComponent, extras, componentFilter);
        }
    }

    @Override
    public void launchDetailsActivity(Bundle extras, String componentFilter, int... flags) {
        QMDetailComponent detailComponent = getDetailComponent(componentFilter);
        if (detailComponent != null) {
            QMCommon.launchDetailsActivity(this, detailComponent, extras, componentFilter, flags);
        }
    }

    @Override
    public void launchDetailsActivityForResult(Context context, Bundle extras, String componentFilter, int requestCode) {
        QMDetailComponent detailComponent = getDetailComponent(componentFilter);
        if (detailComponent != null) {
            // Launches from the given context rather than from this activity.
            QMCommon.launchDetailsActivityForResult(context, detailComponent, extras, componentFilter, requestCode);
        }
    }

    @Override
    public void launchDialog(DialogFragment dialogFrag, String tag) {
        FragmentManager qFragManager = this.getSupportFragmentManager();
        if (qFragManager == null) {
            QL.with(this).d("FragmentManager is null.  Is the activity a QMSherlockFragmentActivity");
        } else {
            FragmentTransaction ft = qFragManager.beginTransaction();
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            // Any fragment already shown under the same tag is removed in the same transaction, so
            // only one dialog per tag is shown.
            Fragment prev = qFragManager.findFragmentByTag(tag);
            if (prev != null) {
                ft.remove(prev);
            }

            // Adding to the back stack lets back dismiss the dialog by popping this transaction.
            // DialogFragment.show(ft, tag) commits it.
            ft.addToBackStack(null);
            // Create and show the dialog.
            dialogFrag.show(ft, tag);
        }
    }

    @Override
    public void popBackStack(String tag, int flags){
        getSupportFragmentManager().popBackStack(tag, flags);
    }

    @Override
    public void setActivityTitle(String title) {
        setTitle(title);
    }

    @Override
    public void setActivitySubTitle(String subtitle) {
        setSubTitle(subtitle);
    }

    public int getComponentIndex() {
        return qComponentIndex;
    }


    // Managed cursors are handed to QMCommon.onDestroy() when the activity is destroyed.
    protected void manageCursor(Cursor cursor, String tag) {
        QMCommon.manageCursor(qCursorsRepo, cursor, tag);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Application status is reset only when analytics are on, so subclasses that turn off
        // reporting also skip this reset.
        if (shouldReportAnalytics()) {
            QMCommon.resetApplicationStatus(this);
        }

        QL.with(this).key(QL.LOG_KEY.Lifecycle).i("onStop()");
    }

    @Override
    protected void onDestroy() {
        // QMCommon gets the screen receiver and cursor repository to release them before the
        // framework's own onDestroy runs.
        QMCommon.onDestroy(this, mScreenReceiver, qCursorsRepo);
        mDbReceiverHelper.unregisterReceivers();
        if (mObservable != null) {
            // Observers are dropped so none is notified after the activity is gone.
            mObservable.removeAllObservers();
        }

        super.onDestroy();

        QL.with(this).key(QL.LOG_KEY.Lifecycle).i("onDestroy()");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getIntent().getExtras() != null) {
            // The intent extras are copied so that onCreate can hand them to initActivity on
            // recreation.
            outState.putAll(getIntent().getExtras());
        }
    }

    @Override
    public void setProgressBarStatus(final int progress) {
        // The caller passes a percentage, scaled to the window progress range of 0 to 10000. For
        // example, 50 becomes 5000, which is half full, and 100 becomes 10000, which is full.
        final int displayProgress = progress * 100;
        setSupportProgress(displayProgress);
    }

    @Override
    public void setLoadingProgressBarVisible(final boolean isVisible) {
        // Posted to the UI thread so background code can toggle the spinner. Invalidating the menu
        // makes the action bar redraw with the new state.
        runOnUiThread(new Runnable() {
            public void run() {
                if (getSupportActionBar() != null) {
                    setSupportProgressBarIndeterminateVisibility(isVisible);  // Must be set before invalidation for spinner to show in action bar
                    supportInvalidateOptionsMenu();
                }
            };
        });
    }

    @Override
    public boolean isLoadingProgressBarVisible() {
        return isProgressBarIndeterminateVisible;
    }

    @Override
    public void setSupportProgressBarIndeterminateVisibility(boolean visible) {
        ActionBar ab = getSupportActionBar();
        // The spinner and the cached flag change only when the bar is showing; otherwise the call
        // has no effect.
        if (ab != null && ab.isShowing()) {
            super.setSupportProgressBarIndeterminateVisibility(visible);
            isProgressBarIndeterminateVisible = visible;
        }
    }

    /**
     * refresh calls this after QMCommon.refresh to re-fill the views with data.
     */
    protected abstract void bindContents();
    protected abstract void styleViews();


    @Override
    public void registerObserver(Object token, Handler handler) {
        mObservable.registerObserver(token, handler);
    }


    @Override
    public void unRegisterObserver(Object token) {
        mObservable.unRegisterObserver(token);
    }


    @Override
    public void notifyObservers() {
        mObservable.notifyObservers();
    }


    @Override
    public void notifyObservers(int command, Object sender) {
        // This two-argument form passes null as the third argument to the observable.
        mObservable.notifyObservers(command, sender, null);
    }


    @Override
    public void refresh() {
        // The order matters: QMCommon refreshes first, then the subclass rebinds its views.
        QMCommon.refresh(this);
        bindContents();
    }

    @Override
    public void requestReturnToPreviousState() {
        finish();
    }

    @Override
    public void runOnActivityUiThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    @Override
    public void invalidateActivityOptionsMenu() {
        // runOnUiThread runs at once on the UI thread and posts from other threads, so this can be
        // called from any thread.
        runOnUiThread(new Runnable() {
            public void run() {
                supportInvalidateOptionsMenu();
            };
        });
    }
}
