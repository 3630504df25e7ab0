/*
 * Base for survey detail screens. It loads a survey session whose row id comes from the launching
 * intent, loads the survey that session points to, and lists that survey's questions through a
 * cursor adapter. Subclasses decide what submitting means. bindListViewContents reads mSurvey, so
 * it relies on onCreate having set it first. The dialog builders give subclasses multiple-choice
 * and single-choice pickers with localized OK and Cancel labels. onDestroy closes the question
 * cursor and releases the survey.
 */
package com.dralatix.conference.survey.details;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.survey.details.adapter.SurveyQuestionRowCursorAdapter;
import com.dralatix.qmactivity.details.QMDetailsListActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Survey;
import com.dralatix.quickstart.model.SurveyAnswer;
import com.dralatix.quickstart.model.SurveyQuestion;
import com.dralatix.quickstart.model.SurveySession;
import com.dralatix.tools.log.QL;

import java.util.ArrayList;

public abstract class ParentDetailsActivity extends QMDetailsListActivity {

	protected LinearLayout ll;
	protected Button mSubmitButton;
	protected Survey mSurvey;
	protected SurveyQuestion mPollingSurveyQuestion;
    private Cursor mCursor;
    private SurveyQuestionRowCursorAdapter mQuestionCursorAdapter;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry extras. Bundle.getLong yields 0 when the "ID" key is absent, and
		// that id then fails the exists() check below.
		long _id = getIntent().getExtras().getLong("ID");
		mDetailObject = new SurveySession(_id);
		if (!mDetailObject.exists()){
			QL.with(this).e("Couldn't find survey with _id" + _id);
			finish();
		}
		// The survey is looked up by the session's "surveyId" column, not by the intent's row id.
		mSurvey = new Survey(mDetailObject.getString("surveyId"));
		if (!mSurvey.exists()){
			QL.with(this).e("Couldn't find survey with SurveyId" + mDetailObject.getString("surveyId"));
			finish();
		}
	}

	@Override
	protected void bindListViewContents(int layout) {	
		// A mismatch between questions and answers is only logged; the list is still bound below.
		if (!SurveyQuestion.checkSurveyQuestionsHaveSurveyAnswers(mSurvey.getString("surveyId"))){
        	QL.with(this).e("WARNING: SurveyTemplate (" + mSurvey.getString("surveyId") + ") has questions that don't have corresponding " + SurveyAnswer.TABLE_NAME);
		}
        // This cursor is shared with the adapter and closed in onDestroy, so the adapter must not
        // outlive the activity.
        mCursor = SurveyQuestion.getSurveyQuestionsBySurveyId(mSurvey.getString("surveyId"));
        mQuestionCursorAdapter = new SurveyQuestionRowCursorAdapter(this, mCursor, layout, (SurveySession) mDetailObject);		
		mListView.setAdapter(mQuestionCursorAdapter);		
		mListView.setOnItemClickListener(getItemClickListener());
	}
	
	@Override
	protected void bindContents()  {
		
	}
	
	@Override
	protected void styleViews()  {
		
	}

	/**
	 * The adapter exists only after bindListViewContents has run; before that this throws.
	 */
	public int getSurveyQuestionsCount() {
		return mQuestionCursorAdapter.getCursor().getCount();
	}
	
	/**
	 * Subclasses implement submission; position is the list position the caller passes.
	 */
	public abstract void submitSurvey(int position);
	
	public SurveyQuestionRowCursorAdapter getQuestionCursorAdapter() {
		return mQuestionCursorAdapter;
	}
	
	/**
	 * A null checked-items array starts every choice unchecked. The builder is returned unshown so
	 * callers can adjust it before calling show().
	 */
	protected AlertDialog.Builder prepareMultipleChoiceDialog(String title, String[] selections, DialogInterface.OnMultiChoiceClickListener onItemClick, DialogInterface.OnClickListener onPositiveButtonClick, DialogInterface.OnClickListener onNegativeButtonClick) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		    	dialogBuilder
			    .setTitle(title)
			    .setMultiChoiceItems(selections, null, onItemClick)
				.setPositiveButton(L.getString(this, L.BUTTON_OK, R.string.BUTTON_OK), onPositiveButtonClick)
				.setNegativeButton(L.getString(this, L.BUTTON_CANCEL, R.string.BUTTON_CANCEL), onNegativeButtonClick);		    
		return dialogBuilder;
	}
	
	protected AlertDialog.Builder prepareMultipleChoiceDialog(String title, String[] selections, ArrayList<Boolean> choices, DialogInterface.OnMultiChoiceClickListener onItemClick, DialogInterface.OnClickListener onPositiveButtonClick, DialogInterface.OnClickListener onNegativeButtonClick) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		// Each Boolean sets the initial check of the selection at the same index. A null entry
		// would fail when unboxed here.
		boolean[] choicesArray = new boolean[choices.size()];
		for (int i = 0 ; i < choices.size(); i++){
			choicesArray[i] = choices.get(i);
		}
    	dialogBuilder
	    .setTitle(title)
	    .setMultiChoiceItems(selections, choicesArray, onItemClick)
		.setPositiveButton(L.getString(this, L.BUTTON_OK, R.string.BUTTON_OK), onPositiveButtonClick)
		.setNegativeButton(L.getString(this, L.BUTTON_CANCEL, R.string.BUTTON_CANCEL), onNegativeButtonClick);
		return dialogBuilder;
	}
	
	/**
	 * Items are labelled from the cursor's "title" column, and -1 starts with nothing selected.
	 * There is no positive button, so onItemClick must act on the pick.
	 */
	protected AlertDialog.Builder prepareSingleChoiceDialog(String title, Cursor cursor, DialogInterface.OnClickListener onItemClick, DialogInterface.OnClickListener onNegativeButtonClick) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		    	dialogBuilder
			    .setTitle(title)
			    .setSingleChoiceItems(cursor,-1,"title",onItemClick)
				.setNegativeButton(L.getString(this, L.BUTTON_CANCEL, R.string.BUTTON_CANCEL), onNegativeButtonClick);		    
		return dialogBuilder;
	}
	
	/**
	 * Same as the overload above, but selectedIndex preselects a row, for example 2 for the third
	 * cursor row.
	 */
	protected AlertDialog.Builder prepareSingleChoiceDialog(String title, Cursor cursor, DialogInterface.OnClickListener onItemClick, DialogInterface.OnClickListener onNegativeButtonClick, int selectedIndex) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		    	dialogBuilder
			    .setTitle(title)
			    .setSingleChoiceItems(cursor,selectedIndex,"title",onItemClick)
				.setNegativeButton(L.getString(this, L.BUTTON_CANCEL, R.string.BUTTON_CANCEL), onNegativeButtonClick);
		return dialogBuilder;
	}
	
	@Override
	public String[] getAnalyticsParams() {
		// Analytics receive a single parameter: the session's survey id.
		String [] params =  {mDetailObject.getString("surveyId")};
		return params;
	}

    @Override
    public void onDestroy(){
        // Guarded because bindListViewContents may never have run, for example when onCreate
        // finished early.
        if(mCursor != null){
            mCursor.close();
        }
        if(mSurvey != null){
            mSurvey.invalidate();
        }
        super.onDestroy();
    }
}
