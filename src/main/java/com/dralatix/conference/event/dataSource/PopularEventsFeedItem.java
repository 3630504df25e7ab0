/*
 * Builds an activity-feed card for one event: the constructor loads the event's speakers and sets
 * the card's priority, bindContents fills in the title, time range, location and a row of speaker
 * photos, and styleContents then styles the text views that bindContents found. Each photo opens
 * that speaker's details and a click on the card opens the event's details. setCardDisplayTime
 * turns the event's start and end into a relative time label. cleanupFeedItem invalidates the
 * event and every loaded speaker once the card is no longer needed.
 */
package com.dralatix.conference.event.dataSource;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.activityFeed.FeedItem;
import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Speaker;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

/**
 * Feed card for a single event, backed by the Event model passed to the constructor.
 */
public class PopularEventsFeedItem extends FeedItem{

    private Event event;

	/**
	 * These views are assigned only in bindContents, so styleContents relies on bindContents
	 * having run first for the same view.
	 */
	protected TextView mTitleTextView;
	protected TextView mTimeTextView;
	protected TextView mLocationTextView;
    protected LinearLayout myGallery;

	/**
	 * Stays null when the event has no speakers; bindContents and cleanupFeedItem both check for
	 * null.
	 */
	private ArrayList<Speaker> speakerList;
    private ImageView mEventImage;
    
    /**
     * The priority depends on the display time, and the speakers are queried once here rather than
     * on each bind.
     */
    public PopularEventsFeedItem(Event event, boolean isTransparencyOn){
        super(isTransparencyOn);
        this.event = event;
		setPriority(calculatePriorityBasedOnDisplayTime());
        Cursor speakersCursor = Speaker.getSpeakersByEventId(event.getString("eventId"));
        // When there are no speakers the cursor is closed right away and speakerList is left null.
        if(speakersCursor.getCount() > 0) {
            speakerList = Speaker.getSpeakers(speakersCursor);
        } else {
            speakersCursor.close();
        }
    }

	@Override
	protected void bindContents(View view) {
		mTitleTextView = (TextView) view.findViewById(R.id.eventRowTitle);
		mTimeTextView = (TextView) view.findViewById(R.id.eventRowScheduledTime);
		mLocationTextView = (TextView) view.findViewById(R.id.eventRowLocation);
        myGallery = (LinearLayout) view.findViewById(R.id.mygallery);

        String eventTitle = event.getString("title");
        TextUtility.setText(mTitleTextView, eventTitle);

        String startTime = DateTimeExtensions.formatTime(event.getString("startTime"));
        String endTime = DateTimeExtensions.formatTime(event.getString("endTime"));
        DateTimeExtensions.formatDateString(event.getString("eventDate"), "EEEE MMMM d");
        DateTimeExtensions.formatDateString(event.getString("eventDate"), "EEE, MMM d, yyyy");

        TextUtility.setText(mTimeTextView,startTime + " - " + endTime);
        TextUtility.setText(mLocationTextView, Event.getEventLocationWithVenue(event));

        event.getString("myScheduleId");

        // Without speakers the gallery is left untouched.
        if(speakerList!=null){
            // number of speaker photos shown depends on screen density
            int limitCounter;
            int densityDpi = view.getResources().getDisplayMetrics().densityDpi;
            // Unlisted densities use the default of 4, as do medium and high; extra-high allows 5
            // and extra-extra-high allows 6.
            switch(densityDpi)
            {
                case DisplayMetrics.DENSITY_MEDIUM:
                    limitCounter= 4;
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    limitCounter= 4;
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    limitCounter= 5;
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    limitCounter= 6;
                    break;
                default:
                    limitCounter= 4;
                    break;
            }
            // Clears photos from any earlier bind so that rebinding the same view does not add
            // them twice.
            myGallery.removeAllViews();
            AQuery aquery = new AQuery(view.getContext());
            // Only speakers with a non-empty small image URL use up the limit. For example, on an
            // extra-high screen with 7 speakers of whom the 2nd lacks an image, the 1st and the
            // 3rd to 6th are shown.
            for (Speaker speaker : speakerList) {
                if(limitCounter>0 && !TextUtils.isEmpty(speaker.getString("smallImageUrl"))){
                    myGallery.addView(insertPhoto(speaker,view,aquery));
                    limitCounter--;
                }
            }
        }
	}

