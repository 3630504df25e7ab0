/*
 * Feed card that shows only an animated up-arrow, tinted with the navigation text color. It
 * overrides updateView entirely, so the base sequence of hiding sections, setting the icon,
 * setting the time, binding and styling never runs for it. Its other hooks are empty, and the time
 * getters return null.
 */
package com.dralatix.conference.activityFeed;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.TextUtility;

public class ArrowFeedItem extends FeedItem {
	
	public ArrowFeedItem(boolean isTransparencyOn) {
		super(isTransparencyOn);
		// Under the descending FeedItemComparator this sorts after BlankFeedItem (Long.MAX_VALUE)
		// and before LogoFeedItem (Long.MAX_VALUE - 2000).
		setPriority(Long.MAX_VALUE - 1000);//Ranks just below the blank feed item
	}

	@Override
	public void updateView(android.view.View view) {			
		
		// The row layout holds every card variant, so the others are hidden before the arrow image
		// is shown.
		LinearLayout cardItemView = (LinearLayout) view.findViewById(R.id.card_item);
		TextView blankCardView = (TextView) view.findViewById(R.id.blank_card_item);
		LinearLayout logoCardView = (LinearLayout) view.findViewById(R.id.logo_card);
		TextUtility.setViewVisibility(View.GONE, cardItemView, blankCardView, logoCardView);
		
		ImageView arrowCardView = (ImageView) view.findViewById(R.id.arrow_card_item);
		TextUtility.setViewVisibility(arrowCardView, View.VISIBLE);
		
		// The getBackground casts below assume this resource inflates to an AnimationDrawable.
		arrowCardView.setBackgroundResource(R.drawable.activity_feed_up_arrow_animation);
		
		AnimationDrawable ad = (AnimationDrawable)arrowCardView.getBackground();
		BitmapDrawableUtility.styleAnimationDrawable(ad, QMDefaultStyleSheet.getNavigationTextColor());
		
		// Starts the same drawable after tinting, so every frame is already styled when it plays.
		AnimationDrawable frameArrowAnimation = (AnimationDrawable)arrowCardView.getBackground();		    
		frameArrowAnimation.start();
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
		return DataSourceFeedItemLink.ComponentType.ArrowFeedItem;
	}

	@Override
	public void onItemClick(Context context) {
		//This is intentionally blank		
	};

	@Override
	public void cleanupFeedItem() {
		// This is intentionally blank
	}
}
