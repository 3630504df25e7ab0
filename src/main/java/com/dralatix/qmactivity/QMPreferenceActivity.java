/*
 * Base for settings screens built on PreferenceActivity. On create it passes either the saved
 * state or the intent extras to QMCommon.initActivity, then reads the component, component index
 * and cursor repository back from QMCommon. Subclasses implement styleViews and bindContents and
 * call setupActivity to build the home button, title, background and header bar. Lifecycle
 * callbacks tie in the rest: onStart reports a screen view, onRestart rebuilds the header, onStop
 * resets application status, and onDestroy releases the cursors. onSaveInstanceState copies the
 * intent extras so that a recreated activity feeds initActivity the same keys.
 */
package com.dralatix.qmactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMDetailComponent;
import com.dralatix.receiver.ScreenReceiver;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.ActivityUtility;

import java.util.Hashtable;

public abstract class QMPreferenceActivity extends PreferenceActivity implements QMInterface {

    protected QMComponent qComponent = null;
    private int qComponentIndex = -1;
    
    protected Button homeBarButton;
    protected ImageButton leftMiddleBarButton;
    protected ImageButton centerMiddleBarButton;
    protected ImageButton rightMiddleBarButton;
    protected ProgressBar loadingProgressBar;
    
    private Hashtable<String, Cursor> qCursorsRepo;
    
