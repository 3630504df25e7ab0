/*
 * Shows a limited number of splash ads in one ImageView, then tells the caller to continue.
 * startRotate queries BannerAd rows and posts a LoadNewAdTask after the default splash duration.
 * Each run shows the next ad, stores its id in shared preferences and reposts after the ad's own
 * interval or the default. The splash ends once nbSplash ads have shown, the list runs out or an
 * ad has no image. stopRotate then closes the cursor, hides the view and sends
 * HANDLER_SPLASH_ADS_FINISHED to the finish handler.
 */
package com.dralatix.conference.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.BannerAd;
import com.dralatix.tools.log.QL;

import java.util.ArrayList;
import java.util.Iterator;

public class SplashBannerAds {
    private Handler mHandler;
    private Handler mFinishHandler;
    private boolean mFirstTime = true;
    /**
     * This is the maximum number of ads shown in one run; mNextSplashNumber counts from 1 up to
     * this value.
     */
    private int mNbSplash = 1;
    private int mNextSplashNumber = 1;
    private Cursor mCursor = null;
    private String mBannerType;
    /**
     * This is the message "what" sent to the finish handler when the splash ends.
     */
    public static final int HANDLER_SPLASH_ADS_FINISHED = 4;
    private LoadNewAdTask mTask;
    private Context mContext;
    private ImageView mSplashAdImageView;
    /**
     * This is read once when the class is initialised. It is used for the first post and for any
     * ad without its own interval.
     */
    private static long mDelayMillis = Globals.SETTINGS.SPLASH_DURATION;

    public SplashBannerAds(Context context, Handler finishSplashHandler, ImageView splashAdImageView, int nbSplash, String bannerType) {
        mContext = context;
        mHandler = new Handler();
        mFinishHandler = finishSplashHandler;
        mSplashAdImageView = splashAdImageView;
        mBannerType = bannerType;
        mFirstTime = true;
        mNbSplash = nbSplash;
        mNextSplashNumber = 1;
    }

    public void startRotate() {
        QL.with(this).d("startRotate()");
        // mBannerType must not be null, since equals is called on it; an empty string loads
        // banners of every type.
        if(mBannerType.equals("")){
            mCursor = BannerAd.getBannerAdsList();
        }else{
            mCursor = BannerAd.getBannerAdsListByBannerType(mBannerType);
        }
        ArrayList<BannerAd> splashAdsArrayList = BannerAd.getBannerAds(mCursor);
        // The view is made visible even when there are no ads; the first run then finds the list
        // empty and stops.
        mSplashAdImageView.setVisibility(View.VISIBLE);
        Iterator<BannerAd> itr = splashAdsArrayList.iterator();
        while (itr.hasNext()) {
            QL.with(this).d("getting ad: " + itr.next().getString("bannerAdId"));
        }
        // If there's already a task launched, shut down it immediately
        if (mTask != null) {
            mHandler.removeCallbacks(mTask);
        }
        mTask = new LoadNewAdTask(splashAdsArrayList);
        QL.with(this).d("starting new task!");
        // The first ad appears only after the default splash duration, so the view keeps its
        // current image until then.
        mHandler.postDelayed(mTask, mDelayMillis);
    }

    public void stopRotate() {
        if (mCursor != null)
            mCursor.close();

        QL.with(this).d("stopRotate()");
        
        // The fade-out listener does nothing, and the view is set to GONE right after the
        // animation starts.
        Animation fadeoutAnimation = AnimationUtils.loadAnimation(mContext,
                R.anim.fade_out);
        fadeoutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        // If there's already a task launched, shut down it immediately
        if (mTask != null) {
            mHandler.removeCallbacks(mTask);
        }

        mSplashAdImageView.startAnimation(fadeoutAnimation);
        mSplashAdImageView.setVisibility(View.GONE);
        // This message is sent on every call, including calls the task makes when the ads run out
        // or an image is missing.
        mFinishHandler.sendEmptyMessage(HANDLER_SPLASH_ADS_FINISHED);
    }

