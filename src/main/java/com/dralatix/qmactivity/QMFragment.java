/*
 * Abstract base fragment that ties each screen to its host activity, a configured QMComponent and
 * the activity's observer channel. onAttach casts the activity to QMInterface,
 * QMFragmentInterface, QMComponentLauncher and ObservableSubject, of which only
 * QMComponentLauncher is required. onCreate reads the component index, name and table fields from
 * the arguments and fixes the layout id, and onCreateView inflates that layout. onActivityCreated
 * then registers for observer messages and resolves the component, and onStart reports analytics.
 * Navigation, dialog, title and progress-bar calls are forwarded to the activity and skipped when
 * the matching interface is absent; onDestroy invalidates the bound record and unregisters from
 * the observable.
 */
package com.dralatix.qmactivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.generic.pattern.observer.ObservableSubject;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMDetailComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.receiver.ScreenReceiver;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import java.util.Hashtable;

public abstract class QMFragment extends Fragment implements QMInterface{

	protected QMInterface mQMInterface;
	protected QMFragmentInterface mQMFragmentInterface;
	public interface BundleFragment{
		void addOnItemClickListenerBundleValues(Bundle bundle);
	}
	
	protected QMComponentLauncher mComponentLauncher;
	
	protected ObservableSubject mObserverable;

	protected Handler mHandlerRefresh;
	
	protected QMComponent qComponent;
	protected String qComponentName;
	protected String qComponentAnalyticsNameOverride;
	/**
	 * -1 means no index was supplied; onCreate overwrites it from the component_index argument
	 * using the same default.
	 */
	protected int qComponentIndex = -1;
	protected long mRecordId = 0;
	protected String mTableId = "";
	protected String mTableTitle = "";
	protected int mTablePosition = 0;
	

	protected int mLayout;
	protected ActiveRecord mObject;
	protected BundleFragment bundleAdder;
	
	protected View mView;
	/**
	 * Shared cursor table handed out by QMCommon in onCreate.
	 */
	protected Hashtable<String, Cursor> qCursorsRepo;

	//Use context when you need to get a context, but don't need to use it bind it to the controls
	protected Context mContext;

	private BroadcastReceiver mScreenReceiver;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		// A failed cast is only logged and leaves the field null; the forwarding methods below
		// check for null.
		try{
			mQMInterface = (QMInterface)activity;
		}catch(Exception e){
			QL.with(this).e("Couldn't attach "+QMInterface.class.getSimpleName(), e);
		}
		try{
			mQMFragmentInterface = (QMFragmentInterface)activity;
		}catch(Exception e){
			QL.with(this).e("Couldn't attach "+QMFragmentInterface.class.getSimpleName(), e);
		}
		try{
			mComponentLauncher = (QMComponentLauncher)activity;
		}catch(Exception e){
			// The launcher is required, so an activity that lacks it fails when the fragment
			// attaches.
			throw new IllegalArgumentException(activity.getClass().getSimpleName()+" must implement "+QMComponentLauncher.class.getSimpleName());
		}
		try{
			mObserverable = (ObservableSubject)activity;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(mObserverable!=null){
			// Registration happens here rather than in onCreate, and uses the same object tag that
			// onDestroy unregisters.
			mObserverable.registerObserver(ActivityUtility.getObjectTag(this), getFragmentObserverHandler());
		}
		
		// Only do this if we've been provided any arguments from the previous component
		if(getArguments()!=null){
			// The index wins when present (0 or greater). The name is used only if the index
			// yields no component.
			if(qComponentIndex>=0){
				qComponent = QMComponent.getComponentWithIndex(qComponentIndex);
			}
			if(qComponent==null){
				if(!TextUtils.isEmpty(qComponentName)){
					qComponent = QMComponent.getComponentByName(qComponentName);
				}
			}
		}
		// A fragment its activity adds without arguments shows that activity's component.
		if(qComponent==null){
			// Also reached when arguments were given but neither the index nor the name matched a
			// component.
			qComponent = QMCommon.getComponent();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mScreenReceiver = new ScreenReceiver();
		if(mContext==null){
			// Used only when onAttach has not already set mContext from the activity.
			mContext = Globals.context;
		}
		qCursorsRepo = QMCommon.getCursorsRepo();
		if(getArguments()!=null){
			// Missing keys give an index of -1 and null strings. Example: arguments with
			// component_index 3 make onActivityCreated look up component 3 and ignore
			// component_name unless that lookup returns null.
			qComponentIndex = getArguments().getInt("component_index",-1);
			qComponentName = getArguments().getString("component_name");
			qComponentAnalyticsNameOverride = getArguments().getString("component_name_analytics_override");
			mTableId = getArguments().getString(QMBundleKeys.TABLE_ID);
			mTableTitle = getArguments().getString(QMBundleKeys.EVENT_TAB_TITLE);
			mTablePosition = getArguments().getInt(QMBundleKeys.EVENT_TAB_INDEX);
		}
		// Read here, before onCreateView inflates it, so subclasses must return their layout id by
		// this point.
		mLayout = getFragmentLayout();
	}

	@Override
	public void onStart() {
		super.onStart();
		reportAnalytics();		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(getArguments()!=null && getArguments().size()>0){
			// Copies every argument into the saved state so the component and table values travel
			// with it.
			outState.putAll(getArguments());
		}
	}	
	
	@Override
	public void refresh(){
		try{
			// Any failure here, such as a missing contents group, a missing background view or a
			// null mView, is ignored so that bindContents still runs.
			ViewGroup contents = (ViewGroup)mView.findViewById(R.id.contents);
			ViewGroup bg = (ViewGroup)contents.findViewWithTag("background");
			contents.removeView(bg);
		}catch(Exception e){
		}
		bindContents();
	}
	
	protected abstract int getFragmentLayout();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mView = inflater.inflate(mLayout, container, false);
        
        
        // -----------------------------------------------------//
        //-------------------- HEADER LAYOUT ------------------ //
        // -----------------------------------------------------//
		TextUtility.setViewVisibility(mView.findViewById(R.id.headerBarLayout), View.GONE);
		return mView;
	}

