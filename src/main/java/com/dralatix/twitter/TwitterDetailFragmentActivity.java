/*
 * Shows one tweet passed in the intent as the Status extra "tweetObj", together with a hash code
 * used in replies. onCreate finds the views and binds the tweet's author, text, date and avatar.
 * It then fetches the tweet again so the favorite and follow buttons reflect current state, and
 * onRestart repeats that fetch. The retweet, favorite, follow and reply buttons go through the
 * TwitterHelper from getInstance. Their callbacks hide the loading bar and post button and toast
 * updates to the UI thread. postTweet, the TwitterPostFragment listener method, sends text and
 * awards a game point on success.
 */
package com.dralatix.twitter;

import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.localization.L;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.GameSubmitUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.module.GameModule;

import java.text.MessageFormat;

import twitter4j.Status;
import twitter4j.TwitterException;
import twitter4j.User;

/**
 * This activity will display the details of a Twitter post.
 *
 */

public class TwitterDetailFragmentActivity extends QMActionBarFragmentActivity implements
		TwitterPostFragment.TwitterPostListener {

	/*
	 * DATA Variables
	 */
	private String mTwitterHashCode;
	private TwitterHelper mTwHelper;
	private Status qTweet;
	private String userAcctName;
	private String userAcctUserName;
	private String tweetContent;
	private String userDisplayImgUrl;
	private String publishDateTime;
	
	/*
	 * UI Variables
	 */
	private TextView userAcctNameTV;
	private TextView userAcctUserNameTV;
	private TextView tweetContentTV;
	private TextView publishDateTV;
	private ImageView userDisplayImgView;
	private ImageButton mRetweetBtn;
	private ImageButton mReplyBtn;
	private ImageButton mFavoriteBtn;
	private ImageButton mFollowBtn;
	protected AQuery aq;
	
	/**
	 * Loads the tweet and hash code passed in the intent extras.
	 * User will see a detailed page describing a single twitter post.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tweet_details);
		Bundle b = getIntent().getExtras();
		if(b != null){
			// The extras carry the tweet itself as a Status object, cast back here.
			qTweet = (Status) b.get("tweetObj");
			mTwitterHashCode = b.getString("twitterHashCode");
		}
		
		// setupActivity must run before bindContents and the refresh, because both use the views
		// and the helper it assigns.
		setupActivity();

		setTitle("Tweet");
		bindContents();
		styleViews();
		refreshTwitterDetails();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		refreshTwitterDetails();
	}
	
	private void refreshTwitterDetails() {
		//This will fetch the tweet again to retrieve the updated information
		if (!Globals.isOnline(this)) {
			ActivityUtility.showMissingInternetToast(this);
		} else {
			setLoadingProgressBarVisible(true);
			// Fetches by qTweet's id, so this relies on the tweetObj extra. The fetched status
			// only restyles the buttons and is not stored in qTweet.
			mTwHelper.getTweet(qTweet.getId(), 
					new TwitterHelper.OnStatusListener() {

				@Override
				public void onTwitterStatusFinished(final Status status) {
					setLoadingProgressBarVisible(false);
					updateStatus(status);
				}

				@Override
				public void onTwitterStatusFailed(final TwitterException error) {
					setLoadingProgressBarVisible(false);
					QL.with(this).d(error.getMessage());
				}
			});
		}
	}

	/**
	 * When a new status is returned for the single tweet
	 * this function will update the favorite and follow buttons
	 * @param status
	 */
	private void updateStatus(final Status status) {
		// Null statuses are ignored. The drawable swap is posted with runOnUiThread, so helper
		// callbacks can call this from any thread.
		if (status != null) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mFavoriteBtn
					.setBackgroundResource(status.isFavorited() ? R.drawable.button_twitter_favorite_enabled : R.drawable.button_twitter_favorite);
			// The follow button shows its enabled look when the returned user reports
			// isFollowRequestSent as true.
			mFollowBtn.setBackgroundResource(status.getUser()
					.isFollowRequestSent() ? R.drawable.button_twitter_follow_enabled
					: R.drawable.button_twitter_follow);
				}
			});
		}
	}
	
	/**
	 * Used to create handles to UI elements.
	 */
	@Override
	protected void setupActivity() {
		super.setupActivity();
		// The same getInstance call is made again in postTweet.
		mTwHelper = TwitterHelper.getInstance(this);
		aq= new AQuery(this); 
		userAcctNameTV = (TextView) findViewById(R.id.twitterAcctNameTextView);
		userAcctUserNameTV = (TextView) findViewById(R.id.twitterAcctUserNameTextView);
		tweetContentTV = (TextView) findViewById(R.id.twitterContentTextView);
		publishDateTV = (TextView) findViewById(R.id.twitterPubTimeTextView);
		mReplyBtn = 
			(ImageButton) findViewById(R.id.twitterDetailsButtonReply);
		mFavoriteBtn = 
			(ImageButton) findViewById(R.id.twitterDetailsButtonFavorite);
		mRetweetBtn = 
			(ImageButton) findViewById(R.id.twitterDetailsButtonRetweet);
		mFollowBtn = 
			(ImageButton) findViewById(R.id.twitterFollowBtn);
		tweetContentTV.setTextColor(QMDefaultStyleSheet.getTwitterRowBottomColor());
		// LinkMovementMethod makes the links added in bindContents respond to taps.
		tweetContentTV.setMovementMethod(LinkMovementMethod.getInstance());
		userDisplayImgView = (ImageView) findViewById(R.id.twitterUserImg);
		tweetContentTV.setBackgroundColor(Color.TRANSPARENT);
		mRetweetBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				retweet(qTweet.getId());
			}
		});
		mFavoriteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				favorite(qTweet);
			}
		});
		mReplyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds the reply prefix: for screen name alice and hash code #ev the text is
				// "@alice #ev ".
				reply("@"+qTweet.getUser().getScreenName() + " " + mTwitterHashCode + " ");
				}
		});
		mFollowBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				follow(qTweet.getUser().getId());
			}
		});
	}

	@Override
	public void refresh() {
	}

	@Override
	protected void styleViews() {
	}

	/**
	 * Logic for which data fields are to be displayed and
	 * what values are placed in the respective fields.
	 */
	@Override
	protected void bindContents() {
		if(qTweet != null){
			// Sets the buttons from the intent's copy first, and refreshTwitterDetails overwrites
			// them once the fetched status arrives.
			updateStatus(qTweet);
			userAcctName = qTweet.getUser().getName();
			userAcctUserName = qTweet.getUser().getScreenName();
			tweetContent = qTweet.getText();
			publishDateTime = 
				DateTimeExtensions.formatTime(qTweet.getCreatedAt(), "MMM-dd");

			userAcctNameTV.setText(userAcctName);
			userAcctUserNameTV.setText("@" + userAcctUserName);
			tweetContentTV.setText(tweetContent);
			TextUtility.linkifyTextView(tweetContentTV, "((https?):(//)+[\\w\\d:#@%/;$()~_?\\+-=\\\\.&]*)", "" , null, null);
			TextUtility.linkifyTextView(tweetContentTV, "(bit.ly/[\\w\\d:#@%/;$()~_?\\+-=\\\\.&]*)", "http://" , null, null);
			publishDateTV.setText(publishDateTime);
			userDisplayImgUrl = qTweet.getUser().getBiggerProfileImageURL();
			userDisplayImgView.setTag(userDisplayImgUrl);
			AQuery aq1 = aq.id(userDisplayImgView);
			// AQuery arguments: memory cache on, file cache on, target width 0 so the image is not
			// downsampled, and the placeholder drawable as fallback.
			aq1.image(userDisplayImgUrl, true, true, 0, R.drawable.image_photo_placeholder);

		}
	}	

	/**
	 * Will retweet the tweet that the user is viewing.
	 * Updated in the screen.
	 * 
	 * @param tweetId
	 */
	public void retweet(long tweetId) {
		setLoadingProgressBarVisible(true);
		mTwHelper.retweet(tweetId, 
				new TwitterHelper.OnRetweetListener() {

			@Override
			public void onRetweetFailed(final TwitterException error) {
				QL.with(this).d(error.getMessage());
				setLoadingProgressBarVisible(false);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ActivityUtility.showShortToastMessage(TwitterDetailFragmentActivity.this, "Retweet failed. You have already retweeted this. ");
					}
				});
				
			}

			@Override
			public void onRetweetFinished(final Status status) {
				setLoadingProgressBarVisible(false);
				updateStatus(status);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ActivityUtility.showShortToastMessage(TwitterDetailFragmentActivity.this, "Retweeted.");
					}
				});
			}
		});
	}

	/**
	 * Will favorite the tweet that the user is viewing.
	 * Updated in the screen.
	 * 
	 * @param tweet
	 */
	public void favorite(Status tweet) {
		setLoadingProgressBarVisible(true);
		mTwHelper.favorite(tweet, 
				new TwitterHelper.OnFavouriteListener() {
			
			@Override
			public void onFavouriteFailed(final TwitterException error) {
				QL.with(this).d(error.getMessage());
				setLoadingProgressBarVisible(false);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The wording depends on qTweet's favorited state: if the shown tweet is
						// favorited, the failed request is reported as an unfavorite.
						ActivityUtility.showShortToastMessage(getApplicationContext(), qTweet.isFavorited() ? "Unfavorite failed. Pleaes try again later" : "Favorite failed. Please try again later");
				 	}
				});
			}
			
			@Override
			public void onFavouriteFinished(final Status status) {
				// Replacing qTweet keeps the shown tweet in step, so the next tap and the toast
				// below read the new favorited state.
				qTweet = status;
				setLoadingProgressBarVisible(false);
				updateStatus(status);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ActivityUtility.showShortToastMessage(getApplicationContext(), qTweet.isFavorited() ? "Tweet favorited" : "Tweet unfavorited");
					}
				});
			}
		});
	}
	
	public void follow(long twitterUserId) {
		setLoadingProgressBarVisible(true);
		mTwHelper.follow(twitterUserId, 
				new TwitterHelper.OnFollowListener() {
			
			@Override
			public void onFollowFailed(final TwitterException error) {
				QL.with(this).d(error.getMessage());
				setLoadingProgressBarVisible(false);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ActivityUtility.showShortToastMessage(getApplicationContext(), "Follow failed. You are already following this. ");
				 	}
				});
			}
			
			@Override
			public void onFollowFinished(final User user) {
				setLoadingProgressBarVisible(false);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// MessageFormat fills {0} with the screen name, so following alice shows
						// "alice followed".
						ActivityUtility.showShortToastMessage(getApplicationContext(), MessageFormat.format("{0} {1}", user.getScreenName(),  "followed"));
					}
				});
			}
		});
	}
	public void reply(String replyText) {
		mTwHelper.showPostDialog(replyText);
	}
	
	@Override
	public void postTweet(String text) {
	    TwitterHelper helper = TwitterHelper.getInstance(this);
	    setLoadingProgressBarVisible(true);
	    helper.tweet(text, new TwitterHelper.OnTweetListener() {
	      
	        @Override
	        public void onTweetFinished(Status status) {
	          // On success the top back-stack entry is popped before the progress bar is hidden,
	          // and the game point and the localized success toast are then posted to the UI
	          // thread.
	          getSupportFragmentManager().popBackStack();
	          setLoadingProgressBarVisible(false);
	          runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Submits a game point under the tweets action code, with an empty string as
					// the last argument.
					GameSubmitUtility.submitGamePoint(TwitterDetailFragmentActivity.this, GameModule.GAME_ACTIVITY_ACTION_CODE.tweets.name(), "");
						ActivityUtility.showShortLocalizedToastMessage(TwitterDetailFragmentActivity.this, L.ALERT_TWITTER_SEND_SUCCESS, R.string.ALERT_TWITTER_SEND_SUCCESS);
				}
			});
	        }
	        
	        @Override
	        public void onTweetFailed(TwitterException error) {
	        	QL.with(this).d("Tweet failed - " + error.getMessage());
	        	setLoadingProgressBarVisible(false);
	        	runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ActivityUtility.showShortLocalizedToastMessage(TwitterDetailFragmentActivity.this, L.ALERT_TWITTER_SEND_FAIL, R.string.ALERT_TWITTER_SEND_FAIL);
					}
				});
	        }
	        });
	}
}
