/*
 * Cursor adapter that fills a survey row from one survey session link. For each row it builds a
 * SurveySession from the cursor and loads the linked Event and Survey by the ids stored on the
 * link. It shows the date and time range, the title and the location, then invalidates both
 * objects. The row is then marked according to the session's state. styleContents colors the three
 * text views from the default style sheet.
 */
package com.dralatix.conference.survey;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Survey;
import com.dralatix.quickstart.model.SurveySession;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

public class SurveyRowCursorAdapter extends QMCursorAdapter {
	
	@SuppressWarnings("unused")
	private static final String TAG = SurveyRowCursorAdapter.class.getName();
	
	/**
	 * These fields point at the views of the row bound most recently, and styleContents colors
	 * whichever row they hold.
	 */
	protected TextView mTitleTextView, mTimeTextView, mLocationTextView;
	protected ImageView mRowCompleteInd;
	
	public SurveyRowCursorAdapter(Context context, Cursor cursor, int rowLayout, boolean listItemClick) {
		super(context, cursor, rowLayout, listItemClick);
	}

	@Override
	protected void bindContents(View surveyRow, Context mContext, Cursor cursor) {
		SurveySession link = new SurveySession(cursor);
		mTimeTextView = (TextView) surveyRow.findViewById(R.id.surveyRowTime);
		mTitleTextView = (TextView) surveyRow.findViewById(R.id.surveyRowTitle);
		mLocationTextView = (TextView) surveyRow.findViewById(R.id.surveyRowLocation);
		mRowCompleteInd = (ImageView) surveyRow.findViewById(R.id.surveyRowCompleteInd);

		// A NullPointerException while reading event or survey data clears the row's texts, and
		// the state indicator below is still applied.
		Event event = null;
		Survey survey = null;
		try {
			event = new Event(link.getString("eventId"));
			String date = event.getString("eventDate");
			date = DateTimeExtensions.formatDateString(date, "MMM d");
			String startTime = event.getString("startTime");
			startTime = DateTimeExtensions.formatTime(startTime);
			String endTime = event.getString("endTime");
			endTime = DateTimeExtensions.formatTime(endTime);
			survey = new Survey(link.getString("surveyId"));
			String title = survey.getString("title");
			// For example, a formatted date "Mar 5" with times "9:00 AM" and "10:00 AM" gives "Mar
			// 5 - 9:00 AM - 10:00 AM". An empty formatted date blanks the line even when both
			// times exist.
			if (!date.equals("")){
				TextUtility.setText(mTimeTextView, date + " - " + startTime + " - " + endTime);
			} else {
				TextUtility.setText(mTimeTextView, "");
			}
			TextUtility.setText(mTitleTextView, title);
			TextUtility.setText(mLocationTextView, event.getString("location"));
		} catch (NullPointerException npEx){
			TextUtility.setText(mTimeTextView, "");
			TextUtility.setText(mTitleTextView, "");
			TextUtility.setText(mLocationTextView, "");
		} finally {
			// Whichever of the two objects was constructed is invalidated, whether or not a read
			// threw.
			if (event != null) {
				event.invalidate();
			}
			if (survey != null) {
				survey.invalidate();
			}
		}
		// "sent" shows a check and "pending" shows a pending image, both on a light gray
		// background. Any other state, including null, keeps the selector background and an arrow.
		SurveySession.SURVEY_STATE state = link.getState(null);
		if (SurveySession.SURVEY_STATE.sent.equals(state)){
			surveyRow.setBackgroundColor(Color.LTGRAY);
			mRowCompleteInd.setVisibility(View.VISIBLE);
			mRowCompleteInd.setImageResource(R.drawable.image_indicator_check);
		} else if (SurveySession.SURVEY_STATE.pending.equals(state)){
			surveyRow.setBackgroundColor(Color.LTGRAY);
			mRowCompleteInd.setVisibility(View.VISIBLE);
			mRowCompleteInd.setImageResource(R.drawable.image_pending);
		} else {
			surveyRow.setBackgroundResource(R.drawable.list_row_selector);
			// The indicator is set visible in all three branches, so it is never left hidden.
			mRowCompleteInd.setVisibility(View.VISIBLE);
			mRowCompleteInd.setImageResource(R.drawable.image_arrow);
		}
	}
	
	@Override
	protected void styleContents() {
		TextUtility.setTextColor(mTitleTextView, QMDefaultStyleSheet.getPrimaryColor());
		TextUtility.setTextColor(mTimeTextView, QMDefaultStyleSheet.getSecondaryColor());
		TextUtility.setTextColor(mLocationTextView, QMDefaultStyleSheet.getSecondaryColor());
		
	}

}
