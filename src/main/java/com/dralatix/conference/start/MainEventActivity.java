/*
 * Drives the event's home screen: it fills the header with the event date and location, tints and
 * wires the master-app, settings, about and refresh buttons, and sends each main icon tap either
 * straight to the component's activity or through the login screen first. On creation it may start
 * the interactive map download and the database update service. On resume, a logged-in user
 * triggers an exhibitor check-in fetch behind a progress dialog, and the shared callback cb
 * dismisses that dialog. Login results come back through onActivityResult, which launches the
 * component index carried in the result extras. The options menu, the back key and the managed
 * dialogs (logout, no connection, update progress) complete the navigation.
 */
package com.dralatix.conference.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.VideoPlayActivity;
import com.dralatix.conference.map.InteractiveMapDownloader;
import com.dralatix.qmactivity.QMWebActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Literal;
import com.dralatix.quickstart.model.Map;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.model.User;
import com.dralatix.quickstart.service.DatabaseUpdateService;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BackgroundDatabaseUpdateReminder;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.ExhibitorCheckInModule;
import com.dralatix.webservice.module.MySchedulesModule;
import com.dralatix.conference.login.LoginActivity;

import java.util.ArrayList;

import org.apache.http.HttpResponse;

public class MainEventActivity extends ParentActivity {
	/**
	 * Ids for the managed dialogs built in onCreateDialog; any id not matched there falls through
	 * to the parent's onCreateDialog.
	 */
	private static final int DIALOG_DB_UPDATE_CHECK_TIMEOUT = 344;
	private static final int DIALOG_DB_UPDATE = 346;
	private static final int DIALOG_LOGOUT = 347, DIALOG_UPDATING = 348;

	/**
	 * While this bar is non-null and shown, onTouchEvent consumes every touch instead of passing
	 * it to the parent.
	 */
	private ProgressBar progressBar;
	private TextView eventDateTextView, eventLocationTextView;

	private AQuery aq;

	private static final int GLOBAL_LOGIN = 987;
	/**
	 * Item id used when the master-app entry is added at runtime in onPrepareOptionsMenu;
	 * onOptionsItemSelected treats it the same as R.id.snap_home.
	 */
	private static final int MENU_SNAP = 16;
	private static final int MENU_SETTINGS = 32;
	/**
	 * Matched in onOptionsItemSelected to open the logout confirmation dialog.
	 */
	private static final int MENU_LOGOUT = 48;
	/**
	 * Static, so it outlives this activity instance: once set, later resumes skip the exhibitor
	 * check-in fetch for the rest of the process.
	 */
	private static boolean exhibitorCheckInUpdated = false;

	private int nbSplash = 1;

	private ImageView mMasterAppButton;
	private ImageView mRefreshButton;
	private ImageView mSettingsButton;
	private ImageView mAboutButton;
	private ImageView mImageLogoImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupActivity();
		bindContents();

		// The map download runs only when the global setting enables it; downloadInteractiveMap
		// does nothing further if no map row exists.
		if (Globals.SETTINGS.INTERACTIVE_MAP_ENABLED) {
			downloadInteractiveMap();
		}

