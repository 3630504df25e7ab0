/*
 * Exhibitor detail screen: it loads the Exhibitor whose numeric row id arrives in the intent extra
 * "ID", then builds the page from an info fragment and, only when they have rows, documents and
 * surveys list fragments, all added in one transaction. The options menu offers map, favourite
 * toggle and new note. Each item is shown only when the app's configured components include the
 * matching screen, and the favourite item's icon and title flip depending on whether the current
 * attendee already favourites this exhibitor. A favourite change goes through a confirm dialog
 * built in onCreateDialog. It then adds or removes the favourite record, reports analytics, and
 * invalidates the menu so onPrepareOptionsMenu redraws the item.
 */
package com.dralatix.conference.exhibitor.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.map.details.InteractiveMapsDetailsActivity;
import com.dralatix.conference.myFavourites.MyFavouritesActivity;
import com.dralatix.conference.mynotes.MyNotesWithHeadersActivity;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Exhibitor;
import com.dralatix.quickstart.model.Landmark;
import com.dralatix.quickstart.model.MyFavourite;
import com.dralatix.quickstart.model.MyNote;
import com.dralatix.quickstart.model.User;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.GameSubmitUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.module.GameModule;
import com.dralatix.conference.login.LoginActivity;

import java.util.ArrayList;

public class ExhibitorDetailsFragmentActivity extends QMActionBarFragmentActivity implements BitmapDrawableUtility.BitmapDrawableUtilityCallback {

	private static final String TAG = ParentDetailsActivity.class.getName();

	/**
	 * Loaded in onCreate (and again in onStart if still null), and invalidated in onDestroy.
	 */
	protected Exhibitor mDetailObject;
	/**
	 * Set only by mapExhibitorLandmark.
	 */
	protected Landmark mExhibitorLandmark;

	protected View mDocumentsSectionHeader;
	protected View mSurveysSectionheader;

