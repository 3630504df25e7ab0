/*
 * Lets the user write or change a text note tied to a linked record, or a general note when no
 * record loads. onCreate reads the ID, type and new-note flag from the extras, builds the MyNote
 * and the linked ActiveRecord, then runs setupActivity, styleViews and bindContents in that order,
 * since the last two use the views setupActivity finds. The back key, Home and tapping the
 * linked-record image all go through showWarningOfUnsavedNotesDialog, which compares the stored
 * note with the edited text before leaving. The Save menu item saves and closes without asking.
 */
package com.dralatix.conference.mynotes.details;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.MyNote;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.GameSubmitUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.module.GameModule;

public class MyNotesDetailsEditActivity extends QMActivity {

	/**
	 * Read from the "myNoteIsNewNote" extra with a default of true, so an intent without it is
	 * treated as a new note; it decides what the ID extra means, how saving works and the
	 * analytics params.
	 */
	private boolean isNewNote = false;

	protected ImageView myNoteActiveRecordDetailsImageView;
	protected TextView myNoteHeaderTextView;
	protected EditText myNoteNoteEditTextView;
	private ActiveRecord mActiveRecord;
	private MyNote mMyNote;
	private MyNote.FROM_TYPE myNoteFROMTYPE;

	private Bundle mBundle;
	/**
	 * Codes that pick what handleUnsavedDialogPositiveAction does once leaving is allowed;
	 * DO_NOTHING and GO_HOME only finish, while GO_TO_EVENT_DETAILS also opens the linked record's
	 * details screen.
	 */
	private static final int UNSAVED_POSITIVE_ACTION_DO_NOTHING = 0;
	private static final int UNSAVED_POSITAVE_ACTION_GO_TO_EVENT_DETAILS = 1;
	private static final int UNSAVED_POSITAVE_ACTION_GO_HOME = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();

		isNewNote = extras.getBoolean("myNoteIsNewNote", true);

		super.onCreate(savedInstanceState);

		mBundle = extras;

		// The extra must be the exact name of a FROM_TYPE constant, since valueOf throws for any
		// other non-empty string; when empty or missing, myNoteFROMTYPE stays null.
		String type = extras.getString("myNotesObjectType");
		if (!TextUtils.isEmpty(type)){
			myNoteFROMTYPE = MyNote.FROM_TYPE.valueOf(type);
		}

		// For a new note ID is the linked record's id; for an existing note it is the note's own
		// id, and the record is found through the note's "objectId".
		long id = extras.getLong("ID");
		if (isNewNote) {
			mMyNote = new MyNote();
			try {
				Class[] ctorArgs1 = new Class[1];
				ctorArgs1[0] = long.class;
				// The type's toString is used as a class name needing a public long constructor; a
				// null type, unknown class or failing constructor lands in the catch, so
				// mActiveRecord is never null after onCreate.
				mActiveRecord = (ActiveRecord) Class
						.forName(myNoteFROMTYPE.toString()).getConstructor(ctorArgs1)
						.newInstance(id);
			} catch (Exception e) {
				mActiveRecord = new ActiveRecord();
			}

		} else {
			mMyNote = new MyNote(id);
			try {
				Class[] ctorArgs1 = new Class[1];
				ctorArgs1[0] = String.class;
				mActiveRecord = (ActiveRecord) Class
						.forName(myNoteFROMTYPE.toString()).getConstructor(ctorArgs1)
						.newInstance(mMyNote.getString("objectId"));
			} catch (Exception e) {
				mActiveRecord = new ActiveRecord();
			}
		}

		setContentView(R.layout.my_note_edit);

		setupActivity();
		styleViews();
		
		bindContents();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();