	protected abstract void styleViews();

	protected void setupFragment(View view){}
	
	protected void bindContents(){}
	
	public void onResume(){
		super.onResume();
	}
	
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// Invalidated before super.onDestroy; an exception is logged and teardown continues.
		if(mObject!=null){
			try{
				mObject.invalidate();
			}catch(Exception e){
				QL.with(this).e(e.getMessage());
			}
		}
		if(mObserverable!=null){
			mObserverable.unRegisterObserver(ActivityUtility.getObjectTag(this));
		}
		super.onDestroy();
	}
	
	public static final QMDetailComponent getDetailComponent(String componentName) {
		return QMCommon.getDetailComponent(componentName);
	}
	
	protected void launchDialog(DialogFragment frag, String tag) { 
		if(mQMFragmentInterface!=null){
			mQMFragmentInterface.launchDialog(frag, tag);
		}
	}
	
	
	protected void popBackStack(String tag, int flags) { 
		if(mQMFragmentInterface!=null){
			mQMFragmentInterface.popBackStack(tag, flags);
		}
	}
	
	protected void setActivityTitle(String title) { 
		if(mQMFragmentInterface!=null){
			mQMFragmentInterface.setActivityTitle(title);
		}
	}
	
	protected void setActivitySubtitle(String subtitle) { 
		if(mQMFragmentInterface!=null){
			mQMFragmentInterface.setActivitySubTitle(subtitle);
		}
	}
	
	public void launchDetailsActivity(Bundle bundle,String componentName){
		QMDetailComponent detailComponent = QMActivity.getDetailComponent(componentName);
		// This overload always adds FLAG_ACTIVITY_NEW_TASK and logs when the component is unknown;
		// the varargs overload passes the caller's flags and is silent.
		if(detailComponent!=null){
			QMCommon.launchDetailsActivity(mContext,detailComponent,bundle,componentName,Intent.FLAG_ACTIVITY_NEW_TASK);
		}else{
			QL.with(this).d("Unable to find component details in xml");
		}
	}
	
	public void launchDetailsActivity(Bundle bundle,String componentName, int... flags){
		QMDetailComponent detailComponent = QMActivity.getDetailComponent(componentName);
		if(detailComponent!=null){
			QMCommon.launchDetailsActivity(mContext,detailComponent,bundle,componentName,flags);
		}
	}
	public void launchDetailsActivityForResult(Context context,Bundle bundle,String componentName, int requestCode){
		QMDetailComponent detailComponent = QMActivity.getDetailComponent(componentName);
		if(detailComponent!=null){
			Intent detailsActivityIntent = QMCommon.getLaunchDetailsActivityIntent(context,detailComponent,bundle,componentName,requestCode);
			// Started from the fragment, so the result for this requestCode comes back to this
			// fragment's onActivityResult.
			startActivityForResult(detailsActivityIntent, requestCode);
		}
	}
	
	
	public void reportAnalytics(){
		String[] mParams = this.getAnalyticsParams();
		// The component wins; the override name is used only when no component was resolved, and
		// with neither, nothing is reported.
		if(this.shouldReportAnalytics()){
			if(qComponent!=null){
				QMAnalyticsHelper.reportAnalytics(mContext, qComponent, getAnalyticsViewKey(), mParams);
			}else{
				if(!TextUtils.isEmpty(qComponentAnalyticsNameOverride)){
					QMAnalyticsHelper.reportAnalytics(mContext, qComponentAnalyticsNameOverride, getAnalyticsViewKey(), mParams);
				}
			}
		}
	}
	
	protected String getDetailId() {
		return "";
	}


	public void reportAnalytics(String action,String... params) {
		if(this.shouldReportAnalytics()){
			QMAnalyticsHelper.reportAnalytics(mContext, qComponent,action, params);
		}
	}
	
	public void reportAnalyticsWithName(String name, String action,String... params) {
		if(this.shouldReportAnalytics()){
			QMAnalyticsHelper.reportAnalytics(mContext, name, action, params);
		}
	}
	
	public boolean shouldReportAnalytics() {
		return true;
	}
	
	public String[] getAnalyticsParams() {
		// The default is one empty parameter.
		String[] params = new String[] {""};
		return params;
	}

	protected String getAnalyticsViewKey(){
		return "details:primary";
	}


	/** správa progress baru v COMMON aktivite */
		
	@Override
	public void setProgressBarStatus(int status) { 
		if(mQMInterface!=null){
			mQMInterface.setProgressBarStatus(status);
		}
	}

	
	@Override
	public void setLoadingProgressBarVisible(boolean visible) {
		if(mQMInterface!=null){
			mQMInterface.setLoadingProgressBarVisible(visible);
		}
	}

	
	@Override
	public boolean isLoadingProgressBarVisible() {
		// Reports false when the activity does not implement QMInterface.
		return mQMInterface!=null ? mQMInterface.isLoadingProgressBarVisible() : false;
	}

	/** Runs a Runnable on the UI Thread. */
	public void runOnUiThread(Runnable runnable){
		if(mQMFragmentInterface!=null){
			mQMFragmentInterface.runOnActivityUiThread(runnable);
		}
	}
	


	
	/** Notifies the activity that the menu items should be updated */
	public void invalidateOptionsMenu(){
		if(mQMFragmentInterface!=null){
			mQMFragmentInterface.invalidateActivityOptionsMenu();
    	}
	}
	
	protected boolean getMenuItemIsVisible(int id) {
		return true;
	}
	
	protected void updateOptionsMenuTitle(Menu menu){
		for (int i=0; i < menu.size(); i++) {
	        final MenuItem item = menu.getItem(i);
	        
	        // Each menu title is treated as a string resource name: if a resource of that name
	        // exists, its text is the fallback, otherwise the title itself is. L.getString then
	        // picks the localized text for that key. Example: a title settings with no matching
	        // resource keeps settings as the fallback.
	        String titleStringKey = item.getTitle().toString();
	        String defaultString = titleStringKey;
	        int resId = getResources().getIdentifier(titleStringKey,"string",mContext.getPackageName());
	        if(resId!=0){
	        	defaultString = getString(resId);
	        }

	        final String newString = L.getString(titleStringKey,defaultString);
	        item.setTitle(newString);
		}
	}
	
	
	public boolean hasContentToShow(Bundle bundle) {
		return true;
	}
	
	
	private Handler getFragmentObserverHandler(){
		if(mHandlerRefresh==null){
			// Created once on the thread that first asks, the main thread in onActivityCreated, so
			// handleMessage and any refresh it triggers run there.
			mHandlerRefresh = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					boolean wasHandled = handleObserverMessage(msg);
					if(!wasHandled){
						super.handleMessage(msg);
					}
				}
			};
		}
		return mHandlerRefresh;
	}
	
	/** Handles generic messages from the observer object */
	protected boolean handleObserverMessage(Message msg){
		boolean handled=false;
		switch (msg.what) {
		// Only code 2 is consumed; every other code returns false and reaches Handler's default
		// handling.
		case 2:{
			// refresh request
			refresh();
			handled = true;
			break;
		}
		default:
			handled=false;
			break;
		}
		return handled;
	}
	
	public boolean setTitleInActionBar(){
		return true;
	}
}
