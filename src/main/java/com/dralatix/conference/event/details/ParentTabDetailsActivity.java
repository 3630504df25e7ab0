/*
 * Shows one event's details: a header with title, date, time and location; a tab host whose tabs
 * come from the component's tab configuration; and action-bar buttons for My Schedule or calendar,
 * notes and Q&A. onCreate loads the Event named by the intent's "ID" extra into mDetailObject.
 * setupActivity binds the views and builds a popup holding a schedule button and a calendar
 * button. setTabs adds the tabs, and hideTab then hides tabs that have no content for this event.
 * Schedule changes go through a confirmation dialog into addRemoveToMySchedule, which branches on
 * the schedule mode; in the web-service cases, myScheduleWebserviceCallback applies the local
 * change and relabels the popup button.
 */
package com.dralatix.conference.event.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.details.QMDetailsTabActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMTab;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.MyNote;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.Speaker;
import com.dralatix.quickstart.model.SurveySession;
import com.dralatix.quickstart.model.User;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.MySchedulesModule;
import com.dralatix.conference.login.LoginActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Implements the tab-change and touch listeners so that switching tabs or touching the tab host
 * closes the options popup.
 */
public class ParentTabDetailsActivity extends QMDetailsTabActivity implements TabHost.OnTabChangeListener, View.OnTouchListener {
	
	private TabHost mTabHost;
	/**
	 * Ids passed to showDialog and matched in onCreateDialog, together with the two declared
	 * further down; any other id falls through to the superclass, so these must not collide with
	 * ids it handles.
	 */
	protected static final int DIALOG_ADD_TO_MY_SCHEDULE = 233;
	protected static final int DIALOG_REMOVE_FROM_MY_SCHEDULE = 234;
	protected static final int DIALOG_LOGIN_ALERT_SCHEDULE = 235;

	private TabWidget mTabWidget;
	

	private Button mAddToMyScheduleButton;
	private Button mAddToCalendarButton;
	protected TextView mTitleTextView;
	protected TextView mDateTextView;
	protected TextView mDateLabelTextView;
	protected TextView mTimeTextView;
	protected TextView mTimeLabelTextView;
	protected TextView mLocationTextView;
	protected TextView mLocationLabelTextView;
	protected static final int DIALOG_LOGIN_ALERT_MY_NOTE = 239;
	protected static final int DIALOG_LOGIN_ALERT_Q_AND_A = 240;

	/**
	 * Dropdown anchored under rightMiddleBarButton that holds the schedule and calendar buttons.
	 * It is created once in setupActivity and is closed on tab change, on a touch on the tab host,
	 * and on pause.
	 */
	private PopupWindow mPopWin;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras() is dereferenced directly, so the launching intent must carry extras; if the
		// "ID" key is absent, getLong returns 0.
		long _id = this.getIntent().getExtras().getLong("ID");
		mDetailObject = new Event(_id);
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mTabHost = super.getTabHost();
		
		mTabWidget = super.getTabWidget();
		
		mTitleTextView = (TextView) findViewById(R.id.eventDetailsTitle);
		mDateTextView = (TextView) findViewById(R.id.eventDetailsDate);
		mDateLabelTextView = (TextView) findViewById(R.id.eventDetailsDateLabel);
		mTimeTextView = (TextView) findViewById(R.id.eventDetailsTime);
		mTimeLabelTextView = (TextView) findViewById(R.id.eventDetailsTimeLabel);
		mLocationLabelTextView = (TextView) findViewById(R.id.eventDetailsLocationLabel);
		mLocationTextView = (TextView) findViewById(R.id.eventDetailsLocation);
		
		// The popup is sized to wrap its content, and its layout is inflated with no parent, so
		// both buttons are looked up in that inflated root rather than in the activity layout.
		mPopWin = new PopupWindow(this); 
		mPopWin .setWindowLayoutMode(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ViewGroup root = (ViewGroup) ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.event_details_add_to_calendar_options, null);

		mPopWin.setContentView(root);
		mAddToMyScheduleButton = (Button) root.findViewById(R.id.my_schedule_button);
		mAddToCalendarButton = (Button) root.findViewById(R.id.calendar_button);
		

