/*
 * Binds survey session rows for a list split into sections by whether a session belongs to an
 * event. Each item is a SurveyFactory.SurveyInfo. bindViews loads the Survey by the session's
 * surveyId and fills in the title, the event date and times, and the event title. It then marks
 * the row as done or open, using the SurveyInfo and the stored completion state for the current
 * user's attendee id. getHeaderId places each row in section 0 or 1, and getHeaderViewText gives
 * the section label.
 */
package com.dralatix.conference.survey.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.survey.details.SurveyFactory;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.CompletedSurvey;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Survey;
import com.dralatix.quickstart.model.SurveySession;
import com.dralatix.quickstart.model.User;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class SurveyHeaderRowAdapter extends QMHeaderRowArrayAdapter<Object> {

	private TextView mHeaderTextView;
	/**
	 * These view fields are looked up again on every bindViews call, so they only ever refer to
	 * the row bound last and carry no state between rows.
	 */
	private TextView mTimeTextView;
	private TextView mTitleTextView;
	private TextView mLocationTextView;
	private ImageView mRowCompleteInd;

	public SurveyHeaderRowAdapter(Context context, int rowResourceId, int rowHeaderResourceId, ArrayList<?> list, boolean seperatorsExist, Class<? extends ActiveRecord> classOfModel, ListView headerListView) {
		super(context, rowResourceId, rowHeaderResourceId, list, seperatorsExist, classOfModel, headerListView);
	}

	/**
	 * Returning false makes the ListView ask about each position, so that header rows need not be
	 * treated as clickable.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}


	@Override
	public long getItemId(int position) {
		// Header positions, and lookups that throw SecurityException or IllegalArgumentException,
		// give id 0. Other exceptions, such as a failed cast, are not caught here.
		long returnValue = 0;
		try {
			if(!isHeader(position)){
				Object someObject = super.getItem(position);
				SurveyFactory.SurveyInfo surveyInfo = (SurveyFactory.SurveyInfo)someObject;
				SurveySession surveySession = surveyInfo.getSurveySession();
				returnValue = surveySession.getId();

			}else{
			    QL.with(this).d("Header should not be clickable");
			}
		} catch (SecurityException e) {
			QL.with(this).d( e.getMessage());
		} catch (IllegalArgumentException e) {
			QL.with(this).d( e.getMessage());
		}
		return returnValue;
	}

	@Override
	protected void bindViews(View view, int position) {

		// bindViews is only expected for content positions; every item is cast to SurveyInfo.
		Object object = (Object)qList.get(position);
		SurveyFactory.SurveyInfo surveyInfo = (SurveyFactory.SurveyInfo)object;
		
		mTimeTextView = (TextView)view.findViewById(R.id.surveyRowTime);
		mTitleTextView = (TextView)view.findViewById(R.id.surveyRowTitle);
		mLocationTextView = (TextView)view.findViewById(R.id.surveyRowLocation);
		mRowCompleteInd = (ImageView)view.findViewById(R.id.surveyRowCompleteInd);
		
		TextUtility.setTextStylePrimary(mTitleTextView);
		TextUtility.setTextStyleSecondary(mTimeTextView);
		TextUtility.setTextStyleSecondary(mLocationTextView);

		// All three texts are made visible first because a view bound earlier for a non-event row
		// may still have them GONE.
		TextUtility.setViewVisibility(View.VISIBLE, mTitleTextView, mTimeTextView, mLocationTextView);

		SurveySession surveySession = surveyInfo.getSurveySession();
		// A fresh Survey record is built from the session's surveyId on each bind, and both
		// branches below invalidate it when they are done.
		Survey survey = new Survey(surveySession.getString("surveyId"));
		
		if(survey.exists()) {
	
    		// A session with no event shows only the survey title, and the time and location lines
    		// are hidden.
    		if(!surveySession.isEventSurveySession()){
    		    TextUtility.setText(mTitleTextView, survey.getString("title"));
    			TextUtility.setViewVisibility(mTimeTextView, View.GONE);
    			TextUtility.setViewVisibility(mLocationTextView, View.GONE);
    		}else {
    			Event event = new Event(surveySession.getString("eventId"));
    			// The pattern gives the abbreviated weekday, the abbreviated month, the day and
    			// the four-digit year. The start and end times are formatted separately.
    			String eventDateOutput = DateTimeExtensions.formatDateString(event.getString("eventDate"), "EEE, MMM d, yyyy");
    			String eventStartTimeOutput = DateTimeExtensions.formatTime(event.getString("startTime"));
    			String eventEndTimeOutput = DateTimeExtensions.formatTime(event.getString("endTime"));
    			String eventTitle = event.getString("title");
    
    			// When the date formats to an empty string, the whole time line is blanked, so the
    			// start and end times never appear without a date.
    			if(!eventDateOutput.equals("")){
    			    TextUtility.setText(mTimeTextView, eventDateOutput + " " + eventStartTimeOutput + " - " +  eventEndTimeOutput);
    			}else{
    			    TextUtility.setText(mTimeTextView,"");
    			}
    			TextUtility.setText(mTitleTextView, survey.getString("title"));
    			TextUtility.setText(mLocationTextView, eventTitle);
    			// The event record is released once its strings have been read.
    			event.invalidate();
    		}

    		// The completion state is looked up per bind from the completion records for this
    		// session's object id and the current user's attendee id.
    		SurveySession.SURVEY_STATE surveyState = CompletedSurvey.getCompletedSurveyStateWithSurveySessionId(surveySession.getObjectId(), User.getUserAttendeeId());

    		// A complete SurveyInfo, or a pending stored state, gives a light grey background and
    		// the check icon. Any other case, including a null state, gives the selectable
    		// background and the arrow.
    		if(surveyInfo.isComplete()) {
			    view.setBackgroundColor(Color.LTGRAY);
			    mRowCompleteInd.setVisibility(View.VISIBLE);
			    mRowCompleteInd.setImageResource(R.drawable.image_indicator_check);
			}else if(SurveySession.SURVEY_STATE.pending.equals(surveyState)){
                view.setBackgroundColor(Color.LTGRAY);
                mRowCompleteInd.setVisibility(View.VISIBLE);
                mRowCompleteInd.setImageResource(R.drawable.image_indicator_check);    
			}else{
			    view.setBackgroundResource(R.drawable.list_row_selector);
			    mRowCompleteInd.setVisibility(View.VISIBLE);
			    mRowCompleteInd.setImageResource(R.drawable.image_arrow);
			}
	        
	        survey.invalidate();
		} else {
		    // A session whose survey is missing only logs the id and releases the record; its
		    // texts, background and indicator are left as they are.
		    QL.with(this).e("Survey doesn't exist with Id " + surveySession.getString("surveyId"));
		    survey.invalidate();
		}
	}

	@Override
	protected String getHeaderViewText(int position) {
		// The section label is computed from the session's surveyId and eventId together.
		SurveyFactory.SurveyInfo qSurveyInfo = (SurveyFactory.SurveyInfo)qList.get(position);
		SurveySession qSurveySession = qSurveyInfo.getSurveySession();
		String eventId = qSurveySession.getString("eventId");
		String surveyId = qSurveySession.getString("surveyId");
		return SurveySession.getSurveyHeaderType(surveyId, eventId);
	}
	
	@Override
    public long getHeaderId(int position) {
	    // A null, empty or whitespace-only eventId gives 0, so "  " trims to empty and lands in
	    // section 0; any other value gives 1. Rows with the same id share one header.
	    SurveyFactory.SurveyInfo qSurveyInfo = (SurveyFactory.SurveyInfo)qList.get(position);
	    String eventId = qSurveyInfo.getSurveySession().getString("eventId");
	    if (TextUtils.isEmpty(eventId) || TextUtils.isEmpty(eventId.trim())) {
            return 0;
	    } else {
            return 1;
	    }
	}
}
