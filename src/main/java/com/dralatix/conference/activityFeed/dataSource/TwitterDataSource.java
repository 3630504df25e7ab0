/*
 * Builds feed cards from Twitter on every getItems call, through the TwitterHelper obtained for
 * the stored Context. When the helper reports no login, the list holds only a login-prompt card.
 * Otherwise each status returned by the hash tag search becomes one card that carries the
 * transparency flag.
 */
package com.dralatix.conference.activityFeed.dataSource;

import android.content.Context;

import com.dralatix.conference.activityFeed.FeedItem;
import com.dralatix.conference.activityFeed.TwitterFeedItem;
import com.dralatix.conference.activityFeed.TwitterLoginFeedItem;
import com.dralatix.tools.log.QL;
import com.dralatix.twitter.TwitterHelper;

import java.util.ArrayList;

import twitter4j.Status;
import twitter4j.TwitterException;

/**
 * Tweets with the event's hash tags, one card each. Before the user has logged in to Twitter it
 * gives a single card asking the user to log in.
 */
public class TwitterDataSource extends DataSource {

    private final Context mContext;

    public TwitterDataSource(Boolean isTransparencyOn, Context context) {
        super(isTransparencyOn);
        mContext = context;
    }

    @Override
    public DataSourceFeedItemLink.ComponentType getComponentType() {
        return DataSourceFeedItemLink.ComponentType.Twitter;
    }

    @Override
    public ArrayList<FeedItem> getItems() {
        ArrayList<FeedItem> items = new ArrayList<FeedItem>();
        TwitterHelper helper = TwitterHelper.getInstance(mContext);
        // The login card needs the Context, while tweet cards only need the status and the flag.
        if (!helper.isLoggedIn()) {
            items.add(new TwitterLoginFeedItem(mContext, mIsTransparencyOn));
        } else {
            try {
                for (Status tweet : helper.searchHashTags()) {
                    items.add(new TwitterFeedItem(tweet, mIsTransparencyOn));
                }
            } catch (TwitterException e) {
                // A failed search is only logged, so this source gives an empty list and the rest
                // of the feed still loads.
                QL.with(this).d("Twitter search failed - " + e.getMessage());
            }
        }
        return items;
    }
}
