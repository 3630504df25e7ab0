/*
 * Shows one meeting invitation, taken from the Meeting record for the intent's long "ID" extra,
 * and lets the signed-in attendee accept it, decline it, decline with a typed message, or
 * acknowledge that it was cancelled. onCreate loads the meeting and this attendee's link record.
 * It then calls setupActivity, which wires the buttons and picks the visible ones from the meeting
 * status, then bindContents, which fills the text, then styleViews. Every response goes through
 * sendMeetingResponse, which posts it to the web service and shows a progress dialog. The
 * callback, run on the UI thread, either removes the cancelled meeting locally and closes the
 * screen, or shows a confirmation whose OK button updates the local schedule or link before
 * closing. Dialogs are built through the managed showDialog, onCreateDialog and onPrepareDialog
 * ids.
 */
package com.dralatix.conference.quickmeeting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.AttendeeMeetingLink;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.MeetingsModule;

import java.util.ArrayList;

public class QuickMeetingResponseDetailsActivity extends QMActivity {

	/**
	 * Ids for the managed dialogs. Any id not handled in onCreateDialog falls through to the
	 * QMActivity implementation.
	 */
	private static final int DIALOG_DECLINE_WITH_MESSAGE = 3;
	private static final int DIALOG_RESPONSE_SENT_SUCCESSFUL = 4;
	private static final int DIALOG_PROGRESS_SEND = 5;
	private static final int DIALOG_PROGRESS_ACKNOWLEDGE_CANCEL = 6;

	private Meeting mMeeting;
	private AttendeeMeetingLink mLink;

	private Button mAcceptButton;
	private Button mDeclineButton;
	private Button mDeclineWithMessageButton;
	private Button mAcknowledgeCancelButton;

