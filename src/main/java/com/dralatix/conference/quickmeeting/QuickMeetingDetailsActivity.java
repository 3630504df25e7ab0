/*
 * Shows one quick meeting, loaded by the "ID" long extra, as a header of title, location, date and
 * time above a list of invitee links, and lets the owner cancel it. onCreate loads the meeting,
 * setupActivity finds the views, bindContents fills them and acknowledges unviewed accepted or
 * declined responses, and styleViews colours the header. Cancelling goes from a confirm dialog to
 * a web request with a progress dialog, then to a success dialog that inactivates the owner's
 * schedule entry and closes the screen. The isBackActive flag blocks the back key while the cancel
 * request is outstanding.
 */
package com.dralatix.conference.quickmeeting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.AttendeeMeetingLink;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.MeetingsModule;

import java.util.ArrayList;
import java.util.Hashtable;

public class QuickMeetingDetailsActivity extends QMActivity {

	/**
	 * Ids for the managed dialogs built in onCreateDialog and opened with showDialog.
	 */
	private static final int DIALOG_CANCEL_CONFIRM = 55;
	private static final int DIALOG_CANCEL_SUCCESS = 56;
	private static final int DIALOG_CANCEL_PROGRESS = 57;

	/**
	 * Cleared when the cancel request is sent and set again by both outcomes of
	 * cancelWebserviceCallback; onKeyDown swallows back presses while it is false.
	 */
	private boolean isBackActive;
	private TextView mTitleTextView, mLocationTextView, mDateTextView, mTimeTextView;
	private ListView mAttendeesListView;
	/**
	 * Static, so every instance of this screen shares the meeting last loaded in onCreate.
	 */
	private static Meeting mMeeting;
	private QuickMettingHeaderAdapter mArrayAdapter;
	private Button mCancelButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quickmeeting_details);
		// The caller must supply the meeting row id as a long extra named "ID"; getExtras()
		// returns null for an intent without extras, and this line then throws.
		final long _id = getIntent().getExtras().getLong("ID");
		mMeeting = new Meeting(_id);
		// Order matters: bindContents and styleViews use the views found in setupActivity and the
		// meeting loaded just above.
		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		
		// find views for header
		mTitleTextView = (TextView)findViewById(R.id.meetingTitleTextView);
		mLocationTextView = (TextView)findViewById(R.id.meetingLocationTextView);
		mDateTextView = (TextView)findViewById(R.id.meetingDateTextView);
		mTimeTextView = (TextView)findViewById(R.id.meetingTimeTextView);
		
		// find view for list
		mAttendeesListView = (ListView)findViewById(R.id.attendeeListView);
		
		// find button
		mCancelButton = (Button)findViewById(R.id.cancelButton);	
		
		isBackActive = true;
	}
		
	@Override
	protected void bindContents() {
		mCancelButton.setText(L.getString(this,
				L.BUTTON_CANCEL_MEETING,
				R.string.BUTTON_CANCEL_MEETING));
		
		// populate header
		TextUtility.setText(mTitleTextView, mMeeting.getString("title"));
		TextUtility.setText(mLocationTextView, mMeeting.getString("location"));		
		// The stored date is a yyyy-MM-dd string, reformatted to full weekday name, full month
		// name and day of month; an empty or null date is passed through unconverted.
		String meetingDate = mMeeting.getString("meetingDate");		
		if (!TextUtils.isEmpty(meetingDate)) {
			meetingDate = DateTimeExtensions.convertDateStringFormat(meetingDate, "yyyy-MM-dd", "EEEE MMMM d");
		}
		TextUtility.setText(mDateTextView, meetingDate);
		
		// time
		String startTime = DateTimeExtensions.formatTime(mMeeting.getLong("startTime"), "h:mm a");		
		// Both times are stored as longs and formatted on a 12-hour clock, so the joined text
		// reads like "9:00 AM - 10:30 AM".
		String endTime = DateTimeExtensions.formatTime(mMeeting.getLong("endTime"), "h:mm a");
		
		// set it
		TextUtility.setText(mTimeTextView, startTime + " - " + endTime);
		
		// populate list
		Cursor c = AttendeeMeetingLink.getAttendeeMeetingLinkForMeeting(mMeeting.getString("meetingId"));
		ArrayList<AttendeeMeetingLink> listOfAttendeeMeetingLinks = AttendeeMeetingLink.toArrayList(c);
		// The adapter takes a map from section title to rows, so the list shows a single section,
		// headed by the localized invitees label, holding every link of this meeting.
		Hashtable<String, Object> contents = new Hashtable<String, Object>();
		contents.put(L.getString(this,
				L.LABEL_INVITEES_TITLE,
				R.string.LABEL_INVITEES_TITLE),
				listOfAttendeeMeetingLinks);
		// Runs on every bind, sending one request for each link that still needs acknowledging.
		sendMeetingResponseAcknowledgement(listOfAttendeeMeetingLinks);
		
		mArrayAdapter = new QuickMettingHeaderAdapter(this,
				R.layout.list_generic_header, 0,
				contents, true, mAttendeesListView);
		mAttendeesListView.setAdapter(mArrayAdapter);
		
		Globals.isOnline(this);
		mCancelButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// only allow cancelling while online
				if (ActivityUtility.isOnlineForAction(QuickMeetingDetailsActivity.this)) {
					showDialog(DIALOG_CANCEL_CONFIRM);
				}
			}
		});
	}
	
	/**
	 * Only when online, sends an ownerHasReadMeetingResponse request with value "1" for each
	 * qualifying link; that link's own callback then marks it viewed locally. Offline, nothing is
	 * sent and the flags stay unset, so the next open tries again.
	 */
	private void sendMeetingResponseAcknowledgement(ArrayList<AttendeeMeetingLink> listOfAttendeeMeetingLinks) {
		if (Globals.isOnline(this)){
			Cursor c = AttendeeMeetingLink.getAttendeeMeetingLinkForMeeting(mMeeting.getString("meetingId"));
			for(AttendeeMeetingLink meetingLink : listOfAttendeeMeetingLinks) {
				String meetingResponse = meetingLink.getString("status");
				// A link is acknowledged only if its status is Accepted or Declined and
				// ownerHasViewedResponse is not "1": status Accepted with flag "0" is sent, while
				// Accepted with flag "1", or any other status, is skipped.
				if(!(!meetingLink.getString("ownerHasViewedResponse").equals("1")
						&& ((Meeting.MEETING_RESPONSE.Accepted.name().equals(meetingResponse) 
								|| (Meeting.MEETING_RESPONSE.Declined.name().equals(meetingResponse)))))){
					continue;
				}
				//Acknowledge accepted or declined responses the owner hasn't viewed yet
				WebServiceCallback webserviceCB = getAcknowledgeMeetingResponseWSCallBack(meetingLink);
				WebService ws = new JSONRPCWebService(webserviceCB);
				MeetingsModule.ownerHasReadMeetingResponse(ws, mMeeting.getString("meetingId"),meetingLink.getString("attendeeId"),"1");
			}
			c.close();
		}
	}
	
	/*
	 * JSON WS CB
	 */
	
	private WebServiceCallback getAcknowledgeMeetingResponseWSCallBack(final AttendeeMeetingLink meetingLink) {
		// Per-link callback: once the server accepts the read flag, it writes
		// ownerHasViewedResponse "1" into the captured link, saves it and toasts; if saving
		// throws, the trace is printed and no toast appears.
		WebServiceCallbackAdapter webserviceCB = new WebServiceCallbackAdapter(){

			@Override
			public void webServiceCallback(
					ArrayList<? extends ActiveRecord> lists, Bundle bundle) {
				meetingLink.setValue("ownerHasViewedResponse", "1");
				try {
					meetingLink.save();
					ActivityUtility.showShortToastMessage(QuickMeetingDetailsActivity.this, "Response acknowledged.");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		};
		return webserviceCB;
	}
	
	/**
	 * Shared by every cancel request; both outcomes re-enable back and close the progress dialog,
	 * posted through runOnUiThread so dialog and toast calls run on the UI thread whichever thread
	 * delivers the result.
	 */
	private WebServiceCallbackAdapter cancelWebserviceCallback = new WebServiceCallbackAdapter(){		
		@Override
		public void webServiceCallback(final ArrayList<? extends ActiveRecord> lists, Bundle bundle) {
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					isBackActive = true;
					dismissDialog(DIALOG_CANCEL_PROGRESS);
					showDialog(DIALOG_CANCEL_SUCCESS);
				}
			});	
		}
		@Override
		public void webServiceFail(String errorMessage, Bundle errorBundle) {
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					isBackActive = true;
					// On failure the meeting screen stays open and only a short toast reports it,
					// so the user can try again.
					Toast.makeText(QuickMeetingDetailsActivity.this,
							L.getString(QuickMeetingDetailsActivity.this,
									L.ALERT_QUICKMEETINGS_UNABLE_TO_CANCEL_MESSAGE,
									R.string.QuickMeeting_unableToCancel), Toast.LENGTH_SHORT).show();
					dismissDialog(DIALOG_CANCEL_PROGRESS);
				}
			});			
		}
	};
	
	/**
	 * Builds each dialog the first time showDialog asks for its id; the Activity reuses it on
	 * later calls, and unknown ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder;
		AlertDialog alert;
		Dialog dialog = null;
		switch (id) {
		case DIALOG_CANCEL_SUCCESS:			
			builder = new AlertDialog.Builder(this);
			builder
				.setMessage(
						L.getString(this,
								L.ALERT_QUICKMEETINGS_CONFIRM_CANCEL_MESSAGE,
								R.string.QuickMeeting_dialogueConfirmCancel))
				.setCancelable(false)
				.setPositiveButton(L.getString(this, L.BUTTON_OK, R.string.BUTTON_OK),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int id) {
								// The entry is found by meeting id, the Meetings object name and
								// the user's attendee id, and is inactivated only if it exists;
								// failures are printed but the screen still closes.
								MySchedule ms = new MySchedule(mMeeting.getString("meetingId"), Database.TABLES_INFO.TABLES.Meetings.getObjectName(), User.getUserAttendeeId());
								try {
									if (ms.exists()) {
										ms.inactivate();
									}
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								dismissDialog(DIALOG_CANCEL_PROGRESS);
								finish();								
							}
						});
			alert = builder.create();
			dialog = alert;
			break;
		case DIALOG_CANCEL_CONFIRM:
			builder = new AlertDialog.Builder(this);
			builder
				.setMessage(
						L.getString(this, L.ALERT_QUESTION_CANCEL_MEETING_MESSAGE,
								R.string.QuickMeeting_dialogueToCancelMessage))
				.setCancelable(false)
				.setTitle(
						L.getString(this,
								L.BUTTON_CANCEL, R.string.BUTTON_CANCEL))
				.setPositiveButton(L.getString(this, L.ALERT_YES, R.string.Yes),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface,
									int id) {
								isBackActive = false;
								JSONRPCWebService ws = new JSONRPCWebService(QuickMeetingDetailsActivity.this.cancelWebserviceCallback);
								// Cancellation is sent as an edit setting the meeting status to
								// Cancelled for the current attendee; the local meeting row is not
								// changed here.
								MeetingsModule.editMeeting(ws, mMeeting.getString("meetingId"), 
										Meeting.MEETING_STATUS.Cancelled.name(), User.getUserAttendeeId());
								dialogInterface.cancel();
								showDialog(DIALOG_CANCEL_PROGRESS);
							}
						}).setNegativeButton(L.getString(this, L.ALERT_NO, R.string.No),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});
			alert = builder.create();
			dialog = alert;
			break;
		case DIALOG_CANCEL_PROGRESS:
			dialog = ActivityUtility.getProgressDialog(this, true, 
					L.getString(this,
							L.ALERT_CANCELLING,
							R.string.QuickMeeting_cancelling) + " ...");
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void styleViews() {
		// style header
		TextUtility.setTextColor(mTitleTextView, QMDefaultStyleSheet.getPrimaryColor());
		TextUtility.setTextColor(mLocationTextView, QMDefaultStyleSheet.getSecondaryColor());
		TextUtility.setTextColor(mDateTextView, QMDefaultStyleSheet.getSecondaryColor());
		TextUtility.setTextColor(mTimeTextView, QMDefaultStyleSheet.getSecondaryColor());		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// While isBackActive is false this returns true, consuming the key so the activity
			// stays open; otherwise the superclass handles back as usual.
			return !isBackActive || super.onKeyDown(keyCode, event); 	
		}
		return super.onKeyDown(keyCode, event);
	}
}
