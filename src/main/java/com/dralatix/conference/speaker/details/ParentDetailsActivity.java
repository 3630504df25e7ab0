/*
 * Shows one speaker's details and the events that speaker takes part in. onCreate builds the
 * Speaker from the long "ID" intent extra. setupActivity then looks up the views, and
 * bindContents, which needs them, fills in the text fields, the WebView biography, the best
 * available image and the event list, and calls styleViews last. Tapping an event opens its
 * details. The event cursor is kept in mCursor and closed in onDestroy.
 */
package com.dralatix.conference.speaker.details;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.event.adapter.EventRowCursorAdapter;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Speaker;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class ParentDetailsActivity extends QMDetailsActivity {
	
	private static final String TAG = ParentDetailsActivity.class.getName();
	
	/**
	 * Holds the cursor of the latest event list and is replaced on each setSpeakerEventsList call.
	 */
	protected Cursor mCursor;

	protected AQuery aq;
	
	protected TextView mNameTextView;
	protected TextView mTitleTextView;
	protected TextView mCompanyTextView;
	protected TextView mEmailTextView;
	protected WebView mDescriptionWebView;
	protected ImageView mProfileImageView;
	protected ListView mEventsListView;
	protected TextView mEventsBarTextView;
	/**
	 * Not assigned in this class, so setSpeakerEventsList touches it only when it is non-null.
	 */
	protected SlidingDrawer drawer;

	protected AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Bundle bundle = new Bundle();
			// The adapter's row id is passed on under the "ID" key, the same key onCreate reads.
			bundle.putLong("ID", id);

			launchDetailsActivity(bundle, "EventDetails");
		}

	};

	@Override
	public void onCreate(Bundle pSavedInstanceState) {

		super.onCreate(pSavedInstanceState);
		// Requires intent extras; Bundle.getLong gives 0 when "ID" is absent. The speaker is built
		// here, before any view setup.
		long id = getIntent().getExtras().getLong("ID");
		mDetailObject = new Speaker(id);
	}
	
	@Override
	protected void setupActivity() {
		super.setupActivity();

		// Must run before bindContents, which uses aq and every view found below.
		aq = new AQuery(this);

		mNameTextView = (TextView) findViewById(R.id.speakerDetailsName);
		mTitleTextView = (TextView) findViewById(R.id.speakerDetailsTitle);
		mCompanyTextView = (TextView) findViewById(R.id.speakerDetailsCompany);
		mEmailTextView = (TextView) findViewById(R.id.speakerDetailsEmail);
		mDescriptionWebView = (WebView) findViewById(R.id.descriptionWebView);
		mProfileImageView = (ImageView) findViewById(R.id.speakerDetailsImage);
		mEventsListView = (ListView) findViewById(R.id.listView);
		mEventsBarTextView = (TextView) findViewById(R.id.headerTextView);
	}
	

	@Override
	protected void styleViews() {
		mNameTextView.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
		mTitleTextView.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
		mCompanyTextView
				.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
		mEmailTextView.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
		
		TextUtility
				.setTextSize(
						mNameTextView,
						QMDefaultStyleSheet.getDefaultTextSize() + 2.0F);
		TextUtility
				.setTextSize(mTitleTextView, QMDefaultStyleSheet.getDefaultTextSize());
		TextUtility.setTextSize(mCompanyTextView,
				QMDefaultStyleSheet.getDefaultTextSize());
		TextUtility.setTextSize(mEmailTextView,
				QMDefaultStyleSheet.getDefaultTextSize());
		
		mNameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		mTitleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		mCompanyTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		mEmailTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        
        mDescriptionWebView.setBackgroundColor(Color.TRANSPARENT);
	}
	
	/**
	 * Left empty; the subclass rebuilds the event list in onResume instead.
	 */
	@Override
	public void refresh() {
	}
	
	@Override
	protected void bindContents() {
		
		TextUtility.setText(mNameTextView, mDetailObject.getString("firstName") + " " + mDetailObject.getString("lastName"));
		TextUtility.setText(mTitleTextView, mDetailObject.getString("title"));
		TextUtility.setText(mCompanyTextView, mDetailObject.getString("company"));
		TextUtility.setText(mEmailTextView, mDetailObject.getString("email"));
		
        String biotext = mDetailObject.getString("description");
        // %s takes the tertiary colour string, so the prepended style block sets the biography's
        // body text colour.
        String style = String.format("<style type=\"text/css\">body {color:%s;}</style>", QMSnapEvent.STYLE.TERTIARY_RGB_COLOR);

        // An empty or null biography shows the no-bio string resource instead, without the colour
        // style.
        if (!TextUtils.isEmpty(biotext)){
        	mDescriptionWebView.loadDataWithBaseURL("www.fake.com", style + biotext,  "text/html", "utf-8", "www.fake.com");
        } else {
        	
			mDescriptionWebView.loadDataWithBaseURL("www.fake.com", this
					.getResources().getString(R.string.speakerDetails_NoBio),
					"text/html", "utf-8", "www.fake.com");
        }
       
        // Prefer the largest available speaker image
        String imageUrl = mDetailObject.getString("largeImageUrl");
        // The order is large, then medium, then small. For example, an empty large URL with a
        // medium URL set loads the medium one.
        if(TextUtils.isEmpty(imageUrl)){
        	imageUrl = mDetailObject.getString("mediumImageUrl");
        	if(TextUtils.isEmpty(imageUrl)){
	        	imageUrl = mDetailObject.getString("smallImageUrl");
	        }
        }
		
		// With no URL at all, the image view is left as it is, unlike the row adapter, which
		// always calls the loader.
		if(!TextUtils.isEmpty(imageUrl)) {
			aq.id(mProfileImageView).image(imageUrl, true, true, 0, R.drawable.image_speaker_default);
		}
        setSpeakerEventsList(R.layout.events_row);
		// styleViews thus runs after binding as well as before it in the subclass's onCreate.
		styleViews();
	}
	
	protected void setSpeakerEventsList(int rowLayout) {
		EventRowCursorAdapter cAdapter;

        // Queries events by the speaker's object id and registers the cursor for activity
        // management under TAG.
        mCursor = Event.getEventsListBySpeakerId(mDetailObject.getObjectId());
        manageCursor(mCursor, TAG);
		cAdapter = new EventRowCursorAdapter(this, mCursor, rowLayout);
		
		// The events header bar, and the drawer if there is one, show only when at least one event
		// matched. With zero events both are hidden.
		if (mCursor.getCount() > 0){
			TextUtility.setTextVisibility(mEventsBarTextView, View.VISIBLE);
			TextUtility.setText(mEventsBarTextView, L.getString(L.LABEL_EVENTS_HEADER, getResources().getString(R.string.speakerDetails_eventsBar)));
			TextUtility.setTextColor(mEventsBarTextView, QMDefaultStyleSheet.getRowHeaderTextColor());
			TextUtility.setTextBackgroundColor(mEventsBarTextView, QMDefaultStyleSheet.getBarTintColor());
			if(drawer != null){
				drawer.setVisibility(View.VISIBLE);
			}
		} else{
			if(drawer != null){
				drawer.setVisibility(View.GONE);
			}
			TextUtility.setTextVisibility(mEventsBarTextView, View.GONE);
		}
		ActivityUtility.showDebugMessage(this, mCursor.getCount() + " events found");

		cAdapter.setShowDate(true);
		cAdapter.setShowShortDay(true);
		
		// Replaces any adapter set earlier, so repeated calls rebuild the list instead of adding
		// to it.
		mEventsListView.setAdapter(cAdapter);
		mEventsListView.setOnItemClickListener(onListClick);
		super.manageCursor(mCursor, "prtSpkrDtl");
	}
	
	@Override
	public String[] getAnalyticsParams() {
		String objectId = mDetailObject.getObjectId();
		// Analytics get a single parameter, the speaker's object id.
		String[] arr = {objectId};
		return arr;
	}
	
    @Override
    public void onDestroy() {
        // Assumes setSpeakerEventsList has run, since mCursor is null until then. Only the latest
        // cursor is closed here.
        mCursor.close();
        super.onDestroy();
    }
	
}
