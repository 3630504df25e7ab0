/*
 * Lets the user write a message to attendees and send it through the JSON-RPC messaging service,
 * as an in-app message or an email depending on the Messaging component's messagingType extra.
 * Recipients go into an auto-complete field whose suggestions come from an attendee cursor. Launch
 * extras, converted suggestions and picker results each record a name or email against an attendee
 * id in namesToAttendeeIdsMap, and at send time the ids whose key still appears in the field
 * become the recipients. onCreate must run setupActivity before styleViews and bindContents, which
 * use the view fields it fills.
 */
package com.dralatix.conference.message;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FilterQueryProvider;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.qmactivity.QMAlertDialogFragment;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Message;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.GameSubmitUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.GameModule;
import com.dralatix.webservice.module.MessagesModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Implements the alert-fragment listener so the OK on the send-status alert comes back to
 * onPositiveButtonClicked.
 */
public class MessageComposeActivity extends QMActivity implements KeyEvent.Callback, QMAlertDialogFragment.AlertDialogFragmentListener {
	private static final String TAG = MessageComposeActivity.class
			.getName();

	/**
	 * The progress id is built in onCreateDialog; the alert id below tags the status fragment so
	 * onPositiveButtonClicked can recognise it.
	 */
	private static final int DIALOG_PROGRESS_SEND_MESSAGE = 22;
	private static final int DIALOG_ALERT_ERROR_SENDING = 23;

	/**
	 * Kept so the OK on the status alert can dismiss it after a failed or cached send.
	 */
	private ProgressDialog progressDialog = null;

	private TextView bodyTextView = null;
	private TextView subjectTextView;
	private AutoCompleteTextView toAutoCompleteEditText = null;
	/**
	 * Keyed by full name, or by email address for attendees added through the picker, so two
	 * attendees with the same key share one entry and the later put wins.
	 */
	private Map<String, String> namesToAttendeeIdsMap = new HashMap<String, String>();
	/**
	 * Starts false and nothing in this class sets it, so a picked attendee replaces the recipient
	 * text instead of being appended.
	 */
	private boolean allowMultipleRecipients = false;
	/**
	 * Held as a field because the success callback reads it for analytics after sendMessage has
	 * returned; refilled on each send attempt.
	 */
	private ArrayList<String> JSONRPC_attendeeIds;
	