		// A caller that passes activityArgument true suppresses the update service; a bundle
		// without that key reads as false, so the service starts.
		Boolean skipDBUpdateService = getIntent().getExtras().getBoolean(
				"activityArgument");
		if (!skipDBUpdateService) {
			startService(new Intent(this, DatabaseUpdateService.class));
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		// The flag is cleared before rebinding so later starts skip this step until the locale
		// changes again; the main icon views are dropped before bindContents runs.
		if (QMSharedPreferenceUtility.getBooleanSharedPreferences(this,
				"applicationHasChangedLocale", false)) {
			QMSharedPreferenceUtility.putBooleanSharedPreferences(this,
					"applicationHasChangedLocale", false);
			mainIconViews = null;
			bindContents();
		}
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();

		aq = new AQuery(this);

	    eventDateTextView = (TextView) findViewById(R.id.event_date_text_view);
	    // The date uses the primary style color and the location the secondary one.
	    TextUtility.setText(eventDateTextView, QMSnapEvent.APPLICATION.EVENT_DATE);
	    eventDateTextView.setTextColor(QMDefaultStyleSheet.getPrimaryColor());

	    eventLocationTextView = (TextView) findViewById(R.id.event_location_text_view);
	    TextUtility.setText(eventLocationTextView, QMSnapEvent.APPLICATION.EVENT_LOCATION);	    
	    eventLocationTextView.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
		
		// Any of these lookups can return null if the layout lacks the view; bindContents checks
		// each button for null before styling it.
		mImageLogoImageView = (ImageView) findViewById(R.id.mainHeaderView);
		mMasterAppButton = (ImageView) findViewById(R.id.mainMasterAppButton);
		mAboutButton = (ImageView) findViewById(R.id.mainAboutButton);
		mRefreshButton = (ImageView) findViewById(R.id.mainRefreshButton);
		mSettingsButton = (ImageView) findViewById(R.id.mainSettingsButton);
		 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// This runs before each display of the menu, so titles are re-localized every time, with
		// each L lookup falling back to the bundled string resource.
		MenuItem about = menu.findItem(R.id.main_about);
		MenuItem update = menu.findItem(R.id.main_update);
		MenuItem snapHome = menu.findItem(R.id.snap_home);
		MenuItem settings = menu.findItem(R.id.settings);

		if (about != null) {
			about.setTitle(L.getString(L.LABEL_ABOUT, getString(R.string.LABEL_ABOUT)));
		}

		if (update != null) {
			update.setTitle(L.getString(L.LABEL_REFRESH, getString(R.string.LABEL_REFRESH)));
		}

		// add the master app item when it is missing from the menu
		if (snapHome == null) {
			// With the static entry missing, MENU_SNAP is removed first so that repeated prepares
			// do not stack a second runtime entry before a fresh one is added.
			if (QMSnapApp.isEnabled()) {
				menu.removeItem(MENU_SNAP); // remove the item from it's position
											// in the static menu
				// add it to this spot in the menu
				snapHome = menu.add(Menu.NONE, MENU_SNAP, Menu.NONE,
						L.getString(L.LABEL_HOME, getString(R.string.LABEL_HOME)));
				snapHome.setIcon(R.drawable.icon_menu_master_app);
			}
		}
		// The static entry stays only while the master app is enabled; otherwise it is removed
		// from this menu.
		if (snapHome != null) {
			if (QMSnapApp.isEnabled()) {
				snapHome.setTitle(L.getString(L.LABEL_HOME, getString(R.string.LABEL_HOME)));
			} else {
				menu.removeItem(R.id.snap_home);
			}
		}

		// Settings
		if (settings != null) {
			// A configured component named "Settings" supplies the title; without one the
			// localized settings label is used.
			QMComponent comp = QMComponent.getComponentByName("Settings");
			if (comp != null) {
				settings.setTitle(comp.getTitle());
			} else {
				settings.setTitle(L.getString(L.LABEL_SETTINGS,
						getString(R.string.LABEL_SETTINGS)));
			}

		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = false;
		switch (item.getItemId()) {

		case R.id.settings:
			showSettings();
			retval = true;
			break;
		case MENU_LOGOUT:
			showDialog(MainEventActivity.DIALOG_LOGOUT);
			retval = true;
			break;
		case R.id.snap_home:
		case MENU_SNAP:
			goToMasterApp();
			retval = true;
			break;
		case R.id.main_update:
			performUpdate();
			retval = true;
			break;
		case R.id.main_about:
			showInfo();
			retval = true;
			break;

		default:
			// Ids not handled here go to the parent, whose result is returned unchanged.
			retval = super.onOptionsItemSelected(item);
			break;
		}
		return retval;
	}

	/**
	 * Opens the ApplicationStart screen with an empty bundle, then resets QMSnapApp state after
	 * the launch request.
	 */
	private void goToMasterApp() {
		Bundle snapHomeBundle = new Bundle();
		launchDetailsActivity(snapHomeBundle, "ApplicationStart");
		QMSnapApp.reset();
	}

	/**
	 * Offline, only a missing-internet toast is shown; online, the shared update reminder is
	 * forced to update with the locale of the current snap event.
	 */
	private void performUpdate() {
		// must have connectivity
		if (!Globals.isOnline(this)) {
			ActivityUtility.showMissingInternetToast(this);
		} else {
			BackgroundDatabaseUpdateReminder mBackgroundDatabaseUpdateReminder = BackgroundDatabaseUpdateReminder
					.getInstance(null);

			mBackgroundDatabaseUpdateReminder.forceUpdate(
					"",
					"",
					MySnapEvent.getCurrentSnapEventSelectedLocale(), false);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code INTENT_INITIAL_LOGIN_REQUEST_CODE is used by both showSettings and performLogin. After login succeeds,
		// the returned component_index is launched, so the tapped component opens without a second
		// tap.
		if (requestCode == LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			// A result without component_index only returns the user to this screen; nothing is
			// launched.
			Bundle extras = data.getExtras();
			if (extras != null) {
				if (extras.containsKey("component_index")) {
					int componentIndex = extras.getInt("component_index");
					launchComponent(componentIndex);
				}
			}
		}

	}

	/**
	 * Looks the component up by index, reports a Home analytics event with its name, then loads
	 * its activity class by name through reflection. The index is passed on as the component_index
	 * extra. An unknown class name shows a debug message instead of starting anything.
	 */
	private void launchComponent(int componentIndex) {
		QMComponent comp = QMComponent.getComponentWithIndex(componentIndex);
		reportAnalyticsWithName("Home", "success:primary", comp.getName());
		try {
			// create the intent for component launch
			Intent componentIntent = new Intent(this, Class.forName(comp
					.getClassName()));
			// create the parameter bundle for the component launch
			Bundle params = new Bundle();
			params.putInt("component_index", componentIndex);
			// put the parameter bundle in the intent
			componentIntent.putExtras(params);
			// start the activity
			startActivity(componentIntent);
		} catch (ClassNotFoundException e) {
			ActivityUtility.showDebugMessage(this,
					"Class not found exception: " + comp.getClassName());
		}
	}

	/**
	 * Builds "versionName_versionCode (TemplateVersion)"; for example, name 2.1, code 14 and
	 * meta-data 5 give "2.1_14 (5)". If the manifest has no meta-data bundle, the resulting
	 * exception is caught and logged, and an empty string is returned.
	 */
	private String getTemplateVersion() {
		String versionString = "";
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			String templateVersionNumber = info.metaData.getString("TemplateVersion");
			int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			versionString = versionName+"_"+versionCode + " (" + templateVersionNumber + ")";
		} catch (Exception e) {
			QL.with(this).d(e.getMessage());
		}

		return versionString;
	}

	private void showInfo() {
		// The component's own infoHtml extra wins; the literal keyed infoHtml is used only when
		// that extra is empty, and nothing opens if both are empty.
		String infoHtml = qComponent.getExtraWithKey("infoHtml");

		if (TextUtils.isEmpty(infoHtml)) {
			infoHtml = Literal.getLiteralStringByKey("infoHtml");
		}

		if (!TextUtils.isEmpty(infoHtml)) {
			String versionText = getTemplateVersion();
			// The version line is appended as its own HTML paragraph at the end of the about text.
			infoHtml = infoHtml.concat("<p>Version: ").concat(versionText).concat("</p>");
			if (!TextUtils.isEmpty(infoHtml)) {
				Bundle infoBundle = QMWebActivity.setBundleForQMWebActivity(false,
						false, false, false, L.getString(L.LABEL_ABOUT, "About"), null,
						infoHtml);
				// The web view is given a white background regardless of the style sheet colors.
				infoBundle.putInt(
						"activity_backgroundColor", Color.WHITE);
				launchDetailsActivity(infoBundle, "WebView");
			}
		}
	}

	private void showSettings() {
		// determine if global settings screen or user settings screen
		// if logging in globally, then we want to go through the login process
		// if user is already logged in, then we want to go through the user
		// settings process
		if (User.getUserLoggedIn()) {
			Bundle settingsBundle = new Bundle();
			launchDetailsActivity(settingsBundle, "My Profile");
		} else {
			// if we get here, then the user is not logged in
			// if global login is enabled, then we want to use the returned
			// component index to launch to
			if (QMSnapEvent.isGlobalLogin()
					|| QMSnapEvent.isSettingsEnabled()) {
				Bundle settingsBundleLogin = new Bundle();
				settingsBundleLogin.putBoolean(
						"com.dralatix.applicationstart.launchSetting", true);
				launchDetailsActivityForResult(this, settingsBundleLogin,
						"LoginDetails", LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE);
			} else {
				Bundle settingsBundle = new Bundle();
				launchDetailsActivity(settingsBundle, "My Profile");
			}
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Rebinding on restart reapplies button colors, listeners and master-app visibility in
		// case they changed while the activity was stopped.
		bindContents();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The progress dialog is shown after the request is queued; cb dismisses it on either
		// success or failure.
		if (!exhibitorCheckInUpdated && User.getUserLoggedIn()) {
			WebService ws = new JSONRPCWebService(cb);
			ExhibitorCheckInModule.getExhibitorCheckInData(ws);
			showDialog(DIALOG_DB_UPDATE);
			MainEventActivity.exhibitorCheckInUpdated = true;
		}
	}

	/**
	 * Shared by onResume and the refresh button. Both outcomes only close the update dialog. The
	 * isShowing guard matters because the refresh path never shows the dialog, and dismissDialog
	 * throws for an id that was never shown.
	 */
	private WebServiceCallbackAdapter cb = new WebServiceCallbackAdapter() {
		@Override
		public void webServiceCallback(ArrayList<? extends ActiveRecord> al,
				Bundle extraData) {
			if (progressDialog != null && progressDialog.isShowing()) {
				dismissDialog(DIALOG_DB_UPDATE);
			}
		}

		@Override
		public void webServiceFail(String errorMsg, Bundle extraData) {
			if (progressDialog != null && progressDialog.isShowing()) {
				dismissDialog(DIALOG_DB_UPDATE);
			}
		}
	};

	// overriding the physical back button and the search key.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retvalue = false;
		// Only the first back event counts; repeats from a held key are ignored. With the master
		// app enabled, this screen resets the snap state and finishes. Otherwise the task moves to
		// the background and the activity stays alive.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (QMSnapApp.isEnabled()) {
				QMSnapApp.reset();
				finish();
			} else {
				moveTaskToBack(true);
			}
			retvalue = true;
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			retvalue = true;
			ActivityUtility.showDebugMessage(this, "Search clicked");
			// The search key opens the search view, and any other key is reported as unhandled by
			// returning false.
			launchSearchView();
		}
		return retvalue;
	}

	private void performLogin(int index) {
		// The login bundle carries the tapped index so the login result can name the component
		// that onActivityResult then launches.
		Bundle bundle = ApplicationStart.getShowLoginIntentBundle(index);
		launchDetailsActivityForResult(this, bundle, "ApplicationStart",
				LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE);
	}

	private void playIntroVideo() {
		// The video is played from the VideoUrl literal's AndroidStr field only when the component
		// has no introVideo extra. The literal is invalidated right after its field is read,
		// before the player starts.
		String introVideoUrl = qComponent.getExtraWithKey("introVideo");
		if (TextUtils.isEmpty(introVideoUrl)) {
			Literal introVideoLiteral = Literal
					.getLiteralByKey("VideoUrl");
			if (introVideoLiteral != null) {
				String introVideoUrlLiteral = introVideoLiteral
						.getString("AndroidStr");
				introVideoLiteral.invalidate();

				Intent myIntent = new Intent(this, VideoPlayActivity.class);
				Bundle b = VideoPlayActivity.prepareBundle(introVideoUrlLiteral);
				myIntent.putExtras(b);
				startActivity(myIntent);
			}
		}
	}

	@Override
	protected View.OnClickListener getMainIconOnClickListener(final int index) {
		// The index is captured per icon. Components that need login go through performLogin; the
		// rest launch directly. Any exception is logged and swallowed, so a bad component entry
		// does not crash the tap.
		return new View.OnClickListener() {

			public void onClick(View v) {
				try {
					QMComponent comp = QMComponent.getComponentWithIndex(index);
					// Components that need login are routed through the login screen with their
					// index. The INTENT_INITIAL_LOGIN_REQUEST_CODE result then launches them.
					if (QMComponent.isLoginRequired(comp.getName())) {
						performLogin(index);
					} else {
						launchComponent(index);
					}
				} catch (NullPointerException npe) {
					npe.printStackTrace();
					QL.with(this).d(
							npe.getMessage() == null ? "NullPointerException" : npe
									.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					QL.with(this).d(
							e.getMessage() == null ? "NullPointerException" : e
									.getMessage());
				}
			}
		};
	}

	@Override
	protected void bindContents() {
		super.bindContents();

		// Each header button is optional. A present button is tinted with the primary color and
		// given its listener, and the master-app button is hidden unless the master app is
		// enabled.
		if (mMasterAppButton != null) {
			BitmapDrawableUtility.styleImageView(mMasterAppButton,
					QMDefaultStyleSheet.getPrimaryColor());
			mMasterAppButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					goToMasterApp();
				}
			});
			if (QMSnapApp.isEnabled()) {
				TextUtility.setViewVisibility(mMasterAppButton, View.VISIBLE);
			} else {
				TextUtility.setViewVisibility(mMasterAppButton, View.GONE);
			}
		}

		if (mSettingsButton != null) {
			BitmapDrawableUtility.styleImageView(mSettingsButton,
					QMDefaultStyleSheet.getPrimaryColor());

			mSettingsButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showSettings();
				}
			});
		}
		if (mAboutButton != null) {
			BitmapDrawableUtility.styleImageView(mAboutButton,
					QMDefaultStyleSheet.getPrimaryColor());
			mAboutButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showInfo();
				}
			});
		}
		if (mRefreshButton != null) {
			BitmapDrawableUtility.styleImageView(mRefreshButton,
					QMDefaultStyleSheet.getPrimaryColor());
			mRefreshButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A manual refresh forces a database update and re-fetches exhibitor check-ins
					// through cb. No progress dialog is shown on this path.
					BackgroundDatabaseUpdateReminder mBackgroundDatabaseUpdateReminder = BackgroundDatabaseUpdateReminder
							.getInstance(null);
					mBackgroundDatabaseUpdateReminder.forceUpdate();

					// update exhibitor check ins here
					WebService ws = new JSONRPCWebService(cb);
					ExhibitorCheckInModule.getExhibitorCheckInData(ws);
				}
			});
		}

	}

	@Override
	protected void styleViews() {
	}

	@Override
	public void refresh() {
	}

	/**
	 * Does nothing offline. The request goes out when the user is logged in and flagged to
	 * download a schedule, or whenever the auth token is empty.
	 */
	private void downloadMySchedule() {
		if (Globals.isOnline(this)) {
			WebServiceCallbackAdapter cb = new WebServiceCallbackAdapter() {

				@SuppressWarnings("unchecked")
				@Override
				public void webServiceCallback(ArrayList<? extends ActiveRecord> response, Bundle extraData) {
					// The response is cast to schedules. The database named ConferenceDB.db is
					// obtained before saving, and each row is saved on its own, so one failed save
					// is printed and the loop continues.
					ArrayList<MySchedule> listOfMySchedules = (ArrayList<MySchedule>) response;
					if (!listOfMySchedules.isEmpty()) {
						Database.getInstance(Globals.context, "ConferenceDB.db");
						for (MySchedule mySchedule : listOfMySchedules) {
							try {
								mySchedule.save();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						// Here we are assuming that all the schedule data has
						// been added properly
						if (MySchedule.isMyScheduleReadOnce()) {
							User.setUserShouldDownloadMySchedule(false);
						}
		
					}
				}

				@Override
				public void webServiceFail(String errorMsg, Bundle extraData) {
				}

				@Override
				public void webServiceResponse(HttpResponse response) {
				}

			};

			// Check if download my schedule is true and if user is logged in
			// This is to know at any given point does user needs to download
			// his/her schedule.
			if ((User.getUserShouldDownloadMySchedule() && User
					.getUserLoggedIn())
					|| (TextUtils.isEmpty(User.getUserAuthenticationToken()))) {
				WebService ws = new JSONRPCWebService(cb);
				MySchedulesModule.getMySchedules(ws);
			}
		}
	}

	private void downloadInteractiveMap() {

		// Only the first map row is used. An empty cursor is closed and nothing is downloaded.
		Cursor cursorMap = Map.getAllMap();

		if (cursorMap.getCount() == 0) {
			cursorMap.close();
		} else {
			cursorMap.moveToFirst();
			Map map = new Map(cursorMap);

			InteractiveMapDownloader mapDownloader = new InteractiveMapDownloader(
					this, new Handler());

			if (mapDownloader.shouldDownloadMap()) {
				mapDownloader.downloadInteractiveMap(map);
			} else {
				// When no download is needed, the map record built from the cursor is invalidated.
				map.invalidate();
			}
		}

	}

	/**
	 * Created in onCreateDialog for DIALOG_DB_UPDATE and read by cb to decide whether that dialog
	 * needs dismissing.
	 */
	private Dialog progressDialog = null;

	/**
	 * The framework calls this the first time each id is shown through showDialog and reuses the
	 * returned dialog afterwards.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_LOGOUT:
			dialog = new AlertDialog.Builder(this)
					.setTitle(L.getString(this, L.BUTTON_LOGOUT, R.string.BUTTON_LOGOUT))
					.setMessage(R.string.settingsLogoutMessage)
					.setPositiveButton(L.getString(this, L.BUTTON_LOGOUT, R.string.BUTTON_LOGOUT),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// After logout, ApplicationStart is launched with
									// FLAG_ACTIVITY_CLEAR_TOP, which clears the activities above
									// it if it is already in the back stack.
									User.logout(MainEventActivity.this);
									launchDetailsActivity(new Bundle(),
											"ApplicationStart",
											Intent.FLAG_ACTIVITY_CLEAR_TOP);

								}
							})
					.setNegativeButton(L.getString(this, L.BUTTON_CANCEL, R.string.BUTTON_CANCEL),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();

			break;
		case DIALOG_DB_UPDATE_CHECK_TIMEOUT:
			dialog = new AlertDialog.Builder(this)
					.setTitle(L.getString(this, L.ALERT_NO_CONNECTION_TITLE, R.string.ALERT_NO_CONNECTION_TITLE))
					.setMessage(
							L.getString(this, L.ALERT_WIFI, R.string.ALERT_NO_CONNECTION_MESSAGE))
					.setPositiveButton(L.getString(this, L.BUTTON_OK, R.string.BUTTON_OK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;
		case DIALOG_DB_UPDATE:
			// The progress view comes from a custom layout, and touches outside it do not cancel
			// it, so it stays up until cb dismisses it.
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialog_db_update,
					(ViewGroup) findViewById(R.id.dialogRoot));
			progressDialog = new AlertDialog.Builder(this).setView(layout)
					.create();
			progressDialog.setCanceledOnTouchOutside(false);
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);

		}
		return dialog;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean retValue;
		// While the progress bar is visible, touches are consumed here and never reach the parent
		// handler.
		if ((progressBar != null) && progressBar.isShown()) {
			retValue = true;
		} else {
			retValue = super.onTouchEvent(event);
		}
		return retValue;
	}
	
	
  /**
   * The name reported to analytics when the banner ad on this screen is clicked.
   */
  @Override
  public String getOnBannerAdClickAnalyticsEvent() {
    return "HomeView";
  }

}