	private TextView mMeetingTitleTextView;
	private TextView mLocationTextView;
	private TextView mDayTextView;
	private TextView mTimeTextView;
	private TextView mInviterLabelTextView;
	private TextView mInviterTextView;
	private TextView mResponseLabelTextView;
	private TextView mResponseTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.quickmeeting_response_details);
		// The launching intent must carry extras. A missing "ID" key makes Bundle.getLong return
		// 0.
		long _id = getIntent().getExtras().getLong("ID");
		mMeeting = new Meeting(_id);
		// Links this meeting's "meetingId" to the signed-in attendee. The link's "status" sets the
		// Accept button state and the response text.
		mLink = new AttendeeMeetingLink(mMeeting.getString("meetingId"), User.getUserAttendeeId());
		// setupActivity assigns the view fields that bindContents and styleViews use, so it must
		// run first.
		setupActivity();
		bindContents();
		styleViews();

	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mAcceptButton = (Button) findViewById(R.id.acceptButton);
		mDeclineButton = (Button) findViewById(R.id.declineButton);
		mDeclineWithMessageButton = (Button) findViewById(R.id.declineWithMessageButton);
		mAcknowledgeCancelButton = (Button) findViewById(R.id.acknowledgeButton);

		mMeetingTitleTextView = (TextView) findViewById(R.id.meetingTitleTextView);
		mLocationTextView = (TextView) findViewById(R.id.locationTextView);
		mDayTextView = (TextView) findViewById(R.id.dayTextView);
		mTimeTextView = (TextView) findViewById(R.id.timeTextView);
		mInviterLabelTextView = (TextView) findViewById(R.id.inviterLabelTextView);
		mInviterTextView = (TextView) findViewById(R.id.inviterTextView);
		mResponseLabelTextView = (TextView) findViewById(R.id.responseLabelTextView);
		mResponseTextView = (TextView) findViewById(R.id.responseTextView);

		mInviterLabelTextView
				.setText(L.getString(this, L.LABEL_INVITATION_FROM, R.string.LABEL_INVITE_FROM) + ": ");

		mResponseLabelTextView
				.setText(L.getString(this, L.LABEL_INVITATION_RESPONSE, R.string.LABEL_INVITE_RESPONSES) + ": ");

		mAcceptButton.setText(L.getString(this, L.BUTTON_ACCEPT, R.string.BUTTON_ACCEPT));
		mAcceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMeetingResponse(Meeting.MEETING_RESPONSE.Accepted.name(), "", "");
			}
		});
		mDeclineButton.setText(L.getString(this, L.BUTTON_DECLINE, R.string.BUTTON_DECLINE));
		mDeclineButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMeetingResponse(Meeting.MEETING_RESPONSE.Declined.name(), "", "");
			}
		});
		mDeclineWithMessageButton.setText(L.getString(this, L.BUTTON_DECLINE_MSG, R.string.BUTTON_DECLINE_MSG));
		mDeclineWithMessageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_DECLINE_WITH_MESSAGE);
			}
		});

		mAcknowledgeCancelButton.setText(L.getString(this, L.BUTTON_ACK, R.string.BUTTON_ACK));
		mAcknowledgeCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMeetingResponse(Meeting.MEETING_RESPONSE.Acknowledged.name(), "", 
						L.getString(L.NOTIFICATION_ACKNOWLEDGING, getString(R.string.NOTIFICATION_ACKNOWLEDGING)));
			}
		});

		// An invitation already accepted cannot be accepted again, but both decline buttons stay
		// available.
		if(mLink.getString("status").equals(Meeting.MEETING_RESPONSE.Accepted.name())){
			mAcceptButton.setEnabled(false);
		}
		
		// Both branches set all four buttons explicitly. A cancelled meeting shows only the
		// acknowledge button, and any other status shows the three response buttons.
		if(mMeeting.getString("status").equals(Meeting.MEETING_STATUS.Cancelled.name())){
			mAcceptButton.setVisibility(View.GONE);
			mDeclineButton.setVisibility(View.GONE);
			mDeclineWithMessageButton.setVisibility(View.GONE);
			
			mAcknowledgeCancelButton.setVisibility(View.VISIBLE);
		} else {
			mAcceptButton.setVisibility(View.VISIBLE);
			mDeclineButton.setVisibility(View.VISIBLE);
			mDeclineWithMessageButton.setVisibility(View.VISIBLE);
			
			mAcknowledgeCancelButton.setVisibility(View.GONE);
		}

	}

	/**
	 * responseType is a MEETING_RESPONSE name, and message is sent with it (empty except for
	 * decline-with-message). A non-empty progressDialogMessage replaces the default sending text.
	 * When offline, nothing is sent and only a toast appears.
	 */
	private void sendMeetingResponse(final String responseType, final String message, String progressDialogMessage) {
		WebServiceCallbackAdapter cb = new WebServiceCallbackAdapter() {

			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> activerecords, Bundle parameters) {
				// The callback's thread is not assumed, so all dialog and finish work is posted to
				// the UI thread.
				QuickMeetingResponseDetailsActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissDialog(DIALOG_PROGRESS_SEND);
						// Acknowledging a cancellation removes the meeting locally and closes
						// without confirmation. Other responses put the response type in the
						// confirmation dialog's bundle so its OK handler can act on it.
						if(responseType.equals(Meeting.MEETING_RESPONSE.Acknowledged.name())){
							removeMeetingAfterAcknowledgingCancel();
							finish();
						} else {
							Bundle bundle = new Bundle();
							bundle.putString(QMBundleKeys.MEETING_RESPONSE, responseType);
							showDialog(DIALOG_RESPONSE_SENT_SUCCESSFUL, bundle);

							// A declined meeting leaves the schedule right away, while the
							// confirmation is still on screen.
							removeMeetingFromMyScheduleIfDeclined(responseType);
						}
					}
				});
			}

			@Override
			public void webServiceFail(String message, Bundle parameters) {
				QuickMeetingResponseDetailsActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						// On failure the screen stays open with its buttons, so the user can send
						// again.
						ActivityUtility.showShortToastMessage(QuickMeetingResponseDetailsActivity.this, 
								L.getString(QuickMeetingResponseDetailsActivity.this, L.ALERT_QUICKMEETINGS_UNABLE_TO_RESPOND_MESSAGE, R.string.QuickMeeting_unableToRespond));
						dismissDialog(DIALOG_PROGRESS_SEND);
					}
				});
			}
		};
		if(ActivityUtility.isOnlineForAction(this)){
			JSONRPCWebService ws = new JSONRPCWebService(cb);
			MeetingsModule.sendMeetingResponse(ws, responseType, message, 
					mMeeting.getString("meetingId"), User.getUserAttendeeId());

			// The bundle is passed even when empty, because the DIALOG_PROGRESS_SEND handlers read
			// args directly. A missing message key means the default sending text is built or
			// kept.
			Bundle dialogBundle = new Bundle();
			if(!TextUtils.isEmpty(progressDialogMessage)){
				dialogBundle.putString(QMBundleKeys.DIALOG_MESSAGE, progressDialogMessage);				
			}
			
			showDialog(DIALOG_PROGRESS_SEND, dialogBundle);

		} else {
			ActivityUtility.showMissingInternetToast(QuickMeetingResponseDetailsActivity.this);
		}
	}

	@Override
	protected void bindContents() {

		// A cancelled meeting gets " - Cancelled" appended to its title.
		if(mMeeting.getString("status").equals(Meeting.MEETING_STATUS.Cancelled.name())){
			TextUtility.setText(mMeetingTitleTextView, mMeeting.getString("title") + " - Cancelled");
		} else {
			TextUtility.setText(mMeetingTitleTextView, mMeeting.getString("title"));			
		}

		TextUtility.setText(mLocationTextView, mMeeting.getString("location"));

		String id;
		// The inviter is the meeting's ownerId when that is non-empty, otherwise its attendeeId.
		// For example, ownerId "" and attendeeId "A7" give Attendee("A7").
		if(TextUtils.isEmpty(mMeeting.getString("ownerId"))){
			id = mMeeting.getString("attendeeId");
		}else{
			id = mMeeting.getString("ownerId");	
		}
		Attendee owner = new Attendee(id);
		TextUtility.setText(mInviterTextView, owner.getFullName());

		// The status is looked up in L under MeetingResponseKey(status), with
		// MeetingResponseStringId(status) as the fallback resource.
		String status = L.getString(this, Meeting.MeetingResponseKey(mLink.getString("status")), Meeting.MeetingResponseStringId(mLink.getString("status")));
		TextUtility.setText(mResponseTextView, status);

		// The pattern gives the full weekday, full month and unpadded day, such as "Tuesday March
		// 4".
		TextUtility.setText(mDayTextView,
				DateTimeExtensions.formatDateString(mMeeting.getString("meetingDate"), "EEEE MMMM d"));

		// Start and end are stored as longs and shown joined as "start - end".
		String startTime = DateTimeExtensions.formatTime(mMeeting.getLong("startTime"));
		String endTime = DateTimeExtensions.formatTime(mMeeting.getLong("endTime"));

		TextUtility.setText(mTimeTextView, startTime + " - " + endTime);

	}

	/**
	 * Acts only for Declined. It inactivates the MySchedule entry keyed by meetingId, the Meetings
	 * table object name and the attendee id, if that entry exists. Errors are printed and
	 * swallowed so the confirmation flow continues.
	 */
	private void removeMeetingFromMyScheduleIfDeclined(String response) {
		if(response.equals(Meeting.MEETING_RESPONSE.Declined.name())){
			MySchedule qMyScheduleToDelete = new MySchedule(mMeeting.getString("meetingId"), Database.TABLES_INFO.TABLES.Meetings.getObjectName(),
					User.getUserAttendeeId());

			try {
				if(qMyScheduleToDelete.exists()){
					qMyScheduleToDelete.inactivate();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Marks the meeting with qmActive 0, then inactivates the meeting and any schedule entry for
	 * it. invalidate sits outside the try, so it runs even if inactivation throws.
	 */
	private void removeMeetingAfterAcknowledgingCancel(){
		MySchedule qMeetingInMySchedule = new MySchedule(mMeeting.getString("meetingId"), Database.TABLES_INFO.TABLES.Meetings.getObjectName(),
				User.getUserAttendeeId());

		mMeeting.setValue("qmActive", 0);
		try {
			mMeeting.inactivate();		
			if(qMeetingInMySchedule.exists()){
				qMeetingInMySchedule.inactivate();
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
		mMeeting.invalidate();
	}

	/**
	 * Builds the decline-with-message dialog, which is opened by showDialog(int). As a managed
	 * dialog it is created once per id and then reused.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_DECLINE_WITH_MESSAGE:
			LayoutInflater factory = getLayoutInflater();
			// Inflated with no parent because the AlertDialog hosts the view through setView.
			final View declineMeetingWithMessageView = factory.inflate(R.layout.meeting_decline_message, null);
			final EditText input = (EditText) declineMeetingWithMessageView.findViewById(R.id.meetingReseponseMessageEditText);
			TextView meetingResponseTitleTextView = (TextView) declineMeetingWithMessageView.findViewById(R.id.meetingResponseTitleTextView);
			meetingResponseTitleTextView.setText(L.getString(this, L.LABEL_ENTER_DECLINE_MESSAGE, R.string.LABEL_ENTER_DECLINE_MESSAGE));
			// Below Honeycomb the title text is forced to white.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
				meetingResponseTitleTextView.setTextColor(Color.WHITE);
			}

			AlertDialog.Builder alert = ActivityUtility.getAlertDialogBuilder(this);

			alert.setTitle(L.getString(this, L.LABEL_DECLINE_MEETING_TITLE, R.string.QuickMeeting_dialogueToDecline));
			alert.setView(declineMeetingWithMessageView);
			alert.setPositiveButton(L.getString(this, L.BUTTON_OK, R.string.BUTTON_OK),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Sends Declined with whatever was typed, even empty text. The dialog is
					// reused, so its EditText keeps the earlier text when reopened.
					sendMeetingResponse(Meeting.MEETING_RESPONSE.Declined.name(), input.getText().toString(), "");
				}
			});

			alert.setNegativeButton(L.getString(this, L.BUTTON_CANCEL, R.string.BUTTON_CANCEL),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});

			dialog = alert.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Handles the dialogs opened by showDialog with a bundle: the progress dialog and the
	 * confirmation after a successful send.
	 */
	@Override
	protected Dialog onCreateDialog(int id, final Bundle args) {

		Dialog dialog;
		String message;
		AlertDialog.Builder builder;
		switch (id) {
		case DIALOG_PROGRESS_SEND:
			// With no message in args, the text falls back to the localized sending string plus "
			// ...".
			message = args.getString(QMBundleKeys.DIALOG_MESSAGE);
			if(TextUtils.isEmpty(message)){
				message = L.getString(this, L.ALERT_SENDING_RESPONSE_MESSAGE, R.string.QuickMeeting_sending) + " ...";					
			}
			dialog = ActivityUtility.getProgressDialog(this, true, message);
			break;
		case DIALOG_RESPONSE_SENT_SUCCESSFUL:
			// The confirmation is not cancelable, so the OK handler is the only way out of it.
			builder = ActivityUtility.getAlertDialogBuilder(this);
			builder
			.setMessage(
					L.getString(this, L.ALERT_QUICKMEETINGS_RESPONSE_SENT_MESSAGE, 
							R.string.QuickMeeting_dialogueConfirmRespond))
							.setCancelable(false).setPositiveButton(L.getString(this, L.BUTTON_OK,R.string.BUTTON_OK),
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface _dialog, int whichButton) {
									// Accepted creates and saves a MySchedule entry for this
									// meeting. Any other response inactivates the link. Either way
									// the activity then finishes, and storage errors are only
									// printed.
									String response = args.getString(QMBundleKeys.MEETING_RESPONSE);

									if(response.equals(Meeting.MEETING_RESPONSE.Accepted.name())){
										try {
											MySchedule newSchedule = new MySchedule()
											.create(mMeeting, User.getUserAttendeeId());
											newSchedule.save();
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										try {
											mLink.inactivate();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									finish();
								}
							});
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	/**
	 * Runs before every show of a managed dialog. onCreateDialog runs once per id, so this is
	 * where a later send's progress text gets applied.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		String message;
		switch (id) {
		case DIALOG_PROGRESS_SEND:
			message = args.getString(QMBundleKeys.DIALOG_MESSAGE);
			// Only a non-empty message replaces the progress text. Otherwise the dialog keeps the
			// text it last had.
			if(!TextUtils.isEmpty(message)){
				ProgressDialog pd = (ProgressDialog) dialog;
				pd.setMessage(message);					
			}
			break;
		}
		super.onPrepareDialog(id, dialog, args);
	}

	/**
	 * The title is one point larger than the default size, in the primary colour and bold. Every
	 * other text view uses the default size, the secondary colour and normal weight.
	 */
	@Override
	protected void styleViews() {
		TextUtility.setTextStyle(mMeetingTitleTextView, QMDefaultStyleSheet.getDefaultTextSize() + 1.f,
				QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);

		TextUtility.setTextStyle(mLocationTextView, QMDefaultStyleSheet.getDefaultTextSize(),
				QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);

		TextUtility.setTextStyle(mDayTextView, QMDefaultStyleSheet.getDefaultTextSize(),
				QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);

		TextUtility.setTextStyle(mTimeTextView, QMDefaultStyleSheet.getDefaultTextSize(),
				QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);

		TextUtility.setTextStyle(mInviterLabelTextView, QMDefaultStyleSheet.getDefaultTextSize(),
				QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);

		TextUtility.setTextStyle(mInviterTextView, QMDefaultStyleSheet.getDefaultTextSize(),
				QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);

		TextUtility.setTextStyle(mResponseLabelTextView, QMDefaultStyleSheet.getDefaultTextSize(),
				QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);

		TextUtility.setTextStyle(mResponseTextView, QMDefaultStyleSheet.getDefaultTextSize(),
				QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
	}



}
