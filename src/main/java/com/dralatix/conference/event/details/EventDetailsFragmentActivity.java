/*
 * Shows the details of one Event, whose row id comes from the launching intent, and lets the user
 * add it to or remove it from My Schedule, export it to the device calendar, and open My Notes or
 * session Q&A for it. setupActivity builds the section fragments and the calendar popup, then
 * bindContents attaches only the sections that have content and hides the others. Schedule changes
 * go through confirmation dialogs into addRemoveToMySchedule, which picks a local or web-service
 * path from the MySchedule mode. On the web-service path, myScheduleWebserviceCallback mirrors the
 * server change into the local record afterwards. The options menu re-reads membership through
 * eventIsInMySchedule each time it is prepared, so every change ends with
 * supportInvalidateOptionsMenu.
 */
package com.dralatix.conference.event.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.qmactivity.QMWebActivity;
import com.dralatix.qmactivity.QMWebFragment;
import com.dralatix.qmactivity.QMWebSectionFragment;
import com.dralatix.qmactivity.details.QMDetailsFragmentActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.MyNote;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.User;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.GameSubmitUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.GameModule;
import com.dralatix.webservice.module.MySchedulesModule;
import com.dralatix.conference.login.LoginActivity;

import java.util.ArrayList;

public class EventDetailsFragmentActivity extends QMDetailsFragmentActivity {

	private View mInfoSection;
	private EventDetailsInfoFragment mInfoFragment;
	private QMWebFragment mDescriptionFragment;
	private EventDetailsDocumentsFragment mDocumentsFragment;
	private EventDetailsSurveysFragment mSurveysFragment;
	private EventDetailsSpeakersFragment mSpeakersFragment;
	/**
	 * Container views for the optional sections; bindContents sets a container to GONE when its
	 * fragment is not attached.
	 */
	private View mDocumentsSection, mDescriptionSection, mSpeakerSection, mSurveysSection;
	private Button mAddToMyScheduleButton, mAddToCalendarButton;

	/**
	 * Popup holding the My Schedule and calendar option buttons. It is inflated in setupActivity
	 * and closed on any activity touch or on pause.
	 */
	private PopupWindow mPopWin;