		myNoteHeaderTextView = (TextView) findViewById(R.id.headerTextView);
		myNoteNoteEditTextView = (EditText) findViewById(R.id.myNoteText);
		myNoteActiveRecordDetailsImageView = (ImageView) findViewById(R.id.noteEventImageView);
	}


	@Override
	protected void styleViews() {
		View myNoteHeaderLayout = findViewById(R.id.myNoteTitleRowLayout);
		myNoteHeaderLayout.setBackgroundColor(QMDefaultStyleSheet.getRowHeaderBackgroundColor());
		myNoteHeaderTextView.setTextColor(QMDefaultStyleSheet.getRowHeaderTextColor());

		myNoteNoteEditTextView.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
	}

	/**
	 * The header stays blank unless the linked record exists and has a non-empty object id.
	 */
	@Override
	protected void bindContents() {
		String activeRecordDisplayName = "";
		if (mActiveRecord != null && mActiveRecord.exists()
				&& !TextUtils.isEmpty(mActiveRecord.getObjectId())) {
			activeRecordDisplayName = mActiveRecord.getDisplayName();
		}
		TextUtility.setText(myNoteHeaderTextView, activeRecordDisplayName);
		myNoteNoteEditTextView.setText(mMyNote.getString("note"));

		myNoteNoteEditTextView.requestFocus();
		myNoteNoteEditTextView.setHint(L.getString(
				L.LABEL_ENTER_YOUR_NOTE,
				getString(R.string.LABEL_ENTER_YOUR_NOTE)));

		// The image tap goes through the unsaved check, which finishes without navigating when
		// both the stored and edited note are empty.
		myNoteActiveRecordDetailsImageView
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showWarningOfUnsavedNotesDialog(UNSAVED_POSITAVE_ACTION_GO_TO_EVENT_DETAILS);
					}

				});
	}

	/**
	 * Stores the edited text and the time in whole seconds, e.g. 1700000000123 ms becomes
	 * "1700000000", then persists the note.
	 */
	protected void saveMyNote() {
		String text = myNoteNoteEditTextView.getText().toString();
		mMyNote.setValue("note", text);
		mMyNote.setValue("time", new Integer(
				"" + System.currentTimeMillis() / 1000));

		// A new note is replaced by a fresh MyNote built from the attendee id, linked object id,
		// type and text, so the values set above stay on the discarded instance; without an
		// existing record it becomes a GENERAL_TYPE note with an empty object id.
		if (isNewNote) {
			if (mActiveRecord != null && mActiveRecord.exists()) {

				mMyNote = new MyNote(User.getUserAttendeeId(),
						mActiveRecord.getObjectId(), myNoteFROMTYPE, text);
			} else {
				mMyNote = new MyNote(User.getUserAttendeeId(), "",
						MyNote.FROM_TYPE.GENERAL_TYPE, text);
			}

			// New notes get a "note" game point and analytics before saving; the "myNote" point
			// below follows every save that does not throw.
			GameSubmitUtility.submitGamePoint(this, GameModule.GAME_ACTIVITY_ACTION_CODE.note
					.name(), "");
			reportAnalytics("My Notes", "save:secondary",
					mMyNote.getObjectId());
		}else{
			String objectId = "";
			if (mActiveRecord != null && mActiveRecord.exists()) {
				objectId = mActiveRecord.getObjectId();
			}
			reportAnalyticsWithName("My Notes", "save:primary", objectId);
		}
		
		// A failing save only shows a toast, so callers such as the Save menu item still finish
		// afterwards.
		try {
			mMyNote.save();
			GameSubmitUtility.submitGamePoint(this,
					GameModule.GAME_ACTIVITY_ACTION_CODE.myNote.toString(), "");
		} catch (Exception e) {
			ActivityUtility.showShortToastMessage(this,
					"Failed to save the your notes");
		}
	}

	/**
	 * Both empty finishes at once whatever afterPositiveAction is; both non-empty and equal after
	 * trimming (e.g. "abc" and "abc  ") runs the action with no dialog; any other case, including
	 * exactly one side empty, shows a Discard / Save / Cancel dialog.
	 */
	protected void showWarningOfUnsavedNotesDialog(final int afterPositiveAction) {
		
		String notesString = myNoteNoteEditTextView.getText().toString();		
		
		if (TextUtils.isEmpty(mMyNote.getString("note"))
				&& TextUtils.isEmpty(notesString)) {

			finish();
			
		} else if (!TextUtils.isEmpty(mMyNote.getString("note"))
				&& !TextUtils.isEmpty(notesString)) {

			if (mMyNote.getString("note").trim()
					.equals(notesString.trim())) {
				handleUnsavedDialogPositiveAction(afterPositiveAction);
			} else {
				// Discard runs the action without saving, Save calls saveMyNote and then runs the
				// action, Cancel keeps the user on this screen.
				new AlertDialog.Builder(MyNotesDetailsEditActivity.this)
						.setTitle(
								getString(R.string.MyNotes_dialogueToDiscardTitle))
						.setMessage(
								L.getString(
										this,
										L.ALERT_MY_NOTES_CLOSE_WITHOUT_SAVING_MESSAGE,
										R.string.ALERT_MY_NOTES_CLOSE_WITHOUT_SAVING_MESSAGE))
						.setPositiveButton(
								L.getString(this, L.BUTTON_DISCARD,
										R.string.Discard),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										handleUnsavedDialogPositiveAction(afterPositiveAction);
									}
								})
						.setNeutralButton(
								L.getString(this, L.BUTTON_SAVE,
										R.string.BUTTON_SAVE),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										saveMyNote();
										handleUnsavedDialogPositiveAction(afterPositiveAction);
									}
								})
						.setNegativeButton(
								L.getString(this, L.BUTTON_CANCEL,
										R.string.BUTTON_CANCEL),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// do nothing.
									}
								}).show();
			}

		} else {
			new AlertDialog.Builder(MyNotesDetailsEditActivity.this)
					.setTitle(
							getString(R.string.MyNotes_dialogueToDiscardTitle))
					.setMessage(
							L.getString(
									this,
									L.ALERT_MY_NOTES_CLOSE_WITHOUT_SAVING_MESSAGE,
									R.string.ALERT_MY_NOTES_CLOSE_WITHOUT_SAVING_MESSAGE))
					.setPositiveButton(
							L.getString(this, L.BUTTON_DISCARD,
									R.string.Discard),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									handleUnsavedDialogPositiveAction(afterPositiveAction);
								}
							})
					.setNeutralButton(
							L.getString(this, L.BUTTON_SAVE,
									R.string.BUTTON_SAVE),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

									saveMyNote();
									handleUnsavedDialogPositiveAction(afterPositiveAction);
								}
							})
					.setNegativeButton(
							L.getString(this, L.BUTTON_CANCEL,
									R.string.BUTTON_CANCEL),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// do nothing.
								}
							}).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press (repeat count 0) triggers the unsaved check; false is returned
		// for every key, Back included.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			showWarningOfUnsavedNotesDialog(UNSAVED_POSITIVE_ACTION_DO_NOTHING); 
	    }       
	    return false;
	}
	
	private void handleUnsavedDialogPositiveAction(int afterPositiveAction){
		switch (afterPositiveAction) {
		case UNSAVED_POSITIVE_ACTION_DO_NOTHING:
			finish();
			break;
			
		case UNSAVED_POSITAVE_ACTION_GO_TO_EVENT_DETAILS:
			// myNoteFROMTYPE may be null here. Any type other than EXHIBITOR_TYPE opens
			// EventDetails.
			Bundle bundle = new Bundle();
			bundle.putLong("ID", mActiveRecord.getId());

			String detailKey = "EventDetails";
			if (MyNote.FROM_TYPE.EVENT_TYPE.equals(myNoteFROMTYPE)) {
				detailKey = "EventDetails";
			} else if (MyNote.FROM_TYPE.EXHIBITOR_TYPE
					.equals(myNoteFROMTYPE)) {
				detailKey = "ExhibitorDetails";
			}

			// The details screen is launched before finish, so the editor closes as the linked
			// record opens.
			launchDetailsActivity(bundle, detailKey);
			finish();
			break;
			
		case UNSAVED_POSITAVE_ACTION_GO_HOME:
			finish();
			break;
		} 
	}
	
	@Override
	protected String getAnalyticsViewKey() {
		return "details:secondary";
	}

	@Override
	public String[] getAnalyticsParams() {
		
		String[] params;
		// New notes add a "New Note" marker after the object id; with no record a single empty
		// string is sent.
		if (mActiveRecord != null){
			if (isNewNote) {
				params = new String[] { mActiveRecord.getObjectId(), "New Note" };
			}else{
				params = new String[] { mActiveRecord.getObjectId() };
			}
		}else{
			params = new String[] { "" };
		}
		return params;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// Home goes through the unsaved check; Save saves and finishes even if saving failed.
		case android.R.id.home:
			showWarningOfUnsavedNotesDialog(UNSAVED_POSITAVE_ACTION_GO_HOME);
			break;
			
		case R.id.save:
			saveMyNote();
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
}