    private class LoadNewAdTask implements Runnable {
        private static final String SPLASH_PREF = "splash_pref";
        private static final String SPLASH_PREF_KEY_AD_ID = "key_ad_splash_id";
        private ArrayList<BannerAd> mSplashAdsArrayList;
        private Iterator<BannerAd> mIterator;

        public LoadNewAdTask(ArrayList<BannerAd> splashAdsArrayList) {
            SharedPreferences settings = mContext.getSharedPreferences(SPLASH_PREF, Context.MODE_PRIVATE);
            String lastAdId = settings.getString(SPLASH_PREF_KEY_AD_ID, "");
            QL.with(this).d("last saved AdId is: " + lastAdId);
            mSplashAdsArrayList = splashAdsArrayList;
            if (mSplashAdsArrayList != null) {
                mIterator = mSplashAdsArrayList.iterator();
                // As in the banner rotator, the iterator is moved just past the stored id, and it
                // restarts from the first ad when that id is missing or was the last one.
                if (lastAdId != null && !TextUtils.isEmpty(lastAdId.trim())) {
                    while (mIterator.hasNext()) {
                        if (mIterator.next().getString("bannerAdId").equals(lastAdId)) {
                            QL.with(this).d("has found " + lastAdId);
                            break;
                        }
                    }
                    if (!mIterator.hasNext()) {
                        mIterator = mSplashAdsArrayList.iterator();
                    }
                }
            }
        }

        @Override
        public void run() {
            // An empty list ends the splash on the first run.
            if (mSplashAdsArrayList.size() <= 0) {
                stopRotate();
            } else {
                // Either the end of the list or the count limit ends the splash, and the iterator
                // never wraps. For example, with ads A, B, C, A stored and nbSplash 3, only B and
                // C show before hasNext becomes false.
                if (mIterator.hasNext() && mNextSplashNumber <= mNbSplash) {

                    BannerAd bannerAd = mIterator.next();
                    AQuery aQuery = new AQuery(mContext);
                    String imageUrl = bannerAd.getImageUrl();
                    QL.with(this).d("display new ad: " + bannerAd.getString("bannerAdId"));
                    storeBannerAdId(bannerAd.getString("bannerAdId"));
                    // The counter starts at 1 and is checked before an ad is taken, so nbSplash =
                    // 3 shows 3 ads.
                    mNextSplashNumber++;

                    //Checks if there's an image to load
                    if (imageUrl == null || TextUtils.isEmpty(imageUrl.trim())) {
                        // An ad without an image ends the whole splash, even if more ads and count
                        // remain.
                        stopRotate();
                    } else {
                        // Load splash image
                        aQuery.id(mSplashAdImageView).image(imageUrl, true, true, Globals.CUSTOM.SCREEN_WIDTH, R.drawable.splash);
                        // The interval is read as text in seconds, so "4" posts the next run after
                        // 4000 ms. A null, empty or "0" value uses mDelayMillis, and non-numeric
                        // text makes parseLong throw.
                        String rotationTime = bannerAd.getString("rotateInterval");
                        // If splash time was configure, use it, otherwise use
                        // default value
                        if (rotationTime == null || rotationTime.length() == 0 || rotationTime.equals("0")) {
                            mHandler.postDelayed(this, mDelayMillis);
                        } else {
                            mHandler.postDelayed(this, Long.parseLong(rotationTime) * 1000);
                        }
                    }
                } else {
                    mSplashAdImageView.setVisibility(View.GONE);
                    stopRotate();
                }
            }
        }

        private void storeBannerAdId(String id) {
            SharedPreferences settings = mContext.getSharedPreferences(SPLASH_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            QL.with(this).d("saving: " + id);
            editor.putString(SPLASH_PREF_KEY_AD_ID, id);
            editor.commit();
        }
    }
}
