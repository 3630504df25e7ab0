/*
 * Shows one event's title, date, time range and location on the informational detail tab. When
 * live polling is enabled for the event, it also shows a join-in button that opens the LumiWebView
 * details screen. onCreate builds the Event from the "ID" argument, and onCreateView then runs
 * setupFragment, bindContents and styleViews in that order over the shared mDetailObject and view
 * fields. The button's click handler puts the event's row id, its event id and an HTML summary
 * from getEventDetailInfo into a bundle for the next screen.
 */
package com.dralatix.conference.event.details;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.qmactivity.details.QMDetailsFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.LivePoll;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

/**
 * Provides the layout for the Event detail "informational" subtab
 *
 */
public class EventDetailsInfoFragment extends QMDetailsFragment{	
	
	
	/**
	 * Factory that attaches the bundle as arguments; the bundle should carry a long under "ID",
	 * which onCreate reads to load the event.
	 */
	public static EventDetailsInfoFragment newInstance(Bundle b){
		EventDetailsInfoFragment frag = new EventDetailsInfoFragment();
		frag.setArguments(b);
		return frag;
	}
	
	protected TextView mTitleTextView;
	protected TextView mDateTextView;
	protected TextView mDateLabelTextView;
	protected TextView mTimeTextView;
	protected TextView mTimeLabelTextView;	
	protected TextView mLocationLabelTextView;
	protected TextView mLocationTextView;
	protected Button mJoinInButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bundle.getLong returns 0 when "ID" is absent, so a missing key still builds an Event,
		// just with id 0.
		long _id = getArguments().getLong("ID");
		mDetailObject = new Event(_id);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// setupFragment must come before bindContents and styleViews, since both write to the
		// TextView and Button fields it assigns, which are null until it runs.
		setupFragment(mView);
		bindContents();
		styleViews();
		return mView;
	}

	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
	
		mTitleTextView = (TextView)view.findViewById(R.id.eventDetailsTitle);
		mDateTextView = (TextView)view.findViewById(R.id.eventDetailsDate);
		mDateLabelTextView = (TextView)view.findViewById(R.id.eventDetailsDateLabel);
		mTimeTextView = (TextView)view.findViewById(R.id.eventDetailsTime);
		mTimeLabelTextView = (TextView)view.findViewById(R.id.eventDetailsTimeLabel);		
		mLocationLabelTextView = (TextView)view.findViewById(R.id.eventDetailsLocationLabel);
		mLocationTextView = (TextView)view.findViewById(R.id.eventDetailsLocation);
	
		mJoinInButton = (Button) view.findViewById(R.id.eventDetailJoinInButton);
		// The button is shown and given a click listener only when live polling is enabled for
		// this event's id. Otherwise it is set to GONE, so it takes no space in the layout.
		if(!LivePoll.isComponentEnabledForEvent(mDetailObject.getObjectId())){
			mJoinInButton.setVisibility(View.GONE);
		}
		else{
			mJoinInButton.setVisibility(View.VISIBLE);
			mJoinInButton.setOnClickListener(launchLumiWebActivityForEvent());
		}
	}
	
	@Override
	protected void styleViews() {
		// The title is bold, in the primary color, and three units above the default text size;
		// the six label and value views below all share the secondary style.
		TextUtility.setTextStyle(mTitleTextView, QMDefaultStyleSheet.getDefaultTextSize() + 3, QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);
		TextUtility.setTextStyleSecondary(mTimeLabelTextView);
		TextUtility.setTextStyleSecondary(mTimeTextView);
		TextUtility.setTextStyleSecondary(mDateLabelTextView);
		TextUtility.setTextStyleSecondary(mDateTextView);
		TextUtility.setTextStyleSecondary(mLocationLabelTextView);
		TextUtility.setTextStyleSecondary(mLocationTextView);
		
		// Only the button gets a null guard here, so styling does not fail if the layout lacks
		// that view.
		if (mJoinInButton != null){
			mJoinInButton.setTextColor(Color.WHITE);
			mJoinInButton.setTextSize(QMDefaultStyleSheet.getDefaultTextSize());
		}		
	}

	@Override
	protected void bindContents() {
		super.bindContents();
		TextUtility.setText(mTimeLabelTextView, L.getString(L.LABEL_TIME, "Time"));
		TextUtility.setText(mDateLabelTextView, L.getString(L.LABEL_DATE, "Date"));
		TextUtility.setText(mLocationLabelTextView, L.getString(L.LABEL_LOCATION, "Location"));
		TextUtility.setText(mTitleTextView, mDetailObject.getString("title"));
		// The stored eventDate string is reformatted to the short weekday and month form; the HTML
		// summary uses the long form of the same field.
		TextUtility.setText(mDateTextView, DateTimeExtensions.formatDateString(mDetailObject.getString("eventDate"), "EEE, MMM d, yyyy"));
		TextUtility.setText(mTimeTextView, getEventTime());
		TextUtility.setText(mLocationTextView, Event.getEventLocationWithVenue((Event)mDetailObject));
		// This second write to the location label runs last, so its text, with the string resource
		// as fallback, replaces the text set three lines above.
		TextUtility.setText(mLocationLabelTextView, L.getString(L.LABEL_LOCATION, getString(R.string.LABEL_LOCATION)));
	}
	
	
	/**
	 * Launches the LumiWebView details screen, with specific bundle params set for
	 * its webview to use
	 */
	protected View.OnClickListener launchLumiWebActivityForEvent(){
		return new View.OnClickListener() { 
	    	public void onClick(View v){
	    		Bundle b = new Bundle();
	    		// The _ID column is read as a string and parsed back to a long; a value that is
	    		// not numeric would throw NumberFormatException inside the click.
	    		b.putLong("ID", Long.parseLong(mDetailObject.getString(BaseColumns._ID)));
	    		b.putString(QMBundleKeys.EVENT_ID, mDetailObject.getString("eventId"));
	    		b.putString("lumiEventDetailInfo", getEventDetailInfo());
	    		launchDetailsActivity(b, "LumiWebView");
	    	}
	    };
	}
	
	/**
	 * Builds the HTML for the web screen: the title as an h3, then one paragraph with the long
	 * date, the time range and the location separated by br tags, then a localized session message
	 * in its own paragraph. For the title "Keynote" the result starts "<h3>Keynote</h3><p>".
	 */
	private String getEventDetailInfo(){
		String title = "<h3>"+mDetailObject.getString("title")+"</h3>";
		String eventDate = "<p>" + DateTimeExtensions.formatDateString(mDetailObject.getString("eventDate"), "EEEE, MMMM d, yyyy");
		eventDate += "<br/>"+getEventTime() + "<br/>";
		String location = Event.getEventLocationWithVenue((Event)mDetailObject) +"</p>";
				
		String message = "<br/><br/><p>" + L.getString(mContext, L.LABEL_LUMI_SESSION_MESSAGE, R.string.LUMI_SESSION_MESSAGE) + "</p>";
		
		return title+eventDate+location+message;
		
	}
	
	/**
	 * Formats the startTime and endTime columns separately and joins them with " - "; both the
	 * visible time row and the HTML summary use this.
	 */
	private String getEventTime(){
		String startTimeString = DateTimeExtensions.formatTime(mDetailObject.getString("startTime"));
		String endTimeString = DateTimeExtensions.formatTime(mDetailObject.getString("endTime"));			
		return startTimeString + " - " + endTimeString;
	}	
	
	
	@Override
	protected int getFragmentLayout() {
		return R.layout.event_details_info_fragment;
	}



}