		// Any touch on the tab host closes the popup; onTouch returns false so the touch still
		// reaches the tabs.
		mTabHost.setOnTouchListener(this);
		
		// generate button text for My Schedule
		QMComponent component = QMComponent.getMyScheduleComponent();
		// Without a My Schedule component the schedule button is hidden, leaving only the calendar
		// option in the popup.
		if(component != null) {
            mAddToMyScheduleButton.setText(L.formatWithLocalizedKey(this, L.BUTTON_ADD_TO_MYSCHEDULE, new String[]{component.getTitle()}));
		} else {
			// component not available, we can not show add to schedule option
			mAddToMyScheduleButton.setVisibility(View.GONE);
		}
		
		//Set the Add to Calendar text
		mAddToCalendarButton.setText(L.getString(L.BUTTON_ADD_TO_CALENDAR, "Add to Calendar"));
		
	}


	/**
	 * The title is bold, in the primary colour and two size units above the default; the six label
	 * and value views use the default size in the secondary colour.
	 */
	protected void styleViews() {
		TextUtility.setTextStyle(this.mTitleTextView, QMDefaultStyleSheet.getDefaultTextSize()+2, QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);
		TextUtility.setTextStyle(this.mTimeLabelTextView, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(this.mTimeTextView, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(this.mDateLabelTextView, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(this.mDateTextView, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(this.mLocationLabelTextView, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(this.mLocationTextView, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
	}
	
	
	protected void bindContents() {		
		// The time line is built as "start - end" from the formatted "startTime" and "endTime"
		// fields, and the date is shown as weekday, month, day and year.
		String startTimeString = DateTimeExtensions.formatTime(mDetailObject.getString("startTime"));
		String endTimeString = DateTimeExtensions.formatTime(mDetailObject.getString("endTime"));
		
		TextUtility.setText(mTimeLabelTextView, L.getString(L.LABEL_TIME, "Time"));		
		TextUtility.setText(mDateLabelTextView, L.getString(L.LABEL_DATE, "Date"));		
		TextUtility.setText(mLocationLabelTextView, L.getString(L.LABEL_LOCATION, "Location"));		
		TextUtility.setText(mTitleTextView, mDetailObject.getString("title"));
		TextUtility.setText(mDateTextView, DateTimeExtensions.formatDateString(mDetailObject.getString("eventDate"), "EEE, MMM d, yyyy"));
		TextUtility.setText(this.mTimeTextView, startTimeString+ " - " +endTimeString);
		TextUtility.setText(mLocationTextView, Event.getEventLocationWithVenue((Event)mDetailObject));
		// Sets the location label a second time, this time with a localized key that falls back to
		// an app string resource instead of a literal.
		mLocationLabelTextView.setText(L.getString(this, L.LABEL_LOCATION, R.string.LABEL_LOCATION));
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Wiring is redone on every resume, and only while the right button is visible. With a My
		// Schedule component, a click toggles the popup; without one, a click adds a calendar
		// entry directly.
		if(rightMiddleBarButton.getVisibility() != View.GONE){
			QMComponent comp = QMComponent.getMyScheduleComponent();
			if(comp != null){
				rightMiddleBarButton.setOnClickListener(getAddOptionsPopupOnClickListener());
			}else{				
				rightMiddleBarButton.setOnClickListener(addToCalendarOnClickListener);
			}
		}
			
		//Check and see if the My Notes component is not available. If not available hide the My Notes button. 
		if(!MyNote.isComponentEnabled())
				centerMiddleBarButton.setVisibility(View.GONE);
		
        //Show the Session QA button only if the event allows Session QA
        if(mDetailObject.getBoolean("allowSessionQA"))
                leftMiddleBarButton.setVisibility(View.VISIBLE);
        else
                leftMiddleBarButton.setVisibility(View.GONE);
	}

	/**
	 * Each click toggles the popup. An open popup is closed; a closed one is shown under the
	 * button, and both buttons are relabelled and rewired from the schedule state read at that
	 * moment.
	 */
	private View.OnClickListener getAddOptionsPopupOnClickListener() {
		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mPopWin.isShowing()){	
		    		mPopWin.dismiss();
				} else {
					mPopWin.showAsDropDown(rightMiddleBarButton);
					if(eventIsInMySchedule()){
						setPopupButtonToRemoveFromMySchedule();
					} else {
						setPopupButtonToAddToMySchedule();
					}
					setPopupButtonToAddToCalendar();
				}
			}
		};
		return onClick;
	}



	@Override
	protected void setTabs() {
		// Each configured tab gets the tag "tag"+i and an intent for the class named in its
		// argument. The intent carries the component index and the event's _id under "ID".
		int size = qComponent.getTabs().size();		
		Cursor speakerCursor = Speaker.getSpeakersByEventId(mDetailObject.getString("eventId"));
		Cursor docCursor = Document.getDocumentsByEventId(mDetailObject.getString("eventId"));
		Cursor surveyCursor = SurveySession.getSurveyEventLinksByEventId(mDetailObject.getString("eventId"));
		int i=0;
		
		for( i=0;i<size;i++)
		{
			QMTab aTab = qComponent.getTabs().get(i);
			TabHost.TabSpec aSpec = mTabHost.newTabSpec("tag"+i);
			
			// getIdentifier returns 0 when no drawable has that name. If building the indicator
			// throws Resources.NotFoundException, it is built again with 0 as the icon.
			int drawable = getResources().getIdentifier(aTab.icon, "drawable", getPackageName());

			try{
				aSpec.setIndicator(buildIndicator(L.getString(aTab.titleStringKey, aTab.title),drawable));
			} catch(Resources.NotFoundException e) {
				aSpec.setIndicator(buildIndicator(L.getString(aTab.titleStringKey, aTab.title),0));
			}
			
			try {
				// A tab whose class cannot be loaded is only logged and is not added to the host.
				Class<?> classToLoad = Class.forName(aTab.argument.trim());
				Intent intent = new Intent(this, classToLoad);
				Bundle b = new Bundle();
				b.putInt("component_index", getComponentIndex());
				b.putLong("ID", mDetailObject.getLong("_id"));
				intent.putExtras(b);
				aSpec.setContent(intent);
				mTabHost.addTab(aSpec);
			} catch (ClassNotFoundException e) {
                QL.with(this).d("ClassNotFoundException - " +aTab.argument + "Failed to load class from xml");
			}
		
		}
		
		//hide the first tab when the event has no speakers, documents or surveys
		if(speakerCursor.getCount() == 0 && docCursor.getCount() == 0 && surveyCursor.getCount() == 0){
			mTabHost.getTabWidget().getChildAt(0).setVisibility(View.GONE);
		}
		// The three cursors are used only for their counts and are closed once the first-tab check
		// is done.
		speakerCursor.close();
		docCursor.close();
		surveyCursor.close();
		
		mTabHost.setOnTabChangedListener(this);
		// hideTab runs after all tabs exist, so it can hide further tabs, including the first
		// again, based on each model's own content query.
		hideTab();
	
	}
	/**
	 * This method takes all the tabs for the event and checks whether they have content for the event. 
	 * Tabs without content for the event are hidden.
	 */
	protected void hideTab(){
		String eventId = mDetailObject.getString("eventId");
		//iterate through all the event tabs
		int size = qComponent.getTabs().size();
		for(int i = 0 ; i<size ; i++){
			//gets the tab 
			QMTab aTab = qComponent.getTabs().get(i);
			//handles all the string manipulation to get the classes name
			String className = "com.dralatix.quickstart.model.";
			// Derives a model class from the tab's activity class. For example,
			// "com.dralatix.conference.survey.X" loses its prefix to give "survey.X". It is cut
			// at the first dot to give "survey", then capitalised to "Survey", and finally mapped
			// to "SurveySession".
			String mClass = aTab.argument.trim()
					.replace("com.dralatix.conference.", "");
			// Keeps the text before the first '.' in the remaining name; a name with no dot is
			// kept whole.
			for(int j = 1; j<mClass.length();j++){
				if(mClass.subSequence(j - 1, j).equals(".")){
					mClass = mClass.substring(0, j-1);
					break;
				}
			}
			// Upper-cases the first character and lower-cases the rest, so for example "SPEAKER"
			// becomes "Speaker".
			mClass = mClass.substring(0, 1).toUpperCase()+mClass.substring(1, mClass.length()).toLowerCase();
			if(mClass.equals("Survey"))
				mClass = "SurveySession";
			//Get the class and creates an instance of the class
			try {
				className +=mClass;
				// Needs a model class with a public no-argument constructor and a public
				// getFragmentContent(String) that returns a Cursor. Any exception, including a
				// missing class, is printed and leaves the tab visible.
				Object mObject = Class.forName(className).getConstructor().newInstance();
				//Gets Method from tab class
				Method method = mObject.getClass().getMethod("getFragmentContent", String.class);
				//invokes the method and stores the cursor of returned objects
				Cursor mCursor = (Cursor) method.invoke(mObject, eventId);
				//if the cursor is empty remove the tab
				if(mCursor == null || mCursor.getCount() == 0)
					mTabHost.getTabWidget().getChildAt(i).setVisibility(View.GONE);
				// The cursor is only counted, so it is closed whether or not the tab was hidden.
				if(mCursor != null)
					mCursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	@Override
	public void onTabChanged(String tabId) {	

		// Reports analytics for the newly selected tab and closes the popup so it does not stay
		// over the new content.
		reportEventAnalytics();
		dismissPopupWindow();
	}

	protected void setPopupButtonToAddToCalendar() {
		mAddToCalendarButton.setOnClickListener(addToCalendarOnClickListener);
	}


	/**
	 * Chooses the label and listener by re-reading the stored record, so it reflects whatever the
	 * preceding local add or remove actually did.
	 */
	protected void setPopupButtonForAddRemoveMySchedule(){
		//set right action bar to have my schedule button
		if(eventIsInMySchedule()){
			//create the button on click listener for remove from my schedule
			setPopupButtonToRemoveFromMySchedule();

		} else {
			//create the button on click listener for Add to my schedule
			setPopupButtonToAddToMySchedule();

		}
	}
	protected void setPopupButtonToAddToMySchedule() {
		mAddToMyScheduleButton.setOnClickListener(addToMyScheduleOnClickListener);
		// Expects a My Schedule component, since getTitle() is called on it directly. It also
		// hides the progress bar and brings the right button back, which ends the loading state of
		// a web-service call.
		String buttonText = L.formatWithLocalizedKey(L.BUTTON_ADD_TO_MYSCHEDULE, getString(R.string.BUTTON_ADD_TO_MYSCHEDULE), QMComponent.getMyScheduleComponent().getTitle());
		TextUtility.setText(mAddToMyScheduleButton,buttonText);
		setLoadingProgressBarVisible(false);
	}

    protected void setPopupButtonToRemoveFromMySchedule() {
    	mAddToMyScheduleButton.setOnClickListener(removeFromMyScheduleOnClickListener);
    	// Same contract as the add variant: it needs the component, and it clears the loading
    	// state.
    	String buttonText = L.formatWithLocalizedKey(L.BUTTON_REMOVE_SCHEDULE, getString(R.string.BUTTON_REMOVE_MYSCHEDULE), QMComponent.getMyScheduleComponent().getTitle());
    	TextUtility.setText(mAddToMyScheduleButton,buttonText);
    	setLoadingProgressBarVisible(false);
	}
    
	protected View.OnClickListener addToMyScheduleOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// When login is needed, isLoginRequiredForMySchedule has already shown the login
			// dialog, and the popup stays open; otherwise a confirmation dialog is shown and the
			// popup closes.
			if(!isLoginRequiredForMySchedule())
			{
				showDialog(DIALOG_ADD_TO_MY_SCHEDULE);
				mPopWin.dismiss();
			}
		}
	};
	
	protected View.OnClickListener addToCalendarOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Start and end timestamps are built from the event date plus each time string parsed
			// as H:mm:ss; the description is passed empty.
			ActivityUtility.createCalendarEventOnDevice(ParentTabDetailsActivity.this, 
					mDetailObject.getString("title"),
					"",
					DateTimeExtensions.convertToUnixTimestamp(mDetailObject.getString("startTime"), mDetailObject.getString("eventDate"), "H:mm:ss"),
					DateTimeExtensions.convertToUnixTimestamp(mDetailObject.getString("endTime"),  mDetailObject.getString("eventDate"), "H:mm:ss"),
					mDetailObject.getString("location"));
			mPopWin.dismiss();
		}
		
		
	};
	
	protected View.OnClickListener removeFromMyScheduleOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!isLoginRequiredForMySchedule())
			{
				showDialog(DIALOG_REMOVE_FROM_MY_SCHEDULE);
				mPopWin.dismiss();
			}
		}
	};
	
	protected WebServiceCallbackAdapter myScheduleWebserviceCallback = new WebServiceCallbackAdapter() {

		@Override
		public void webServiceCallback(final ArrayList<? extends ActiveRecord> returnedData, Bundle extras) {
			// Works out which request succeeded from the local record. If the record still exists,
			// the call was a removal, so the local record is inactivated; otherwise it was an add,
			// so a local record is created. Relabelling is posted with runOnUiThread, while the
			// record change runs on the callback's own thread.
			if(eventIsInMySchedule()){
				// successfully removed from my schedule
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						setPopupButtonToAddToMySchedule();
							
					}
				});
				removeFromMySchedule();
			} else {
				// successfully added
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
							setPopupButtonToRemoveFromMySchedule();
						
					}
				});
				addToMySchedule();
			}
		}

		@Override
		public void webServiceFail(String message, Bundle extras) {
			// could not remove from myschedule / add / restore option
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// On failure nothing local has changed, so the label is restored from the
					// current state; either setter also clears the loading state.
					if(eventIsInMySchedule()){
						setPopupButtonToRemoveFromMySchedule();
					} else {
						setPopupButtonToAddToMySchedule();
					}
				}
			});
		}
	};
	
	/**
	 * Called from the positive button of both the add and the remove dialogs; whether to add or
	 * remove is decided from whether a record exists now, not from which dialog was shown.
	 */
	private void addRemoveToMySchedule() {
		
		if(MySchedule.isMyScheduleTwoWay()){
			// In two-way mode a network connection is required. The web-service request only
			// starts the change here, and the local record is updated in
			// myScheduleWebserviceCallback.
			if(!Globals.isOnline(this)){
				ActivityUtility.showMissingInternetToast(this);
				return;
			}
			WebService ws = new JSONRPCWebService(myScheduleWebserviceCallback);
			if(eventIsInMySchedule()){
				if(Event.isEventEditableForMySchedule(mDetailObject)){
					removeFromMyScheduleUsingWebService(ws);
				} else {
					ActivityUtility.showSmartToastMessage(this, L.getString(L.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE, getString(R.string.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE)));
				}
			} else {
				MySchedulesModule.addToMySchedule(ws, mDetailObject.getObjectId());
				setLoadingProgressBarVisible(true);
				ActivityUtility.showShortToastMessage(this, L.getString(this, L.ALERT_CONNECTING, R.string.ALERT_CONNECTING));
			}
		} else if (MySchedule.isMyScheduleOneWay()){
			if(eventIsInMySchedule()){
				// In user-restricted one-way mode, removal is local and only for editable events.
				// Otherwise, records the user added are removed locally, and other records are
				// removed through the web service.
				if(MySchedule.isMyScheduleUserRestricted()){
					if(Event.isEventEditableForMySchedule(mDetailObject)){
						removeFromMySchedule();
						setPopupButtonForAddRemoveMySchedule();
					} else {
						ActivityUtility.showSmartToastMessage(this, "This item was added by the event organizer. You do not have permission to delete this item.");
					}
				} else {
					MySchedule mySchedule = new MySchedule(mDetailObject.getString("eventId"), User.getUserAttendeeId());
					//check if its been added already by user or if it was added by host
					if(mySchedule.isUserAdded()){
						removeFromMySchedule();
					} else {
						WebService ws = new JSONRPCWebService(myScheduleWebserviceCallback);
						removeFromMyScheduleUsingWebService(ws);
					}
					// Releases the record that was loaded only to check who added it.
					mySchedule.invalidate();
				}
			} else {
				// In one-way mode adds are local; the button is then relabelled from the stored
				// state.
				addToMySchedule();
				setPopupButtonForAddRemoveMySchedule();
			}
		} else {
			// Any other mode keeps the schedule purely local.
			if(eventIsInMySchedule()){
				removeFromMySchedule();
				setPopupButtonForAddRemoveMySchedule();
			} else {
				addToMySchedule();
				setPopupButtonForAddRemoveMySchedule();
			}
		}
	}
	
	protected void addToMySchedule(){

		try {
			// Creates and saves a record linking the event to the current attendee, then reports
			// "MyScheduleAdd"; any exception is discarded, so callers relabel from whatever
			// eventIsInMySchedule then finds.
			MySchedule ms = new MySchedule().create((Event) mDetailObject, User.getUserAttendeeId());
			ms.save();
			reportAnalytics("MyScheduleAdd", mDetailObject.getObjectId());
		} catch (Exception e) {
			
		}

	}
	
	private void removeFromMyScheduleUsingWebService(WebService ws) {
		// Only starts the request; the progress bar replaces the right button until one of the
		// setPopupButton methods clears it.
		MySchedulesModule.removeFromMySchedule(ws, mDetailObject.getObjectId());
		reportAnalyticsWithName("My Schedule", "delete:primary");
		setLoadingProgressBarVisible(true);
		ActivityUtility.showShortToastMessage(this, L.getString(this, L.ALERT_CONNECTING, R.string.ALERT_CONNECTING));
	}
	
	protected void removeFromMySchedule(){
		try {
			// The record is inactivated rather than deleted; failures are shown as a debug message
			// and logged.
			MySchedule ms = new MySchedule(mDetailObject.getString("eventId"), User.getUserAttendeeId());
			ms.inactivate();
			reportAnalytics("MyScheduleDelete", mDetailObject.getObjectId());
		} catch (Exception e) {
			ActivityUtility.showDebugMessage(ParentTabDetailsActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
            QL.with(this).e(e.getMessage());
		}
	}
	
	protected boolean eventIsInMySchedule(){
		MySchedule mMySchedule;
		boolean inSchedule = false;
		try {
			// The event counts as scheduled when the lookup by event id and attendee id yields a
			// non-empty objectId; any exception gives false.
			mMySchedule = new MySchedule(mDetailObject.getString("eventId"), User.getUserAttendeeId());
			String myScheduleObjectId = mMySchedule.getString("objectId");
			// The record is released right after its objectId is read, because only that value is
			// needed.
			mMySchedule.invalidate();
			if(!TextUtils.isEmpty(myScheduleObjectId)){
				inSchedule = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}  
		
		return inSchedule;
	}
	
	/**
	 * Returns true when the caller must stop, after showing the login dialog. That is the case
	 * when no user is logged in and the schedule is kept via the CMS, or is local with a component
	 * that requires login.
	 */
	protected boolean isLoginRequiredForMySchedule(){
		boolean required = false;
		// The CMS check comes first. The component's own require-login flag is checked only for
		// local schedules, and that component is looked up by the literal name "My Schedule".
		if(MySchedule.isMyScheduleViaCMS() && !User.getUserLoggedIn()){
			showDialog(DIALOG_LOGIN_ALERT_SCHEDULE);
			required = true;
		}else if(MySchedule.isMyScheduleLocal()){
			QMComponent myScheduleComponent = QMComponent.getComponentByName("My Schedule");
			if(myScheduleComponent != null && myScheduleComponent.isRequireLogin() && !User.getUserLoggedIn()){
				showDialog(DIALOG_LOGIN_ALERT_SCHEDULE);
				required = true;
			}
		}
		return required;
		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog mDialog = null;
		// Through showDialog, each id's dialog is built once and then reused, so titles and
		// messages reflect the component title at first display.
		switch (id) {
			case DIALOG_ADD_TO_MY_SCHEDULE: 
				QMComponent component = QMComponent.getMyScheduleComponent();
				String compTitle;
				// Falls back to the literal "My Schedule" when no component is configured; the
				// same fallback is used for the remove dialog.
				if(component == null) {
					compTitle = "My Schedule";
				} else {
					compTitle = component.getTitle();
				}
				mDialog = new AlertDialog.Builder(this)
				.setMessage(L.format(L.getString(this, L.ALERT_MY_SCHEDULE_ADD_MESSAGE, R.string.MySchedule_addToMyScheduleMessage), compTitle))
				.setCancelable(false)
				.setTitle(L.format(L.getString(L.BUTTON_ADD_TO_MYSCHEDULE, "Add to My Schedule"), compTitle))
				.setNegativeButton(L.getString(this, L.ALERT_NO, R.string.No), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				})
				.setPositiveButton(L.getString(this, L.ALERT_YES, R.string.Yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface _dialog, int id) {
						// Both confirmation dialogs call the same method, which re-checks the
						// schedule state before acting.
						addRemoveToMySchedule();
					}
				})
				.create();
				break;
			case DIALOG_REMOVE_FROM_MY_SCHEDULE: 
				QMComponent component2 = QMComponent.getMyScheduleComponent();
				String s;
				if (component2 == null){
					s="My Schedule";
				} else {
					s = component2.getTitle();
				}
				mDialog = new AlertDialog.Builder(this)
				.setMessage(L.format(L.getString(this, L.ALERT_MY_SCHEDULE_REMOVE_MESSAGE, R.string.MySchedule_RemoveFromMyScheduleMessage), s))
				.setCancelable(false)
				.setTitle(L.format(L.getString(L.BUTTON_REMOVE_SCHEDULE, "Remove from Schedule"), s))
				.setNegativeButton(L.getString(this, L.ALERT_NO, R.string.No), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				})
				.setPositiveButton(L.getString(this, L.ALERT_YES, R.string.Yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface _dialog, int id) {
						addRemoveToMySchedule();
					}
				})
				.create();
				break;
			case DIALOG_LOGIN_ALERT_SCHEDULE: 
				mDialog = new AlertDialog.Builder(this)
				.setMessage("You must be logged in to use My Schedule. Would you like to login now?")
				.setCancelable(false)
				.setTitle("Login Required")
				.setPositiveButton(L.getString(this, L.ALERT_YES, R.string.Yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface _dialog, int id) {
						Bundle bundle = new Bundle();
						bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
						// All three login dialogs start login with the same request code, which
						// onActivityResult handles.
						ParentTabDetailsActivity.this.launchDetailsActivityForResult(ParentTabDetailsActivity.this, bundle, "LoginDetails", LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE);
					}
				})
				.setNegativeButton(L.getString(this, L.ALERT_NO, R.string.No), new DialogInterface.OnClickListener() {
					// Declining only closes the dialog; the action that asked for login is not
					// retried.
					public void onClick(DialogInterface dialog, int id) {
					}
				})
				.create();
				break;
			case DIALOG_LOGIN_ALERT_MY_NOTE:
				mDialog = new AlertDialog.Builder(this)
				.setMessage("You must be logged in to use My Note. Would you like to login now?")
				.setCancelable(false)
				.setTitle("Login Required")
				.setPositiveButton(L.getString(this, L.ALERT_YES, R.string.Yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface _dialog, int id) {
						Bundle bundle = new Bundle();
						bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
						ParentTabDetailsActivity.this.launchDetailsActivityForResult(ParentTabDetailsActivity.this, bundle, "LoginDetails", LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE);
					}
				})
				.setNegativeButton("Later", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				})
				.create();
				break;
			case DIALOG_LOGIN_ALERT_Q_AND_A:
				mDialog = new AlertDialog.Builder(this)
				.setMessage("You must be logged in to use Q&A. Would you like to login now?")
				.setCancelable(false)
				.setTitle("Login Required")
				.setPositiveButton(L.getString(this, L.ALERT_YES, R.string.Yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface _dialog, int id) {
						Bundle bundle = new Bundle();
						bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
						ParentTabDetailsActivity.this.launchDetailsActivityForResult(ParentTabDetailsActivity.this, bundle, "LoginDetails", LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE);
					}
				})
				.setNegativeButton(L.getString(this, L.ALERT_NO, R.string.No), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				})
				.create();
				break;
			default:
				mDialog = super.onCreateDialog(id);
				break;
		}
		return mDialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode){
			// INTENT_INITIAL_LOGIN_REQUEST_CODE is the request code shared by all three login dialogs. After a successful
			// login the popup button label is refreshed from the schedule record.
			case LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE:
				if(resultCode == Activity.RESULT_OK && QMComponent.getMyScheduleComponent() != null)
					onRightMiddleBarButtonClick(this, "");
					break;
		}
	}

	@Override
	protected String[] getAnalyticsParams() {
		String[] params;
		// Returns [] without an event, [objectId] when the current tab's activity is missing or
		// its params throw, and otherwise [objectId, first tab param or ""].
		if(mDetailObject == null){
			params = new String[]{};
		} else {
			String selectedTabTag = mTabHost.getCurrentTabTag();
			// The current tab's activity is found through the local activity manager by the tag
			// that setTabs assigned.
			QMActionBarFragmentActivity currentTab = (QMActionBarFragmentActivity) getLocalActivityManager().getActivity(selectedTabTag);
			if(currentTab != null){
				String tabAnalytics = "";
				try{
					String[] tabParams = currentTab.getAnalyticsParams();
					if(tabParams != null && tabParams.length > 0){
						tabAnalytics = tabParams[0];
					}
				} catch(Exception e){
					return new String[]{mDetailObject.getObjectId()};
				}
				params = new String[]{mDetailObject.getObjectId(), tabAnalytics};
			} else {
				params = new String[]{mDetailObject.getObjectId()};
			}
		}
		return params;
	}
	
	@Override
	public void onRightMiddleBarButtonClick(Context c, String title) {
		// Reads the record directly to pick the add or remove label and listener for the popup's
		// schedule button.
		MySchedule mySchedule = new MySchedule(mDetailObject.getString("eventId"), User.getUserAttendeeId());
		String existingId = mySchedule.getString("objectId");
		if(TextUtils.isEmpty(existingId)){
			setPopupButtonToAddToMySchedule();
		} else {
			setPopupButtonToRemoveFromMySchedule();
		}
		
	}


	@Override
	public void onCenterMiddleBarButtonClick(Context c, String title) {
		boolean requiresLogin = QMComponent.isLoginRequired("My Notes");
		if(!requiresLogin){
			Bundle bundle = new Bundle();
			// _id is read as a string and parsed, so a non-numeric value throws
			// NumberFormatException.
			bundle.putLong("ID", Long.parseLong(mDetailObject.getString("_id")));
			bundle.putString("activity_title", title);
			bundle.putString("myNotesObjectType", MyNote.FROM_TYPE.EVENT_TYPE.name());
			launchDetailsActivity(bundle, "My Notes");
		} else {
			showDialog(DIALOG_LOGIN_ALERT_MY_NOTE);
		}		
	}
	
	@Override
	public void onLeftMiddleBarButtonClick(Context c, String title) {
        // Q&A always requires a logged-in user, whatever the component configuration.
        if(User.getUserLoggedIn()) {
            Bundle bundle = new Bundle();
            bundle.putLong("ID", Long.parseLong(mDetailObject.getString("_id")));
            launchDetailsActivity(bundle, "QuestionAndAnswerDetails");
        } else {
			showDialog(DIALOG_LOGIN_ALERT_Q_AND_A);
		}
	}

	private void dismissPopupWindow() {
		// The null check allows calls before setupActivity has created the popup.
		if (mPopWin != null && mPopWin.isShowing()) {
			mPopWin.dismiss();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		dismissPopupWindow();
		// Returning false leaves the touch unconsumed, so the tab host still handles it.
		return false;
	}

	@Override
	public void setLoadingProgressBarVisible(final boolean flag) {
		// Posted to the UI thread so that web-service callbacks can call it. The progress bar and
		// the right button are shown in turn, never together.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (flag) {
					TextUtility.setViewVisibility(
							loadingProgressBar,
							View.VISIBLE);
					TextUtility.setViewVisibility(
							rightMiddleBarButton,
							View.GONE);
				} else {
					TextUtility.setViewVisibility(
							loadingProgressBar,
							View.GONE);
					TextUtility.setViewVisibility(
							rightMiddleBarButton,
							View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the popup so it is not left open while the activity is in the background.
		dismissPopupWindow();
	}

}
