/*
 * Lets the user type a question and post it to the server, tied to an event when the launch
 * carried an "ID" extra. The send menu item calls sendQuestion. It rejects blank text with a
 * dialog. Otherwise it disables and greys the field, shows the progress spinner and posts through
 * SurveysModule on a JSON-RPC web service. Each callback restores the field and spinner on the UI
 * thread. On success it clears the text, shows a toast and finishes; on failure it shows a toast
 * and keeps the text so the user can send it again.
 */
package com.dralatix.conference.questionAndAnswer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Event;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.SurveysModule;

import java.util.ArrayList;

public class QuestionAndAnswerDetailsActivity extends QMActivity {

	private static final String TAG = QuestionAndAnswerDetailsActivity.class.getName();

	/**
	 * Dialog id shared by the showDialog call in sendQuestion and the switch in onCreateDialog.
	 */
	private static final int DIALOG_INVALID_COMMENT = 23;

	private EditText questionAndAnswerEditText;

	/**
	 * Set to this activity in onCreate; sendQuestion casts it back to Activity.
	 */
	private Context mContext;
	/**
	 * Holds the field's original background while it is greyed during a send; both callbacks put
	 * it back.
	 */
	private Drawable savedBackground = null;
	/**
	 * Stays null when the launch had no "ID" extra, in which case the question goes out with an
	 * empty object id.
	 */
	private Event mEvent = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_and_answer_details);

		mContext = this;
		Bundle extras = getIntent().getExtras();
		// The launch intent must carry extras; the question is tied to an event only when they
		// include "ID".
		if (extras.containsKey("ID")) {
			long eventId = extras.getLong("ID");
			mEvent = new Event(eventId);
		}
		setupActivity();
		styleViews();
		bindContents();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();

		questionAndAnswerEditText = (EditText) findViewById(R.id.questionAndAnswerEditText);
	}

	@Override
	protected void styleViews() {
		TextUtility.setTextColor(questionAndAnswerEditText, Color.BLACK);
		questionAndAnswerEditText.setHint(L.getString(L.LABEL_SESSION_QA_QUESTION, "Please submit a question."));
	}

	@Override
	protected void bindContents() {
		// Uses the localized title if there is one and otherwise keeps the current title.
		setTitle(L.getString(L.LABEL_SESSION_QA_TITLE, getTitle().toString()));
	}

	private void sendQuestion() {
		String comment = questionAndAnswerEditText.getText().toString();
		final Activity mActivity = (Activity) mContext;
		// The trimmed check catches whitespace-only input, e.g. "   " trims to "" and shows the
		// dialog instead of sending.
		if (TextUtils.isEmpty(comment) || TextUtils.isEmpty(comment.trim())) {
			mActivity.showDialog(DIALOG_INVALID_COMMENT);
		} else {
			// Both callbacks do their view work inside runOnUiThread, so they can be invoked from
			// whatever thread the web service uses.
			WebServiceCallbackAdapter cb = new WebServiceCallbackAdapter() {
				@Override
				public void webServiceCallback(
						ArrayList<? extends ActiveRecord> lists, Bundle bundle) {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							questionAndAnswerEditText.setEnabled(true);
							questionAndAnswerEditText.setBackgroundDrawable(savedBackground);
							setProgressBarIndeterminateVisibility(false);
							questionAndAnswerEditText.setText("");			
							ActivityUtility.showLongToastMessage(mContext, L.getString(L.ALERT_SESSION_QA_SUBMITTED_MESSAGE, "Question sent"));
							// Finishing closes the screen only after the question has gone
							// through.
							finish();
						}
					});
				}

				@Override
				public void webServiceFail(String errorMessage, Bundle bundle) {
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							questionAndAnswerEditText.setEnabled(true);
							questionAndAnswerEditText.setBackgroundDrawable(savedBackground);
							setProgressBarIndeterminateVisibility(false);
							// The text is not cleared here, so the user can retry without
							// retyping.
							ActivityUtility.showLongToastMessage(mContext, L.getString(L.ALERT_SESSION_QA_SUBMIT_FAILED, "Question could not be sent at this time. Please try again."));
						}
					});
				}
			};
			questionAndAnswerEditText.setEnabled(false);
			// The background must be read before the grey color replaces it; in the other order
			// the callbacks would restore grey.
			savedBackground = questionAndAnswerEditText.getBackground();
			questionAndAnswerEditText.setBackgroundColor(Color.GRAY);
			setProgressBarIndeterminateVisibility(true);
			WebService ws = new JSONRPCWebService(cb);
			// Default used when no event is attached.
			String objectId = "";
			if (mEvent != null) {
				objectId = mEvent.getObjectId();
			}

			// Sends the untrimmed text together with the currently selected locale.
			SurveysModule.submitPost(ws, objectId, comment, QMSnapBase.getSelectedLocale());
		}

	}


	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {

		case DIALOG_INVALID_COMMENT:
			AlertDialog commentInvalidDialog = new AlertDialog.Builder(this)
			.setMessage(L.getString(this, L.ALERT_QA_EMPTY_MESSAGE, R.string.ALERT_QA_EMPTY_MESSAGE))
			.setCancelable(false).setTitle(L.getString(this, L.ALERT_QA_EMPTY_TITLE, R.string.QAInvalidMsgTitle))
			.setPositiveButton(L.getString(this, L.BUTTON_OK, R.string.BUTTON_OK), new DialogInterface.OnClickListener() {
				// Nothing happens beyond the dialog's own dismissal.
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.create();
			return commentInvalidDialog;

		default:
			// Unknown dialog ids produce no dialog.
			return null;
		}
	}

	// Handle the menu item selection
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.send: 
			sendQuestion();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
