/*
 * Spacer card that shows only an empty text view. Its height comes from an optional sizing helper
 * supplied by the adapter. It carries the highest priority so the descending comparator places it
 * first. It overrides updateView entirely, so none of the base card steps run.
 */
package com.dralatix.conference.activityFeed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.activityFeed.adapter.FeedItemAdapter;
import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.utility.TextUtility;

public class BlankFeedItem extends FeedItem {
	
	/**
	 * Stays null until setBlankFeedItemSizingHelper is called; while null, updateView keeps the
	 * height the layout gives.
	 */
	private FeedItemAdapter.BlankFeedItemSizingHelper mBlankFeedItemSizingHelper = null;
	
	public BlankFeedItem(boolean isTransparencyOn) {
		super(isTransparencyOn);
		// No other card type shown has a priority this high, so this item always sorts first.
		setPriority(Long.MAX_VALUE);//Highest priority of all feed items
	}

	@Override
	public void updateView(android.view.View view) {			
		
		LinearLayout logoCardView = (LinearLayout) view.findViewById(R.id.logo_card);
		LinearLayout cardItemView = (LinearLayout) view.findViewById(R.id.card_item);
		ImageView arrowCardView = (ImageView) view.findViewById(R.id.arrow_card_item);
		TextUtility.setViewVisibility(View.GONE, logoCardView, cardItemView, arrowCardView);
		
		TextView blankCardView = (TextView) view.findViewById(R.id.blank_card_item);
		
		if(mBlankFeedItemSizingHelper != null) {
			//Set the height of the blank item
		    blankCardView.setHeight(mBlankFeedItemSizingHelper.getBlankFeedItemHeight());
		}
		
		TextUtility.setViewVisibility(blankCardView, View.VISIBLE);
	}

	@Override
	protected void showCurrentView(android.view.View view) {		
		//This is intentionally blank
	}

	@Override
	protected String getTimeDisplayValue() {
		return null;
	}

	@Override
	protected String getDateDisplayValue() {
		return null;
	}

	@Override
	protected void bindContents(android.view.View view) {
		//This is intentionally blank
	}

	@Override
	protected void styleContents() {
		//This is intentionally blank
	}

	@Override
	public DataSourceFeedItemLink.ComponentType getComponentType() {
		return DataSourceFeedItemLink.ComponentType.BlankFeedItem;
	}

	@Override
	public void onItemClick(Context context) {
		//This is intentionally blank		
	};
	
	/**
	 * Must be set before updateView to take effect. Passing null returns the card to the layout
	 * height.
	 */
	public void setBlankFeedItemSizingHelper(FeedItemAdapter.BlankFeedItemSizingHelper blankFeedItemSizingHelper) {
		mBlankFeedItemSizingHelper = blankFeedItemSizingHelper;
	}

	@Override
	public void cleanupFeedItem() {
		// This is intentionally blank
	}
}
