/*
 * Base for tabbed screens built on TabActivity, following the same lifecycle as the preference
 * base with tab handling added. onCreate initializes through QMCommon and counts the component's
 * tabs. setupActivity builds the home button, title and header, then captures the TabHost that
 * buildIndicator and getTabHost depend on; it does not set a background. A subclass implements
 * setTabs, and refresh runs it again after QMCommon.refresh. onDestroy hands the screen receiver
 * and the cursor repository to QMCommon.onDestroy.
 */
package com.dralatix.qmactivity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMDetailComponent;
import com.dralatix.receiver.ScreenReceiver;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import java.util.Hashtable;

public abstract class QMTabActivity extends TabActivity implements QMInterface {

    public TabHost qTabHost;
    private int numberOfTabs = 0;
    private int qComponentIndex = -1;
    private Hashtable<String, Cursor> qCursorsRepo;
    protected QMComponent qComponent = null;

    protected ImageButton leftMiddleBarButton;
    protected ImageButton centerMiddleBarButton;
    protected ImageButton rightMiddleBarButton;
    protected ProgressBar loadingProgressBar;

    public static final String TAB_ORDER = "tab_order";

    private BroadcastReceiver mScreenReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	mScreenReceiver = new ScreenReceiver();
	// Saved state wins on recreation; onSaveInstanceState copies the intent extras into it.
	QMCommon.initActivity(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState, QMTabActivity.this, mScreenReceiver);
	qComponentIndex = QMCommon.getComponentIndex();// Gets componentIndex from QM Common
	qComponent = QMCommon.getComponent();// Gets the qComponent from QM Common
	qCursorsRepo = QMCommon.getCursorsRepo();

