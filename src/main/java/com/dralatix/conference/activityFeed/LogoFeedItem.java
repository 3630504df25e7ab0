/*
 * Feed card that shows the app's main logo, ranked just below the arrow card. It overrides
 * updateView entirely, so the base icon and time steps never run. The other hooks are empty.
 */
package com.dralatix.conference.activityFeed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.TextUtility;

public class LogoFeedItem extends FeedItem {
	public LogoFeedItem(boolean isTransparencyOn) {
		super(isTransparencyOn);
		// Third from the top under the descending comparator, after Blank (Long.MAX_VALUE) and
		// Arrow (Long.MAX_VALUE - 1000).
		setPriority(Long.MAX_VALUE - 2000);//Ranks just below the arrow feed item
	}

	@Override
	public void updateView(android.view.View view) {			
		
		LinearLayout cardItemView = (LinearLayout) view.findViewById(R.id.card_item);
		TextView blankCardView = (TextView) view.findViewById(R.id.blank_card_item);
		ImageView arrowCardView = (ImageView) view.findViewById(R.id.arrow_card_item);
		TextUtility.setViewVisibility(View.GONE, cardItemView, blankCardView, arrowCardView);
		
		LinearLayout logoCardView = (LinearLayout) view.findViewById(R.id.logo_card);
		TextUtility.setViewVisibility(logoCardView, View.VISIBLE);
		
		ImageView logoCardImage = (ImageView) view.findViewById(R.id.logo_card_item);
		
		// When no logo drawable is found, the image view keeps whatever image it already had.
		Drawable mainLogoDrawable = retrieveLogoDrawable(view.getContext());
		if(mainLogoDrawable != null) {
			logoCardImage.setImageDrawable(mainLogoDrawable);
		}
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
		return DataSourceFeedItemLink.ComponentType.LogoFeedItem;
	}

	@Override
	public void onItemClick(Context context) {
		//This is intentionally blank		
	};

	@Override
	public void cleanupFeedItem() {
		//This is intentionally blank
	}
	
	/**
	 * Static so code outside a feed item can fetch the same logo; it looks the drawable up by the
	 * resource name "image_main_logo".
	 */
	public static Drawable retrieveLogoDrawable(Context context) {
		return DrawableUtility.getDrawable(context, "image_main_logo");
	}

}
