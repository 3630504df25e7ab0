/*
 * Lists the surveys linked to one event, marking each row with its state and letting the user open
 * only surveys that are neither sent nor pending. It follows the same create, setup, bind and
 * style order as the speakers tab, and each refresh clears and rebuilds every row from the event's
 * survey links. Between onStart and onStop it listens for a survey callback broadcast and
 * refreshes the list half a second after each one, so row states can change while the tab is
 * visible. The receiver is created once and reused, so the instance that gets registered is the
 * same one that is later unregistered.
 */
package com.dralatix.conference.event.details;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.QQuery;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.qmactivity.details.QMDetailsListPartialFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Survey;
import com.dralatix.quickstart.model.SurveySession;
import com.dralatix.utility.TextUtility;

public class EventDetailsSurveysFragment  extends QMDetailsListPartialFragment{


	public static EventDetailsSurveysFragment newInstance(Bundle b){
		EventDetailsSurveysFragment frag = new EventDetailsSurveysFragment();
		frag.setArguments(b);
		return frag;
	}
	
	private ViewGroup mListViewPartial;
	private View mSectionHeader;
	private boolean mShowSectionHeader=true;
	private QQuery qq;
	
	@Override
	protected int getFragmentLayout() {
		return R.layout.list_fragment_partial;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long _id = getArguments().getLong("ID");
		mDetailObject = new Event(_id);
		mShowSectionHeader = getArguments().getBoolean(QMBundleKeys.FRAGMENT_SHOW_SECTION_HEADER, true);		
		qq = new QQuery(mContext);		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setupFragment(mView);
		bindContents();
		styleViews();
		return mView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Registering here pairs with the unregister in onStop, and both use the single cached
		// receiver.
		registerBroadcastReceivers();
		refresh();
	}

	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		mSectionHeader = view.findViewById(R.id.headerSection);
		mListViewPartial = (ViewGroup)view.findViewById(R.id.genericListLayout);		
	}
	
	@Override
	public void refresh() {
		super.refresh();
		mListViewPartial.removeAllViews();
		populatePartialList();
	}
	
	@Override
	protected void styleViews() {
		//nothing to be done
	}
	
	@Override
	protected void bindContents() {
		super.bindContents();		
		TextUtility.setLocalizedSectionHeaderView(mSectionHeader, L.componentSurveysTitle, "Surveys", 
				QMDefaultStyleSheet.getSecondaryColor(), 
				QMDefaultStyleSheet.getDefaultTextSize() + 4, 2);	
		if (!mShowSectionHeader) {
			TextUtility.setViewVisibility(mSectionHeader, View.GONE);
		}		
	}
	
	protected void populatePartialList(){
		// Each cursor row is a survey-to-event link, and the survey's title comes from a separate
		// Survey lookup by its surveyId.
		mCursor = SurveySession.getSurveyEventLinksByEventId(mDetailObject.getObjectId());
		for(int i=0; i< mCursor.getCount(); i++){
			final SurveySession qSurveySession = new SurveySession(mCursor, i);
			View rowView = View.inflate(mContext, R.layout.event_survey_row, null);
			ImageView rowCompleteInd = (ImageView) rowView.findViewById(R.id.surveyRowCompleteInd);
			
			qq = qq.recycle(rowView);
			Survey survey = new Survey(qSurveySession.getString("surveyId"));
			String title = survey.getString("title");
			// The Survey is invalidated right after its title is copied out; nothing else from it
			// is used.
			survey.invalidate();
			
			qq.id(R.id.surveyRowTitle).text(title).textStylePrimary();
						
			// The state decides how the row looks. Sent shows a check and pending shows a pending
			// icon. Any other state, including null (enum equals with null is false), hides the
			// indicator and makes the row selectable and clickable, opening SurveyDetails.
			SurveySession.SURVEY_STATE state = qSurveySession.getState(null);
			if(SurveySession.SURVEY_STATE.sent.equals(state)){
				rowCompleteInd.setVisibility(View.VISIBLE);
				rowCompleteInd.setImageResource(R.drawable.image_indicator_check);
			}
			else if(SurveySession.SURVEY_STATE.pending.equals(state)){
				rowCompleteInd.setVisibility(View.VISIBLE);
				rowCompleteInd.setImageResource(R.drawable.image_pending);
			}
			else{
				rowView.setBackgroundResource(R.drawable.list_row_selector);
				rowCompleteInd.setVisibility(View.GONE);
				rowView.setOnClickListener(getItemClickListener(qSurveySession, "SurveyDetails"));
			}
			
			mListViewPartial.addView(rowView);
		}			
	}

	@Override
	public boolean hasContentToShow(Bundle b) {
		// Same standalone check as the speakers tab: it rebuilds the event, counts and closes the
		// survey links, invalidates the event and returns true only when the count is above zero.
		long _id = getArguments().getLong("ID");
		mDetailObject = new Event(_id);		
		Cursor surveys = SurveySession.getSurveyEventLinksByEventId(mDetailObject.getObjectId());		
		int surveysCount = surveys.getCount();
		surveys.close();
		mDetailObject.invalidate();
		
		return (surveysCount>0);
	}
	
	@Override
	public void onStop(){
		super.onStop();
		unregisterBroadcastReceivers();
	}
	protected void registerBroadcastReceivers(){
		
		IntentFilter filter = new IntentFilter("com.dralatix.callback.SurveyCallbackReceiver");
		mContext.registerReceiver(getSurveyCacheCallbackBroadcastReceiver(), filter);			
	}
	
	protected void unregisterBroadcastReceivers(){
		// This uses the same cached instance that onStart registered; the platform throws
		// IllegalArgumentException if that instance is not currently registered.
		mContext.unregisterReceiver(getSurveyCacheCallbackBroadcastReceiver());
	}
	
	
	private BroadcastReceiver mSurveyCacheCallbackReceiver;
	/**
	 * Lazily creates one receiver and returns that same object on every later call, which is what
	 * lets register and unregister refer to the same instance.
	 */
	protected BroadcastReceiver getSurveyCacheCallbackBroadcastReceiver(){
		
		if(mSurveyCacheCallbackReceiver== null){
			mSurveyCacheCallbackReceiver = new BroadcastReceiver() {
	
				@Override
				public void onReceive(Context context, Intent intent) {
	
					// Refresh the list after a 500 ms delay
					Handler handler = new Handler();
					// The no-argument Handler binds to the thread running onReceive, which is the
					// main thread for a receiver registered this way, so refresh touches the views
					// on that thread.
					handler.postDelayed(new Runnable() {
						public void run() {
							refresh();
						}
					}, 500);
				}
			};
		}
		return mSurveyCacheCallbackReceiver;
	}
}