    private BroadcastReceiver mScreenReceiver;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mScreenReceiver = new ScreenReceiver();
		// Saved state wins on recreation; it holds the same keys as the extras because
		// onSaveInstanceState copies them in.
		QMCommon.initActivity(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState, QMPreferenceActivity.this, mScreenReceiver);
        // These three reads must come after initActivity, because they return what that call just
        // set up in QMCommon.
        qComponentIndex = QMCommon.getComponentIndex();//Gets componentIndex from QM Common
        qComponent = QMCommon.getComponent();//Gets the qComponent from QM Common
        qCursorsRepo = QMCommon.getCursorsRepo();
	}

    @Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so a screen view is reported again each time the user returns to
		// this screen from another activity.
		reportEventAnalytics();
	}

    @Override
	protected void onRestart() {
		super.onRestart();
		// Fetches the header buttons and progress bar from QMCommon again after the activity
		// leaves the stopped state, so the fields match what QMCommon returns now.
		setButtonHeader();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
    		return super.onKeyDown(keyCode, event);
    	} 
    	else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			// The search key is consumed here, and returning true keeps the platform's default
			// search handling from running.
			ActivityUtility.showDebugMessage(QMPreferenceActivity.this, "Search clicked");
			launchSearchView();
			return true;
    	}
		
        return super.onKeyDown(keyCode, event);
    }


	/*
	 * Override this method to style the views of the screen.
	 * 
	 */
	abstract protected void styleViews();


	/*
	 * Bind data to the screen in this method
	 * 
	 */
	abstract protected void bindContents();
	
	/**
	 * Not called by onCreate. A subclass must call it, otherwise the header fields stay null and
	 * setLoadingProgressBarVisible has no bar to change.
	 */
	protected void setupActivity(){
		setHome();
		setTitle();
		setBackground();
		setButtonHeader();
	}
	
	protected void setButtonHeader(){
		rightMiddleBarButton = QMCommon.setRightMiddleBarButton(this, qComponent);
		centerMiddleBarButton = QMCommon.setCenterMiddleBarButton(this, qComponent);
		leftMiddleBarButton = QMCommon.setLeftMiddleBarButton(this, qComponent);
		loadingProgressBar = QMCommon.setLoadingProgressBar(this, qComponent);
	}
	
	protected void launchSearchView() {
		QMCommon.launchSearchView(this);
	}
	
	/**
	 * Marked final, so subclasses change what gets reported through getAnalyticsViewKey,
	 * getAnalyticsParams and shouldReportAnalytics.
	 */
	public final void reportEventAnalytics() {
		String[] params = getAnalyticsParams();
		if(shouldReportAnalytics())
			QMAnalyticsHelper.reportAnalytics(this, qComponent, getAnalyticsViewKey(), params);
	}

	public void reportAnalytics(String event, String... param) {
		if(shouldReportAnalytics())
			QMAnalyticsHelper.reportAnalytics(this, qComponent, event, param);
	}
	
	/**
	 * Overriding this to return false stops both analytics methods and the resetApplicationStatus
	 * call in onStop.
	 */
	public boolean shouldReportAnalytics() {
		return true;
	}
	/*
	 * Returns the key to be used to identify this screen, in analytics reporting
	 */
	protected String getAnalyticsViewKey(){
		return "listing:primary";
	}
	
	/*
	 * Returns a string array containing the parameters to be used in analytics reporting.
	 */
	protected String[] getAnalyticsParams(){
		// The default is a one-element array holding an empty string, not an empty array.
		String[] params = {""};
		return params;
	}
	
	/*
	 * Returns a string array containing the disappearing parameters for analytics reporting.
	 */
	protected String[] getAnalyticsDisappearingParams(){
		String[] params = {""};
		return params;
	}
	
	@Override
	public void setLoadingProgressBarVisible(final boolean flag) {
		// Posting to the UI thread lets background work call this; loadingProgressBar must already
		// be set by setButtonHeader.
		runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	if(flag){
	        		loadingProgressBar.setVisibility(View.VISIBLE);
	        	}else{
	        		loadingProgressBar.setVisibility(View.GONE);
	        	}
	        }
		});
	}

	@Override
	public void setProgressBarStatus(int progress) {
	}

	@Override
	public boolean isLoadingProgressBarVisible() {
		// Returns false while the bar has not been created yet, or while it is invisible or gone.
		if (loadingProgressBar!=null) {
			if (loadingProgressBar.getVisibility()==View.VISIBLE) {
				return true;
			}
		}
		return false;
	}
	
	final protected void setTitle(String _title) {
		QMCommon.setActivityTitle(this, this.qComponent, _title);
	}
	
	final protected void setTitle() {
		// The title comes from the "activity_title" extra; with no extras, or with that key
		// absent, an empty title is set.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null && bundle.containsKey("activity_title"))
			setTitle(bundle.getString("activity_title"));
		else
			setTitle("");
	}
	
	private final void setHome() {
		QMCommon.setHome(this, qComponent);
	}

	
	/*
	 * This method is used to set the background of the details view from the QuickStart config
	 * 
	 */
	protected void setBackground(){
		// Failures are logged at debug level and swallowed, so a background that can't be loaded
		// does not stop setupActivity.
		try {
			QMCommon.setBackground(this, qComponent);
		} catch (Exception ex){
			QL.with(this).d("Error: " + ex.getMessage() + "Failed to load background from resource.");
		}
		
	}
	
	/*
	 * This method is used to set the background of the details view from a resource
	 * 
	 */
	protected void setBackground(int resource){
		try {
			QMCommon.setBackground(this, resource);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
	/*
	 * This method is used to set the background of the details view to a color
	 * 
	 */
	protected void setBackgroundColor(int color){
		try {
			QMCommon.setBackgroundColor(this, color);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
	public static final QMDetailComponent getDetailComponent(String type){
		return QMCommon.getDetailComponent(type);
	}
	
	public static final boolean hasDetailsComponent(String type){
		QMDetailComponent comp =  QMCommon.getDetailComponent(type);
		// True only when QMCommon resolves a detail component for the type.
		return comp != null;
	}
	
	public void launchDetailsActivity(Bundle b, String type){
		QMDetailComponent component = getDetailComponent(type);
		// When no component matches the type, nothing is launched and the caller gets no signal.
		if(component != null)
			QMCommon.launchDetailsActivity(QMPreferenceActivity.this, component, b, type);
	}
	
	public void launchDetailsActivity(Bundle b, String type, int... extraFlags){
		QMDetailComponent component = getDetailComponent(type);
		if(component != null)
			QMCommon.launchDetailsActivity(QMPreferenceActivity.this, component, b, type, extraFlags);
	}

	public void launchDetailsActivityForResult(Context context, Bundle b, String type, int requestCode) {
	    QMDetailComponent component = getDetailComponent(type); 
	    // Launches from the given context rather than from this activity.
	    if (null != component) QMCommon.launchDetailsActivityForResult(context, component, b, type, requestCode);
	}

	public int getComponentIndex(){
		return qComponentIndex;
	}
	
	protected void manageCursor(Cursor qCursor,String qCursorTag){
		QMCommon.manageCursor(qCursorsRepo, qCursor, qCursorTag);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(shouldReportAnalytics())
			QMCommon.resetApplicationStatus(this);
	}
	
	@Override
	protected void onDestroy() {
		// The repository's cursors are cleared before the platform tears the activity down.
		QMCommon.clearCursorRepo(qCursorsRepo);
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restoring from outState in onCreate then gives initActivity the same keys the original
		// intent carried.
		if(this.getIntent().getExtras() != null)
			outState.putAll(this.getIntent().getExtras());
	}
	
	/**
     * Rebinds the contents of this screen.
     */
	@Override
    public void refresh() {
        // Only rebinds the data; styling and the header are not redone.
        bindContents();
    };

}
