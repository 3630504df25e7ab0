/*
 * Binds survey session rows for the flat list shown by SurveysListFragment. Each item is a
 * SurveyFactory.SurveyInfo whose session and survey fill the title, the event date and times, and
 * the event title. The row's indicator comes from the session's own state: a check for sent, a
 * pending icon for pending, and an arrow otherwise. invalidateContents and
 * SurveysListFragment.onDestroy both walk the list and invalidate each SurveyInfo.
 */
package com.dralatix.conference.survey.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.survey.details.SurveyFactory;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Survey;
import com.dralatix.quickstart.model.SurveySession;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;
import java.util.Iterator;

public class SurveyRowArrayAdapter extends QMArrayAdapter {

	private TextView mHeaderTextView;
	/**
	 * These fields are reassigned on every bindViews call and only refer to the row bound last.
	 */
	private TextView mTimeTextView;
	private TextView mTitleTextView;
	private TextView mLocationTextView;
	private ImageView mRowCompleteInd;

	public SurveyRowArrayAdapter(Context context, int rowResourceId, ArrayList<?> list) {
		super(context, rowResourceId, list);
	}

	/**
	 * Returning false makes the ListView ask isEnabled for each position instead of treating all
	 * rows as enabled.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}


	@Override
	public long getItemId(int position) {
		// Any exception, such as a bad position, a non-SurveyInfo item or a null session, is
		// swallowed and the id falls back to 0.
		long returnValue = 0;
		try {

				Object someObject = super.getItem(position);
				SurveyFactory.SurveyInfo surveyInfo = (SurveyFactory.SurveyInfo)someObject;
				SurveySession surveySession = surveyInfo.getSurveySession();
				returnValue = surveySession.getId();

		}catch(Exception ex){}
		return returnValue;
	}

	@Override
	protected void bindViews(View view, int position) {

		// The position indexes qList directly, and every item is cast to SurveyInfo.
		Object object = qList.get(position);
		SurveyFactory.SurveyInfo surveyInfo = (SurveyFactory.SurveyInfo)object;

		mTimeTextView = (TextView)view.findViewById(R.id.surveyRowTime);
		mTitleTextView = (TextView)view.findViewById(R.id.surveyRowTitle);
		mLocationTextView = (TextView)view.findViewById(R.id.surveyRowLocation);
		mRowCompleteInd = (ImageView)view.findViewById(R.id.surveyRowCompleteInd);

		TextUtility.setTextStylePrimary(mTitleTextView);
		TextUtility.setTextStyleSecondary(mTimeTextView);
		TextUtility.setTextStyleSecondary(mLocationTextView);

		// All three texts are made visible before binding, because a recycled row may still have
		// time and location hidden from an earlier non-event session.
		TextUtility.setViewVisibility(View.VISIBLE, mTitleTextView, mTimeTextView, mLocationTextView);

		SurveySession surveySession = surveyInfo.getSurveySession();
		// The Survey comes from the SurveyInfo rather than being loaded here.
		Survey survey = surveyInfo.getSurvey();

		if(survey.exists()) {

    		// Non-event sessions show only the title; the time and location lines are hidden.
    		if(!surveySession.isEventSurveySession()){
    		    TextUtility.setText(mTitleTextView, survey.getString("title"));
    			TextUtility.setViewVisibility(mTimeTextView, View.GONE);
    			TextUtility.setViewVisibility(mLocationTextView, View.GONE);
    		}else {
    			Event event = new Event(surveySession.getString("eventId"));
    			String eventDateOutput = DateTimeExtensions.formatDateString(event.getString("eventDate"), "EEE, MMM d, yyyy");
    			String eventStartTimeOutput = DateTimeExtensions.formatTime(event.getString("startTime"));
    			String eventEndTimeOutput = DateTimeExtensions.formatTime(event.getString("endTime"));
    			String eventTitle = event.getString("title");

    			// An empty formatted date blanks the time line instead of showing times with no
    			// date.
    			if(!eventDateOutput.equals("")){
    			    TextUtility.setText(mTimeTextView, eventDateOutput + " " + eventStartTimeOutput + " - " +  eventEndTimeOutput);
    			}else{
    			    TextUtility.setText(mTimeTextView,"");
    			}
    			TextUtility.setText(mTitleTextView, survey.getString("title"));
    			TextUtility.setText(mLocationTextView, eventTitle);
    			// The event record is released after its fields have been copied into the views.
    			event.invalidate();
    		}

    		SurveySession.SURVEY_STATE surveyState = surveySession.getState(null);

    			// Comparing from the enum constant handles a null state. Sent gives grey and a
    			// check, pending gives grey and the pending icon, and anything else, null
    			// included, gives the selectable background and the arrow.
    			if(SurveySession.SURVEY_STATE.sent.equals(surveyState)) {
    			    view.setBackgroundColor(Color.LTGRAY);
    			    mRowCompleteInd.setVisibility(View.VISIBLE);
    			    mRowCompleteInd.setImageResource(R.drawable.image_indicator_check);
    			} else if (SurveySession.SURVEY_STATE.pending.equals(surveyState)){
                    view.setBackgroundColor(Color.LTGRAY);
                    mRowCompleteInd.setVisibility(View.VISIBLE);
                    mRowCompleteInd.setImageResource(R.drawable.image_pending);
    			} else {
    			    view.setBackgroundResource(R.drawable.list_row_selector);
    			    mRowCompleteInd.setVisibility(View.VISIBLE);
    			    mRowCompleteInd.setImageResource(R.drawable.image_arrow);
    			}
		} else{
		    // A missing survey clears all three texts, resets the background and hides the
		    // indicator, so a recycled view shows nothing left over from another row.
		    QL.with(this).e("Survey doesn't exist with Id " + surveySession.getString("surveyId"));
		    TextUtility.setText(mTitleTextView, "");
		    TextUtility.setText(mTimeTextView, "");
		    TextUtility.setText(mLocationTextView, "");
		    view.setBackgroundResource(R.drawable.list_row_selector);
		    mRowCompleteInd.setVisibility(View.GONE);
		    survey.invalidate();
		}
	}

	@Override
	protected String getHeaderViewText(int position) {
		// The header label is derived from the session's surveyId and eventId.
		SurveyFactory.SurveyInfo qSurveyInfo = (SurveyFactory.SurveyInfo)qList.get(position);
		SurveySession qSurveySession = qSurveyInfo.getSurveySession();
		String eventId = qSurveySession.getString("eventId");
		String surveyId = qSurveySession.getString("surveyId");
		return SurveySession.getSurveyHeaderType(surveyId, eventId);
	}
	@Override
    public long getHeaderId(int position) {
	    // A null, empty or whitespace-only eventId maps to 0 and any other value to 1. For
	    // example, "  " trims to empty and gives 0.
	    SurveyFactory.SurveyInfo qSurveyInfo = (SurveyFactory.SurveyInfo)qList.get(position);
	    String eventId = qSurveyInfo.getSurveySession().getString("eventId");
	    if (TextUtils.isEmpty(eventId) || TextUtils.isEmpty(eventId.trim())) {
            return 0;
	    } else {
            return 1;
	    }
	}

	@Override
	public void invalidateContents() {
		// Every element is cast to SurveyInfo, so an element of another type throws
		// ClassCastException partway through the loop.
		Iterator<?> it = qList.iterator();
        while (it.hasNext()) {
            SurveyFactory.SurveyInfo surveyInfo = (SurveyFactory.SurveyInfo)it.next();
            surveyInfo.invalidate();
        }
	}
}
