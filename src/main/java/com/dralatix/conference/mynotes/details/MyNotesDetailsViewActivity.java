/*
 * Shows a saved note read-only, with a header naming its linked record and a button to open that
 * record's details. onCreate builds the MyNote from the ID extra and reads the type, while
 * onResume rebuilds the note and calls bindContents each time, so edits made on the edit screen
 * show on return. bindContents rebuilds the linked record by reflection from the note's
 * "objectId". Edit opens the edit screen with the extras it reads; Delete asks for confirmation
 * through a dialog fragment whose positive callback inactivates the note and finishes.
 */
package com.dralatix.conference.mynotes.details;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMAlertDialogFragment;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.MyNote;
import com.dralatix.utility.ActivityUtility;

public class MyNotesDetailsViewActivity extends QMDetailsActivity
		implements QMAlertDialogFragment.AlertDialogFragmentListener {
	
	protected TextView myNoteHeaderTextView;
	protected TextView myNoteNoteTextView;
	protected ImageView myNoteEventDetailsImageView;
	protected Button myNoteEventDetailsButton;
	protected ActiveRecord mActiveRecord;
	protected MyNote.FROM_TYPE mMyNoteFROMTYPE;

	/**
	 * Passed to QMAlertDialogFragment and matched in onPositiveButtonClicked to recognise the
	 * delete confirmation.
	 */
	private static final int DIALOG_MY_NOTES_DELETE = 987;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		long id = extras.getLong("ID");
		mDetailObject = new MyNote(id);
		String type = extras.getString("myNotesObjectType");
		// Left null when the extra is empty; bindContents then fails the reflective lookup and
		// falls back to a bare ActiveRecord.
		if (!TextUtils.isEmpty(type)) {
			mMyNoteFROMTYPE = MyNote.FROM_TYPE.valueOf(extras
					.getString("myNotesObjectType"));
		}
		
		setContentView(R.layout.my_note_view);

		setupActivity();
		styleViews();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		Bundle extras = getIntent().getExtras();
		long id = extras.getLong("ID");
		
		// Reload the note from the database
		if (mDetailObject != null) {
			mDetailObject.invalidate();
		}

		mDetailObject = new MyNote(id);		
		
		bindContents();
	}


	@Override
	protected void setupActivity() {
		super.setupActivity();

		myNoteHeaderTextView = (TextView) findViewById(R.id.headerTextView);
		myNoteNoteTextView = (TextView) findViewById(R.id.myNoteText);
		myNoteEventDetailsImageView = (ImageView) findViewById(R.id.noteEventImageView);
		myNoteEventDetailsButton = (Button) findViewById(R.id.noteEventDetailsButton);
	}

	@Override
	protected void styleViews() {
		
		View myNoteHeaderLayout = findViewById(R.id.myNoteTitleRowLayout);
		myNoteHeaderLayout.setBackgroundColor(QMDefaultStyleSheet.getRowHeaderBackgroundColor());
		myNoteHeaderTextView.setTextColor(QMDefaultStyleSheet.getRowHeaderTextColor());
		
		myNoteNoteTextView.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
	}

	@Override
	protected void bindContents() {
		
		// Any previous linked record is invalidated before a new one is built, since bindContents
		// runs on every resume.
		if (mActiveRecord != null && mActiveRecord.exists()) {
			mActiveRecord.invalidate();
		}
		try {
			Class[] ctorArgs1 = new Class[1];
			ctorArgs1[0] = String.class;
			// The type's toString is used as a class name with a String constructor, fed the
			// note's "objectId"; a null type or any reflection error yields a bare ActiveRecord.
			mActiveRecord = (ActiveRecord) Class
					.forName(mMyNoteFROMTYPE.toString())
					.getConstructor(ctorArgs1)
					.newInstance(mDetailObject.getString("objectId"));
		} catch (Exception e) {
			mActiveRecord = new ActiveRecord();
		}

		String headerString = "";
		if (mActiveRecord != null) {

			if (!mActiveRecord.exists()) {
				// notes without an existing linked record are shown as general notes
				String label = L.getString(L.LABEL_GENERAL, "General Note");
				headerString = label;
			} else {
				headerString = mActiveRecord.getDisplayName();
			}
		}
		
		myNoteHeaderTextView.setText(headerString);
		myNoteNoteTextView.setText(mDetailObject.getString("note"));

		
		// The label is "Go to this " plus the type's object type; when the record does not exist
		// the button is hidden instead.
		if (mActiveRecord != null && mActiveRecord.exists()) {

			myNoteEventDetailsButton.setText("Go to this "
					+ mMyNoteFROMTYPE.getObjectType());
			myNoteEventDetailsButton
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Bundle eventBundle = new Bundle();
							eventBundle.putLong("ID", mActiveRecord.getId());
							// EXHIBITOR_TYPE opens ExhibitorDetails and every other type opens
							// EventDetails, both with showAddToSchedule set to false.
							eventBundle.putBoolean("showAddToSchedule", false);

							String detailKey = "EventDetails";
							if (mMyNoteFROMTYPE.equals(MyNote.FROM_TYPE.EVENT_TYPE)) {
								detailKey = "EventDetails";
							} else if (mMyNoteFROMTYPE.equals(MyNote.FROM_TYPE.EXHIBITOR_TYPE)) {
								detailKey = "ExhibitorDetails";
							}
							launchDetailsActivity(eventBundle,
									detailKey);
						}
					});
		} else {
			myNoteEventDetailsButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Passes the keys MyNotesDetailsEditActivity reads: ID as the note's own id, the type as its
	 * constant name so valueOf there round-trips, and myNoteIsNewNote false so the editor loads
	 * this existing note.
	 */
	private void goToEditScreen(){
		
		Bundle extras = new Bundle();
		extras.putLong("ID", mDetailObject.getId());
		
		if (mMyNoteFROMTYPE != null){
			extras.putString("myNotesObjectType", mMyNoteFROMTYPE.name());
		}
		
		extras.putBoolean("myNoteIsNewNote", false);
		launchDetailsActivity(extras, "MyNoteEditDetails");
	}
	
	/**
	 * The note is inactivated, not removed; a failure only shows a debug message, and the caller
	 * finishes the screen either way.
	 */
	private void deleteMyNote(){
		
		try {
			mDetailObject.inactivate();
		} catch (Exception e) {
			ActivityUtility.showDebugMessage(this, "Couldn't delete the note.");
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_my_notes_details, menu);

		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// Each inflated item's visibility comes from the inherited getMenuItemIsVisible check.
			item.setVisible(getMenuItemIsVisible(item.getItemId(), null));
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.delete: {
			onDeleteClicked();
			break;
		}
		case R.id.edit: {
			goToEditScreen();
			break;
		}

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onDestroy() {
		// Invalidates the linked record last built in bindContents before the base class teardown.
		if (mActiveRecord != null && mActiveRecord.exists()) {
			mActiveRecord.invalidate();
		}
		super.onDestroy();
	}
	
	@Override
	public void refresh() {
		// do nothing
	}
	
	private void onDeleteClicked() {
		QMAlertDialogFragment deleteConfirmDialog = QMAlertDialogFragment
				.newInstsance(
						DIALOG_MY_NOTES_DELETE,
						null,
						null,
						L.getString(
								L.ALERT_DELETE_CONFIRM_MESSAGE,
								getString(R.string.ALERT_DELETE_CONFIRM_MESSAGE)),
						L.getString(L.LABEL_DELETE,
								getString(R.string.LABEL_DELETE)),
						L.getString(L.BUTTON_CANCEL,
								getString(R.string.BUTTON_CANCEL)));
		deleteConfirmDialog.show(getSupportFragmentManager(),
				QMAlertDialogFragment.TAG);
	}
	
	@Override
	public void onPositiveButtonClicked(int dialogId, Bundle fragmentArgs) {
		switch (dialogId) {
		// Only the delete dialog is handled; the screen closes after deleteMyNote even if deleting
		// failed.
		case DIALOG_MY_NOTES_DELETE: {
			deleteMyNote();
			finish();
		} 
		}

	}
	
	@Override
	public void onNegativeButtonClicked(int dialogId, Bundle fragmentArgs) {
		// do nothing
	}
}
