/*
 * Wraps a twitter4j Status as a feed card whose priority is the tweet's creation timestamp, so
 * newer tweets sort higher. It uses the base updateView sequence. showCurrentView reveals the
 * twitter section, bindContents fills in the author, text and handle and loads the avatar, and
 * styleContents then styles those views. A click opens a details screen with the serialized tweet.
 */
package com.dralatix.conference.activityFeed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.twitter.TwitterHelper;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import twitter4j.Status;

public class TwitterFeedItem extends FeedItem {

	private Status mTweet = null;
	
	/**
	 * Assigned in bindContents and read in styleContents, so styling before binding would operate
	 * on null or stale views.
	 */
	protected ImageView mTwitterImage;
	protected TextView mTwitterTitle, mTwitterDescription;
	private TextView mTwitterUserHandle;
	
	public TwitterFeedItem(Status tweet, boolean isTransparencyOn) { 
		super(isTransparencyOn);
		// mTweet must be assigned before the priority is computed, because that calls
		// getTimeDisplayValue, which reads mTweet.
		mTweet = tweet;
		setPriority(calculatePriorityBasedOnDisplayTime());
	}
	
	/**
	 * Leaves mTweet null and the priority at 0. The display getters, bindContents and
	 * onItemClick all dereference mTweet.
	 */
	protected TwitterFeedItem(boolean isTransparencyOn) { 
		super(isTransparencyOn);
	}

	@Override
	protected void showCurrentView(android.view.View view) {		
		LinearLayout twitterCardView = (LinearLayout) view.findViewById(R.id.cardItemTwitter);
		TextUtility.setViewVisibility(twitterCardView, View.VISIBLE);
	}

	@Override
	protected String getTimeDisplayValue() {
		// Combined with the date getter by the base class into one timestamp. For example, a tweet
		// created at 14:05 yields "14:05" here.
		String tweetTime = DateTimeExtensions.formatTime(mTweet.getCreatedAt(), "HH:mm");
		return tweetTime;
	}
	
	@Override
	protected String getDateDisplayValue() {
		String tweetTime = DateTimeExtensions.formatTime(mTweet.getCreatedAt(), "yyyy-MM-dd");
		return tweetTime;
	}

	@Override
	protected void bindContents(android.view.View view) {
		mTwitterImage = (ImageView) view.findViewById(R.id.tweetRowImage);
		mTwitterTitle = (TextView) view.findViewById(R.id.tweetRowTitle);
		mTwitterDescription = (TextView) view.findViewById(R.id.tweetRowDescription);
		mTwitterUserHandle = (TextView) view.findViewById(R.id.tweetRowUserHandle);

		String authorName = mTweet.getUser().getName();
		String imageUrl = mTweet.getUser().getBiggerProfileImageURL();
		String twitterContent = mTweet.getText();
		// The screen name is shown with an "@" prefix, for example "@name".
		String userHandle = "@" + mTweet.getUser().getScreenName();
		
		TextUtility.setText(mTwitterTitle, authorName);
		TextUtility.setText(mTwitterDescription, twitterContent);
		TextUtility.setText(mTwitterUserHandle, userHandle);

		AQuery aquery = new AQuery(view.getContext());
		// Uses AQuery with memory and file caching on and a target width of 0, and falls back to
		// the default attendee image.
		aquery.id(mTwitterImage).image(imageUrl, true, true, 0, R.drawable.image_attendee_default);
	}
	
	@Override
	protected void styleContents() {
		TextUtility.setTextColor(mTwitterTitle, QMDefaultStyleSheet.getActivityFeedPrimaryColor(mIsTransparencyOn));
		TextUtility.setTextSize(mTwitterTitle, QMDefaultStyleSheet.getCardTitleTextSize());		
		TextUtility.setTextTypeFace(mTwitterTitle, QMDefaultStyleSheet.getSansSerifLightTypeface());	

		TextUtility.setTextColor(mTwitterUserHandle, QMDefaultStyleSheet.getActivityFeedSecondaryColor(mIsTransparencyOn));
		TextUtility.setTextSize(mTwitterUserHandle, QMDefaultStyleSheet.getCardThirdTextSize());		
		TextUtility.setTextTypeFace(mTwitterUserHandle, Typeface.defaultFromStyle(Typeface.NORMAL));			
		
		TextUtility.setTextColor(mTwitterDescription, QMDefaultStyleSheet.getActivityFeedSecondaryColor(mIsTransparencyOn));
		TextUtility.setTextSize(mTwitterDescription, QMDefaultStyleSheet.getCardSecondaryTextSize());	
		TextUtility.setTextTypeFace(mTwitterDescription, QMDefaultStyleSheet.getSansSerifLightTypeface());
	}

	@Override
	public DataSourceFeedItemLink.ComponentType getComponentType() {
		return DataSourceFeedItemLink.ComponentType.Twitter;
	}

	@Override
	public void onItemClick(Context context) {
		Bundle bundle = new Bundle();
		// The Status travels serialized under "tweetObj", together with the hash code from
		// TwitterHelper. FLAG_ACTIVITY_NEW_TASK is passed through, which Android requires when the
		// given context is not an Activity.
		bundle.putSerializable("tweetObj", mTweet);
		bundle.putString("twitterHashCode", TwitterHelper.getInstance(context).getHashCode());
		QMCommon.launchDetailsActivity(context, bundle, "TwitterPostDetails", Intent.FLAG_ACTIVITY_NEW_TASK);		
	}

	@Override
	public void cleanupFeedItem() {
		//This is intentionally blank
	}
	
	
}
