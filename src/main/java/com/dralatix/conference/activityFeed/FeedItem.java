/*
 * Abstract base for activity-feed cards that draw into one shared row layout holding every card
 * variant. updateView is a template that hides all sections, lets the subclass reveal its own, and
 * sets the type icon and the time text. It then binds and styles the contents. Priority drives
 * FeedItemComparator's descending order. Subclasses either set a fixed priority or derive it from
 * their display time. cleanupFeedItemList calls each item's own cleanup.
 */
package com.dralatix.conference.activityFeed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;
import java.util.Comparator;

public abstract class FeedItem {
	
	
	/**
	 * Passed to the stylesheet color getters so text colors suit a transparent background.
	 */
	protected boolean mIsTransparencyOn;
	
	/**
	 * Remains 0 until setPriority is called.
	 */
	private long mPriority;

	public FeedItem(boolean isTransparencyOn) {
		mIsTransparencyOn = isTransparencyOn;
	}
	
	public abstract DataSourceFeedItemLink.ComponentType getComponentType();
	
	public abstract void onItemClick(Context context);		

	protected abstract void showCurrentView(android.view.View view);
	
	protected abstract String getTimeDisplayValue();
	
	protected abstract String getDateDisplayValue();	
	
	protected abstract void bindContents(View view);

	protected abstract void styleContents();
	
	/**
	 * The order matters: showCurrentView must follow hideAllCardItems to reveal its section, and
	 * styleContents must follow bindContents because subclasses style the views that bindContents
	 * looks up.
	 */
	public void updateView(View view) {			
		hideAllCardItems(view);
		showCurrentView(view);		
		setCardIdentifierImage(view, getCardIdentifierImage());
		setCardDisplayTime(view, getTimeDisplayValue(), getDateDisplayValue());
		bindContents(view);
		styleContents();
	}

	public long getPriority() {
		return mPriority;		
	}
	
	public void setPriority(long priority) {
		this.mPriority = priority;
	}
	
	
	private int getCardIdentifierImage() {
		return getComponentType().getIconResourceId();
	}
	
	/**
	 * Makes the card_item container visible, then hides every content section and the blank, logo
	 * and arrow variants, leaving showCurrentView to reveal one section.
	 */
	protected void hideAllCardItems(View view) {
		LinearLayout cardItemView = (LinearLayout) view.findViewById(R.id.card_item);
		TextUtility.setViewVisibility(cardItemView, View.VISIBLE);

		TextView blankCardView = (TextView) view.findViewById(R.id.blank_card_item);
		LinearLayout logoCardView = (LinearLayout) view.findViewById(R.id.logo_card);
		ImageView arrowCardView = (ImageView) view.findViewById(R.id.arrow_card_item);

		LinearLayout cardItemAnnouncement = (LinearLayout) view.findViewById(R.id.cardItemAnnouncement);
		LinearLayout cardItemPopEvents = (LinearLayout) view.findViewById(R.id.cardItemPopEvents);
		LinearLayout cardItemTwitter = (LinearLayout) view.findViewById(R.id.cardItemTwitter);
		LinearLayout cardItemGallery = (LinearLayout) view.findViewById(R.id.cardItemGallery);
		TextUtility.setViewVisibility(View.GONE, cardItemAnnouncement, cardItemPopEvents, cardItemTwitter, cardItemGallery, blankCardView, logoCardView, arrowCardView);
	}

	/**
	 * Parses the date and time strings with the "H:mm:ss" time pattern into a Unix timestamp, then
	 * formats it for display with "MMM d".
	 */
	protected void setCardDisplayTime(View view, String timeValue, String dateValue) {	
		String displayTime = DateTimeExtensions.showDelayedTimeFromDateTimeForActivityFeed(DateTimeExtensions.convertToUnixTimestamp(timeValue, dateValue, "H:mm:ss"), "MMM d");
		
		TextView cardDisplayTime = (TextView) view.findViewById(R.id.cardDisplayTime);
		TextUtility.setText(cardDisplayTime, displayTime);
		TextUtility.setTextColor(cardDisplayTime, QMDefaultStyleSheet.getActivityFeedSecondaryColor(mIsTransparencyOn));
		TextUtility.setTextSize(cardDisplayTime, QMDefaultStyleSheet.getCardTimeTextSize());	
		cardDisplayTime.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));	
	}
	
	private void setCardIdentifierImage(View view, int imageId) {
		ImageView cardIdentifierImage = (ImageView) view.findViewById(R.id.cardIdentifierImage);
		cardIdentifierImage.setImageResource(imageId);
	}
	
    /**
     * Returns -1 when lhs has the higher priority, so lhs sorts first. For example, priorities 5
     * and 3 give -1, and equal priorities give 0. It compares instead of subtracting, so
     * priorities near Long.MAX_VALUE cannot overflow the result.
     */
    public static class FeedItemComparator implements Comparator<FeedItem> {
    	
    	@Override
    	public int compare(FeedItem lhs, FeedItem rhs) {
    		
    		int returnValue = 0;
    		
    		if(lhs.getPriority() < rhs.getPriority()) {
    			returnValue = 1;
    		}
    		//must be reversed to create a descending order from top to bottom
    		else if(lhs.getPriority() > rhs.getPriority()) {			
    			returnValue = -1;
    		}
    		
    		return returnValue;
    	}
    }
    
	/**
	 * Calls the abstract display getters, so a subclass constructor must assign the fields those
	 * getters read before calling this.
	 */
	protected long calculatePriorityBasedOnDisplayTime() {
		return DateTimeExtensions.convertToUnixTimestamp(getTimeDisplayValue(), getDateDisplayValue(), "H:mm:ss");
	}

	public abstract void cleanupFeedItem();	
	
	/**
	 * Iterates the whole list; a null list or null element throws.
	 */
	public static void cleanupFeedItemList(ArrayList<FeedItem> feedItems){
		for (FeedItem feedItem : feedItems) {
			feedItem.cleanupFeedItem();
		}
	}
}
