/*
 * Composes and sends a message to one or more attendees. Arguments prefill the To, subject and
 * body fields, and each name picked from the autocomplete is recorded in namesToAttendeeIdsMap. At
 * send time, that map is matched against the To text to build JSONRPC_attendeeIds. The ids are
 * validated and sent through a JSON-RPC web service as an in-app message or an e-mail, chosen by
 * the Messaging component's configuration. The callback then either clears the form or tells the
 * listener that the send succeeded.
 */
package com.dralatix.conference.message;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMAlertDialogFragment;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMProgressDialogFragment;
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

public class MessageComposeFragment extends QMFragment implements QMAlertDialogFragment.AlertDialogFragmentListener {

	/**
	 * Dialog ids passed back to onPositiveButtonClicked; only the discard warning id has a case
	 * there, so the sending status alert takes no action on OK.
	 */
	private static final int DIALOG_ALERT_ERROR_SENDING = 23;
	private static final int DIALOG_ALERT_WARNING_DISCARD = 24;

	/**
	 * Read from the "messageComposeResetAfterSend" argument; when true, a successful send clears
	 * the form instead of calling mListener.onMessageSentSuccess().
	 */
	private boolean isComposeResetAfterSend = false;

	private TextView mSubjectTextView;
	private AutoCompleteTextView toAutoCompleteEditText = null;
	private TextView mBodyTextView = null;

	private MessageComposeListener mListener;

	/**
	 * Only names in this map can become recipients, so typed text that was never picked from
	 * suggestions or prefilled is ignored at send time. A second put for the same full name
	 * replaces the earlier id.
	 */
	private Map<String, String> namesToAttendeeIdsMap =new HashMap<String, String>(); //Fullname -> AttendeeID

	public static interface MessageComposeListener {
		public void onMessageSentSuccess();
	}

	private boolean allowMultipleRecipients = false;

	/**
	 * With a null bundle no arguments are set, so onCreate and bindContents skip all prefilling.
	 */
	public static MessageComposeFragment newInstance(Bundle bundle) {

		MessageComposeFragment frag = new MessageComposeFragment();

		if (bundle != null) {
			frag.setArguments(bundle);
		}
		return frag;
	}

	/*
	 * lifecycle framework
	 */

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A target fragment takes precedence as the listener; only the activity path enforces the
		// interface, throwing IllegalArgumentException when the activity does not implement it.
		if(getTargetFragment() != null){
			try {
				mListener = (MessageComposeListener) getTargetFragment();
			} catch (Exception e) {
			}
		}else{
			try {
				mListener = (MessageComposeListener) getActivity();
			} catch (Exception e) {
				throw new IllegalArgumentException(getActivity().getClass().getSimpleName() + " must implement "
						+ MessageComposeListener.class.getSimpleName());
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The menu supplies the send item handled in onOptionsItemSelected.
		setHasOptionsMenu(true);

		// Starts non-empty-safe so resetAllFields and the send callback can use the list before
		// any send has reassigned it.
		JSONRPC_attendeeIds = new ArrayList<String>();

		/*
		 * when set, the fields are cleared after a successful send instead of closing
		 */
		if (getArguments() != null) {
			isComposeResetAfterSend = getArguments().getBoolean("messageComposeResetAfterSend",false);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = super.onCreateView(inflater, container, savedInstanceState);

		// setupFragment must run first because bindContents and styleViews use the views it looks
		// up.
		setupFragment(mView);
		bindContents();
		styleViews();

		return mView;
	}

	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);

		mSubjectTextView = (TextView)view.findViewById(R.id.messageComposeSubject);
		mBodyTextView = (TextView)view.findViewById(R.id.messageComposeBody);
		toAutoCompleteEditText = (AutoCompleteTextView) view.findViewById(R.id.messageComposeToAutoComplete);

	}

