/*
 * Base class for map screens built on the Google Maps MapActivity. On create it passes either the
 * saved state or the intent extras to QMCommon.initActivity along with a screen receiver. It then
 * caches the component index, the component and the cursor repository from QMCommon. Title, header
 * buttons, background, analytics and navigation to detail screens are all delegated to QMCommon
 * with that component. When state is saved, the intent extras are copied into the bundle, so a
 * recreated instance starts from the same values. onDestroy hands the receiver and cursor
 * repository back to QMCommon.
 */
package com.dralatix.qmactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.google.android.maps.MapActivity;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMDetailComponent;
import com.dralatix.receiver.ScreenReceiver;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.ActivityUtility;

import java.util.Hashtable;

public abstract class QMMapActivity extends MapActivity {

	/**
	 * Null until onCreate fills it; most helpers below pass it to QMCommon.
	 */
	protected QMComponent qComponent = null;
	/**
	 * -1 until onCreate reads it from QMCommon.
	 */
	private int qComponentIndex = -1;
	private Hashtable<String, Cursor> qCursorsRepo;
	private BroadcastReceiver mScreenReceiver;

	protected ImageButton leftMiddleBarButton;
	protected ImageButton centerMiddleBarButton;
	protected ImageButton rightMiddleBarButton;
	protected ProgressBar loadingProgressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mScreenReceiver = new ScreenReceiver();

		// A first launch uses the intent extras; after recreation the saved bundle is used, which
		// holds those extras copied in onSaveInstanceState.
		Bundle initBundle  = (savedInstanceState == null) ? getIntent().getExtras() : savedInstanceState;

		QMCommon.initActivity(initBundle, this, mScreenReceiver);
		
		// These getters are called only after initActivity, so they read what that call set up.
		qComponentIndex = QMCommon.getComponentIndex();
		qComponent = QMCommon.getComponent();
		qCursorsRepo = QMCommon.getCursorsRepo();

	}

	@Override
	protected void onStart(){
		super.onStart();
		reportEventAnalytics();
	}

	@Override
	protected void onRestart(){
		super.onRestart();
		// The header bar widgets are fetched again on restart; setupActivity itself is never
		// called from this class.
		setButtonHeader();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// This branch handles nothing, so a back press, like any key except search, reaches
		// super.onKeyDown.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// back press falls through to the default handling
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			ActivityUtility.showDebugMessage(this, "Search clicked");
			// Search is marked handled before launching, so super never sees it.
			handled = true;
			launchSearchView();
		}
		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}


	/**
	 * Sets the home action, then an empty extra title, then the header buttons.
	 */
	protected void setupActivity() {
		setHome();
		setTitle();
		setButtonHeader();
	}

	protected void setButtonHeader() {
		rightMiddleBarButton =  QMCommon.setRightMiddleBarButton(this, qComponent);
		centerMiddleBarButton = QMCommon.setCenterMiddleBarButton(this, qComponent);
		leftMiddleBarButton =   QMCommon.setLeftMiddleBarButton(this, qComponent);
		loadingProgressBar =    QMCommon.setLoadingProgressBar(this, qComponent);
	}

	protected void launchSearchView(){
		QMCommon.launchSearchView(this);
	}


	/**
	 * This method parses and loads the data into view objects.
	 */
	protected abstract void bindContents();

	protected abstract void styleViews();

	protected final void setTitle(String extraTitle){
		QMCommon.setActivityTitle(this, qComponent, extraTitle);
	}

	/**
	 * Reports the view analytics for this screen.
	 */
	final void reportEventAnalytics() {
		// The parameters are built even when reporting is off.
		String[] parameters = getAnalyticsParams();
		if(shouldReportAnalytics()){
			QMAnalyticsHelper.reportAnalytics(this, qComponent, getAnalyticsViewKey(), parameters);
		}
			
	}

	public void reportAnalytics(String analyticsViewKey, String... parameter) {
		if(shouldReportAnalytics()){
			QMAnalyticsHelper.reportAnalytics(this, qComponent, analyticsViewKey, parameter);
		}
	}

	protected String getAnalyticsViewKey() {
		return "details:primary";
	}

	protected String[] getAnalyticsParams() {
		// A one-element array holding an empty string.
		String[] parameters = {""};
		return parameters;
	}

	protected String[] getAnalyticsDisappearingParams() {
		String[] parameters = {""};
		return parameters;
	}

	protected final void setTitle() {
		setTitle("");
	}

	protected void setHome(){
		QMCommon.setHome(this, qComponent);
	}

	/**
	 * Sets the component's background.
	 */
	protected void setBackground() {
		// Any exception is caught and logged with the component's background name, so a missing
		// resource does not stop the screen.
		try{
			QMCommon.setBackground(this, qComponent);
		}catch(Exception e){
			QL.with(this).d("Failed to load " + qComponent.getBackground() + " from resource");
		}
	}

	protected void setBackground(int bgRid) {
		try{
			QMCommon.setBackground(this,bgRid);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	protected final QMDetailComponent getDetailComponent(String indexName){
		return QMCommon.getDetailComponent(indexName);
	}

	public void launchDetailsActivity(Bundle extras, String indexName) {
		QMDetailComponent newDetailComponent = getDetailComponent(indexName);
		// A null detail component launches nothing and gives no feedback.
		if (newDetailComponent != null) {
			QMCommon.launchDetailsActivity(this, newDetailComponent, extras, indexName);
		}
	}

	public void launchDetailsActivity(Bundle extras, String indexName, int... flags) {
		QMDetailComponent newDetailComponent = getDetailComponent(indexName);
		if (newDetailComponent != null) {
			QMCommon.launchDetailsActivity(this, newDetailComponent, extras, indexName, flags);
		}
	}
	/**
	 * Launches from the given context rather than from this activity.
	 */
	public void launchDetailsActivityForResult(Context context, Bundle extras, String indexName, int requestCode) {
		QMDetailComponent newDetailComponent = getDetailComponent(indexName);
		if (newDetailComponent != null) {
			QMCommon.launchDetailsActivityForResult(context, newDetailComponent, extras, indexName, requestCode);
		}
	}

	public int getComponentIndex(){
		return qComponentIndex;
	}


	@Override
	protected void onStop(){
		super.onStop();
		// The status reset is gated by the same flag as analytics.
		if(shouldReportAnalytics()){
			QMCommon.resetApplicationStatus(this);
		}
	}

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy.
		QMCommon.onDestroy(this, mScreenReceiver, qCursorsRepo);
		super.onDestroy();
	}

	/**
	 * Required by MapActivity; false reports that no route is displayed.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Save the user's current state
		super.onSaveInstanceState(outState);

		// Extras may be null when the activity was started without any, and nothing is copied
		// then.
		if(this.getIntent().getExtras() != null){
			outState.putAll(this.getIntent().getExtras());
		}
	}

	public boolean shouldReportAnalytics(){
		return true;
	}
	public void setRightMiddleBarButton(android.content.Context c, java.lang.String src){

	}
	public void setCenterMiddleBarButton(android.content.Context c, java.lang.String src){

	}
	public void setLeftMiddleBarButton(android.content.Context c, java.lang.String src){

	}
}