	/**
	 * These distinct ids are passed to showDialog; onCreateDialog switches on them to build each
	 * dialog.
	 */
	protected static final int DIALOG_ADD_TO_MY_FAVOURITE = 233;
	protected static final int DIALOG_REMOVE_FROM_MY_FAVOURITE = 234;
	protected final static int DIALOG_LOGIN_ALERT = 235;
	protected static final int DIALOG_MAP_IT_PROGRESS = 33453;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.exhibitor_details);

		// Precondition: the launching intent carries extras with a long "ID". The fragments below
		// take the exhibitor's string object id instead.
		long _id = getIntent().getExtras().getLong("ID");
		mDetailObject = new Exhibitor(_id);

		// setupActivity must run before bindContents, which changes the visibility of the two
		// headers it finds.
		setupActivity();
		styleViews();
		bindContents();
	}

	@Override
	public void onStart() {
		super.onStart();
		// If mDetailObject == null, the activity wasn't properly initialised yet.
		if (null == mDetailObject) {
			long _id = getIntent().getExtras().getLong("ID");
			mDetailObject = new Exhibitor(_id);
		}
	}


	@Override
	protected void setupActivity() {
		super.setupActivity();

		mDocumentsSectionHeader = findViewById(R.id.exhibitorDocumentsHeading);
		mSurveysSectionheader = findViewById(R.id.exhibitorSurveysHeading);
	}


	@Override
	public void refresh() {
	}

	@Override
	protected void styleViews() {
	}

	@Override
	protected void bindContents() {

		// The documents list brings its own heading, so this documents header stays hidden. The
		// surveys list fills the surveys header, so it is shown up front and the else branch hides
		// it when no fragment is added.
		TextUtility.setViewVisibility(mDocumentsSectionHeader, View.GONE);
		TextUtility.setViewVisibility(mSurveysSectionheader, View.VISIBLE);
		// This bundle only feeds the hasContentToShow checks, which read "activeRecordObjectID";
		// each fragment gets its own arguments from newInstance.
		Bundle bundle = new Bundle();
		bundle.putString("activeRecordObjectID", mDetailObject.getObjectId());

		FragmentManager fManager = getSupportFragmentManager();
		FragmentTransaction fTransaction = fManager.beginTransaction();
		// The info fragment is always added, with no content check.
		ExhibitorDetailsInfoFragment infoFrag = ExhibitorDetailsInfoFragment.newInstance(mDetailObject.getObjectId());
		fTransaction.add(R.id.exhibitorInfoFragment, infoFrag);

		ExhibitorDetailsDocumentListFragment docFrag = ExhibitorDetailsDocumentListFragment.newInstance(mDetailObject.getObjectId());
		// The check runs a query on a new, unattached fragment; when it finds nothing, the
		// fragment is never added and its container stays empty.
		if(docFrag.hasContentToShow(bundle)){
			fTransaction.add(R.id.exhibitorDocumentsFragment, docFrag);
		}
		else{
			TextUtility.setViewVisibility(mDocumentsSectionHeader, View.GONE);

		}
		ExhibitorDetailsSurveyListFragment surveyFrag = ExhibitorDetailsSurveyListFragment.newInstance(mDetailObject.getObjectId());
		if(surveyFrag.hasContentToShow(bundle)){
			fTransaction.add(R.id.exhibitorSurveysFragment, surveyFrag);
		}
		else{
			TextUtility.setViewVisibility(mSurveysSectionheader, View.GONE);
		}
		// A single commit attaches every added fragment together.
		fTransaction.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_exhibitor_details, menu);
		for(int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// Visibility comes from getMenuItemIsVisible, called with a null header.
			boolean isVisible = getMenuItemIsVisible(item.getItemId(),null);
			item.setVisible(isVisible);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean showActionBar = super.onPrepareOptionsMenu(menu);
		// Stays null when no "My Exhibitors" component is configured, and is still passed as the
		// format argument.
		String myExhibitorsComponentName = null;
		QMComponent myExhibitorsComponent = QMComponent.getComponentByName("My Exhibitors");
		if(myExhibitorsComponent != null){
			myExhibitorsComponentName = myExhibitorsComponent.getName();
		}
		for(int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			switch (item.getItemId()) {
			case R.id.add_to_favourite:
				// The favourite lookup is keyed by attendee id, the Exhibitors table object name
				// and the exhibitor object id.
				if(MyFavourite.isMyFavouriteInDB(User.getUserAttendeeId(), Database.TABLES_INFO.TABLES.Exhibitors.getObjectName(), mDetailObject.getObjectId())){ //user has favourited this exhibitor
					item.setIcon(R.drawable.button_remove);
					item.setTitle(L.formatWithLocalizedKey(L.LABEL_REMOVE_FROM_COMPONENT, getString(R.string.LABEL_REMOVE_FROM_COMPONENT), myExhibitorsComponentName));
				}
				else {
					item.setIcon(R.drawable.button_add);
					item.setTitle(L.formatWithLocalizedKey(L.LABEL_ADD_TO_COMPONENT, getString(R.string.LABEL_ADD_TO_COMPONENT), myExhibitorsComponentName));
				}
				break;
			}
		}
		return showActionBar;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the items handled here; only other ids are passed to the superclass.
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.map:
			mapExhibitorLandmark();
			break;
		case R.id.add_to_favourite:
			// The current favourite state picks which confirm dialog appears; both dialogs' Yes
			// buttons run the same toggle, which checks the state again.
			if(MyFavourite.isMyFavouriteInDB(User.getUserAttendeeId(), Database.TABLES_INFO.TABLES.Exhibitors.getObjectName(), mDetailObject.getObjectId())){
				showDialog(DIALOG_REMOVE_FROM_MY_FAVOURITE);
			}
			else{
				showDialog(DIALOG_ADD_TO_MY_FAVOURITE);
			}
			break;
		case R.id.new_note:
			Bundle bundle = new Bundle();
			// The "_id" string is parsed as a long and throws NumberFormatException if it is not
			// numeric.
			bundle.putLong("ID", Long.parseLong(mDetailObject.getString("_id")));
			bundle.putString("activity_title", (mDetailObject.getString("company")));
			bundle.putString("myNotesObjectType", MyNote.FROM_TYPE.EXHIBITOR_TYPE.name());
			launchDetailsActivity(bundle, "My Notes");
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	protected boolean getMenuItemIsVisible(int menuId, QMHeader header) {
		// Hidden by default; each case below must prove the feature is configured.
		boolean visible = false;
		Landmark qLandmark = null;
		switch(menuId) {
		case R.id.map: {
			if (QMComponent.componentsContain(InteractiveMapsDetailsActivity.class)) {
				// The landmark is queried only when an interactive map screen exists; the item
				// shows only if a landmark with a valid map exists, and the record is invalidated
				// after the check.
				qLandmark = Landmark.getFirstLandmarkWithValidMapByTableTypeAndId(Database.TABLES_INFO.TABLES.Exhibitors.getObjectName(), mDetailObject.getObjectId());
				if (qLandmark != null && qLandmark.exists()) {
					visible = true;
				}
				if (qLandmark != null) {
					qLandmark.invalidate();
				}
			}
			break;
		}
		case R.id.add_to_favourite: {
			// The favourites item needs a favourites component whose "FavouriteType" argument is
			// exactly "Exhibitor"; the loop stops at the first match.
			if(QMComponent.componentsContain(MyFavouritesActivity.class)) {
				visible = false;
				ArrayList<QMComponent> comps = QMComponent.getComponentsWithClass(MyFavouritesActivity.class);
				if(comps != null) {
					for(QMComponent cmp : comps) {
						if (cmp != null) {
							String type = cmp.getArgument("FavouriteType");
							if (!TextUtils.isEmpty(type) && type.equals("Exhibitor")) {
								visible = true;
								break;
							}
						}
					}
				}
			}
			break;
		}
		case R.id.new_note: {
			visible = QMComponent.componentsContain(MyNotesWithHeadersActivity.class);
			break;
		}
		default:
			visible = super.getMenuItemIsVisible(menuId, header);
		}
		return visible;
	}


	@Override
	public String[] getAnalyticsParams() {
		// A single parameter, the exhibitor's "exhibitorId" value.
		String exhibitorId = mDetailObject.getString("exhibitorId");
		String[] params = new String[] {exhibitorId};
		return params;
	}

	private void mapExhibitorLandmark() {
		// Finds the landmark, shows the loading dialog, then opens the map screen with the
		// landmark's row id; onStop later dismisses the dialog.
		mExhibitorLandmark = Landmark.getFirstLandmarkWithValidMapByTableTypeAndId(Database.TABLES_INFO.TABLES.Exhibitors.getObjectName(), mDetailObject.getObjectId());

		showDialog(DIALOG_MAP_IT_PROGRESS);
		Bundle bundle = new Bundle();
		bundle.putLong("ID", mExhibitorLandmark.getId());
		launchDetailsActivity(bundle, "InteractiveMapDetails");
		mExhibitorLandmark.invalidate();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		QMComponent comp =  QMComponent.getComponentByName("My Exhibitors");
		// The title falls back to the string resource when no "My Exhibitors" component exists.
		String compTitleMyExhibitors = getResources().getString(R.string.LABEL_MY_EXHIBITORS_TITLE);
		if(comp != null) {
			compTitleMyExhibitors = comp.getTitle();
		}
		switch(id) {
		case DIALOG_ADD_TO_MY_FAVOURITE:
			dialog = new AlertDialog.Builder(this)
			.setMessage(L.getString(this, L.ALERT_MY_EXHIBITORS_ADD_MESSAGE, R.string.ALERT_MY_EXHIBITORS_ADD_MESSAGE))
			.setCancelable(false).setTitle(compTitleMyExhibitors).setPositiveButton(L.getString(this, L.ALERT_YES, R.string.Yes),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface _dialog, int id) {
					// The toggle reads the database state again, so the add and remove dialogs
					// share this handler.
					addRemoveToMyFavourites();
				}
			}).setNegativeButton(L.getString(this, L.ALERT_NO, R.string.No), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			}).create();
			break;
		case DIALOG_REMOVE_FROM_MY_FAVOURITE:
			dialog = new AlertDialog.Builder(this)
			.setMessage(L.getString(this, L.ALERT_MY_EXHIBITORS_REMOVE_MESSAGE, R.string.ALERT_MY_EXHIBITORS_REMOVE_MESSAGE))
			.setCancelable(false).setTitle(compTitleMyExhibitors).setPositiveButton(L.getString(this, L.ALERT_YES, R.string.Yes),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface _dialog, int id) {
					addRemoveToMyFavourites();
				}
			}).setNegativeButton(L.getString(this, L.ALERT_NO, R.string.No), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			}).create();
			break;
		case DIALOG_LOGIN_ALERT:
			dialog = new AlertDialog.Builder(this)
			.setMessage(L.getString(this, L.ALERT_MY_EXHIBITORS_LOGIN_REQUIRED_MESSAGE, R.string.Exhibitor_loginRequired))
			.setCancelable(false).setTitle(" ").setPositiveButton(L.getString(this, L.ALERT_YES, R.string.Yes),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface _dialog, int id) {
					Bundle bundle = new Bundle();
					bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
					// Login is started for a result, using the initial login request code.
					launchDetailsActivityForResult(ExhibitorDetailsFragmentActivity.this, bundle, "LoginDetails", LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE);
				}
			}).setNegativeButton(L.getString(this, L.ALERT_NO, R.string.No), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			}).create();
			break;
		case DIALOG_MAP_IT_PROGRESS:
			// An indeterminate spinner; the legacy dialog API builds it once and reuses it on
			// later showDialog calls.
			ProgressDialog pDialog = new ProgressDialog(this);
			dialog = pDialog;
			pDialog.setTitle("");
			pDialog.setMessage(L.getString(L.LABEL_ACTIVITY_INDICATOR_LOAD_MAP, "Loading Map. Please wait..."));
			pDialog.setIndeterminate(true);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;

	}
	
	
	protected void dismissMapDialog(){
		try {
			dismissDialog(DIALOG_MAP_IT_PROGRESS);
		}
		catch (IllegalArgumentException e) {
			// The map dialog may not be showing; nothing to dismiss
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismissing here stops the loading dialog from staying up after the map screen has
		// opened.
		dismissMapDialog();
	}
	
	@Override
	protected void onDestroy() {
		// The exhibitor record is invalidated before the superclass teardown.
		mDetailObject.invalidate();
		super.onDestroy();
	}

	@Override
	public void imageViewClicked(String url) {
		// A tap on the website image only reports analytics, keyed by exhibitorId.
		reportAnalytics("ExhibitorWebSite", mDetailObject.getString("exhibitorId"));
	}

	protected boolean exhibitorIsInMyFavourites(){
		return MyFavourite.isMyFavouriteInDB(User.getUserAttendeeId(), Database.TABLES_INFO.TABLES.Exhibitors.getObjectName(), mDetailObject.getObjectId());
	}

	private void addRemoveToMyFavourites(){

		if(exhibitorIsInMyFavourites()){
			removeFromMyFavourites();		
		}
		else{
			addToMyFavourites();
		}
		// Invalidating the menu makes onPrepareOptionsMenu run again, so the favourite icon and
		// title match the new state.
		supportInvalidateOptionsMenu();
	}

	protected void removeFromMyFavourites() {
		try {
			// Removal builds the favourite from exhibitorId, the attendee id and the class simple
			// name, then inactivates it; any exception becomes a debug toast and a log entry.
			MyFavourite mf = new MyFavourite(mDetailObject.getString("exhibitorId"), User.getUserAttendeeId(), Exhibitor.class.getSimpleName());
			mf.inactivate();
			reportAnalyticsWithName("My Exhibitors", "delete:primary", mDetailObject.getObjectId());
		} catch (Exception e) {
			ActivityUtility.showDebugMessage(this, e.getMessage(), Toast.LENGTH_SHORT);
			QL.with(this).e(e.getMessage());
		}
	}


	protected void addToMyFavourites() {
		try {
			// The game point and the analytics are sent only after save returns; an exception
			// skips both and shows a debug toast.
			MyFavourite mf = MyFavourite.create(mDetailObject, User.getUserAttendeeId());
			mf.save();
			//submit the game point for this action
			GameSubmitUtility.submitGamePoint(this, GameModule.GAME_ACTIVITY_ACTION_CODE.myExhibitor.toString(), mDetailObject.getObjectId());
			reportAnalyticsWithName("My Exhibitors", "add:primary", mDetailObject.getObjectId());
		} catch (Exception e) {
			ActivityUtility.showDebugMessage(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT);
			e.printStackTrace();
		}
	}


	protected boolean isLoginRequired(){
		boolean loginRequired;
		// When login is required, this also shows the login dialog as a side effect before
		// returning true.
		if(QMComponent.isLoginRequired("My Exhibitors")){
			showDialog(DIALOG_LOGIN_ALERT);
			loginRequired = true;

		}else{
			loginRequired = false;
		}
		return loginRequired;
	}
}
