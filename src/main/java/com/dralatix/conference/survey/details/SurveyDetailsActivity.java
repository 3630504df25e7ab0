/*
 * Shows one survey session's questions in a list and collects answers through per-question
 * dialogs, then sends them either as a whole survey or one poll question at a time. A tapped row
 * fills its answer bucket in SurveyFactory, records the question's kind and position in
 * questionSelectionBundle, and calls showDialog with the list position as the dialog id.
 * onCreateDialog and onPrepareDialog build that dialog and copy the bucket's flags into
 * mTempSelection, which is written back to the bucket only when the user confirms. submitSurvey
 * builds the request, and the factory reports back through finishedSendingSurveyResponses or
 * failedToSendSurveyResponses, which record completion, award game points and then refresh or
 * close the screen. A broadcast receiver registered between onStart and onStop redraws the list
 * when a callback for this poll arrives.
 */
package com.dralatix.conference.survey.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.survey.details.adapter.SurveyQuestionRowCursorAdapter;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.CompletedPoll;
import com.dralatix.quickstart.model.CompletedSurvey;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.GameActivity;
import com.dralatix.quickstart.model.GameSurveyLink;
import com.dralatix.quickstart.model.Survey;
import com.dralatix.quickstart.model.SurveyAnswer;
import com.dralatix.quickstart.model.SurveyQuestion;
import com.dralatix.quickstart.model.SurveySession;
import com.dralatix.quickstart.model.User;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.GameSubmitUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.module.GameModule;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Serves as the SurveyFactory callback for its own submissions; polls and surveys share every
 * path, with isPoll choosing the branch at each step.
 */
