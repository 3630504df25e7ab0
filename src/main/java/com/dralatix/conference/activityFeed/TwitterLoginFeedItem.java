/*
 * Shows a Twitter feed entry that asks the user to log in. It fills the tweet row with a fixed
 * prompt, hides the image and description, and stamps itself with the current time and date. On
 * click it calls TwitterHelper to log in and reset the data source aggregator. Its priority is set
 * close to Long.MAX_VALUE when it is built.
 */
package com.dralatix.conference.activityFeed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.twitter.TwitterHelper;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

public class TwitterLoginFeedItem extends TwitterFeedItem {

	private Context mContext;

	public TwitterLoginFeedItem(Context context, boolean isTransparencyOn) {
		super(isTransparencyOn);
		mContext = context;
		// Kept 3000 below Long.MAX_VALUE, so larger priority values can still be given to
		// other items.
		setPriority(Long.MAX_VALUE - 3000);
	}

	@Override
	protected String getTimeDisplayValue() {
		// The millisecond clock is divided by 1000 so the time is passed in seconds. It is
		// recomputed on every call, so the item always shows the moment it is drawn rather than a
		// stored time.
		String latestTime = DateTimeExtensions.formatTime(
				System.currentTimeMillis() / 1000, "HH:mm");
		return latestTime;
	}

	@Override
	protected String getDateDisplayValue() {
		String latestDate = DateTimeExtensions.formatTime(
				System.currentTimeMillis() / 1000, "yyyy-MM-dd");
		return latestDate;
	}

	@Override
	protected void bindContents(View view) {
		mTwitterImage = (ImageView) view.findViewById(R.id.tweetRowImage);
		mTwitterTitle = (TextView) view.findViewById(R.id.tweetRowTitle);
		mTwitterDescription = (TextView) view
				.findViewById(R.id.tweetRowDescription);

		TextUtility.setText(mTwitterTitle,
				"Login to your Twitter account to see tweets related to the event");
		// Only the title stays visible, so the row shows just the login prompt.
		TextUtility.setViewVisibility(View.GONE, mTwitterImage,
				mTwitterDescription);
	}

	@Override
	public void onItemClick(Context context) {
		// This uses the context saved by the constructor, not the one passed to the click.
		TwitterHelper twitterHelper = TwitterHelper.getInstance(mContext);
		twitterHelper.loginAndResetDataSourceAggregator();
	}

	@Override
	public DataSourceFeedItemLink.ComponentType getComponentType() {
		return DataSourceFeedItemLink.ComponentType.Twitter;
	}

	@Override
	public void cleanupFeedItem() {
	}

}