    /**
     * Creates one 53x64 dp photo tile with an 8 dp right margin, loaded asynchronously through the
     * shared AQuery instance.
     */
    private View insertPhoto(final Speaker speaker, final View view, AQuery qq) {
        ImageView imageView = new ImageView(view.getContext());

        Context context = view.getContext();
        LinearLayout.LayoutParams speakerImagePramas = new LinearLayout.LayoutParams(ActivityUtility.convertDipToPxInt(context, 53), ActivityUtility.convertDipToPxInt(context, 64));
        speakerImagePramas.setMargins(0, 0, ActivityUtility.convertDipToPxInt(context, 8), 0);
        imageView.setLayoutParams(speakerImagePramas);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Caches the image in memory and on file and falls back to the default speaker drawable
        // when it cannot be loaded.
        qq.id(imageView).image(speaker.getString("smallImageUrl"),true,true,0, R.drawable.image_speaker_default);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle extras = new Bundle();
                // The speaker id is stored as a string and parsed to a long, so a non-numeric
                // "_id" would throw here.
                extras.putLong("ID", Long.valueOf(speaker.getString("_id")));
                QMCommon.launchDetailsActivity(view.getContext(), extras, "SpeakerDetails", Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        });
        return imageView;
    }

	@Override
	protected void styleContents(){
		TextUtility.setTextStyle(mTitleTextView,QMDefaultStyleSheet.getCardTitleTextSize(), QMDefaultStyleSheet.getActivityFeedPrimaryColor(mIsTransparencyOn),QMDefaultStyleSheet.getSansSerifLightTypeface());
		TextUtility.setTextStyle(mTimeTextView,QMDefaultStyleSheet.getCardSecondaryTextSize(),QMDefaultStyleSheet.getActivityFeedSecondaryColor(mIsTransparencyOn),QMDefaultStyleSheet.getSansSerifLightTypeface());
		TextUtility.setTextStyle(mLocationTextView,QMDefaultStyleSheet.getCardSecondaryTextSize(),QMDefaultStyleSheet.getActivityFeedSecondaryColor(mIsTransparencyOn),QMDefaultStyleSheet.getSansSerifLightTypeface());
	}

	@Override
	protected void showCurrentView(View view) {
		TextUtility.setViewVisibility((LinearLayout) view.findViewById(R.id.cardItemPopEvents), View.VISIBLE);
	}

	/**
	 * Start time and event date are the raw values that the feed passes to setCardDisplayTime as
	 * timeDisplay and dateDisplay.
	 */
	@Override
	protected String getTimeDisplayValue() {
		return event.getString("startTime");
	}

	@Override
	protected String getDateDisplayValue(){
		return event.getString("eventDate");
	}

	@Override
	public void setCardDisplayTime(View view, String timeDisplay, String dateDisplay) {
		// Start and end are both parsed with the "H:mm:ss" pattern against the event date, so the
		// label can take both ends of the event into account.
		long unixTimeStartTime = DateTimeExtensions.convertToUnixTimestamp(timeDisplay, dateDisplay, "H:mm:ss");
		long unixTimeEndTime = DateTimeExtensions.convertToUnixTimestamp(event.getString("endTime"), event.getString("eventDate"), "H:mm:ss");
		String displayTime = DateTimeExtensions.showDelayedTimeFromDateTimeForPopularEvents(unixTimeStartTime,unixTimeEndTime, "MMM d");
		TextView cardDisplayTime = (TextView) view.findViewById(R.id.cardDisplayTime);
		TextUtility.setText(cardDisplayTime, displayTime);
		// Colour, size and a normal typeface are set each time, so the label does not keep styling
		// from an earlier use.
		TextUtility.setTextColor(cardDisplayTime, QMDefaultStyleSheet.getActivityFeedSecondaryColor(mIsTransparencyOn));
		TextUtility.setTextSize(cardDisplayTime, QMDefaultStyleSheet.getDefaultTextSize());
		cardDisplayTime.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
	}

    @Override
    public DataSourceFeedItemLink.ComponentType getComponentType() {
        return DataSourceFeedItemLink.ComponentType.Events;
    }

    @Override
    public void onItemClick(Context context) {
        Bundle extras = new Bundle();
        extras.putLong("ID", event.getLong("_id"));
        QMCommon.launchDetailsActivity(context, extras, "EventDetails", Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Releases the model objects held by this card; event is checked for null even though the
     * constructor always sets it.
     */
    @Override
    public void cleanupFeedItem() {
        if(event != null) event.invalidate();
        if(speakerList != null){
            for(Speaker s : speakerList){
                s.invalidate();
            }
        }
    }
}