	@Override
	protected void styleViews(){

		TextUtility.setTextColor(toAutoCompleteEditText, QMDefaultStyleSheet.getSecondaryColor());
		TextUtility.setTextColor(mSubjectTextView, QMDefaultStyleSheet.getSecondaryColor());
		TextUtility.setTextColor(mBodyTextView, QMDefaultStyleSheet.getSecondaryColor());
		
		// Before Honeycomb, the To field is forced to black, overriding the stylesheet color set
		// just above.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			toAutoCompleteEditText.setTextColor(Color.BLACK);
		}
	}

	@Override
	protected void bindContents() {
		super.bindContents();

		String enterNameHint, subjectHint;

		Bundle bundle = getArguments();

		if(bundle!=null){

			/*
			 * first check if messaging came through a reply or an Email
			 */
			String messageToAttendeeId = bundle.getString("toAttendeeId");
			// For a reply, the recipient is registered up front so prepareAttendeeIdsForSend finds
			// its full name once the "to" text is shown.
			if(!TextUtils.isEmpty(messageToAttendeeId)){

				Attendee attendee = new Attendee(messageToAttendeeId);
				namesToAttendeeIdsMap.put(attendee.getFullName(), attendee.getString("attendeeId"));
				
			}

			/*
			 * load the 'to' string and place it in the actual toAutoCompleteEditText EditText
			 */
			if(bundle.containsKey("to")){
				String to = bundle.getString("to");
				if(!TextUtils.isEmpty(to)){
					// The trailing ", " separates the next name, and the cursor is moved to the
					// end so typing appends after it.
					toAutoCompleteEditText.setText(to + ", ");
					toAutoCompleteEditText.setSelection(toAutoCompleteEditText.getText().toString().length());
				}
			}

			/*
			 * don't forget to add the body message available through reply or email
			 */
			boolean reply = bundle.getBoolean("reply", false);
			if(bundle.containsKey("body")){
				String messageBody = bundle.getString("body");

				// Only replies keep the passed body, prefixed with two blank lines so the user
				// writes above it. Any other passed body is replaced by an empty string.
				if(reply){
					messageBody = "\n\n" + messageBody; 
				}else{
					messageBody = ""; 
				}

				mBodyTextView.setText(messageBody);
			}

			if(bundle.containsKey("subject")){
				String subject = bundle.getString("subject");
				// A "subject" key holding null shows an empty subject.
				if(subject==null){
					subject = "";
				}
				mSubjectTextView.setText(subject);
			}

		}

		// Hints use localized labels, falling back to the bundled string resources.
		enterNameHint = L.getString(L.LABEL_TO, getString(R.string.LABEL_TO));
		toAutoCompleteEditText.setHint(enterNameHint);
		subjectHint = L.getString(L.LABEL_SUBJECT, getString(R.string.LABEL_SUBJECT));
		mSubjectTextView.setHint(subjectHint);

		//load AutoCompleterAdapter for TO field
		Cursor cursor = Attendee.getAttendeesListByMessageSetting();
		// The adapter's listener writes each chosen suggestion into namesToAttendeeIdsMap.
		MessageComposeSendeeAutoCompleterAdapter adapter = new MessageComposeSendeeAutoCompleterAdapter(mContext, cursor, R.layout.auto_complete_text, true, getAutoCompleterListener());
		toAutoCompleteEditText.setAdapter(adapter);
	}

	private ArrayList<String> JSONRPC_attendeeIds;
	/**
	 * Checks run in order: recipients, then body, then subject, and only the first failure is
	 * shown. Whitespace-only text counts as empty: a body of "   " trims to "" and gives the body
	 * error.
	 */
	private void sendMessage(){
		String subject = mSubjectTextView.getText().toString();
		String body = mBodyTextView.getText().toString();

		JSONRPC_attendeeIds = prepareAttendeeIdsForSend();

		if(JSONRPC_attendeeIds.isEmpty()){
			ActivityUtility.showShortToastMessage(mContext, L.getString(L.ALERT_EMPTY_MESSAGE, getString(R.string.recipientEmptyError)));
		}
		else if(TextUtils.isEmpty(body) || TextUtils.isEmpty(body.trim())){
			ActivityUtility.showShortToastMessage(mContext, L.getString(L.ALERT_EMPTY_MESSAGE, getString(R.string.bodyEmptyError)));
		}
		else if(TextUtils.isEmpty(subject) || TextUtils.isEmpty(subject.trim())){
			ActivityUtility.showShortToastMessage(mContext, L.getString(L.ALERT_EMPTY_MESSAGE, getString(R.string.subjectEmptyError)));
		}else{

			// The progress dialog is shown before the asynchronous request, and every callback
			// path below dismisses it.
			showProgressDialog(true,L.getString(L.ALERT_SENDING, getString(R.string.ALERT_SENDING)));

			configureSend(subject, body);
		}	
	}

	/**
	 * <li>Load callBack which will be used when backend replies to sendMessage request
	 * <li>Send message as an in-app message or as an e-mail, depending on the Messaging component
	 * @param subject
	 * @param messageBody
	 */
	private void configureSend(String subject, String messageBody) {
		// Each callback posts its UI work through runOnUiThread, because dialogs, toasts and field
		// resets touch views.
		WebServiceCallbackAdapter cb = new WebServiceCallbackAdapter() {

			@Override
			public void webServiceCallback(final ArrayList<? extends ActiveRecord> responseRecords,final Bundle bundle){
				MessageComposeFragment.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showProgressDialog(false,null);

						/*
						 * analytics
						 */
						reportAnalyticsWithName(
								"Messaging", 
								"sent:primary", 
								JSONRPC_attendeeIds.toString());

						ActivityUtility.showShortToastMessage(mContext, L.getString(L.ALERT_MESSAGE_SENT, MessageComposeFragment.this.getString(R.string.messageSent)));
						GameSubmitUtility.submitGamePoint(mContext, GameModule.GAME_ACTIVITY_ACTION_CODE.message.toString(), "");
						if(isComposeResetAfterSend){
							resetAllFields();
						}else	{
							mListener.onMessageSentSuccess();
						}
					}
				});
			}

			@Override
			public void webServiceFail(final String errorMessage,final Bundle bundle){
				/*
				 * a cached message still counts for the game
				 */
				if(bundle.getBoolean("isCaching", false)){
					MessageComposeFragment.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showProgressDialog(false,null);
							informUserOfStatus(L.getString(L.ALERT_MESSAGE_CACHED, MessageComposeFragment.this.getString(R.string.ALERT_MESSAGE_CACHED)), bundle);
							GameSubmitUtility.submitGamePoint(mContext, GameModule.GAME_ACTIVITY_ACTION_CODE.message.toString(), "");
						}
					});
				}else{
					MessageComposeFragment.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showProgressDialog(false,null);
							informUserOfStatus(errorMessage, bundle);
						}
					});
				}
			}
		};
		WebService ws = new JSONRPCWebService(cb);
		/*
		 * Determine whether to send as in-app message or as e-mail
		 */
		QMComponent messagingComponent = QMComponent.getComponentByName("Messaging");
		if(messagingComponent != null){
			Message.MESSAGING_TYPE messagingType= Message.MESSAGING_TYPE.parse(messagingComponent.getExtraWithKey("messagingType"));

			if(Message.MESSAGING_TYPE.In_app.equals(messagingType)){
				MessagesModule.sendAppMessage(ws, JSONRPC_attendeeIds, subject, messageBody);
			}else{
				MessagesModule.sendEmailMessage(ws, JSONRPC_attendeeIds, subject, messageBody);
			}
		}
	}

	/**
	 * Used to null all fields so that subsequent messages can be sent without launching new Activities or killing fragment 
	 */
	private void resetAllFields(){
		// The map is cleared too, so names from the previous message cannot match the next To
		// text.
		namesToAttendeeIdsMap.clear();
		JSONRPC_attendeeIds.clear();
		mBodyTextView.setText("");
		mSubjectTextView.setText("");
		toAutoCompleteEditText.setText("");
		toAutoCompleteEditText.requestFocus();
		TextUtility.hideKeyboardFromTextView(toAutoCompleteEditText);
	}

	/**
	 * This method grabs the full list of entries in the field sending the
	 * message and keeps the ids of the known names that still appear in it.
	 * 
	 * @return
	 */
	private ArrayList<String> prepareAttendeeIdsForSend() {

		// A name counts if it appears anywhere in the To text. For example, map {"Ann Lee"->"7",
		// "Bo Ray"->"9"} with text "Ann Lee, " gives ["7"], so deleting a name from the field
		// drops its id. Result order follows HashMap iteration, not field order.
		String listOfNamesInTextView = toAutoCompleteEditText.getText()
				.toString();

		ArrayList<String> attendeeIdsForSend = new ArrayList<String>();

		Iterator<String> iter = namesToAttendeeIdsMap.keySet().iterator();

		while (iter.hasNext()) {
			String fullName = iter.next();

			if (listOfNamesInTextView.contains(fullName)) 
				attendeeIdsForSend.add(namesToAttendeeIdsMap.get(fullName));
		}

		return attendeeIdsForSend;
	}

	//shows or hides the sending progress dialog.
	private void showProgressDialog(boolean show, String message) {
		// The dialog is tagged with QMProgressDialogFragment.TAG so the hide path can find it by
		// that tag.
		if (show) {
			QMProgressDialogFragment frag = QMProgressDialogFragment
					.newInstance(message, true);
			frag.show(getChildFragmentManager(), QMProgressDialogFragment.TAG);
		} else {
			Fragment frag = getChildFragmentManager().findFragmentByTag(
					QMProgressDialogFragment.TAG);
			getChildFragmentManager().beginTransaction().remove(frag)
			.commit();
		}
	}

	private void informUserOfStatus(String message, Bundle bundle){
		QMAlertDialogFragment statusAlertDialog = QMAlertDialogFragment.newInstsance(DIALOG_ALERT_ERROR_SENDING, bundle, null,
				message, L.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)),
				null);

		// Targeting this fragment routes the dialog's button clicks to onPositiveButtonClicked and
		// onNegativeButtonClicked with DIALOG_ALERT_ERROR_SENDING.
		statusAlertDialog.setTargetFragment(MessageComposeFragment.this, 99);
		statusAlertDialog.show(getChildFragmentManager(), QMAlertDialogFragment.TAG);
	}

	/*
	 * discarding changes
	 */
	public boolean shouldShowWarning(){
		// Only the body is checked, so a filled subject or To field alone never triggers the
		// discard warning. The null check covers calls made before the views exist.
		boolean hasBody=false;
		if(mBodyTextView!=null){
			String body = mBodyTextView.getText().toString();
			if(!TextUtils.isEmpty(body)){
				hasBody=true;
			}
		}
		return hasBody;
	}

	public void showWarning(String message, boolean goHome){

		// Confirming with OK reaches onPositiveButtonClicked, which asks the host to return to the
		// previous state.
		QMAlertDialogFragment dialog = QMAlertDialogFragment.newInstsance(DIALOG_ALERT_WARNING_DISCARD, null, null,
				message,
				L.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)),
				L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)));
		
		dialog.setTargetFragment(MessageComposeFragment.this,DIALOG_ALERT_WARNING_DISCARD);

		dialog.show(getChildFragmentManager(), QMAlertDialogFragment.TAG);
	}



	/*
	 * analytics
	 */

	@Override
	protected String getAnalyticsViewKey() {
		return "compose:primary";
	}

	/**
	 * Auto Completer Interface
	 * 
	 */

	private MessageComposeSendeeAutoCompleterAdapter.MessageSendeeAutoCompleterListener getAutoCompleterListener(){
		return new MessageComposeSendeeAutoCompleterAdapter.MessageSendeeAutoCompleterListener(){
			@Override
			public void onAttendeeSelected(String attendeeName,
					String attendeeId) {
				// Called from the adapter's convertToString whenever a suggestion row is turned
				// into text.
				namesToAttendeeIdsMap.put(attendeeName, attendeeId);
			}
		};
	}

	/*
	 * boilerplate
	 */

	@Override
	protected int getFragmentLayout() {
		return R.layout.message_composer;
	}

	/*
	 * action bar menu
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_message_compose, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;

		switch (item.getItemId()) {

		// Send runs validation and, if it passes, the request; all other items go to the
		// superclass.
		case R.id.send:
			sendMessage();
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	/**
	 * alert dialog
	 */
	@Override
	public void onPositiveButtonClicked(int dialogId, Bundle bundle) {
		switch (dialogId) {
			// Confirming the discard warning leaves the screen without sending.
			case DIALOG_ALERT_WARNING_DISCARD : 
				mQMFragmentInterface.requestReturnToPreviousState();
				break;
		}
	}

	@Override
	public void onNegativeButtonClicked(int dialogId, Bundle bundle) {
		// No dialog takes any action on its negative button.
		switch (dialogId) {
	
		}
	}

}