public class SurveyDetailsActivity extends ParentDetailsActivity
    implements SurveyFactory.SurveyFactoryCallback {
    /**
     * Carries the tapped question's position, type flags, answer titles and prior comment from the
     * click listener to onCreateDialog, onPrepareDialog and the dialog buttons. Each tap replaces
     * it, so it always describes the most recently tapped question.
     */
    private Bundle questionSelectionBundle;

    private SurveyFactory mFactory;
    private ImageView mGotoEventButton;
    private TextView mSurveyHeaderTextView;
    /**
     * Pending check states for the question being edited, one entry per answer in its bucket and
     * in the same order. Dialog clicks change only this list until a confirm button copies it into
     * the bucket.
     */
    private ArrayList<Boolean> mTempSelection;

    /**
     * Fixed dialog ids for the submit flow; every other id reaching onCreateDialog is treated as a
     * question's list position.
     */
    private static final int DIALOG_SUBMIT_PROGRESS = 320;
    private static final int DIALOG_SUBMIT_SUCCESSFUL = 325;
    private static final int DIALOG_SUBMIT_INCOMPLETE_WARNING = 326;
    private static final int DIALOG_SUBMIT_FAIL = 327;
    private SurveyQuestionRowCursorAdapter mSurveyQuestionCursorAdapter;
    /**
     * True when the survey is a poll; set in onCreate before bindContents, which reads it to
     * decide whether the submit button is shown.
     */
    private boolean isPoll;
    /**
     * Holds the last answer read while building checkbox choices, so onDestroy can invalidate it.
     */
    private SurveyAnswer answer = null;
    /**
     * The poll question being sent; set in submitSurvey, read by finishedSendingSurveyResponses to
     * record which question was completed, then cleared.
     */
    private SurveyQuestion mCurrentPollSurveyQuestion;

    /**
     * Shown when a poll submit has no answer (blank text or nothing ticked); the question is not
     * sent.
     */
    private Runnable invalidPollSubmission = new Runnable() {
        public void run() {
            TextUtility.showToast(SurveyDetailsActivity.this,
                L.getString(SurveyDetailsActivity.this,
                    L.ALERT_SURVEY_ANSWER_ALL_QUESTIONS_MESSAGE,
                    R.string.Survey_pollQuestionMustHaveAnswer));
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.survey_details);

        setupActivity();

        mFactory = SurveyFactory.defaultFactory(this, this);

        // Has the factory prepare answer storage keyed by the survey's object id before any
        // question can be tapped.
        mFactory.prepareSurveyAnswers(mSurvey.getObjectId());

        // Must be set before bindContents, which makes the submit button visible only for surveys.
        isPoll = !mSurvey.isSurvey();

        bindContents();

        // The row layout is set before the adapter is fetched, and the adapter is then told
        // whether its rows belong to a poll.
        setRowContentView(R.layout.list_subtitle_row_flexible_height);
        mSurveyQuestionCursorAdapter = getQuestionCursorAdapter();
        mSurveyQuestionCursorAdapter.setSurveyIsPoll(isPoll);
    }

    @Override
    protected void bindContents() {
        super.bindContents();

        mGotoEventButton = (ImageView) findViewById(R.id.noteEventImageView);
        mSurveyHeaderTextView = (TextView) findViewById(R.id.headerTextView);

        mSubmitButton = (Button) findViewById(R.id.submitButton);

        mSubmitButton.setBackgroundResource(R.drawable.button_template_selector);
        mSubmitButton.setText(L.getString(SurveyDetailsActivity.this,
            L.BUTTON_SUBMIT, R.string.BUTTON_SUBMIT));
        mSubmitButton.setTextColor(QMDefaultStyleSheet.getButtonTextColor());
        // The submit button always sends the whole survey: -1 makes submitSurvey take the
        // full-survey path rather than the single poll question path.
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SurveyDetailsActivity.this.submitSurvey(-1);
            }
        });

        // Only surveys make the button visible here; for polls it keeps the layout's visibility,
        // since each poll question is submitted from its own dialog.
        if (!isPoll)
            mSubmitButton.setVisibility(View.VISIBLE);

        // The header title comes from the Survey record named by the detail object's surveyId, not
        // from the detail object itself.
        Survey survey = new Survey(mDetailObject.getString("surveyId"));

        TextUtility.setText(mSurveyHeaderTextView, survey.getString("title"));
        TextUtility.setTextColor(mSurveyHeaderTextView,
            QMDefaultStyleSheet.getRowHeaderTextColor());

        String relatedEventId = mDetailObject.getString("eventId");

        // A linked event adds a button that opens its details by local row id; with no event id
        // the button is left as the layout sets it.
        if (!TextUtils.isEmpty(relatedEventId)) {
            Event e = new Event(relatedEventId);
            // The row id is copied into a final local so the click listener can still use it after
            // e is invalidated below.
            final long event_id = e.getId();
            mGotoEventButton.setVisibility(ImageView.VISIBLE);
            mGotoEventButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("ID", event_id);
                    SurveyDetailsActivity.this.launchDetailsActivity(bundle,
                        "EventDetails");
                }
            });
            e.invalidate();
        } else {
            TextUtility.setText(mSurveyHeaderTextView, survey.getString("title"));
        }
        // Both model objects are released once their values have been read.
        survey.invalidate();
    }

    @Override
    protected void bindListViewContents(int layout) {
        super.bindListViewContents(layout);
        // Question taps are routed through getItemClickListener after the base class has bound the
        // list.
        mListView.setOnItemClickListener(getItemClickListener());
    }

    /**
     * Receives an open-ended answer from another activity: the extras carry the comment and the
     * question's list position, which is written into that position's bucket before the list
     * redraws. Any failure is printed and the list is left as it was.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if ((intent != null) && (resultCode == RESULT_OK)) {
            Bundle extras = intent.getExtras();
            String comment = extras
                .getString(QMBundleKeys.SURVEY_OPEN_QUESTION_COMMENT);
            int questionPosition = extras.getInt(QMBundleKeys.SURVEY_QUESTION_POSITION);

            try {
                mFactory.setOpenEndedAnswer(questionPosition, comment);
                // The adapter reads selections from the factory's bucket array, so its reference
                // is refreshed before redrawing.
                mSurveyQuestionCursorAdapter.selectedSurveyAnswers = mFactory.getSurveyAnswers();
                mSurveyQuestionCursorAdapter.notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds the listener that opens the answer dialog for a tapped question; position indexes the
     * answer bucket array and also becomes the dialog id.
     */
    public AdapterView.OnItemClickListener getItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
                // id is the question's row id and is used to load its record.
                SurveyQuestion surveyQuestion = new SurveyQuestion(id);
                String questionType = surveyQuestion.getString("type");
                String surveyQuestionId = surveyQuestion.getString("surveyQuestionId");

                // Asks the factory to fill the bucket at this position for this question before
                // any dialog code reads it.
                mFactory.populateSurveyAnswersForSurveyQuestionId(surveyQuestionId, position);

                // A new bundle per tap, so flags from the previous question never carry over to
                // this one.
                questionSelectionBundle = new Bundle();
                questionSelectionBundle.putInt(QMBundleKeys.SURVEY_QUESTION_POSITION,
                    position);

                // Analytics use the component name unless an override name is set.
                String compNameForAnalytics = qComponent.getName();
                if (!TextUtils.isEmpty(qComponentAnalyticsNameOverride)) {
                    compNameForAnalytics = qComponentAnalyticsNameOverride;
                }

                // For polls the detail object is a SurveySession; tapping a question already
                // completed opens no dialog and just releases the question record.
                if (isPoll) {
                    SurveySession surveySession = (SurveySession) mDetailObject;
                    // make sure we haven't completed this question.
                    if (surveySession.isCompleted(surveyQuestionId)) {
                        surveyQuestion.invalidate();
                        return;
                    }
                    reportAnalyticsWithName(compNameForAnalytics,
                        "details:secondary", surveyQuestionId);
                } else {
                    reportAnalyticsWithName(compNameForAnalytics,
                        "details:secondary", surveyQuestionId);
                }

                // handle checkboxes
                if (questionType.equals(SurveyQuestion.SURVEY_QUESTION_TYPE.
                    CHECK_BOXES.toString()))
                {
                	// Checkbox questions pass every answer title as the dialog's choice list;
                	// index i of choices matches index i of the bucket and of mTempSelection. A
                	// null answer leaves a null entry at its index.
                	ArrayList<SurveyAnswer>[] surveyAnswers = mFactory.getSurveyAnswers();
                    ArrayList<SurveyAnswer> aBucket = surveyAnswers[position];
                    String[] choices = new String[aBucket.size()];
                    for (int i = 0; i < aBucket.size(); i++) {
                    	// answer keeps the last element so onDestroy can invalidate it.
                    	answer = aBucket.get(i);
                    	if (answer != null){
                    		choices[i] = answer.getString("title");
                    	}
					}
                    questionSelectionBundle.putBoolean(
                        QMBundleKeys.SURVEY_QUESTION_IS_OPEN_ENDED, false);

                    questionSelectionBundle.putBoolean(
                        QMBundleKeys.SURVEY_ALLOW_MULTIPLE, true);
                    questionSelectionBundle.putStringArray(
                        QMBundleKeys.SURVEY_ANSWER_CHOICES, choices);

                    // Dialogs are cached per id, so reopening the same question reuses this dialog
                    // and onPrepareDialog resynchronizes its pending selection.
                    showDialog(position);

                    // handle radio buttons
                } else if (questionType.equals(SurveyQuestion.SURVEY_QUESTION_TYPE.RADIO_BUTTONS.toString())) {

                    // Radio questions pass the question id instead of titles; the single-choice
                    // dialog queries the answers by that id.
                    questionSelectionBundle.putBoolean(
                        QMBundleKeys.SURVEY_QUESTION_IS_OPEN_ENDED, false);
                    questionSelectionBundle.putBoolean(
                        QMBundleKeys.SURVEY_ALLOW_MULTIPLE, false);
                    questionSelectionBundle.putString(
                        QMBundleKeys.SURVEY_QUESTION_ID, surveyQuestionId);

                    showDialog(position);


                    // handle open ended questions
                } else {
                    // Any type other than checkboxes or radio buttons is treated as open-ended.
                    questionSelectionBundle.putBoolean(
                        QMBundleKeys.SURVEY_QUESTION_IS_OPEN_ENDED, true);
                    questionSelectionBundle.putBoolean(
                        QMBundleKeys.SURVEY_ALLOW_MULTIPLE, false);
                    questionSelectionBundle.putString(
                        QMBundleKeys.SURVEY_QUESTION_ID, surveyQuestionId);

                    ArrayList<SurveyAnswer>[] surveyAnswers = mFactory.getSurveyAnswers();

                    //on first open, we need to init the comment string
                    ArrayList<SurveyAnswer> aBucket = surveyAnswers[position];
                    if (aBucket != null) {
                        try {
                        // The first answer in the bucket carries the open-ended text. An empty
                        // bucket makes get(0) throw, so the comment falls back to an empty string
                        // and the dialog opens blank.
                        SurveyAnswer anAnswer = aBucket.get(0);
                        questionSelectionBundle.putInt(
                            QMBundleKeys.SURVEY_QUESTION_POSITION, position);
                        questionSelectionBundle
                            .putString(
                                QMBundleKeys.SURVEY_OPEN_QUESTION_COMMENT,
                                anAnswer.response);
                        } catch (Exception e) {
                            questionSelectionBundle.putString(
                                QMBundleKeys.SURVEY_OPEN_QUESTION_COMMENT,
                                "");
                        }
                    }

                    showDialog(position);
                }
                // The question record is released on every path that opens a dialog.
                surveyQuestion.invalidate();
            }
        };
    }

    /**
     * Rebuilds mTempSelection from the selected flags of the bucket at the stored position; for
     * example, a bucket flagged false, true, false yields [false, true, false]. It runs whenever a
     * question dialog is created or shown again, so unconfirmed clicks are dropped.
     */
    private void initTempSeletion() {
        int questionPosition = questionSelectionBundle
            .getInt(QMBundleKeys.SURVEY_QUESTION_POSITION);
        mTempSelection = new ArrayList<Boolean>();

        ArrayList<SurveyAnswer> answers = mFactory.getSurveyAnswers()[questionPosition];
        for (SurveyAnswer sa : answers) {
            mTempSelection.add(Boolean.valueOf(sa.selected));
        }
    }

    /**
     * Builds each dialog once per id: the four fixed ids give the progress, success,
     * incomplete-warning and failure dialogs. Any other id is a question position, and its kind is
     * read from questionSelectionBundle.
     */
    @SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(final int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Dialog dialog = null;
        switch (id) {
            case DIALOG_SUBMIT_PROGRESS:
                // ProgressDialog.show both creates and displays the indeterminate dialog; it is
                // returned so it can later be dismissed by its id.
                dialog = ProgressDialog
                    .show(this, "",
                        L.getString(this, L.ALERT_SENDING,
                                R.string.sending),
                            true);
                break;
            case DIALOG_SUBMIT_SUCCESSFUL:
                final AlertDialog alertSuccess = builder
                    .setMessage(
                        L.getString(this, L.LABEL_SURVEY_COMPLETE,
                                R.string.LABEL_POLL_COMPLETE))
                    .setCancelable(false)
                    .setPositiveButton(L.getString(this, L.BUTTON_OK,R.string.BUTTON_OK),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                    int id) {
                                    // Confirming success redraws the rows; surveys also close this
                                    // screen, while polls stay open for the next question.
                                    mSurveyQuestionCursorAdapter
                                        .notifyDataSetChanged();
                                    // if survey pop back to list view.
                                    if (!isPoll) {
                                        SurveyDetailsActivity.this.finish();
                                    }
                                }
                            }).create();

                dialog = alertSuccess;
                break;
            case DIALOG_SUBMIT_INCOMPLETE_WARNING:
                final AlertDialog alertWarning = builder
                    .setMessage(
                        TextUtility.getTextFromResource(this,
                            R.string.Survey_answerAllWarning))
                    .setCancelable(false)
                    .setTitle(L.getString(this,L.ALERT_ALERT_TITLE, R.string.Alert))
                    .setPositiveButton(L.getString(this,L.BUTTON_OK,R.string.BUTTON_OK),
                            new DialogInterface.OnClickListener() {

                                // No action beyond the default dismissal; the user goes back to
                                // answering.
                                public void onClick(DialogInterface dialog,
                                    int id) {

                                }
                            }).create();
                dialog = alertWarning;
                break;

            case DIALOG_SUBMIT_FAIL:
                final AlertDialog alertFail = builder
                    .setMessage(
                        L.getString(
                            L.LABEL_UNABLE_TO_SEND_SURVEY,
                            getString(R.string.Survey_unableToSendMessage)))
                    .setCancelable(false)
                    .setPositiveButton(L.getString(this,L.BUTTON_OK,R.string.BUTTON_OK),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                    int id) {
                                    // Also dismisses the progress dialog still open from the
                                    // failed send.
                                    dismissDialog(DIALOG_SUBMIT_PROGRESS);
                                }
                            }).create();
                dialog = alertFail;
                break;
            default:

                // Seeds mTempSelection before any choice list below reads it.
                initTempSeletion();

                // Shared confirm action: copies each pending flag into the bucket by index and
                // hands the buckets to the adapter. dismissDialog keeps the dialog cached for the
                // next tap on this question.
                DialogInterface.OnClickListener onPositiveButtonClick = new DialogInterface.OnClickListener() {
                    @SuppressWarnings("unchecked")
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismissDialog(id);
                        int questionPosition = questionSelectionBundle
                            .getInt(QMBundleKeys.SURVEY_QUESTION_POSITION);
                        ArrayList<SurveyAnswer>[] surveyAnswers = mFactory
                            .getSurveyAnswers();

                        for (int i = 0; i < surveyAnswers[questionPosition].size(); i++) {
                            surveyAnswers[questionPosition].get(i).selected = mTempSelection
                                .get(i);
                        }
                        mSurveyQuestionCursorAdapter.selectedSurveyAnswers = surveyAnswers;
                        mSurveyQuestionCursorAdapter.notifyDataSetChanged();
                    }
                };

                // Cancel discards the cached dialog entirely, so the next tap rebuilds it and no
                // pending flag reaches the bucket.
                DialogInterface.OnClickListener onNegativeButtonClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        removeDialog(id);
                    }
                };

                // *****************************************************************
                // open ended answer
                if (questionSelectionBundle
                    .getBoolean(QMBundleKeys.SURVEY_QUESTION_IS_OPEN_ENDED)) {
                    // Open-ended questions use a custom dialog whose text box is prefilled with
                    // the saved comment; the text is only set when the dialog is created.
                    dialog = new Dialog(this);
                    dialog.setContentView(R.layout.survey_open_ended_question);
                    dialog.setTitle("");
                    final EditText openEndedCommentText = (EditText) dialog
                        .findViewById(R.id.commentEditText1);
                    String previousComment = questionSelectionBundle
                        .getString(QMBundleKeys.SURVEY_OPEN_QUESTION_COMMENT);

                    if (!TextUtils.isEmpty(previousComment)) {
                        openEndedCommentText.setText(previousComment);
                    }

                    Button openEndedOkButton = (Button) dialog
                        .findViewById(R.id.okButton);
                    openEndedOkButton
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                // OK always saves the text into the bucket and redraws the list,
                                // even for a poll whose text is then rejected.
                                int questionPosition = questionSelectionBundle
                                    .getInt(QMBundleKeys.SURVEY_QUESTION_POSITION);
                                String openEndedAnswer = openEndedCommentText
                                    .getText().toString();
                                mFactory.setOpenEndedAnswer(questionPosition,
                                    openEndedAnswer);
                                mSurveyQuestionCursorAdapter.selectedSurveyAnswers = mFactory
                                    .getSurveyAnswers();
                                mSurveyQuestionCursorAdapter
                                    .notifyDataSetChanged();

                                if (isPoll) {

                                    // A poll submits only text that is non-blank after trimming.
                                    // For example, three spaces trim to empty, so the warning
                                    // toast is shown and this dialog stays open.
                                    if ((!TextUtils.isEmpty(openEndedAnswer))
                                        && (!TextUtils
                                            .isEmpty(openEndedAnswer.trim()))) {
                                        dismissDialog(id);
                                        // This handler already runs on the UI thread, so
                                        // runOnUiThread runs the submit immediately.
                                        runOnUiThread(confirmPollSubmit(questionPosition));
                                    } else {
                                        runOnUiThread(invalidPollSubmission);
                                    }
                                } else
                                    dismissDialog(id);
                            }
                        });

                    // In poll mode the OK button reads as Submit, because pressing it sends the
                    // answer.
                    if (isPoll) {
                        openEndedOkButton.setText(L.getString(this,L.BUTTON_SUBMIT,R.string.BUTTON_SUBMIT));
                    }

                } else {
                    // single or multiple choice question
                    AlertDialog.Builder alertDialogBuilder;
                    // Without SURVEY_ALLOW_MULTIPLE the question is single-choice.
                    if (!questionSelectionBundle
                        .getBoolean(QMBundleKeys.SURVEY_ALLOW_MULTIPLE)) {

                        // The single-choice rows come from a cursor queried by question id, not
                        // from the bucket.
                        Cursor answerC = SurveyAnswer
                            .getSurveyAnswerBySurveyQuestionId(questionSelectionBundle
                                .getString(QMBundleKeys.SURVEY_QUESTION_ID));
                        // The first pending flag that is true becomes the preselected row; -1 when
                        // none is set.
                        int selectedIndex = -1;
                        for (int i = 0; i < mTempSelection.size(); i++) {
                            if (mTempSelection.get(i).booleanValue()) {
                                selectedIndex = i;
                                break;
                            }
                        }

                        alertDialogBuilder = prepareSingleChoiceDialog(
                            L.getString(this,L.LABEL_SURVEY_CHOOSE_ONE_INSTRUCTION,
                            R.string.LABEL_SURVEY_CHOOSE_ONE_INSTRUCTION), answerC,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                    // Picking a row clears every pending flag and sets only the
                                    // chosen one; for example, tapping index 2 of three answers
                                    // gives [false, false, true]. Surveys save the choice and
                                    // close at once, while polls wait for the Submit button.
                                    for (int i = 0; i < mTempSelection.size(); i++) {
                                        mTempSelection.set(i, false);
                                    }
                                    mTempSelection.set(whichButton, true);
                                    if (!isPoll) {
                                        int questionPosition = questionSelectionBundle
                                            .getInt(QMBundleKeys.SURVEY_QUESTION_POSITION);
                                        ArrayList<SurveyAnswer>[] surveyAnswers = mFactory
                                            .getSurveyAnswers();
                                        for (int i = 0; i < surveyAnswers[questionPosition]
                                            .size(); i++) {
                                            surveyAnswers[questionPosition]
                                                .get(i).selected =
                                                mTempSelection.get(i);
                                        }
                                        mSurveyQuestionCursorAdapter.selectedSurveyAnswers = surveyAnswers;
                                        mSurveyQuestionCursorAdapter.notifyDataSetChanged();
                                        dismissDialog(id);
                                    }
                                }
                            }, onNegativeButtonClick, selectedIndex);
                    } else {
                        // Checkbox questions list the titles passed in the bundle with their
                        // current pending checks; toggles only change mTempSelection until the
                        // positive button copies them.
                        alertDialogBuilder = prepareMultipleChoiceDialog(
                            L.getString(this,
                                L.LABEL_SURVEY_CHOOSE_AT_LEAST_ONE_INSTRUCTION,
                                R.string.LABEL_SURVEY_CHOOSE_AT_LEAST_ONE_INSTRUCTION),
                            questionSelectionBundle
                                .getStringArray(QMBundleKeys.SURVEY_ANSWER_CHOICES),
                            mTempSelection,
                            new DialogInterface.OnMultiChoiceClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                    int whichButton, boolean isChecked) {
                                    mTempSelection.set(whichButton, isChecked);

                                }
                            }, onPositiveButtonClick,
                            onNegativeButtonClick);
                    }
                    // Polls get a Submit button that saves the pending flags, then sends this one
                    // question if at least one answer is selected; with nothing selected, the
                    // warning toast is shown and nothing is sent.
                    if (isPoll) {
                        alertDialogBuilder
                            .setPositiveButton(
                                    L.getString(this,
                                            L.BUTTON_SUBMIT,R.string.BUTTON_SUBMIT),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                            int which) {

                                            int questionPosition = questionSelectionBundle
                                                .getInt(QMBundleKeys.SURVEY_QUESTION_POSITION);
                                            ArrayList<SurveyAnswer>[] surveyAnswers = mFactory
                                                .getSurveyAnswers();
                                            ArrayList<SurveyAnswer> aBucket = surveyAnswers[questionPosition];
                                            boolean answerChosen = false;
                                            for (int i = 0; i < surveyAnswers[questionPosition]
                                                .size(); i++) {
                                                surveyAnswers[questionPosition]
                                                    .get(i).selected =
                                                    mTempSelection.get(i);
                                            }
                                            mSurveyQuestionCursorAdapter.selectedSurveyAnswers = surveyAnswers;
                                            mSurveyQuestionCursorAdapter.notifyDataSetChanged();

                                            // The bucket is scanned after the copy, so
                                            // answerChosen reflects the flags just saved.
                                            for (int i = 0; i < aBucket.size(); i++) {
                                                try {
                                                    SurveyAnswer a = aBucket.get(i);
                                                    if (a.selected) {
                                                        answerChosen = true;
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }

                                            if (answerChosen) {

                                                mSurveyQuestionCursorAdapter.selectedSurveyAnswers = surveyAnswers;
                                                dismissDialog(id);
                                                runOnUiThread(confirmPollSubmit(questionPosition));

                                            } else {
                                                runOnUiThread(invalidPollSubmission);
                                            }
                                        }
                                    });
                    }
                    // Both choice kinds end as an AlertDialog built from the prepared builder.
                    dialog = alertDialogBuilder.create();
                }
                break;
        }// end switch
        return dialog;
    }// end onCreateDialog

    /**
     * Fixed dialogs need no refresh. A question dialog shown again from the cache gets
     * mTempSelection rebuilt from the bucket of the question just tapped.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DIALOG_SUBMIT_PROGRESS:
            case DIALOG_SUBMIT_SUCCESSFUL:
            case DIALOG_SUBMIT_INCOMPLETE_WARNING:
            case DIALOG_SUBMIT_FAIL:
                super.onPrepareDialog(id, dialog);
                break;
            default:
                initTempSeletion();
        }// end switch
    }// end onPrepareDialog()

    /**
     * Wraps a poll send for one question position so dialog handlers can post it.
     */
    private Runnable confirmPollSubmit(final int questionPosition) {
        return new Runnable()
        {
            public void run()
            {
                SurveyDetailsActivity.this.submitSurvey(questionPosition);
            }
        };
    }

    public void failedToSendSurveyResponses(String errorMessage) {
        // Failure callbacks are moved onto the UI thread before the failure dialog is shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog(DIALOG_SUBMIT_FAIL);
            }
        });
    }

    @Override
    public void finishedSendingSurveyResponses(final String message, boolean isSendPending) {
        // Hides the progress dialog first, then records completion as sent, or as pending when the
        // factory reports the send is still queued.
        dismissDialog(DIALOG_SUBMIT_PROGRESS);
        SurveySession.SURVEY_STATE surveyState = SurveySession.SURVEY_STATE.sent;
        if (isSendPending) {
            surveyState = SurveySession.SURVEY_STATE.pending;
        }
        try {
            if (isPoll) {
                // A poll keeps one completion record per session, question and attendee: an
                // existing record is updated, otherwise a fresh one is created.
                CompletedPoll cp = new CompletedPoll(
                    mDetailObject.getString("surveySessionId"),
                    mCurrentPollSurveyQuestion.getString("surveyQuestionId"),
                    User.getUserAttendeeId());
                if (!cp.exists()) {
                    cp.invalidate();
                    cp = new CompletedPoll();
                }
                cp.setValue("surveySessionId",
                    mDetailObject.getString("surveySessionId"));
                cp.setValue("surveyQuestionId",
                    mCurrentPollSurveyQuestion.getString("surveyQuestionId"));
                // The record id is the current time in milliseconds.
                cp.setValue("completedPollId",
                    DateTimeExtensions.getCurrentTimeMillis());
                cp.setValue("attendeeId", User.getUserAttendeeId());
                cp.setValue("state", surveyState.name());
                cp.save();
                cp.invalidate();

                // Cleared only after its id has been written into the record above.
                mCurrentPollSurveyQuestion = null;

                runOnUiThread(new Runnable() {
                    public void run() {
                        mSurveyQuestionCursorAdapter.notifyDataSetChanged();
                    }
                });
                reportAnalyticsWithName("Polls", "sent:primary", getAnalyticsParams());
            } else {
                // A survey always gets a new completion record for the session.
                CompletedSurvey cs = new CompletedSurvey();
                cs.setValue("completedSurveyId",
                    DateTimeExtensions.getCurrentTimeMillis());
                cs.setValue("surveySessionId",
                    mDetailObject.getString("surveySessionId"));
                cs.setValue("attendeeId", User.getUserAttendeeId());
                cs.setValue("state", surveyState.name());

                cs.save();
                reportAnalyticsWithName("Surveys", "sent:primary", getAnalyticsParams());
            }
        } catch (Exception e) {
            // A failure while saving is only printed; the toast, game points and redraw below
            // still run.
            e.printStackTrace();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The toast shows the server message when there is one, otherwise the poll or
                // survey completion label.
                GameSubmitUtility.submitGamePoint(SurveyDetailsActivity.this, GameModule.GAME_ACTIVITY_ACTION_CODE.survey.name(), mDetailObject.getString("surveySessionId"));
                if (TextUtils.isEmpty(message)) {
                    if (isPoll) {
                        TextUtility.showToast(SurveyDetailsActivity.this, L.getString(SurveyDetailsActivity.this,
                            L.LABEL_POLL_COMPLETE, R.string.LABEL_POLL_COMPLETE));
                    }
                    else {
                        TextUtility.showToast(SurveyDetailsActivity.this, L.getString(SurveyDetailsActivity.this,
                            L.LABEL_SURVEY_COMPLETE, R.string.LABEL_SURVEY_COMPLETE));
                    }
                }
                else {
                    TextUtility.showToast(SurveyDetailsActivity.this, message);
                }
                // Besides the survey point above, this awards any quiz, all-survey or
                // linked-activity point that applies.
                submitGamePoints();
                // Polls stay open for their other questions; surveys close.
                if (isPoll) {
                    mSurveyQuestionCursorAdapter.notifyDataSetChanged();
                }
                else
                    finish();
            }
        });
    }


	/**
	 * Runs only when the Gamification component is configured, and awards at most one of three
	 * points, checked in order: a quiz point when the quiz activity's reference value equals this
	 * session id, else an all-survey point when that activity exists, else the point of a game
	 * activity linked to this session. Each model object is invalidated after use.
	 */
	private void submitGamePoints() {
        if (QMComponent.componentsContain("Gamification")) {
            GameActivity quizActivity = new GameActivity(
                    GameModule.GAME_ACTIVITY_ACTION_CODE.quiz.toString(), true);
            GameActivity surveyActivity = new GameActivity(
                    GameModule.GAME_ACTIVITY_ACTION_CODE.allSurvey.toString(), true);
            String referenceValue = quizActivity.getString("referenceValue");
            if (referenceValue.equalsIgnoreCase(mDetailObject
                    .getString("surveySessionId"))) {
                GameSubmitUtility.submitGamePoint(this,
                        GameModule.GAME_ACTIVITY_ACTION_CODE.quiz.toString(),
                        mDetailObject.getString("surveySessionId"));
            } else if (surveyActivity.exists()) {
                GameSubmitUtility.submitGamePoint(this,
                        GameModule.GAME_ACTIVITY_ACTION_CODE.allSurvey.toString(),
                        mDetailObject.getString("surveySessionId"));
            } else {
                GameSurveyLink link = new GameSurveyLink(
                        mDetailObject.getString("surveySessionId"), true);
                if (link.exists()) {
                    GameActivity activity = new GameActivity(
                            link.getString("gameActivityId"));
                    if (activity.exists()) {
                        GameSubmitUtility.submitGamePoint(
                                this,
                                activity.getString("gameActivityId"),
                                mDetailObject.getString("surveySessionId"));
                    }
                    activity.invalidate();
                }
                link.invalidate();
            }
            quizActivity.invalidate();
            surveyActivity.invalidate();
        }
    }

    /**
     * A questionPosition below zero sends the whole survey; zero or more sends the single poll
     * question at that list row.
     */
    @Override
    public void submitSurvey(final int questionPosition) {
        JSONArray requestBody = null;
        if (questionPosition < 0) {
            try {
                // If prepareSurvey throws, the answers count as incomplete: the warning dialog is
                // shown and requestBody stays null, so nothing is sent.
                requestBody = mFactory.prepareSurvey(mSurveyQuestionCursorAdapter.getCursor());
            } catch (Exception e) {
                this.showDialog(SurveyDetailsActivity.DIALOG_SUBMIT_INCOMPLETE_WARNING);
            }
        } else {
            Cursor c = mSurveyQuestionCursorAdapter.getCursor();
            // Kept for finishedSendingSurveyResponses, which records this question as completed.
            mCurrentPollSurveyQuestion = new SurveyQuestion(c, questionPosition);

            // The analytics calls below log the poll answer, the closing of the question view and
            // the return to the question list.
            requestBody = mFactory.preparePoll(mCurrentPollSurveyQuestion, questionPosition);
            // report poll question selection
            reportAnalytics("SurveySubmit", mDetailObject.getObjectId(), mCurrentPollSurveyQuestion.getObjectId());

            // close analytics details view
            reportAnalytics("SurveyQuestionDetailsView", "Disappear");

            // open analytics poll/survey questions view
            reportAnalytics("SurveyQuestionsListingView", mDetailObject.getObjectId());
        }

        // A poll sends straight away behind a progress dialog, while a survey first asks for
        // confirmation. Each send uses a new factory with this activity as its callback; the poll
        // path passes the detail object's id and the survey path passes its surveySessionId.
        if (requestBody != null) {
        	// Copied into a final local so the confirmation listener can read it.
        	final JSONArray body = requestBody;
            if (isPoll) {
                this.showDialog(DIALOG_SUBMIT_PROGRESS);
                SurveyFactory factory = SurveyFactory.defaultFactory(this, this);
                factory.submitSurvey(mDetailObject.getObjectId(), body);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(
                        L.getString(this, L.ALERT_CONFIRM_SUBMIT_SURVEY,R.string.Survey_readyToSubmitMessage))
                    .setCancelable(false)
                    .setTitle(L.getString(this, L.LABEL_CONFIRM,R.string.Confirm))
                    .setPositiveButton(L.getString(this,L.BUTTON_SUBMIT,R.string.BUTTON_SUBMIT),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                    int id) {
                                    SurveyDetailsActivity.this.showDialog(DIALOG_SUBMIT_PROGRESS);
                                    SurveyFactory factory = SurveyFactory.defaultFactory(SurveyDetailsActivity.this, SurveyDetailsActivity.this);
                                    factory.submitSurvey(mDetailObject.getString("surveySessionId"), body );
                                }
                            }).setNegativeButton(L.getString(this,L.ALERT_NO,R.string.No),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                    int id) {
                                    // No cancels without sending, and the answers stay in the
                                    // buckets.
                                    dialog.cancel();
                                }
                            });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    public void onPause() {
        super.onPause();
    }

    public void onDestroy() {

        // Releases the answer last read while building checkbox choices.
        if (answer != null)
            answer.invalidate();

        super.onDestroy();
    }

    /**
     * The receiver is registered for the visible lifetime and unregistered in onStop; the lazy
     * getter returns the same instance both times, which unregisterReceiver needs in order to
     * match it.
     */
    @Override
    public void onStart() {
        super.onStart();

        IntentFilter filter = new IntentFilter("com.dralatix.callback.SurveyCallbackReceiver");
        registerReceiver(getSurveyCallbackBroadcastReceiver(), filter);
    }

    @Override
    protected void onStop() {
        super.onStop();

        unregisterReceiver(getSurveyCallbackBroadcastReceiver());
    }

    private BroadcastReceiver mSurveyCallbackBroadcastReceiver;

    /**
     * Creates the receiver once, on first use. Each broadcast's cached request parameters are
     * parsed as a JSON array whose element 1 is the session id; unreadable parameters are logged
     * and ignored. Only a poll whose detail object id matches gets its list redrawn, 500 ms later
     * through a Handler on the main thread, where onReceive runs.
     */
    private BroadcastReceiver getSurveyCallbackBroadcastReceiver() {
        if (mSurveyCallbackBroadcastReceiver == null) {
            mSurveyCallbackBroadcastReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle bundle = intent.getExtras();

                    String webservieParams = bundle
                        .getString(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_CACHED_PARAMS);
                    String surveySessionId;
                    try {
                        JSONArray params = new JSONArray(webservieParams);
                        surveySessionId = params.getString(1);
                    } catch (Exception e) {
                        QL.with(this).e("Could not find cached parameters",e);
                        return;
                    }

                    if (mDetailObject != null &&
                        mDetailObject.getObjectId().equals(surveySessionId) &&
                        mSurvey != null &&
                        !mSurvey.isSurvey()) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override public void run() {
                                if (getQuestionCursorAdapter() != null) {
                                    getQuestionCursorAdapter().notifyDataSetChanged();
                                }
                            }
                        }, 500);
                    }
                }
            };
        }
        return mSurveyCallbackBroadcastReceiver;
    }
}