	// Any exception here, including a null component or a null tab list, leaves the count at 0.
	try {
	    numberOfTabs = qComponent.getTabs().size();
	} catch (Exception e) {
	    numberOfTabs = 0;
	}
    }

    @Override
    protected void onStart() {
	super.onStart();
	reportEventAnalytics();
    }

    @Override
    protected void onRestart() {
	super.onRestart();
	setButtonHeader();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
	    return super.onKeyDown(keyCode, event);
	}
	else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
	    ActivityUtility.showDebugMessage(QMTabActivity.this, "Search clicked");
	    // Consumed, so the platform's default search does not run.
	    launchSearchView();
	    return true;
	}

	return super.onKeyDown(keyCode, event);
    }

    protected void setupActivity() {
	setHome();
	setTitle();
	setButtonHeader();

	// Assigned last; setTabs and buildIndicator need qTabHost, so they must run after this method.
	qTabHost = super.getTabHost();
    }

    /**
     * Method to be overridden to set up tabs
	 **/
    abstract protected void setTabs();


    protected void launchSearchView() {
	QMCommon.launchSearchView(this);
    }

    protected void launchDetailsActivity(Bundle b, String type) {
	QMDetailComponent component = getDetailComponent(type);
	if (component != null) QMCommon.launchDetailsActivity(this, component, b, type);
    }

    public void launchDetailsActivity(Bundle b, String type, int... extraFlags) {
	QMDetailComponent component = getDetailComponent(type);
	if (component != null) QMCommon.launchDetailsActivity(this, component, b, type, extraFlags);
    }

    public void launchDetailsActivityForResult(Context context, Bundle b, String type, int requestCode) {
	QMDetailComponent component = getDetailComponent(type);
	if (component != null) QMCommon.launchDetailsActivityForResult(context, component, b, type, requestCode);
    }

    /*
     * This method is used to set the background of the details view from the
     * QuickStart config
     */
    protected void setBackground() {
	try {
	    QMCommon.setBackground(this, qComponent);
	} catch (Exception ex) {
	    // The null check on qComponent keeps the message from throwing while an earlier failure is
	    // being reported.
	    QL.with(this).d("Failed to load " + (qComponent == null ? null : qComponent.getBackground()) + " from resource");
	    ActivityUtility.showDebugMessage(this, "Failed to load " + (qComponent == null ? null : qComponent.getBackground()) + " from resource");
	}
    }

    final protected void reportEventAnalytics() {
	String[] params = getAnalyticsParams();
	if (shouldReportAnalytics()) QMAnalyticsHelper.reportAnalytics(this, qComponent, getAnalyticsViewKey(), params);
    }

    public void reportAnalytics(String event, String... param) {
	if (shouldReportAnalytics()) QMAnalyticsHelper.reportAnalytics(this, qComponent, event, param);
    }

    public void reportAnalyticsWithName(String componentName, String event, String... param) {
	// Reports under the given component name instead of qComponent.
	if (shouldReportAnalytics()) QMAnalyticsHelper.reportAnalytics(this, componentName, event, param);
    }

    /*
     * Returns the key to be used to identify this screen, in analytics reporting
     */
    protected String getAnalyticsViewKey() {
	// The default key for tab screens; subclasses override it to tell screens apart.
	return "details:primary";
    }

    /*
     * Returns a string array containing the parameters to be used in analytics reporting.
     */
    protected String[] getAnalyticsParams() {
	// The default is a one-element array holding an empty string.
	String[] params = { "" };
	return params;
    }

    /*
     * Returns a string array containing the disappearing parameters for analytics reporting.
     */
    protected String[] getAnalyticsDisappearingParams() {
	String[] params = { "" };
	return params;
    }

    protected void setTitle(String _title) {
	QMCommon.setActivityTitle(this, this.qComponent, _title);
    }

    protected void setHome() {
	QMCommon.setHome(this, qComponent);
    }

    final protected void setTitle() {
	Bundle bundle = getIntent().getExtras();
	if (bundle != null && bundle.containsKey("activity_title"))
	    setTitle(bundle.getString("activity_title"));
	else
	    setTitle("");
    }

    protected void setButtonHeader() {

	rightMiddleBarButton = QMCommon.setRightMiddleBarButton(this, qComponent);
	centerMiddleBarButton = QMCommon.setCenterMiddleBarButton(this, qComponent);
	leftMiddleBarButton = QMCommon.setLeftMiddleBarButton(this, qComponent);
	loadingProgressBar = QMCommon.setLoadingProgressBar(this, qComponent);
    }


    /**
     * This and the next two handlers are empty hooks for subclasses to override.
     */
    public void onRightMiddleBarButtonClick(final Context c, String title){

    }

    public void onCenterMiddleBarButtonClick(final Context c, String title){

    }

    public void onLeftMiddleBarButtonClick(final Context c, String title){

    }

    final protected QMDetailComponent getDetailComponent(String type){
	return QMCommon.getDetailComponent(type);
    }

    protected final View buildIndicator(String textRes, int resourceId) {
	// The TabWidget is passed as parent only for layout parameters; attachToRoot is false, so the
	// view is not added here.
	ViewGroup tabWidget = (ViewGroup) getLayoutInflater().inflate(R.layout.tab_indicator, qTabHost.getTabWidget(),
		false);
	TextView tv = (TextView) tabWidget.findViewById(R.id.tab_label);
	// The String argument is set directly as the label text.
	tv.setText(textRes);
	// Passing 0 as resourceId leaves the tab with no icon.
	if (resourceId != 0) {
	    ImageView tabImage = (ImageView) tabWidget.findViewById(R.id.tab_icon);
	    tabImage.setAdjustViewBounds(false);
	    Resources res = getResources();
	    // The drawable goes in as the view's background, not its image content.
	    tabImage.setBackgroundDrawable(res.getDrawable(resourceId));
	}

	return tabWidget;
    }
    /**
     * Returns qTabHost, which is set in setupActivity().
     * @return the TabHost of this activity
     */
    @Override
    public TabHost getTabHost(){
	// Returns null until setupActivity has run.
	return qTabHost;
    }

    public int getNumberOfTabs() {
	// Set once in onCreate; refresh does not recount the tabs.
	return numberOfTabs;
    }

    public int getComponentIndex() {
	return qComponentIndex;
    }

    @Override
    protected void onStop() {
	super.onStop();
	// Skipped when shouldReportAnalytics returns false.
	if (shouldReportAnalytics()) QMCommon.resetApplicationStatus(this);
    }

    @Override
    protected void onDestroy() {
	// Cleanup is handed to QMCommon before the platform teardown, since QMCommon is given both the
	// receiver and the cursor repository.
	QMCommon.onDestroy(this, mScreenReceiver, qCursorsRepo);
	super.onDestroy();
    }

    protected boolean shouldReportAnalytics() {
	return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	// Copies every intent extra so that the restore in onCreate sees the same keys.
	if (this.getIntent().getExtras() != null) outState.putAll(this.getIntent().getExtras());
    }

    /**
     * Refreshes the activity and sets up the tabs again.
     */
    @Override
    public void refresh() {
	// QMCommon refreshes first, then setTabs builds the tabs again.
	QMCommon.refresh(this);
	setTabs();
    }

    @Override
    public void setLoadingProgressBarVisible(final boolean flag) {
		// Posted to the UI thread so that background work can toggle the bar.
		runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	if(flag){
	        		TextUtility.setViewVisibility(loadingProgressBar, View.VISIBLE);
	        	}else{
	        		TextUtility.setViewVisibility(loadingProgressBar, View.GONE);
	        	}
	        }
		});
	}

	@Override
	public void setProgressBarStatus(int progress) {
	}

	@Override
	public boolean isLoadingProgressBarVisible() {
		// Always false, whatever state the bar is in.
		return false;
	}

}