	/**
	 * Request code for the attendee picker; onActivityResult acts only on this one.
	 */
	public static final int RESULT_MESSAGE_ADD_TO = 11;
	public static final int RESULT_MESSAGE_ADD_CC = 12;
	public static final int RESULT_MESSAGE_ADD_BCC = 13;

	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.message_composer);

		setupActivity();
		styleViews();
		
		JSONRPC_attendeeIds = new ArrayList<String>();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String messageBody = bundle.getString("body");
			boolean reply = bundle.getBoolean("reply");
			
			String messageToAttendeeId = bundle.getString("toAttendeeId");
			// A prefilled recipient id is stored under the attendee's full name, so a matching
			// name written in from the "to" extra resolves back to the id at send time.
			if(!TextUtils.isEmpty(messageToAttendeeId)) {
				Attendee attendee = new Attendee(messageToAttendeeId);
				namesToAttendeeIdsMap.put(attendee.getFullName(), attendee.getString("attendeeId"));
			}
			
			String to = bundle.getString("to");
			if (!TextUtils.isEmpty(to)) {
				// The trailing separator and the cursor moved to the end let the user keep typing
				// after the prefilled name.
				toAutoCompleteEditText.setText(to + ", ");
				toAutoCompleteEditText.setSelection(toAutoCompleteEditText.getText().toString().length());
			}
			
			// Only replies keep the passed body, pushed down two lines so typing starts above it;
			// a new message starts blank, so shouldShowWarning stays false until something is
			// typed.
			if(reply) {
				messageBody = "\n\n" + messageBody;
			} else {
				messageBody = "";
			}
			TextView bodyTextView = (TextView) findViewById(R.id.messageComposeBody);
			bodyTextView.setText(messageBody);
			
			String subject = bundle.getString("subject");
			subject = (subject == null) ? "" : subject;
			subjectTextView.setText(subject);
		}

		// Runs with or without extras, attaching hints and the suggestion adapter.
		bindContents();
	}

	/**
	 * Checks recipients, then body, then subject, showing a toast for only the first failure; a
	 * body or subject of only whitespace counts as empty.
	 */
	public void sendMessage() {
		TextView subjectTextView = (TextView) findViewById(R.id.messageComposeSubject);
		String subject = subjectTextView.getText().toString();
		
		TextView bodyTextView = (TextView) findViewById(R.id.messageComposeBody);
		String body = bodyTextView.getText().toString();
		
		// Recomputed from the current field text on every press, so names deleted after being
		// chosen drop out.
		JSONRPC_attendeeIds = prepareAttendeeIdsForSend();
		
		if (JSONRPC_attendeeIds.isEmpty()) {
			ActivityUtility.showShortToastMessage(this, L.getString(this, L.ALERT_EMPTY_MESSAGE, R.string.recipientEmptyError));
		} else if (TextUtils.isEmpty(body) || TextUtils.isEmpty(body.trim())) {
			ActivityUtility.showShortToastMessage(this, L.getString(this, L.ALERT_EMPTY_MESSAGE, R.string.bodyEmptyError));
		} else if (TextUtils.isEmpty(subject) || TextUtils.isEmpty(subject.trim())) {
			ActivityUtility.showShortToastMessage(this, L.getString(this, L.ALERT_EMPTY_MESSAGE, R.string.subjectEmptyError));
		} else {
			// The progress dialog stays up until success dismisses it or the user confirms the
			// status alert.
			showDialog(DIALOG_PROGRESS_SEND_MESSAGE);
			
			WebServiceCallbackAdapter cb = new WebServiceCallbackAdapter() {
				
				@Override	
				public void webServiceCallback(
						ArrayList<? extends ActiveRecord> list, Bundle bundle) {
					// The callback may run off the UI thread, so dialog, toast and finish are
					// posted to it.
					runOnUiThread(new Runnable(){
						
						@Override
						public void run() {
							dismissDialog(DIALOG_PROGRESS_SEND_MESSAGE);

							reportAnalyticsWithName("Messaging", "sent:primary", JSONRPC_attendeeIds.toString());
							
							ActivityUtility.showShortToastMessage(MessageComposeActivity.this, L.getString(MessageComposeActivity.this, L.ALERT_MESSAGE_SENT, R.string.messageSent));

							GameSubmitUtility.submitGamePoint(MessageComposeActivity.this, GameModule.GAME_ACTIVITY_ACTION_CODE.message.name(), "");
							finish();
						}
					});
				}

				@Override
				public void webServiceFail(final String errorMessage, final Bundle bundle) {
					// When the request was queued for later (isCaching) the user sees the cached
					// notice instead of the service's error text; either way OK on that alert
					// closes the screen.
					if(bundle.getBoolean("isCaching", false)) {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								informUserOfStatus(L.getString(L.ALERT_MESSAGE_CACHED, MessageComposeActivity.this.getString(R.string.ALERT_MESSAGE_CACHED)), bundle);
							}
						});
					}
					else
					{
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								informUserOfStatus(errorMessage, bundle);
							}
						});
					}
				}
			};
			
			WebService ws = new JSONRPCWebService(cb);
			// A request is made only when a Messaging component exists; In_app selects app
			// delivery and any other parsed type falls to email.
			QMComponent messagingComponent = QMComponent.getComponentByName("Messaging");
			if(messagingComponent != null) { 
				Message.MESSAGING_TYPE messagingType = Message.MESSAGING_TYPE.parse(messagingComponent.getExtraWithKey("messagingType"));
				if(Message.MESSAGING_TYPE.In_app.equals(messagingType))
				{
					MessagesModule.sendAppMessage(ws, JSONRPC_attendeeIds, subject, body);
					
				}
				else
				{
					
					MessagesModule.sendEmailMessage(ws, JSONRPC_attendeeIds, subject, body);
				}
			}
		}
	}
	
	/**
	 * The alert carries the callback bundle and the error dialog id, so its OK button lands in
	 * onPositiveButtonClicked.
	 */
	private void informUserOfStatus(String errorMessage, Bundle bundle){
		QMAlertDialogFragment statusAlertDialog = QMAlertDialogFragment.newInstsance(DIALOG_ALERT_ERROR_SENDING, bundle, null, errorMessage, L.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)), null);
    	statusAlertDialog.show(getSupportFragmentManager(), QMAlertDialogFragment.TAG);
	}

	/**
	 * Only the body decides: a reply body starts with two newlines and so always warns, while a
	 * subject or recipient alone never does.
	 */
	private boolean shouldShowWarning() {
		String body = bodyTextView.getText().toString();
		if (!TextUtils.isEmpty(body)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Handles the first back press itself and reports it as consumed; every other key returns
	 * false without reaching the superclass. Unlike onBackPressed, confirming here finishes only
	 * this screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if(shouldShowWarning()) {
				showWarning(L.getString(this, L.ALERT_LOST_CHANGE_MESSAGE, R.string.ALERT_LOST_CHANGE_MESSAGE), false);
			}
			else {
				finish();
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String emailAddress = new String();
		String attendeeId;
		if(resultCode == RESULT_OK)
		{
			long attendee_id = data.getLongExtra("ID", -1);
			// -1 is the default when the picker returned no ID extra.
			if(attendee_id == -1){
				ActivityUtility.showShortToastMessage(this, getString(R.string.ALERT_MSG_MISSING_ATTENDEE_MESSAGE));
			}
			else{
				Attendee attendee = new Attendee(attendee_id);
				emailAddress = attendee.getString("email");
				attendeeId = attendee.getString("attendeeId");
				if (requestCode == RESULT_MESSAGE_ADD_TO) {
					toAutoCompleteEditText = (AutoCompleteTextView) findViewById(R.id.messageComposeToAutoComplete);
					String email = toAutoCompleteEditText.getText().toString();
					if (allowMultipleRecipients) {
						if (email.length() != 0) {
							email += ("," + emailAddress);
							namesToAttendeeIdsMap.put(emailAddress, attendeeId);
						} else {
							email = emailAddress;
							namesToAttendeeIdsMap.put(emailAddress, attendeeId);
						}
					} else {
						email = emailAddress;
						namesToAttendeeIdsMap.put(emailAddress, attendeeId);
					}
					toAutoCompleteEditText.setText(email);
				}
			}
		}
	}

	/**
	 * goHome picks between the app home screen (home button, onBackPressed) and just finishing
	 * (onKeyDown); Cancel only closes the dialog.
	 */
	private void showWarning(String message, final boolean goHome) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(
				L.getString(this, L.BUTTON_OK, R.string.BUTTON_OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(goHome) {
							QMCommon.goToHomeScreen(MessageComposeActivity.this, qComponent!=null);
						}
						else
						{
							finish();
						}
					}
				}).setNegativeButton(
				L.getString(this, L.BUTTON_CANCEL, R.string.BUTTON_CANCEL),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						/* User clicked Cancel */
					}
				}).show();

	}

	/**
	 * Runs after styleViews, so on pre-Honeycomb devices the black set here replaces the
	 * stylesheet colour on the recipient field.
	 */
	@Override
	protected void bindContents() {
		// Explicit black text for the recipient field before Honeycomb
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			toAutoCompleteEditText.setTextColor(Color.BLACK);
		}
		
		String enterNameHint = L.getString(L.LABEL_TO, getString(R.string.LABEL_TO));
		toAutoCompleteEditText.setHint(enterNameHint);
		String subjectHint = L.getString(L.LABEL_SUBJECT, getString(R.string.LABEL_SUBJECT));
		subjectTextView.setHint(subjectHint);
		
		// Initial suggestions are attendees filtered by message setting; typing narrows them in
		// runQueryOnBackgroundThread.
		Cursor cursor = Attendee.getAttendeesListByMessageSetting();

		AutoCompleteAdapter adapter = new AutoCompleteAdapter(
				this, cursor, R.layout.auto_complete_text, true);
		toAutoCompleteEditText.setAdapter(adapter);
	}

	@Override
	protected void styleViews() {
		TextUtility.setTextColor(toAutoCompleteEditText, QMDefaultStyleSheet
				.getSecondaryColor());
		TextUtility.setTextColor(subjectTextView, QMDefaultStyleSheet
				.getSecondaryColor());
		TextUtility.setTextColor(bodyTextView, QMDefaultStyleSheet
				.getSecondaryColor());
	}
	
	@Override
	protected void setupActivity() {
		super.setupActivity();
		
		toAutoCompleteEditText = (MultiAutoCompleteTextView) findViewById(R.id.messageComposeToMultiAutoComplete);
		subjectTextView = (TextView) findViewById(R.id.messageComposeSubject);
		bodyTextView = (TextView) findViewById(R.id.messageComposeBody);
		// Overwrites the lookup above, so the field holds the messageComposeToAutoComplete view,
		// the same one onActivityResult finds.
		toAutoCompleteEditText = (AutoCompleteTextView) findViewById(R.id.messageComposeToAutoComplete);
	}

	private ArrayList<String> prepareAttendeeIdsForSend(){
		String listOfNamesInTextView = toAutoCompleteEditText.getText()
				.toString();
		ArrayList<String> attendeeIdsForSend = new ArrayList<String>();
		
		Iterator<String> iter = namesToAttendeeIdsMap.keySet().iterator();
		while (iter.hasNext()) {
			String fullName = iter.next();
			if (listOfNamesInTextView.contains(fullName)) {
				attendeeIdsForSend.add(namesToAttendeeIdsMap.get(fullName));
			}
		}
		return attendeeIdsForSend;
	}
	
	@Override
	protected String getAnalyticsViewKey() {
		return "compose:primary";
	}
	
	/**
	 * Each suggestion row shows an attendee's full name, and convertToString supplies the text the
	 * field receives.
	 */
	private class AutoCompleteAdapter extends QMCursorAdapter {

		public AutoCompleteAdapter(Context context, Cursor c,
				int layoutResourceId, boolean allowListItemClick) {
			super(context, c, layoutResourceId, allowListItemClick);
		}

		@Override
		protected void bindContents(View view, Context context, Cursor cursor) {
			Attendee attendee = new Attendee(cursor);
			TextView autoTextSuggestion = (TextView) view
					.findViewById(R.id.autoCompleteTextView);
			TextUtility.setText(autoTextSuggestion, attendee.getFullName());
		}

		@Override
		protected void styleContents() {
		}

		/**
		 * A FilterQueryProvider set on the adapter takes over; otherwise attendees are filtered by
		 * message setting and the typed text.
		 */
		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			FilterQueryProvider filter = getFilterQueryProvider();
			if (filter != null) {
				return filter.runQuery(constraint);
			}
			return Attendee.getAttendeesListFilterByMessageSettingAndName(constraint.toString());
		}

		/**
		 * Besides returning the text, this records name to id; a hand-typed name resolves only if
		 * this, the launch extras or the picker already stored that key.
		 */
		@Override
		public CharSequence convertToString(Cursor cursor) {
			Attendee attendee = new Attendee(cursor);
			String attendeeFullName = attendee.getFullName();
			namesToAttendeeIdsMap.put(attendeeFullName, attendee
					.getString("attendeeId"));
			return attendeeFullName;
		}
	}
	
	/**
	 * Managed dialogs are created once per id and reused; keeping the instance lets
	 * onPositiveButtonClicked dismiss it directly.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_PROGRESS_SEND_MESSAGE: {
			progressDialog = ActivityUtility.getProgressDialog(this, true,
					"", L.getString(this, L.ALERT_SENDING, R.string.ALERT_SENDING));
			dialog = progressDialog;
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.send:
			sendMessage();
			return true;
		// With a non-empty body, home asks first and on OK goes to the home screen; otherwise the
		// superclass handles it.
		case android.R.id.home:
			if(shouldShowWarning()) {
				showWarning(L.getString(this, L.ALERT_LOST_CHANGE_MESSAGE, R.string.ALERT_LOST_CHANGE_MESSAGE), true);
				return true;
			} else {
				return super.onOptionsItemSelected(item);
			}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		if(shouldShowWarning()) {
			showWarning(L.getString(this, L.ALERT_LOST_CHANGE_MESSAGE, R.string.ALERT_LOST_CHANGE_MESSAGE), true);
		}
		else
		{
			super.onBackPressed();
		}
	}

	/**
	 * OK on the status alert closes the progress dialog left open by sendMessage and leaves the
	 * screen, in both the cached and the failed case.
	 */
	@Override
	public void onPositiveButtonClicked(int dialogId, Bundle bundle) {
		switch(dialogId)
		{
			case(DIALOG_ALERT_ERROR_SENDING):
			{
				if(progressDialog!=null)
				{
					progressDialog.dismiss();
				}
				finish();
				break;
			}
			default:
			{
				break;
			}
		}
		
	}

	/**
	 * Negative clicks are ignored for every dialog id.
	 */
	@Override
	public void onNegativeButtonClicked(int dialogId, Bundle bundle) {}
}
