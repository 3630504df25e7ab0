/*
 * Shared static helpers that every screen activity calls to load configuration, restore its
 * component, move between screens, build the header bar and track database cursors. initActivity
 * and onStart run initializeComponentsAndSessions. initActivity then registers the screen
 * receiver, restores qComponent from saved state and creates a fresh qCursorsRepo. onDestroy later
 * closes that repo's cursors and unregisters the receiver. The launch helpers turn a detail key
 * into a QMDetailComponent, load its class name by reflection and put the key back into the extras
 * under DETAIL_KEY. The header helpers read the component's QMHeader list by key to decide what to
 * show. qComponent, qComponentIndex and qCursorsRepo are static, so they are shared by all
 * activities and hold whatever the last initActivity call set.
 */
package com.dralatix.qmactivity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMDetailComponent;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.model.Application;
import com.dralatix.quickstart.service.DatabaseUpdateService;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.QMSharedPreferenceUtility;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class QMCommon {

	private static final String TAG = QMCommon.class.getName();

	/**
	 * Call order matters: configuration is loaded first, because getDetailComponent and
	 * QMComponent.getComponentWithIndex below read it. The receiver registered here must later go
	 * to onDestroy so it gets unregistered.
	 */
	public static void initActivity(Bundle savedInstanceState, Activity activity, BroadcastReceiver screenReceiver){
		initializeComponentsAndSessions(activity);
		IntentFilter broadcastFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		broadcastFilter.addAction(Intent.ACTION_SCREEN_OFF);
		activity.registerReceiver(screenReceiver, broadcastFilter);
		if(savedInstanceState != null){
			// A saved detail key wins over a saved component index. With both present, only the
			// detail key is used to restore the component.
			if(savedInstanceState.containsKey(DETAIL_KEY)){
				String detailKey = savedInstanceState.getString(DETAIL_KEY);
				qComponent = getDetailComponent(detailKey);
				if(savedInstanceState.containsKey(LIST_ITEM_INDEX)){
					int qComponentListItemIndex = savedInstanceState.getInt(LIST_ITEM_INDEX);
					// A saved list item index swaps the restored component for one of its list
					// items. For example, detail key "Speakers" with index 2 ends with the third
					// list item of that detail component.
					qComponent = qComponent.getListItems().get(qComponentListItemIndex);
				}
			}else if(savedInstanceState.containsKey(COMPONENT_INDEX)){
				// An index of -1 or below leaves qComponent and qComponentIndex as they are.
				if(savedInstanceState.getInt(COMPONENT_INDEX) > -1){
					qComponentIndex = savedInstanceState.getInt(COMPONENT_INDEX);
					if(savedInstanceState.containsKey(LIST_ITEM_INDEX)){
						int qComponentListItemIndex = savedInstanceState.getInt(LIST_ITEM_INDEX);
						qComponent = QMComponent.getComponentWithIndex(qComponentIndex).getListItems().get((qComponentListItemIndex));
					}else{
						qComponent = QMComponent.getComponentWithIndex(qComponentIndex);
					}
				}
			}
		}else{
			// With no saved state, qComponent keeps whatever value an earlier activity left in it.
			ActivityUtility.showDebugMessage(activity,"Component not found");
		}
		// Each call replaces the shared repository, so getCursorsRepo returns the table of the
		// activity that was initialised most recently.
		qCursorsRepo = new Hashtable<String, Cursor>();
		activity.getWindow().setFormat(android.graphics.PixelFormat.RGBA_8888);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		Database.swapDatabase();
	}
	/**
	 * Looks up the detail component for the key and starts it with no intent flags.
	 */
	public final static void launchDetailsActivity(Context context, Bundle bundle, String detailKey){
		launchDetailsActivity(context, bundle, detailKey, QMCommon.FLAG_ACTIVITY_NONE);
	}
	/**
	 * An unknown key starts nothing and only shows a debug message.
	 */
	public final static void launchDetailsActivity(Context context, Bundle bundle, String detailKey, int flag){
		QMDetailComponent detailComponent = getDetailComponent(detailKey);
		if(detailComponent!=null){
			launchDetailsActivity(context, detailComponent, bundle, detailKey, flag);
		}else{
			ActivityUtility.showDebugMessage(context,"No corresponding activity found in xml with key = "+detailKey);
		}
	}

	protected final static void launchDetailsActivity(Context context, QMDetailComponent detailComponent, Bundle bundle, String detailKey){
		launchDetailsActivity(context, detailComponent, bundle, detailKey, FLAG_ACTIVITY_NONE);
	}


	/**
	 * The flags are applied only when the first one is not the FLAG_ACTIVITY_NONE value of -1. A
	 * null bundle is replaced with an empty one, so the started activity always finds DETAIL_KEY
	 * in its extras.
	 */
	protected final static void launchDetailsActivity(Context context, QMDetailComponent detailComponent, Bundle bundle, String detailKey, int... flag){
		try {
			Intent intent = new Intent(context,Class.forName(detailComponent.getClassName()));
			if(bundle==null){
				bundle = new Bundle();
			}
			bundle.putString(DETAIL_KEY,detailKey);
			intent.putExtras(bundle);

			// setFlags replaces the intent's flags on each pass, so with several values only the
			// last one takes effect.
			if(flag !=null && flag[0] != FLAG_ACTIVITY_NONE){
				for(int i : flag)
					intent.setFlags(i);
			}

			// A class that cannot be loaded is caught below and only produces a debug message, so
			// callers get no failure signal.
			context.startActivity(intent);
		} catch (ClassNotFoundException e) {
			ActivityUtility.showDebugMessage(context,"Failed to load class: " + detailComponent.getClassName());
		}
	}

	/**
	 * An unknown key is ignored without any message, unlike launchDetailsActivity.
	 */
	public final static void launchDetailsActivityForResult(Context context, Bundle bundle, String detailKey, int requestCode){
		QMDetailComponent detailComponent = getDetailComponent(detailKey);
		if(detailComponent!=null){
			launchDetailsActivityForResult(context,detailComponent,bundle,detailKey,requestCode);
		}
	}

	protected final static void launchDetailsActivityForResult(Context context, QMDetailComponent detailComponent, Bundle bundle, String detailKey, int requestCode){
		try {
			Intent intent = new Intent(context,Class.forName(detailComponent.getClassName()));
			if(bundle==null){
				bundle = new Bundle();
			}
			bundle.putString(DETAIL_KEY,detailKey);
			intent.putExtras(bundle);
			// The context must be an Activity, because startActivityForResult exists only there.
			// Any other Context throws ClassCastException here.
			Activity parentActivity = (Activity) context;
			parentActivity.startActivityForResult(intent,requestCode);
		} catch (ClassNotFoundException e) {
			ActivityUtility.showDebugMessage(context,"Failed to load class: "+ detailComponent.getClassName());
		}
	}


	/**
	 * Builds the same intent as launchDetailsActivity without starting it. It returns null when
	 * the class cannot be loaded, so callers must check the result. requestCode is not read.
	 */
	protected final static Intent getLaunchDetailsActivityIntent(Context context, QMDetailComponent detailComponent, Bundle bundle, String detailKey, int requestCode){
		Intent intent = null;
		try {
			intent = new Intent(context,Class.forName(detailComponent.getClassName()));
			if(bundle==null){
				bundle = new Bundle();
			}
			bundle.putString(DETAIL_KEY,detailKey);
			intent.putExtras(bundle);
		} catch (ClassNotFoundException e) {
			ActivityUtility.showDebugMessage(context,"Failed to load class: "+ detailComponent.getClassName());
		}
		return intent;
	}


	/**
	 * Does nothing unless universal search is switched on in the global settings. It opens the
	 * "UniversalSearch" detail component with animation turned off.
	 */
	final static void launchSearchView(Context context){
		if(Globals.SETTINGS.SEARCH_UNIVERSAL_ENABLED){
			Bundle bundle = new Bundle();
			launchDetailsActivity(context, bundle, "UniversalSearch", Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}
	}

	/**
	 * A non-empty _title always wins. Otherwise a "title" header marked invisible hides the text
	 * view, and if there is none the component's title is shown.
	 */
	final static void setActivityTitle(Context context, QMComponent component, String _title) {
		ViewGroup titleBarLayout = (ViewGroup) ((Activity) context).findViewById(R.id.headerBarLayout);
		if(titleBarLayout != null){
			try{
				// Clears any background resource first so the bar tint colour shows. If reading
				// the stylesheet throws, the bg_header drawable is used instead.
				titleBarLayout.setBackgroundResource(0);
				titleBarLayout.setBackgroundColor(com.dralatix.qmstylesheet.QMDefaultStyleSheet.getBarTintColor());
			
			}catch(Exception e){
				titleBarLayout.setBackgroundResource(R.drawable.bg_header);
			}
		}
		TextView titleText = (TextView) ((Activity) context).findViewById(R.id.titleTextView);
		if(titleText!=null) {
			if(!TextUtils.isEmpty(_title)){
				titleText.setText(_title);
			}else if(component != null ){
				boolean headerTitleIsNotVisible = false;
				try{
					for(QMHeader header: component.getHeaders()){
						// Every header is checked, so any invisible "title" header hides the title
						// even if other "title" headers are visible.
						if(header.key.equals("title") && !header.isVisible()){
							headerTitleIsNotVisible = true;
						}
					}		
					if(headerTitleIsNotVisible){
						titleText.setVisibility(View.GONE);
					}else{
						titleText.setText(component.getTitle());
					}
				}catch(NullPointerException e){
					// A null header list or title lands here. Debug builds show an explanatory
					// text and release builds show an empty title.
					if(Globals.isRunningDebugMode(context)){
						titleText.setText("NullPointerException e: component title not set properly");
					}else{
						titleText.setText("");
					}
				}
			}
			// Size and colour are applied in every branch, including after the view has been
			// hidden.
			titleText.setTextSize(com.dralatix.qmstylesheet.QMDefaultStyleSheet.getHeaderTitleSize());
			titleText.setTextColor(com.dralatix.qmstylesheet.QMDefaultStyleSheet.getHeaderTitleColor());
		}
	}

	/**
	 * Hides the left bar button when the component has an invisible "home" header. It returns the
	 * button, or null when the layout has no leftBarButton.
	 */
	public final static ImageButton setHome(final Context context, final QMComponent component) {
		boolean isHomeButtonVisible = true;
		ImageButton ibHome = (ImageButton) ((Activity) context).findViewById(R.id.leftBarButton);
		if(ibHome!=null) {
			if(component != null && component.getHeaders() != null){
				if(component.getHeaders().size() > 0){
					for(QMHeader header : component.getHeaders()){
						if(header.key.equals("home") && !header.isVisible()){
							ibHome.setVisibility(View.GONE);
						}
					}
				}
			}
			// Visibility is read after the header pass, so a button already hidden in the layout
			// also gets no click listener.
			isHomeButtonVisible = (ibHome.getVisibility() == View.VISIBLE)?true:false;
			if(isHomeButtonVisible){

				ibHome.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						goToHomeScreen(context, component);
					}
				});
			}
		}
		return ibHome;
	}

	/**
	 * A null component or a component without headers counts as being outside the conference. That
	 * case sends the user to ApplicationStart instead of the main event screen.
	 */
	public static void goToHomeScreen(Context context,  QMComponent component){
		if(component == null || component.getHeaders() == null){
			goToHomeScreen(context, false);
		}else{
			goToHomeScreen(context, true);
		}
	}

	/**
	 * Every branch launches with FLAG_ACTIVITY_CLEAR_TOP, so activities above the target in the
	 * back stack are closed.
	 */
	public static void goToHomeScreen(Context context, boolean isInConference){
		Bundle bundle = null;
		String activity = "";
		//is it the ApplicationContents activity of conferences or is it the ApplicationContent activity of event
		if(isInConference){
			//If snap app, only a logged-in user goes to the main event
			boolean isAccessible = true;
			// In snap-app mode the main event screen is opened only for a logged-in user. Others
			// go back to ApplicationStart with the conference-main bundle.
			if(QMSnapApp.isEnabled()){
				isAccessible = com.dralatix.quickstart.model.User.getUserLoggedIn();
			}
			if(isAccessible){
				bundle = new Bundle();
				activity = com.dralatix.quickstart.configuration.QMComponentKeys.getMainEventQMComponentKey(context);
				launchDetailsActivity(context, bundle, activity, Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else {
				bundle = ApplicationStart.getShowConferenceMainIntentBundle();
				activity = "ApplicationStart";
				launchDetailsActivity(context, bundle, activity, Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
		} else {
			bundle = ApplicationStart.getShowConferenceMainIntentBundle();
			activity = "ApplicationStart";
			launchDetailsActivity(context, bundle, activity, Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
	}

	/**
	 * Shows the right middle button for each visible "rightButton" header. It returns null when
	 * the layout has no such view or the component has no headers. If several headers match, the
	 * last listener set is the one that stays.
	 */
	final static ImageButton setRightMiddleBarButton(final Context context, final QMComponent component) {
		
		Boolean activited = false;
		ImageButton imageButton = (ImageButton)((Activity) context).findViewById(R.id.rightMiddleBarButton);
		if(imageButton == null){
			return null;
		}else{
			if(component != null && component.getHeaders() != null){
				for(final QMHeader header: component.getHeaders()){
					if(header.key.equals("rightButton") && header.isVisible()){
						// The header is kept in a static field, but the click reads the header
						// captured here, so each activity's button keeps its own action.
						rightMiddleBarTemps = header;
						imageButton.setVisibility(View.VISIBLE);
						activited = true;
						if(header.icon==null || header.icon.equals("")){
							ActivityUtility.showDebugMessage(context,"There is no Icon for the rightButton of the Header");
						}else{
							// getIdentifier returns 0 for an unknown drawable name, and
							// setBackgroundResource(0) then removes the background.
							imageButton.setBackgroundResource(context.getResources().getIdentifier(header.icon , "drawable", context.getPackageName()));
						}
						imageButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									// A header with an actionClass starts that activity directly.
									// Without one, the hosting activity must declare a public
									// onRightMiddleBarButtonClick(Context, String), which is
									// called by reflection with titleOfActionClass.
									if(header.actionClass!=null && !header.actionClass.equals("")){
										Intent intent = new Intent(context,Class.forName(header.actionClass));
										context.startActivity(intent);
									}else{
										// getMethod finds only public methods. If the activity
										// lacks the method, NoSuchMethodException is caught below
										// and shown as a debug message.
										Method method = context.getClass().getMethod("onRightMiddleBarButtonClick",new Class[]{Context.class, String.class});
										method.invoke(context,new Object[]{context, header.titleOfActionClass});
									}
								} catch (ClassNotFoundException e) {
									ActivityUtility.showDebugMessage(context,"Method:setRightMiddleBarButton - ClassNotFoundException :" + e.getMessage());
									QL.with(this).e("error :"+ e.getMessage());
									e.printStackTrace();
								} catch (IllegalAccessException e) {
									ActivityUtility.showDebugMessage(context,"Method:setRightMiddleBarButton - IllegalAccessException :" + e.getMessage());
									QL.with(this).e("error :"+ e.getMessage());
									e.printStackTrace();
								} catch (SecurityException e) {
									ActivityUtility.showDebugMessage(context,"Method:setRightMiddleBarButton - SecurityException :" + e.getMessage(), Toast.LENGTH_LONG);
									QL.with(this).e("error :"+ e.getMessage());
									e.printStackTrace();
								} catch (NoSuchMethodException e) {
									ActivityUtility.showDebugMessage(context,"Method:setRightMiddleBarButton - NoSuchMethodException :" + e.getMessage());
									QL.with(this).e("error :"+ e.getMessage());
									e.printStackTrace();
								} catch (IllegalArgumentException e) {
									ActivityUtility.showDebugMessage(context,"Method:setRightMiddleBarButton - IllegalArgumentException :" + e.getMessage());
									QL.with(this).e("error :"+ e.getMessage());
									e.printStackTrace();
								} catch (InvocationTargetException e) {
									ActivityUtility.showDebugMessage(context,"Method:setRightMiddleBarButton - InvocationTargetException :" + e.getMessage());
									QL.with(this).e("error :"+ e.getMessage());
									e.printStackTrace();
								}
							}
						});
					}
				}
				// With headers present but no visible "rightButton" among them, the button is
				// hidden and still returned.
				if(!activited){
					imageButton.setVisibility(View.GONE);
				}
			}else{
				// A null return tells the caller that the component has no header configuration at
				// all.
				imageButton = null;
			}
		}		
		return imageButton;
	}

	/**
	 * Works like setRightMiddleBarButton, but for "centerButton" headers. The fallback handler is
	 * onCenterMiddleBarButtonClick(Context, String). A missing icon shows a plain toast instead of
	 * a debug message.
	 */
	final static ImageButton setCenterMiddleBarButton(final Context context, final QMComponent component) {
		
		Boolean activited = false;
		ImageButton centerMiddleBarButton = (ImageButton)((Activity) context).findViewById(R.id.centerMiddleBarButton);
		if(centerMiddleBarButton == null){
			return null;
		}else{		
			if(component != null && component.getHeaders() != null){
				for(final QMHeader header: component.getHeaders()){
					if(header.key.equals("centerButton") && header.isVisible()){
						centerMiddleBarTemps=header;
						centerMiddleBarButton.setVisibility(View.VISIBLE);
						activited = true;
						if(header.icon==null || header.icon.equals("")){
							Toast.makeText(context,"There is no Icon for the centerButton of the Header", Toast.LENGTH_SHORT).show();
						}else{
							centerMiddleBarButton.setBackgroundResource(context.getResources().getIdentifier(header.icon , "drawable", context.getPackageName()));
						}
						centerMiddleBarButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									if(header.actionClass!=null && !header.actionClass.equals("")){
										Intent intent = new Intent(context,Class.forName(header.actionClass));
										context.startActivity(intent);
									}else{
										Method method = context.getClass().getMethod("onCenterMiddleBarButtonClick",new Class[]{Context.class, String.class});
										method.invoke(context,new Object[]{context, header.titleOfActionClass});
									}
								} catch (ClassNotFoundException e) {
									ActivityUtility.showDebugMessage(context,"Method:setCenterMiddleBarButton - ClassNotFoundException :" + e.getMessage());
									QL.with(this).e("error :"+ e.getMessage());
									e.printStackTrace();
								} catch (IllegalAccessException e) {
									ActivityUtility.showDebugMessage(context,"Method:setCenterMiddleBarButton - IllegalAccessException :" + e.getMessage());
									QL.with(this).e("error :"+ e.getMessage());
									e.printStackTrace();
								} catch (SecurityException e) {
									ActivityUtility.showDebugMessage(context,"Method:setCenterMiddleBarButton - SecurityException :" + e.getMessage());
									QL.with(this).e("error :"+ e.getMessage());
									e.printStackTrace();
								} catch (NoSuchMethodException e) {
									ActivityUtility.showDebugMessage(context,"Method:setCenterMiddleBarButton - NoSuchMethodException :" + e.getMessage());
									QL.with(this).e("error :"+ e.getMessage());
									e.printStackTrace();
								} catch (IllegalArgumentException e) {
									ActivityUtility.showDebugMessage(context,"Method:setCenterMiddleBarButton - IllegalArgumentException :" + e.getMessage());
									QL.with(this).e("error :"+ e.getMessage());
									e.printStackTrace();
								} catch (InvocationTargetException e) {
									ActivityUtility.showDebugMessage(context,"Method:setCenterMiddleBarButton - InvocationTargetException :" + e.getMessage());
									QL.with(this).e("error :"+ e.getMessage());
									e.printStackTrace();
								}
							}
						});
					}
				}
				if(!activited){
					centerMiddleBarButton.setVisibility(View.GONE);
				}
			}else{
				centerMiddleBarButton = null;
			}
		}		
		return centerMiddleBarButton;
	}
	
	/**
	 * Works like setRightMiddleBarButton, but for "leftButton" headers. The fallback handler is
	 * onLeftMiddleBarButtonClick(Context, String).
	 */
	final static ImageButton setLeftMiddleBarButton(final Context context, final QMComponent component) {
		
		Boolean activited = false;
		ImageButton leftMiddleBarButton = (ImageButton)((Activity) context).findViewById(R.id.leftMiddleBarButton);
		if(leftMiddleBarButton == null){
			return null;
		}else{
			if(component != null && component.getHeaders() != null){
				for(final QMHeader header: component.getHeaders()){
					if(header.key.equals("leftButton") && header.isVisible()){
						leftMiddleBarTemps = header;
						leftMiddleBarButton.setVisibility(View.VISIBLE);
						activited = true;
						if(header.icon==null || header.icon.equals("")){
							Toast.makeText(context,"There is no Icon for the leftButton of the Header", Toast.LENGTH_SHORT).show();
						}else{
							leftMiddleBarButton.setBackgroundResource(context.getResources().getIdentifier(header.icon , "drawable", context.getPackageName()));
						}
						leftMiddleBarButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									if(header.actionClass!=null && !header.actionClass.equals("")){
										Intent intent = new Intent(context,Class.forName(header.actionClass));
										context.startActivity(intent);
									}else{
										Method method = context.getClass().getMethod("onLeftMiddleBarButtonClick",new Class[]{Context.class, String.class});
										method.invoke(context,new Object[]{context, header.titleOfActionClass});
									}
								} catch (ClassNotFoundException e) {
									ActivityUtility.showDebugMessage(context,"Method:setLeftMiddleBarButton - ClassNotFoundException :" + e.getMessage());
									QL.with(this).e("error :"+ e.getMessage());
									e.printStackTrace();
								} catch (IllegalAccessException e) {
									ActivityUtility.showDebugMessage(context,"Method:setLeftMiddleBarButton - IllegalAccessException :" + e.getMessage());
									QL.with(this).e("error :"+ e.getMessage());
									e.printStackTrace();
								} catch (SecurityException e) {
									ActivityUtility.showDebugMessage(context,"Method:setLeftMiddleBarButton - SecurityException :" + e.getMessage());
									QL.with(this).e("error :"+ e.getMessage());
									e.printStackTrace();
								} catch (NoSuchMethodException e) {
									ActivityUtility.showDebugMessage(context,"Method:setLeftMiddleBarButton - NoSuchMethodException :" + e.getMessage());
									QL.with(this).e("error :"+ e.getMessage());
									e.printStackTrace();
								} catch (IllegalArgumentException e) {
									ActivityUtility.showDebugMessage(context,"Method:setLeftMiddleBarButton - IllegalArgumentException :" + e.getMessage());
									QL.with(this).e("error :"+ e.getMessage());
									e.printStackTrace();
								} catch (InvocationTargetException e) {
									ActivityUtility.showDebugMessage(context,"Method:setLeftMiddleBarButton - InvocationTargetException :" + e.getMessage());
									QL.with(this).e("error :"+ e.getMessage());
									e.printStackTrace();
								}
							}
						});
					}
				}
				if(!activited){
					leftMiddleBarButton.setVisibility(View.GONE);
				}
			}else{
				leftMiddleBarButton = null;
			}
		}		
		return leftMiddleBarButton;
	}
	
	/**
	 * Shows the progress bar only when a visible "progressBar" header exists and otherwise hides
	 * it. Like the button helpers, it returns null when the view or the header list is missing.
	 */
	final static ProgressBar setLoadingProgressBar(final Context context, final QMComponent component) {
		
		Boolean activited = false;
		ProgressBar loadingProgressBar = (ProgressBar)((Activity) context).findViewById(R.id.loadingProgressBar);
		if(loadingProgressBar == null){
			return null;
		}else{
			if(component != null && component.getHeaders() != null){
				for(QMHeader header: component.getHeaders()){
					if(header.key.equals("progressBar") && header.isVisible()){
						loadingProgressBar.setVisibility(View.VISIBLE);
						activited = true;
					}
				}
				if(!activited){
					loadingProgressBar.setVisibility(View.GONE);
				}
			}else{
				loadingProgressBar = null;
			}
		}		
		return loadingProgressBar;
	}

	/**
	 * Makes the contents view visible again. Failures such as a non-Activity context or a missing
	 * view are ignored.
	 */
	final static void refresh(Context context){
		try{
			Activity act = (Activity) context;
			ViewGroup contentsLayout = (ViewGroup)act.findViewById(R.id.contents);
			contentsLayout.setVisibility(View.VISIBLE);
		}catch(Exception e){
			// The contents view may be missing from this layout
		}
	}

	/**
	 * Throws NullPointerException when the component's background name is null, because
	 * getIdentifier and equals run before any check.
	 */
	final static void setBackground(Context context, QMComponent component) throws Exception{
		int drawableId = context.getResources().getIdentifier(component.getBackground() , "drawable", context.getPackageName());
		// Only the "Home" component uses the snap event default background, and only when its
		// named drawable is not in the package. When that default is null, the string overload is
		// used instead.
		if( drawableId == 0 && component.getName().equals("Home")){
			//load background drawable of the Home Screen
			Drawable drawable = QMSnapEvent.getDefaultBackground();
			if(drawable == null){
				setBackground(context,component.getBackground());
			}else{
				setBackground(context,drawable);	
			}
		} else
			setBackground(context,drawableId);
	}
	
	/**
	 * Every setBackground overload needs a view with id "layout" in the current content view. A
	 * missing one is only logged.
	 */
	final static void setBackground(Context context, Drawable drawable) throws Exception{
		ViewGroup layout = (ViewGroup) ((Activity) context).findViewById(R.id.layout);
		if(layout==null) {
			QL.tag(TAG).d("Failed to find R.id.layout.  Must name the view android:id=\"@+id/layout\"");
		} else {	
			layout.setBackgroundDrawable(drawable);
		}
	}
	
	final static void setBackground(Context context, String backgroundName) throws Exception{
		ViewGroup layout = (ViewGroup) ((Activity) context).findViewById(R.id.layout);
		if(layout==null) {
			QL.tag(TAG).d("Failed to find R.id.layout.  Must name the view android:id=\"@+id/layout\"");
		} else {	
			layout.setBackgroundDrawable(DrawableUtility.getDrawable(context , "image_main_bg"));
		}
	}
	
	final static void setBackground(Context context, int resource) throws Exception{
		ViewGroup layout = (ViewGroup) ((Activity) context).findViewById(R.id.layout);
		if(layout==null) {
			QL.tag(TAG).d("Failed to find R.id.layout.  Must name the view android:id=\"@+id/layout\"");
		} else {	
			layout.setBackgroundResource(R.drawable.bg_views_default);
		}
	}

	/**
	 * Unlike the other background setters, a missing layout is reported with a debug message on
	 * screen.
	 */
	final static void setBackgroundColor(Context context, int color) throws Exception{
		ViewGroup layout = (ViewGroup) ((Activity) context).findViewById(R.id.layout);
		if(layout==null) {
			ActivityUtility.showDebugMessage(context,"Failed to find R.id.layout.  Must name the view android:id=\"@+id/layout\"");
		} else {
			layout.setBackgroundColor(color);
		}
	}

	/**
	 * Returns whatever the configuration lookup gives for the key. The launch helpers treat null
	 * as "no such screen".
	 */
	public final static QMDetailComponent getDetailComponent(String detailKey) {
		return com.dralatix.quickstart.configuration.QMComponent.getDetailComponentWithIndex(detailKey);
	}

	/**
	 * Stores a cursor under a key, closing any cursor already under that key. A blank or null key
	 * gets one generated from the table size.
	 */
	final static void manageCursor(Hashtable<String, Cursor> cursorRepo, Cursor cursor, String key) {
		// Nothing is stored when there is no repository, or when both the cursor and the key are
		// null.
		if( cursorRepo == null || (cursor == null && key == null))
			return;

		if(key == null || TextUtils.isEmpty(key.trim())){
			key = Integer.toString(cursorRepo.size());
			/*
			 * If the position is occupied, add it to
			 * an unlikely duplicate (itself)
			 */
			while(cursorRepo.containsKey(key)){
				// A taken key is doubled until it is free. For example, with two entries and "2"
				// already used, the key becomes "22", then "2222".
				key+=key;
			}
		}

		// Reusing a key replaces the entry and closes the cursor that held it, so an activity that
		// re-queries under the same key does not leave the earlier cursor open.
		if(cursorRepo.containsKey(key)){
			// Close the cursor previously stored under this key
			Cursor c = cursorRepo.get(key);
			c.close();
		} 
		cursorRepo.put(key, cursor);
	}

	/**
	 * Closes every stored cursor but leaves the entries in the table.
	 */
	final static void clearCursorRepo(Hashtable<String, Cursor> cursorRepo){
		if( cursorRepo != null){
			for( Enumeration<Cursor> e = cursorRepo.elements(); e.hasMoreElements(); ){
				Cursor c = e.nextElement();
				c.close();
			}
		}
	}


	/**
	 * Runs on every activity start. Globals.context is set only the first time. Configuration is
	 * reloaded only when QMComponent.checkForNullQMComponentValue returns true for this context.
	 */
	final static void initializeComponentsAndSessions(Context context) {
		if(Globals.context == null){
			Globals.setContext(context);
		}
		if(com.dralatix.quickstart.configuration.QMComponent.checkForNullQMComponentValue(context)){
			// Specifies if Database has been encrypted
			boolean applicationHasDoneDBEncryption =  QMSharedPreferenceUtility.getBooleanSharedPreferences(context,"applicationHasDoneInitialDBEncryption",false);
			// Once the initial database encryption is recorded in preferences, the SQLCipher
			// libraries are loaded before the globals file is parsed and ConferenceDB.db is
			// opened.
			if(applicationHasDoneDBEncryption){
				Database.loadSQLCipherLibs(context);
				// A failed globals parse opens no database. In snap-app mode it also resets the
				// local snap-app data.
				if(QMGlobalsXMLParser.start(context)) {
					// Create database object if non-existent and load tables
					Database.getInstance(context, "ConferenceDB.db").parseTables();
				} else if (QMSnapApp.isEnabled()) {
					//If we are having issues getting the globals.xml file, clear out local snapapp data.
					QMSnapApp.reset();
				}
			} else {
				// Parsing the globals.XML file
				QMGlobalsXMLParser.start(context);
			}
			// The utility's shared settings point to the private "MyPrefsFile" store before the
			// time-zone defaults are written.
			QMSharedPreferenceUtility.settings = context.getSharedPreferences("MyPrefsFile", Activity.MODE_PRIVATE);
			initializeGlobalSharedPreferences(context);
		}
	}
	
	/**
	 * initializes the globalTimeZone with the application time zone
	 * if neither a global nor a Quickstart CMS time zone is stored yet.
	 * @param context
	 */
	final static void initializeGlobalSharedPreferences(Context context) {
		String previousTimeZone = QMSharedPreferenceUtility.getStringSharedPreferences(context, "globalTimeZone");
		if(TextUtils.isEmpty(previousTimeZone)){
			String quickstartTimeZone = QMSharedPreferenceUtility.getStringSharedPreferences(context, "timeZoneFromQuickstartCMS");
			if(TextUtils.isEmpty(quickstartTimeZone)){
				// The application time zone is written only when neither key holds a value, so
				// later calls keep the first value stored.
				QMSharedPreferenceUtility.putStringSharedPreferences(context, "globalTimeZone", QMSnapEvent.APPLICATION.TIMEZONE);
			}
		}
	}

	/**
	 * Looks at this app's own process. The app counts as backgrounded when that process is no
	 * longer of foreground importance. A missing process entry counts as foreground.
	 */
	private static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.pid == android.os.Process.myPid()) {
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	/**
	 * When the app has gone to the background, it is flagged as such and the analytics session
	 * ends; the next reported event starts a new one. The database update service keeps running,
	 * because nothing starts it again when the app returns.
	 */
	final static void resetApplicationStatus(Context context){
		// Switching to background mode and stopping the analytics session happen only when the
		// process is no longer of foreground importance.
		if(isApplicationBroughtToBackground(context)){
			Application.setInBackgroundMode(true);
			//End the session
			QuickAnalytics.stopSession("");
		}
	}

	/**
	 * Returns the component restored by the most recent initActivity. It can be null, or the value
	 * left by another activity.
	 */
	public static QMComponent getComponent() {
		return qComponent;
	}
	/**
	 * Returns -1 until a saved component index has been restored.
	 */
	public static int getComponentIndex() {
		return qComponentIndex;
	}
	public static Hashtable<String, Cursor> getCursorsRepo(){
		return qCursorsRepo;
	}

	/**
	 * Repeats the configuration load on start, so configuration that checkForNullQMComponentValue
	 * reports as missing is rebuilt before the activity uses it.
	 */
	static void onStart(Context context) {
		initializeComponentsAndSessions(context);
	}
	
	/**
	 * Closes the activity's cursors, then unregisters the receiver that initActivity registered.
	 */
	final static void onDestroy(Context context, BroadcastReceiver screenReceiver, Hashtable<String, Cursor> cursorsRepo){
		clearCursorRepo(cursorsRepo);
		// Unregistering a receiver that was never registered throws IllegalArgumentException, so
		// the receiver must be the one passed to initActivity.
		if(screenReceiver != null) // Unregister when activity is done.
			context.unregisterReceiver(screenReceiver);
	}


	/**
	 * Extras key that carries the detail component key into every activity started by the launch
	 * helpers and into the saved state read by initActivity.
	 */
	public static final String DETAIL_KEY = "detail_key";
	/**
	 * Value meaning "no flags" for the launch helpers. It is checked only in the first varargs
	 * slot.
	 */
	private static final int FLAG_ACTIVITY_NONE = -1;
	//variables for tap bar button activities
	private static QMHeader  rightMiddleBarTemps;
	private static QMHeader  centerMiddleBarTemps;
	private static QMHeader  leftMiddleBarTemps;

	/**
	 * Component of the current screen, restored from saved state. It is shared by all activities
	 * through static storage.
	 */
	private static QMComponent qComponent;
	private static int qComponentIndex = -1;

	/**
	 * Saved-state keys that initActivity reads to restore a list item and a top-level component
	 * index.
	 */
	private static final String 	LIST_ITEM_INDEX 			= "list_item_index";
	private static final String 	COMPONENT_INDEX 			= "component_index";
	/**
	 * Cursor table created by each initActivity call and cleared by onDestroy through
	 * clearCursorRepo.
	 */
	private static Hashtable<String, Cursor> qCursorsRepo;

}
