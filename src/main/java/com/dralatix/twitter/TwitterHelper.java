package com.dralatix.twitter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMComponentKeys;
import com.dralatix.utility.QMSharedPreferenceUtility;

import java.lang.ref.WeakReference;
import java.util.List;

import twitter4j.Query;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Talks to Twitter for the app. The consumer key, secret and hash tags are the Twitter
 * component's extras; the user's access token is kept in preferences once the user has logged in
 * through TwitterOAuthFragment. Calls made for a listener run on a background thread, and the
 * listener is called on that thread.
 *
 * When the component has a twitterBaseUrl extra, Twitter's OAuth and REST addresses are taken under it
 * (baseUrl + "oauth/..." and baseUrl + "1.1/"); without it twitter4j's own addresses are used.
 */
public class TwitterHelper {

    public static final String ACTION_LOGIN = "com.dralatix.quickstart.twitter.login";

    /**
     * The address Twitter sends the user back to after authorizing; the login screen catches it.
     */
    static final String CALLBACK_URL = "qmtwitter://callback";

    private static final String SP_TWITTER_ACCESS_TOKEN = "twitterAccessToken";
    private static final String SP_TWITTER_ACCESS_TOKEN_SECRET = "twitterAccessTokenSecret";

    private static TwitterHelper sInstance;

    private Context mContext;
    private WeakReference<Context> mActivity;

    public interface OnStatusListener {
        void onTwitterStatusFinished(Status status);
        void onTwitterStatusFailed(TwitterException error);
    }

    public interface OnRetweetListener {
        void onRetweetFinished(Status status);
        void onRetweetFailed(TwitterException error);
    }

    public interface OnFavouriteListener {
        void onFavouriteFinished(Status status);
        void onFavouriteFailed(TwitterException error);
    }

    public interface OnFollowListener {
        void onFollowFinished(User user);
        void onFollowFailed(TwitterException error);
    }

    public interface OnTweetListener {
        void onTweetFinished(Status status);
        void onTweetFailed(TwitterException error);
    }

    /**
     * The one helper, now working for this context (an activity, for the screens it shows).
     */
    public static synchronized TwitterHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TwitterHelper();
        }
        sInstance.mContext = context.getApplicationContext();
        sInstance.mActivity = new WeakReference<Context>(context);
        return sInstance;
    }

    private static String getTwitterExtra(String key) {
        QMComponent component = QMComponent.getComponentByName("Twitter");
        return component != null ? component.getExtraWithKey(key) : null;
    }

    /**
     * The event's hash tags, which replies start with.
     */
    public String getHashCode() {
        return getTwitterExtra(QMComponentKeys.TwitterKeys.TWITTER_HASHCODE);
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(QMSharedPreferenceUtility.getStringSharedPreferences(mContext, SP_TWITTER_ACCESS_TOKEN, ""));
    }

    /**
     * A client for the app's consumer, acting as the user when logged in.
     */
    Twitter getTwitter() {
        ConfigurationBuilder cb = new ConfigurationBuilder()
                .setOAuthConsumerKey(getTwitterExtra(QMComponentKeys.TwitterKeys.TWITTER_CON_KEY))
                .setOAuthConsumerSecret(getTwitterExtra(QMComponentKeys.TwitterKeys.TWITTER_CON_SECRET));
        String baseUrl = getTwitterExtra(QMComponentKeys.TwitterKeys.TWITTER_BASE_URL);
        if (!TextUtils.isEmpty(baseUrl)) {
            cb.setRestBaseURL(baseUrl + "1.1/")
              .setOAuthRequestTokenURL(baseUrl + "oauth/request_token")
              .setOAuthAuthorizationURL(baseUrl + "oauth/authorize")
              .setOAuthAuthenticationURL(baseUrl + "oauth/authenticate")
              .setOAuthAccessTokenURL(baseUrl + "oauth/access_token");
        }
        if (isLoggedIn()) {
            cb.setOAuthAccessToken(QMSharedPreferenceUtility.getStringSharedPreferences(mContext, SP_TWITTER_ACCESS_TOKEN, ""))
              .setOAuthAccessTokenSecret(QMSharedPreferenceUtility.getStringSharedPreferences(mContext, SP_TWITTER_ACCESS_TOKEN_SECRET, ""));
        }
        return new TwitterFactory(cb.build()).getInstance();
    }

    /**
     * Keeps the user's token and tells the screens, so the feed reloads with tweets.
     */
    void saveAccessToken(AccessToken accessToken) {
        QMSharedPreferenceUtility.putStringSharedPreferences(mContext, SP_TWITTER_ACCESS_TOKEN, accessToken.getToken());
        QMSharedPreferenceUtility.putStringSharedPreferences(mContext, SP_TWITTER_ACCESS_TOKEN_SECRET, accessToken.getTokenSecret());
        mContext.sendBroadcast(new Intent(ACTION_LOGIN));
    }

    /**
     * Shows the Twitter login over the current screen. Once the user has logged in, the login
     * broadcast makes the activity feed reload its sources.
     */
    public void loginAndResetDataSourceAggregator() {
        FragmentTransaction ft = ((FragmentActivity) mActivity.get()).getSupportFragmentManager().beginTransaction();
        ft.add(android.R.id.content, new TwitterOAuthFragment());
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Recent tweets with the event's hash tags. Runs on the calling thread.
     */
    public List<Status> searchHashTags() throws TwitterException {
        Query query = new Query(getHashCode());
        query.setCount(100);
        return getTwitter().search(query).getTweets();
    }

    public void getTweet(final long tweetId, final OnStatusListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onTwitterStatusFinished(getTwitter().showStatus(tweetId));
                } catch (TwitterException e) {
                    listener.onTwitterStatusFailed(e);
                }
            }
        }).start();
    }

    public void retweet(final long tweetId, final OnRetweetListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onRetweetFinished(getTwitter().retweetStatus(tweetId));
                } catch (TwitterException e) {
                    listener.onRetweetFailed(e);
                }
            }
        }).start();
    }

    /**
     * Favourites the tweet, or takes the favourite back when it already is one.
     */
    public void favorite(final Status tweet, final OnFavouriteListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Twitter twitter = getTwitter();
                    listener.onFavouriteFinished(tweet.isFavorited() ? twitter.destroyFavorite(tweet.getId())
                            : twitter.createFavorite(tweet.getId()));
                } catch (TwitterException e) {
                    listener.onFavouriteFailed(e);
                }
            }
        }).start();
    }

    public void follow(final long userId, final OnFollowListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onFollowFinished(getTwitter().createFriendship(userId));
                } catch (TwitterException e) {
                    listener.onFollowFailed(e);
                }
            }
        }).start();
    }

    public void tweet(final String text, final OnTweetListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onTweetFinished(getTwitter().updateStatus(text));
                } catch (TwitterException e) {
                    listener.onTweetFailed(e);
                }
            }
        }).start();
    }

    /**
     * Shows the post box filled with text over the current screen, which must implement
     * TwitterPostFragment.TwitterPostListener. It stays on the back stack until popped.
     */
    public void showPostDialog(String text) {
        FragmentTransaction ft = ((FragmentActivity) mActivity.get()).getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        TwitterPostFragment.newInstance(text).show(ft, "twitterPost");
    }
}
