/*
 * Screen for one messaging conversation that also sends new messages. onCreate reads the
 * "toAttendeeId" extra: an empty value starts a new conversation with a recipient picker, "Admin"
 * opens a read-only admin thread, and any other value loads a single attendee. setupActivity finds
 * the views and creates the MessageFactory, and styleViews and bindContents then use those views,
 * so that order is required. bindListViewContents loads the conversation cursor, scrolls to the
 * end and marks the messages read. sendMessage resolves recipient ids and posts through
 * MessagesModule. On success, refreshConversationScreen starts a factory fetch, whose callback
 * hides the progress bar and refreshes the screen.
 */
package com.dralatix.conference.message.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.message.MessageFactory;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Message;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.MessagesModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MessageConversationDetailsActivity extends QMListActivity {

	private static final String TAG = MessageConversationDetailsActivity.class
			.getName();
	private Cursor mCursor;
	private MessageConversationRowCursorAdapter mAdapter;
	private EditText mMessageEnterEditText;
	private Button mSendButton;
	/**
	 * One callback instance, handed to the factory in setupActivity and re-attached in onResume.
	 */
	private MessageUpdateCallBack msgUpdateCallback = new MessageUpdateCallBack();
	private String mAttendeeInConversationId;
	private MessageFactory mFactory;
	private Attendee mAttendeeInConversation;
	/**
	 * Both flags are derived once in onCreate from the intent extra and never change afterwards.
	 */
	private boolean mIsAdminConversation = false;
	private boolean mIsNewConversation = false;
	private MultiAutoCompleteTextView mToAutoCompleteEditText = null;
	/**
	 * Maps full names to attendee ids. convertToString fills it for each suggestion turned into
	 * text, and bindContents fills it for an existing partner. Keys are full names, so two
	 * attendees with the same name share one entry and the last put wins.
	 */
	private Map<String, String> namesToAttendeeIdsMap = new HashMap<String, String>();
	private View mConversationAttendeeLayout;
	private View mSendMessageLayoutView;
	/**
	 * Recipient ids for sending. For an existing conversation this is set once in bindContents,
	 * and for a new one it is rebuilt from the To text on every send.
	 */
	private ArrayList<String> JSONRPC_attendeeIds;
	
	/**
	 * Keys passed to showDialog and matched in the onCreateDialog overrides below.
	 */
	private static final int DIALOG_DISCARD_MESSAGE = 453;
	private static final int DIALOG_PROGRESS_SEND = 454;
	private static final int DIALOG_MESSAGE_SEND_FAIL = 455;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_conversation_details);
		// The launching intent must carry extras, since getExtras() returns null without them and
		// the call would throw.
		mAttendeeInConversationId = getIntent().getExtras().getString("toAttendeeId");
		mIsNewConversation = TextUtils.isEmpty(mAttendeeInConversationId);
		if(!mIsNewConversation){
			// Case-insensitive match. For an admin thread no Attendee is loaded, so
			// mAttendeeInConversation stays null.
			mIsAdminConversation = mAttendeeInConversationId.equalsIgnoreCase("Admin");
			if (!mIsAdminConversation) {
				mAttendeeInConversation = new com.dralatix.quickstart.model.Attendee(
						mAttendeeInConversationId);
			}
		}
		setupActivity();
		styleViews();
		bindContents();
		setRowContentView(R.layout.message_conversation_message_row);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mFactory already exists here because setupActivity ran during onCreate, which comes
		// before onResume.
		mFactory.setCallback(msgUpdateCallback);
	}

	@Override
	protected boolean getMenuItemIsVisible(int menuId, QMHeader qmHeader) {
		
		boolean visible = true;
		
		switch (menuId) {
		
		case R.id.goToDetails:
			// The details item is hidden for the admin thread. Refresh is hidden while the
			// indeterminate progress bar shows a fetch in progress.
			if(mIsAdminConversation) visible = false;
			break;
		case R.id.refresh:
			if(isProgressBarIndeterminateVisible) visible = false;
			break;
		default:
			visible = super.getMenuItemIsVisible(menuId, qmHeader);
		}
		return visible;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		
		case R.id.goToDetails:
			// In a new conversation before the first successful send there is no attendee, so this
			// item does nothing.
			if (mAttendeeInConversation == null) break;
			Bundle bundle = new Bundle();
			bundle.putLong("ID", mAttendeeInConversation.getId());
			launchDetailsActivity(bundle, "AttendeeDetails");
			break;
		case R.id.refresh:
	 		retrieveNewMessages();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	
	@Override
	protected void setupActivity() {
		super.setupActivity();
		if(mAttendeeInConversation != null) {
			setTitle(mAttendeeInConversation.getFullName());
		} else if (mIsAdminConversation) {
			setTitle("Admin");
		}
		
		mSendMessageLayoutView = findViewById(R.id.messageInputLayout);
		mMessageEnterEditText = (EditText) findViewById(R.id.messageInputEditText);
		mSendButton = (Button) findViewById(R.id.messageSendButton);
		mConversationAttendeeLayout = findViewById(R.id.messageConversationInfoLayout);
		mToAutoCompleteEditText = (MultiAutoCompleteTextView) findViewById(R.id.messageComposeToMultiAutoComplete);
		mFactory = MessageFactory.defaultFactory(this, msgUpdateCallback, User.getUserAttendeeId());
	}

	@Override
	protected void bindListViewContents(int layout) {
		// A new conversation has no id yet, so no cursor or adapter is attached to the list.
		if(!TextUtils.isEmpty(mAttendeeInConversationId)){
			mCursor = Message.getAllConversationMessages(mAttendeeInConversationId);
			manageCursor(mCursor, TAG);
			mAdapter = new com.dralatix.conference.message.details.MessageConversationRowCursorAdapter(this, mCursor, layout, true, mAttendeeInConversationId);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(this.getItemClickListener());
	
			if(mCursor.getCount() > 0){
				// Scroll to the most recent message at the bottom of the list
				mListView.post(new Runnable() {
					@Override
					public void run() {
						mListView.setSelection(mCursor.getCount() - 1);
					}
				});
				// Opening the thread marks its messages read in storage. This only happens when
				// there is at least one message.
				Message.markAllConversationMessagesAsReadByAttendeeId(mAttendeeInConversationId);
			}
		}
	}

	@Override
	protected void styleViews() {
		TextUtility.setTextColor(mSendButton, QMDefaultStyleSheet.getButtonTextColor() );
		TextUtility.setTextColor(mMessageEnterEditText, Color.BLACK );
		TextUtility.setTextColor(mToAutoCompleteEditText, QMDefaultStyleSheet.getPrimaryColor());
		
	}

	@Override
	protected void bindContents() {
		JSONRPC_attendeeIds = new ArrayList<String>();
		/*
		 * Admin conversations are read-only; otherwise this is either a new
		 * conversation or an existing one with a single attendee.
		 */

		if (mIsAdminConversation) {
			// Admin threads cannot be answered, so input and send are disabled and both input
			// areas are hidden.
			mMessageEnterEditText.setEnabled(false);
			mSendButton.setEnabled(false);
			mConversationAttendeeLayout.setVisibility(View.GONE);
			mSendMessageLayoutView.setVisibility(View.GONE);
		} else {
			mSendButton.setOnClickListener(this.getSendButtonOnClickListener());
			mConversationAttendeeLayout.setOnClickListener(this
					.getAttendeeSelectOnClickListener());
			// Puts the caret at the end of any existing To text.
			mToAutoCompleteEditText.setSelection(mToAutoCompleteEditText.getText().toString().length());
			if (mIsNewConversation) {
				mConversationAttendeeLayout.setVisibility(View.VISIBLE);
				Cursor cursor = com.dralatix.quickstart.model.Attendee
						.getAttendeesListByMessageSetting();
				manageCursor(cursor, "AutoComplete");
				AutoCompleteAdapter adapter = new AutoCompleteAdapter(this,
						cursor, R.layout.auto_complete_text, true);
				mToAutoCompleteEditText.setAdapter(adapter);
				// The comma tokenizer matches the split(",") in prepareAttendeeIdsForSend, so each
				// chosen name becomes its own entry there.
				mToAutoCompleteEditText.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
			} else {
				mConversationAttendeeLayout.setVisibility(View.GONE);
				// Here mAttendeeInConversation is non-null, since neither the new-conversation nor
				// the admin case applies. Its id becomes the fixed recipient, and its name is
				// mapped for consistency with the picker path.
				JSONRPC_attendeeIds.add(mAttendeeInConversationId);
				namesToAttendeeIdsMap.put(mAttendeeInConversation.getFullName(),
						mAttendeeInConversationId);
			}
		}

	}

	private android.view.View.OnClickListener getSendButtonOnClickListener() {
		return new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMessage();
			}

		};

	}

	private android.view.View.OnClickListener getAttendeeSelectOnClickListener() {
		return new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}

		};
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		};
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle arguments) {
		Dialog dialog;
		switch (id) {
		// The OK button dismisses the progress dialog, which is still showing because
		// webServiceFail opens this dialog without dismissing it.
		case DIALOG_MESSAGE_SEND_FAIL:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(TextUtility.getTextFromResource(this, R.string.Messages_FailedToDeliverMessage))
					.setCancelable(false).setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog, int id) {
									dismissDialog(DIALOG_PROGRESS_SEND);
								}
							});
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id, arguments);
			break;
		}
		return dialog;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_PROGRESS_SEND:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(L.getString(this, L.ALERT_SENDING, R.string.ALERT_SENDING));
	        progressDialog.setIndeterminate(true);
			break;
		// OK finishes the activity and discards the draft; Cancel only closes the dialog.
		case DIALOG_DISCARD_MESSAGE:
			dialog = 
            new AlertDialog.Builder(this)
                .setMessage(L.getString(this, L.ALERT_LOST_CHANGE_MESSAGE, R.string.ALERT_LOST_CHANGE_MESSAGE))
                .setPositiveButton(L.getString(this, L.BUTTON_OK, R.string.BUTTON_OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                })
                .setNegativeButton(L.getString(this, L.BUTTON_CANCEL, R.string.BUTTON_CANCEL), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create();
                
            break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Suggestion adapter for the To field. Rows come from attendees returned by the
	 * message-setting queries, and each row shows the first and last name.
	 */
	private class AutoCompleteAdapter extends QMCursorAdapter {
		
		public AutoCompleteAdapter(Context context, Cursor c, int layout,
				boolean allowListItemClick) {
			super(context, c, layout, allowListItemClick);
		}

		@Override
		protected void bindContents(View convertView, Context context,
				Cursor cursor) {

			com.dralatix.quickstart.model.Attendee qAttendee = new com.dralatix.quickstart.model.Attendee(cursor);
			TextView autoTextSuggestion = (TextView) convertView.findViewById(R.id.autoCompleteTextView);
			TextUtility.setText(autoTextSuggestion,qAttendee.getString("firstName") + " "+ qAttendee.getString("lastName"));
		}

		@Override
		protected void styleContents() {

		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			if (getFilterQueryProvider() != null) {
				return getFilterQueryProvider().runQuery(constraint);
			}
			// Without a provider, suggestions are narrowed by the typed constraint through the
			// attendee name query.
			return com.dralatix.quickstart.model.Attendee
					.getAttendeesListFilterByMessageSettingAndName(constraint
							.toString());
		}

		/**
		 * Besides returning the text inserted into the To field, this records name to id. As a
		 * result, only names picked from suggestions, or the existing partner, can be resolved
		 * when sending.
		 */
		@Override
		public CharSequence convertToString(Cursor cursor) {

			final com.dralatix.quickstart.model.Attendee qAttendee = new com.dralatix.quickstart.model.Attendee(cursor);
			namesToAttendeeIdsMap.put(qAttendee.getFullName(),qAttendee.getString("attendeeId"));
			return qAttendee.getFullName();
		}
	}

	/**
	 * Keeps the ids of mapped names that equal a comma-separated entry of the To text, ignoring
	 * surrounding spaces. Order follows HashMap iteration, not typing order.
	 */
	private ArrayList<String> prepareAttendeeIdsForSend() {

		String listOfNamesInTextView = mToAutoCompleteEditText.getText()
				.toString();

		ArrayList<String> attendeeIdsForSend = new ArrayList<String>();

		String[] namesInTextView = listOfNamesInTextView.split(",");

		Iterator<String> iter = namesToAttendeeIdsMap.keySet().iterator();

		String fullName;

		while (iter.hasNext()) {

			fullName = iter.next();

			for (String name : namesInTextView) {
				// Example: the To text "Ann Lee, Bob Roy, " splits into "Ann Lee", " Bob Roy" and
				// " ". With only "Ann Lee" mapped to a1, the result is [a1] and Bob is dropped.
				// The blank trailing entry never matches a non-blank name.
				if (name.trim().equals(fullName.trim())) {
					attendeeIdsForSend.add(namesToAttendeeIdsMap.get(fullName));
					// Stops at the first match, so a mapped name typed twice still adds its id
					// only once.
					break;
				}
			}

		}

		return attendeeIdsForSend;

	}

	protected void retrieveNewMessages() {
		// When offline, only a toast is shown and the progress bar is not started. Otherwise
		// progress is shown first and the factory callback later hides it.
		if (Globals.isOnline(this)) {
			checkingForNewMessages();
			mFactory.retrieveMessages();
		} else {
			ActivityUtility.showMissingInternetToast(this);
		}
	}

	public void sendMessage() {
		if (!Globals.isOnline(this)) {
			ActivityUtility.showMissingInternetToast(this);
		} else {
			String body = mMessageEnterEditText.getText().toString();
			
			if (mIsNewConversation) {
				// Recomputed on each press for new conversations, so edits to the To field since
				// the last attempt take effect.
				JSONRPC_attendeeIds = prepareAttendeeIdsForSend();
			}

			// The recipient check runs before the body check. A body of only whitespace is
			// rejected like an empty one.
			if (JSONRPC_attendeeIds.isEmpty()) {
				ActivityUtility.showShortToastMessage(this, "Please enter a recipient.");
			} else if (TextUtils.isEmpty(body)
					|| TextUtils.isEmpty(body.trim())) {
				ActivityUtility.showShortToastMessage(this, "Please enter some text for the message body before sending.");
			} else {
				// The progress dialog stays up until the success path dismisses it or the failure
				// dialog's OK button does.
				showDialog(DIALOG_PROGRESS_SEND);

				WebServiceCallbackAdapter cb = new WebServiceCallbackAdapter() {
					
					@Override
					public void webServiceCallback(
							ArrayList<? extends ActiveRecord> data,
							Bundle metaData) {
						
						// Dialog and view changes from the web service callback are moved onto the
						// UI thread.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								MessageConversationDetailsActivity.this
										.dismissDialog(DIALOG_PROGRESS_SEND);
								ActivityUtility
										.showShortToastMessage(
												MessageConversationDetailsActivity.this,
												"Message Sent");
								refreshConversationScreen();
							}
						});
					}

					@Override
					public void webServiceFail(String errorMessage,
							Bundle metaData) {

						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								showDialog(DIALOG_MESSAGE_SEND_FAIL);
							}
						});
					}

				};

				WebService ws = new JSONRPCWebService(cb);
				// The message is sent with an empty string as the second text argument and the
				// entered body as the last.
				MessagesModule.sendAppMessage(ws, JSONRPC_attendeeIds,
						"", body);

			}
		}
	}

	private void refreshConversationScreen() {
		// After a send, the first recipient id becomes the conversation partner and supplies the
		// title, even when several recipients were addressed.
		mAttendeeInConversationId = JSONRPC_attendeeIds.get(0);
		mAttendeeInConversation = new Attendee(mAttendeeInConversationId);
		setTitle(mAttendeeInConversation.getFullName());
		// Starts a factory fetch; its callback ends in finishedCheckingForNewMessages, which
		// refreshes the screen.
		retrieveNewMessages();
		mMessageEnterEditText.setText("");
		mConversationAttendeeLayout.setVisibility(View.GONE);
		TextUtility.hideKeyboardFromTextView(mMessageEnterEditText);
	}

	protected void checkingForNewMessages() {
		setLoadingProgressBarVisible(true);
	}

	/**
	 * Reached from both factory callbacks, and it hides the progress bar and refreshes the screen
	 * on the UI thread.
	 */
	protected void finishedCheckingForNewMessages() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				setLoadingProgressBarVisible(false);
				refresh();
			}
		});
	}

	/**
	 * Both success and failure lead to the same handling: stop the progress bar and refresh.
	 */
	private class MessageUpdateCallBack implements MessageFactory.MessageFactoryCallBack {
		public MessageUpdateCallBack() {
		}

		@Override
		public void failedToRetrieveMessages(ArrayList<Message> messageArray) {
			finishedCheckingForNewMessages();
		}

		@Override
		public void finishedRetrievingMessages(ArrayList<Message> messageArray) {
			finishedCheckingForNewMessages();
		}
	}
}