	/**
	 * Runs after the server accepts an add or remove. The local record has not been touched yet at
	 * that point. A present record therefore means a removal was sent, and it is inactivated
	 * locally. An absent record means an addition was sent, and it is created locally. Updating
	 * the local record before the request would invert this choice. Both paths post to the UI
	 * thread because they change the progress bar and the menu.
	 */
	protected WebServiceCallbackAdapter myScheduleWebserviceCallback = new WebServiceCallbackAdapter() {

		@Override
		public void webServiceCallback(ArrayList<? extends ActiveRecord> result, Bundle savedData) {
			if (eventIsInMySchedule()) {
				EventDetailsFragmentActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setLoadingProgressBarVisible(false);
						removeFromMySchedule();
					}
				});
			} else {
				EventDetailsFragmentActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setLoadingProgressBarVisible(false);
						addToMySchedule();
					}
				});
			}
		}

		// On failure the local record is left as it was, so refreshing the menu restores the icon
		// for the pre-request state.
		@Override
		public void webServiceFail(String errorMsg, Bundle savedData) {

			EventDetailsFragmentActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setLoadingProgressBarVisible(false);
					supportInvalidateOptionsMenu();
				}
			});
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_details_fragment);
		// The launching intent must carry a long "ID" extra. Bundle.getLong returns 0 when the key
		// is absent.
		long _id = getIntent().getExtras().getLong("ID");
		mDetailObject = new Event(_id);
		// setupActivity must run first: it creates the fragments and finds the buttons that
		// bindContents uses.
		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean showActionBar = super.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getItemId() == R.id.my_schedule) {
				if (eventIsInMySchedule()) {
					item.setIcon(R.drawable.button_remove);
					item.setTitle("Remove from My Schedule");
				} else {
					item.setIcon(R.drawable.button_add);
					item.setTitle("Add to My Schedule");
				}
			}
		}
		return showActionBar;
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();

		mInfoSection = findViewById(R.id.eventInfoFragment);
		mDescriptionSection = findViewById(R.id.eventDescriptionFragment);
		mSpeakerSection = findViewById(R.id.eventSpeakerFragment);
		mSurveysSection = findViewById(R.id.eventSurveyFragment);
		mDocumentsSection = findViewById(R.id.eventDocumentFragment);

		Bundle bundle = new Bundle();
		// Every section fragment gets the same bundle, keyed by the event's row id, and loads its
		// own data from it.
		bundle.putLong("ID", mDetailObject.getId());

		mInfoFragment = EventDetailsInfoFragment.newInstance(bundle);
		String descriptionTitle = L.getString(L.LABEL_DESCRIPTION, getString(R.string.LABEL_DESCRIPTION));
		// The description fragment renders the event's "description" HTML under the localized
		// Description title.
		Bundle descriptionWebBundle = QMWebActivity.setBundleForQMWebActivity(false, false, false, true, descriptionTitle, null, mDetailObject.getString("description"));		
		mDescriptionFragment = QMWebSectionFragment.newInstance(descriptionWebBundle);
		mSpeakersFragment = EventDetailsSpeakersFragment.newInstance(bundle);
		mSurveysFragment = EventDetailsSurveysFragment.newInstance(bundle);
		mDocumentsFragment = EventDetailsDocumentsFragment.newInstance(bundle);

		// set up add to calendar menu
		mPopWin = new PopupWindow(this);
		// Wrap-content sizing lets the popup take the size of the inflated option layout.
		mPopWin.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LayoutInflater inflater = (LayoutInflater)
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.event_details_add_to_calendar_options,
				null);
		mPopWin.setContentView(contentView);

		mAddToMyScheduleButton = (Button) contentView.findViewById(R.id.my_schedule_button);
		mAddToCalendarButton = (Button) contentView.findViewById(R.id.calendar_button);
	}

	@Override
	protected void styleViews() {

	}

	@Override
	protected void bindContents() {

		// A fresh bundle with the same id is passed to each hasContentToShow check.
		Bundle bundle = new Bundle();
		bundle.putLong("ID", mDetailObject.getId());

		FragmentManager fragManager = getSupportFragmentManager();
		FragmentTransaction fragTransaction = fragManager.beginTransaction();

		// Only the info section is added unconditionally.
		fragTransaction.add(R.id.eventInfoFragment, mInfoFragment, ActivityUtility.getObjectTag(mInfoFragment));

		String descriptionHTML = mDetailObject.getString("description");
		if(!TextUtility.isEmpty(descriptionHTML)){
			fragTransaction.add(R.id.eventDescriptionFragment, mDescriptionFragment, ActivityUtility.getObjectTag(mDescriptionFragment));
		}else{
			TextUtility.setViewVisibility(mDescriptionSection, View.GONE);
		}

		if(mSpeakersFragment.hasContentToShow(bundle)){
			fragTransaction.add(R.id.eventSpeakerFragment, mSpeakersFragment, ActivityUtility.getObjectTag(mSpeakersFragment));
		}else{
			TextUtility.setViewVisibility(mSpeakerSection, View.GONE);
		}

		if(mSurveysFragment.hasContentToShow(bundle)){
			fragTransaction.add(R.id.eventSurveyFragment, mSurveysFragment, ActivityUtility.getObjectTag(mSurveysFragment));
		}else{
			TextUtility.setViewVisibility(mSurveysSection, View.GONE);
		}

		if(mDocumentsFragment.hasContentToShow(bundle)){
			fragTransaction.add(R.id.eventDocumentFragment, mDocumentsFragment, ActivityUtility.getObjectTag(mDocumentsFragment));
		}else{
			TextUtility.setViewVisibility(mDocumentsSection, View.GONE);
		}

		// commit schedules the transaction, so the fragments attach after this method returns, not
		// immediately.
		fragTransaction.commit();

		// Add to schedule button
		QMComponent myScheduleComponent = QMComponent.getComponentByName("My Schedule");
		// Falls back to the literal "My Schedule" when no component with that name is configured;
		// onCreateDialog uses the same fallback.
		String myScheduleTitle = myScheduleComponent == null ? "My Schedule" : myScheduleComponent.getTitle();
		String buttonText = L.formatWithLocalizedKey(L.BUTTON_ADD_TO_MYSCHEDULE, getString(R.string.BUTTON_ADD_TO_MYSCHEDULE), myScheduleTitle);
		TextUtility.setText(mAddToMyScheduleButton, buttonText);

		// Add to calendar button
		mAddToCalendarButton.setText(L.getString(L.BUTTON_ADD_TO_CALENDAR, "Add to Calendar"));
	}

	/**
	 * Membership test: looks up the schedule row by the event's "eventId" and the current attendee
	 * id. A non-empty "objectId" counts as scheduled. Any exception is printed and reported as not
	 * scheduled, which makes the menu offer Add.
	 */
	protected boolean eventIsInMySchedule(){
		boolean inSchedule = false;
		try {
			MySchedule mMySchedule = new MySchedule(mDetailObject.getString("eventId"), User.getUserAttendeeId());
			String myScheduleObjectId = mMySchedule.getString("objectId");
			mMySchedule.invalidate();
			if (!TextUtils.isEmpty(myScheduleObjectId))
				inSchedule = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return inSchedule;
	}

	/**
	 * When login is required there is no toggle; the login prompt is shown instead.
	 */
	private void addRemoveMyScheduleOnClickAction() {
		// isLoginRequiredForMySchedule shows the login dialog itself when it returns true, so
		// nothing more is needed here. The chosen confirmation dialog only asks for confirmation;
		// the actual action is decided later.
		if (!isLoginRequiredForMySchedule()) {
			if (eventIsInMySchedule())
				showDialog(DIALOG_REMOVE_FROM_MY_SCHEDULE);
			else {
				showDialog(DIALOG_ADD_TO_MY_SCHEDULE);
			}
		}

	}

	/**
	 * Returns true in two cases: a CMS-backed schedule with no logged-in user, or a local schedule
	 * whose component requires login with no logged-in user. Both cases also show
	 * DIALOG_LOGIN_ALERT_SCHEDULE as a side effect. Every other mode returns false.
	 */
	protected boolean isLoginRequiredForMySchedule() {
		boolean loginRequired = false;
		if (MySchedule.isMyScheduleViaCMS() && !User.getUserLoggedIn()) {
			showDialog(DIALOG_LOGIN_ALERT_SCHEDULE);
			loginRequired = true;
		} else if (MySchedule.isMyScheduleLocal()){
			// A local schedule follows the component's login setting
			QMComponent myScheduleComponent = QMComponent.getComponentByName("My Schedule");
			if(myScheduleComponent != null && myScheduleComponent.isRequireLogin() && !User.getUserLoggedIn()) {
				showDialog(DIALOG_LOGIN_ALERT_SCHEDULE);
				loginRequired = true;
			}
		}
		return loginRequired;
	}

	/**
	 * Listener for the popup's calendar option: exports the event, then closes the popup.
	 */
	protected View.OnClickListener getAddToCalendarOnlyOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addToCalendarOnly();
				dismissPopupWindow();
			}
		};
	}

	/**
	 * Each Unix timestamp combines a time string such as "9:30:00", parsed with the "H:mm:ss"
	 * pattern, with the event's "eventDate". The calendar entry gets an empty description.
	 */
	private void addToCalendarOnly() {
		ActivityUtility.createCalendarEventOnDevice(this, 
				mDetailObject.getString("title"), "", 
				DateTimeExtensions.convertToUnixTimestamp(mDetailObject.getString("startTime"), mDetailObject.getString("eventDate"), "H:mm:ss"),
				DateTimeExtensions.convertToUnixTimestamp(mDetailObject.getString("endTime"), 	  mDetailObject.getString("eventDate"), "H:mm:ss"),
				mDetailObject.getString("location")
				);			
	}

	/**
	 * Both confirmation dialogs land here. The direction is re-derived from eventIsInMySchedule,
	 * not from which dialog was confirmed.
	 */
	private void addRemoveToMySchedule() {
		// Two-way schedules need the network. The server call is made first, and the local change
		// waits for myScheduleWebserviceCallback. A removal is only sent when the event is
		// editable; otherwise a read-only message is shown.
		if (MySchedule.isMyScheduleTwoWay()) {
			if(!Globals.isOnline(this)){
				ActivityUtility.showMissingInternetToast(this);
			}else {
				WebService ws = new JSONRPCWebService(myScheduleWebserviceCallback);
				if (eventIsInMySchedule()) {
					if (Event.isEventEditableForMySchedule(mDetailObject)) {
						removeFromMyScheduleUsingWebService(ws);
					} else {
						ActivityUtility.showSmartToastMessage(this,
								L.getString(L.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE, getString(R.string.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE)));
					}
				} else {
					// The add request is keyed by the event's object id. The spinner and the
					// connecting toast stay until the callback hides the spinner.
					MySchedulesModule.addToMySchedule(ws, mDetailObject.getObjectId());
					setLoadingProgressBarVisible(true);
					ActivityUtility.showShortToastMessage(this, L.getString(this, L.ALERT_CONNECTING, R.string.ALERT_CONNECTING));
				}
			}
		} else if (MySchedule.isMyScheduleOneWay()) {
			if (eventIsInMySchedule()) {
				if (MySchedule.isMyScheduleUserRestricted()) {
					if (Event.isEventEditableForMySchedule(mDetailObject)) {
						removeFromMySchedule();
					} else {
						ActivityUtility.showSmartToastMessage(this,
								L.getString(L.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE, getString(R.string.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE)));
					}
				} else {
					// On an unrestricted one-way schedule, entries the user added are removed
					// locally. All other entries go through the web service, and the callback then
					// inactivates them locally.
					MySchedule mySchedule = new MySchedule(mDetailObject.getString("eventId"), User.getUserAttendeeId());
					if (mySchedule.isUserAdded()) {
						removeFromMySchedule();
					} else {
						WebService ws = new JSONRPCWebService(myScheduleWebserviceCallback);
						removeFromMyScheduleUsingWebService(ws);
					}
					// This lookup object is only used for the isUserAdded check; the callback path
					// creates its own.
					mySchedule.invalidate();
				}
			} else {
				addToMySchedule();
			}
		} else {
			// Any other mode is a purely local toggle.
			if (eventIsInMySchedule()) {
				removeFromMySchedule();
			} else {
				addToMySchedule();
			}
		}
	}

	/**
	 * Saves before invalidating the menu so onPrepareOptionsMenu sees the new record. The game
	 * point and analytics are recorded only after a successful save. Exceptions are swallowed, so
	 * a failure leaves the menu unchanged.
	 */
	protected void addToMySchedule() {
		try {
			MySchedule ms = new MySchedule().create((Event) mDetailObject, User.getUserAttendeeId());
			ms.save();

			GameSubmitUtility.submitGamePoint(this, GameModule.GAME_ACTIVITY_ACTION_CODE.mySchedule.toString(), "");
			supportInvalidateOptionsMenu();
			reportAnalytics("MyScheduleAdd", mDetailObject.getObjectId());
		} catch (Exception e) {
		}
	}

	/**
	 * Only sends the request. The local row still exists at this point, which is what lets the
	 * callback choose removal.
	 */
	private void removeFromMyScheduleUsingWebService(WebService ws) {
		MySchedulesModule.removeFromMySchedule(ws, mDetailObject.getObjectId());
		reportAnalyticsWithName("My Schedule", "delete:primary");
		setLoadingProgressBarVisible(true);
		ActivityUtility.showShortToastMessage(this, L.getString(this, L.ALERT_CONNECTING, R.string.ALERT_CONNECTING));
	}

	/**
	 * Inactivates the local row rather than creating a new one. Failures are shown as a debug
	 * message and logged, and the menu is not refreshed.
	 */
	protected void removeFromMySchedule() {
		MySchedule ms;
		try {
			ms = new MySchedule(mDetailObject.getString("eventId"), User.getUserAttendeeId());
			ms.inactivate();
			supportInvalidateOptionsMenu();
			reportAnalytics("MyScheduleDelete", mDetailObject.getObjectId());
		} catch (Exception e) {
			ActivityUtility.showDebugMessage(this, e.getMessage(), Toast.LENGTH_SHORT);
			QL.with(this).e(e.getMessage());
		}
	}

	private void dismissPopupWindow() {
		// The popup may already be closed; dismissing only when it is showing avoids a needless
		// call.
		if (mPopWin != null && mPopWin.isShowing())
			mPopWin.dismiss();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Any touch that reaches the activity closes the popup before normal handling.
		dismissPopupWindow();
		return super.onTouchEvent(ev);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closing on pause keeps the popup window from outliving the visible activity.
		dismissPopupWindow();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog alertDialog;
		switch (id) {
		// The title and message use the configured component title, for example "My Schedule" when
		// none is configured.
		case DIALOG_ADD_TO_MY_SCHEDULE:
			QMComponent component = QMComponent.getComponentByName("My Schedule");
			String compTitle;
			if (component == null) {
				compTitle = "My Schedule";
			} else {
				compTitle = component.getTitle();
			}
			alertDialog = new AlertDialog.Builder(this)
					.setMessage(L.format(L.getString(this, L.ALERT_MY_SCHEDULE_ADD_MESSAGE, R.string.MySchedule_addToMyScheduleMessage), compTitle))
					.setCancelable(false)
					.setTitle(L.format(
							L.getString(L.BUTTON_ADD_TO_MYSCHEDULE, "Add to My Schedule"), compTitle))
							.setNegativeButton(L.getString(this, L.ALERT_NO, R.string.No), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							})
							.setPositiveButton(L.getString(this, L.ALERT_YES, R.string.Yes), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface _dialog, int id) {
									// Confirming calls the shared dispatcher, which re-checks
									// membership before acting.
									addRemoveToMySchedule();
								}
							}).create();
			break;
		case DIALOG_REMOVE_FROM_MY_SCHEDULE:
			QMComponent removeFromScheduleComponent = QMComponent.getComponentByName("My Schedule");
			String removeFromScheduleCompTitle;
			if (removeFromScheduleComponent == null) {
				removeFromScheduleCompTitle = "My Schedule";
			} else {
				removeFromScheduleCompTitle = removeFromScheduleComponent.getTitle();
			}
			alertDialog = new AlertDialog.Builder(this)
					.setMessage(L.format(L.getString(this, L.ALERT_MY_SCHEDULE_REMOVE_MESSAGE, R.string.MySchedule_RemoveFromMyScheduleMessage), removeFromScheduleCompTitle))
					.setCancelable(false)
					.setTitle(L.format(
							L.getString(L.BUTTON_REMOVE_SCHEDULE, "Remove from Schedule"), removeFromScheduleCompTitle))
							.setNegativeButton(L.getString(this, L.ALERT_NO, R.string.No), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							})
							.setPositiveButton(L.getString(this, L.ALERT_YES, R.string.Yes), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface _dialog, int id) {
									addRemoveToMySchedule();
								}
							}).create();
			break;
		case DIALOG_LOGIN_ALERT_SCHEDULE:
			alertDialog = new AlertDialog.Builder(this)
					.setMessage("You must be logged in to use My Schedule. Would you like to login now?").setCancelable(false)
					.setTitle("Login Required")
					.setPositiveButton(L.getString(this, L.ALERT_YES, R.string.Yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface _dialog, int id) {
							// The flag marks this launch of the LoginDetails screen as a login
							// request.
							Bundle bundle = new Bundle();
							bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
							// All three login prompts use request code INTENT_INITIAL_LOGIN_REQUEST_CODE, so a result cannot
							// tell which prompt started the login.
							launchDetailsActivityForResult(EventDetailsFragmentActivity.this, bundle, "LoginDetails", LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE);
						}
					}).setNegativeButton(L.getString(this, L.ALERT_NO, R.string.No), new DialogInterface.OnClickListener() {
						// "No" simply closes the dialog; nothing is launched.
						public void onClick(DialogInterface dialog, int id) {
						}
					}).create();
			break;
		case DIALOG_LOGIN_ALERT_MY_NOTE:
			alertDialog = new AlertDialog.Builder(this)
					.setMessage("You must be logged in to use My Note. Would you like to login now?").setCancelable(false)
					.setTitle("Login Required")
					.setPositiveButton(L.getString(this, L.ALERT_YES, R.string.Yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface _dialog, int id) {
							Bundle bundle = new Bundle();
							bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
							launchDetailsActivityForResult(EventDetailsFragmentActivity.this, bundle, "LoginDetails", LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE);
						}
					}).setNegativeButton("Later", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					}).create();
			break;
		case DIALOG_LOGIN_ALERT_Q_AND_A:
			alertDialog = new AlertDialog.Builder(this)
					.setMessage("You must be logged in to use Q&A. Would you like to login now?").setCancelable(false)
					.setTitle("Login Required")
					.setPositiveButton(L.getString(this, L.ALERT_YES, R.string.Yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface _dialog, int id) {
							Bundle bundle = new Bundle();
							bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
							launchDetailsActivityForResult(EventDetailsFragmentActivity.this, bundle, "LoginDetails", LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE);
						}
					}).setNegativeButton(L.getString(this, L.ALERT_NO, R.string.No), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					}).create();
			break;
		default:
			// Ids not handled here fall through to the parent's dialogs.
			alertDialog = super.onCreateDialog(id);
			break;
		}
		return alertDialog;
	}

	/**
	 * These ids share one space with the parent's dialog ids, because unknown ids are passed to
	 * super.onCreateDialog.
	 */
	protected static final int DIALOG_ADD_TO_MY_SCHEDULE = 233;
	protected static final int DIALOG_REMOVE_FROM_MY_SCHEDULE = 234;
	protected static final int DIALOG_LOGIN_ALERT_SCHEDULE = 235;
	protected static final int DIALOG_LOGIN_ALERT_MY_NOTE = 239;
	protected static final int DIALOG_LOGIN_ALERT_Q_AND_A = 240;

	/**
	 * My Notes always requires login, unlike My Schedule, whose rule depends on the mode. "_id" is
	 * parsed with Long.parseLong, so a non-numeric value throws NumberFormatException.
	 */
	protected void launchMyNotesForEvent() {
		if (User.getUserLoggedIn()) {
			Bundle bundle = new Bundle();
			// The notes screen receives the event's row id, title and the EVENT_TYPE origin.
			bundle.putLong("ID", Long.parseLong(mDetailObject.getString("_id")));
			bundle.putString("activity_title", mDetailObject.getString("title"));
			bundle.putString("myNotesObjectType", MyNote.FROM_TYPE.EVENT_TYPE.name());
			launchDetailsActivity(bundle, "My Notes");
		} else {
			showDialog(DIALOG_LOGIN_ALERT_MY_NOTE);
		}
	}

	/**
	 * Session Q&A also requires login; otherwise its own login prompt is shown.
	 */
	protected void launchSessionQAForEvent() {
		if (User.getUserLoggedIn()) {
			Bundle bundle = new Bundle();
			bundle.putLong("ID", Long.parseLong(mDetailObject.getString("_id")));
			launchDetailsActivity(bundle, "QuestionAndAnswerDetails");
		} else {
			showDialog(DIALOG_LOGIN_ALERT_Q_AND_A);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.my_notes:
			launchMyNotesForEvent();
			break;
		case R.id.my_schedule:
			addRemoveMyScheduleOnClickAction();
			break;
		case R.id.calendar:
			// The calendar menu item exports directly, without opening the popup.
			addToCalendarOnly();
			break;
		case R.id.session_qa:
			launchSessionQAForEvent();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	protected boolean getMenuItemIsVisible(int menuId, QMHeader header) {
		boolean visible = true;
		switch (menuId) {
		case R.id.my_notes:
			visible = MyNote.isComponentEnabled();
			break;
		case R.id.my_schedule:
			QMComponent myScheduleComp = QMComponent.getComponentByName("My Schedule");
			QMComponent quickMeetingComp = QMComponent.getComponentByName("QuickMeetings");
			int componentFlag = 0;
			// The flag becomes 1 when either "My Schedule" or "QuickMeetings" is configured.
			if (quickMeetingComp != null || myScheduleComp != null) {
				componentFlag = 1;
			}
			boolean isEditable = true;
			if (!Event.isEventEditableForMySchedule(mDetailObject)) {
				isEditable = false;
			}
			// The schedule item needs both a configured component and an editable event. For
			// example, with only QuickMeetings configured and an editable event, it is shown; with
			// neither component configured, it is hidden.
			visible = isEditable && componentFlag != 0;
			break;
		case R.id.session_qa:
			// The Q&A item follows the event's own "allowSessionQA" field.
			visible = mDetailObject.getBoolean("allowSessionQA");
			break;
		default:
			visible = super.getMenuItemIsVisible(menuId, header);
			break;
		}
		return visible;
	}
}
