/*
 * Binds survey question rows from a cursor into list rows, showing each question's text as the
 * title and a subtitle that shows either poll completion or the answers picked so far. For each
 * row, bindView fills the row's views and then styles them through the view fields that binding
 * sets. Poll mode and the per-row answer buckets are set from outside, and refresh rebinds the
 * visible rows after they change. Poll completion comes from the survey session and from the
 * stored completed-poll state for the current attendee.
 */
package com.dralatix.conference.survey.details.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.model.CompletedPoll;
import com.dralatix.quickstart.model.SurveyAnswer;
import com.dralatix.quickstart.model.SurveyQuestion;
import com.dralatix.quickstart.model.SurveySession;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

/**
 * A Cursor Adapter for the question rows in the Survey Taking aspect of the QM Application
 */

public class SurveyQuestionRowCursorAdapter extends QMCursorAdapter {

    /**
     * These hold the views of the row bound most recently, and styleContents reads them right
     * after bindContents, so the two must run in that order for the same row.
     */
    protected TextView qTitleTextView;
    protected TextView qSubtitleTextView;
    protected ImageView qRowArrowImageView;
    /**
     * Holds one answer bucket per cursor position, indexed by the row's position. When the array
     * is null the answer subtitle is left alone; otherwise it needs an entry for every row, or
     * binding goes out of bounds.
     */
    public ArrayList<SurveyAnswer>[] selectedSurveyAnswers;
    /**
     * Poll styling applies only after setSurveyIsPoll(true), and rows already drawn keep their
     * look until refresh is called.
     */
    private boolean surveyIsPoll = false;
    private SurveySession mSurveySession;

    public SurveyQuestionRowCursorAdapter(Context context, Cursor c, int layout, SurveySession surveyTemplateEventLink) {
        super(context, c, layout, true);
        mSurveySession = surveyTemplateEventLink;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        bindContents(view, context, cursor);
        styleContents();
    }

    /**
     * Notifies the observers that the data has changed.
     */
    public void refresh() {
        if (surveyIsPoll) {
        }
        this.notifyDataSetChanged();
    }

    public boolean isSurveyIsPoll() {
        return surveyIsPoll;
    }

    public void setSurveyIsPoll(boolean surveyIsPoll) {
        this.surveyIsPoll = surveyIsPoll;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every position counts as enabled, so completed poll questions still receive taps and
        // show their state only through row styling.
        Cursor selectedCursor = getCursor();
        selectedCursor.moveToPosition(position);
        return true;
    }

    private boolean isEnabled(Cursor cursor) {
        // Reads the question id from the cursor's current row and treats the question as open
        // while the session has not recorded it as completed.
        SurveyQuestion question = new SurveyQuestion(cursor);
        String surveyQuestionId = question.getString("surveyQuestionId");
        return !mSurveySession.isCompleted(surveyQuestionId);
    }

    @Override
    protected void bindContents(View view, Context context, Cursor cursor) {
        SurveyQuestion qSurveyQuestion = new SurveyQuestion(cursor);
        qTitleTextView = (TextView) view.findViewById(R.id.listSubtitleRowTitle);
        qSubtitleTextView = (TextView) view.findViewById(R.id.listSubtitleRowSubtitle);
        qRowArrowImageView = (ImageView) view.findViewById(R.id.rowArrow);
        if (surveyIsPoll) {
            // An open poll question resets the background to the selector, because a recycled row
            // may still carry the gray fill of a completed one.
            if (isEnabled(cursor)) {
                TextUtility.setText(qSubtitleTextView, " ");
                view.setBackgroundResource(R.drawable.list_row_selector);
                TextUtility.setViewVisibility(qRowArrowImageView, View.GONE);
            } else {
                // A completed question looks up the saved state for this session, question and
                // attendee. A pending state shows the pending icon and any other state hides the
                // arrow; both show the completed text on a light gray row.
                SurveySession.SURVEY_STATE questionState = CompletedPoll.getCompletedPollStateWithSurveyTemplateEventLinkId(mSurveySession.getObjectId(), qSurveyQuestion.getObjectId(), User.getUserAttendeeId());
                if (SurveySession.SURVEY_STATE.pending.equals(questionState)) {
                    TextUtility.setViewVisibility(qRowArrowImageView, View.VISIBLE);
                    qRowArrowImageView.setImageResource(R.drawable.image_pending);
                    TextUtility.setText(qSubtitleTextView, context.getResources().getString(R.string.Survey_pollQuestionCompleted));
                } else {
                    TextUtility.setViewVisibility(qRowArrowImageView, View.GONE);
                    TextUtility.setText(qSubtitleTextView, context.getResources().getString(R.string.Survey_pollQuestionCompleted));
                }
                view.setBackgroundColor(Color.LTGRAY);
            }
        }
        TextUtility.setText(qTitleTextView, qSurveyQuestion.getString("question"));
        String type = qSurveyQuestion.getString("type");
        int position = cursor.getPosition();

        // The answer subtitle is set after the poll text, so it replaces that text whenever answer
        // buckets are present.
        if (this.selectedSurveyAnswers != null) {
            qSubtitleTextView.setVisibility(View.VISIBLE);
            ArrayList<SurveyAnswer> aBucket = this.selectedSurveyAnswers[position];
            if (aBucket == null) {
                qSubtitleTextView.setText("");
            } else if (type.equals(SurveyQuestion.SURVEY_QUESTION_TYPE.CHECK_BOXES.toString())) {
                // Check box answers list each selected title on its own line, so with A and C
                // selected and B not, the subtitle is A, a newline, then C; with nothing selected
                // it is empty text.
                String tempSelection = "";
                for (int i = 0; i < aBucket.size(); i++) {
                    SurveyAnswer anAnswer = aBucket.get(i);
                    if ((anAnswer != null) && (anAnswer.selected)) {
                        if (tempSelection.equals("")) {
                            tempSelection = anAnswer.getString("title");
                        } else {
                            tempSelection = tempSelection + "\n" + anAnswer.getString("title");
                        }
                    }
                }
                qSubtitleTextView.setText(tempSelection);
            } else if (type.equals(SurveyQuestion.SURVEY_QUESTION_TYPE.RADIO_BUTTONS.toString())) {
                // Radio answers show the first selected title and stop. An unselected answer met
                // before it clears the text, so a bucket that has entries but no selected answer
                // ends with empty text.
                for (int i = 0; i < aBucket.size(); i++) {
                    SurveyAnswer anAnswer = aBucket.get(i);
                    if (anAnswer != null) {
                        if (anAnswer.selected) {
                            qSubtitleTextView.setText(anAnswer.getString("title"));
                            break;
                        } else {
                            qSubtitleTextView.setText("");
                        }
                    }
                }
            } else {
                // Other question types show the first answer's typed response. An empty bucket
                // throws here, and the subtitle is cleared to empty text.
                try {
                    SurveyAnswer anAnswer = aBucket.get(0);
                    qSubtitleTextView.setText(anAnswer.response);
                } catch (Exception e) {
                    qSubtitleTextView.setText("");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Style the Contents of the view
     */
    @Override
    protected void styleContents() {
        TextUtility.setTextStylePrimary(qTitleTextView);
        TextUtility.setTextStyleSecondary(qSubtitleTextView);
    }
}
