/*
 * Cycles banner ads through one ImageView on a Handler. startRotate queries BannerAd rows, either
 * all of them or those of one banner type, and hides the view when none exist. Otherwise it posts
 * a LoadNewAdTask, which shows one ad, stores its id in shared preferences and reposts itself
 * after the ad's interval. The stored id lets a new rotation resume after the last ad shown.
 * stopRotate removes pending posts, sets isStopped and closes the cursor; clicking the banner
 * opens its link and reports an analytics event.
 */
package com.dralatix.conference.ad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.model.BannerAd;
import com.dralatix.tools.log.QL;

import java.util.ArrayList;
import java.util.Iterator;

public class RotatingBannerAds {
	private Handler mHandler;
	private Cursor mCursor;
	private Context mContext;
	private ImageView mBannerAdImageView;
	/**
	 * An empty type means banners of every type are loaded.
	 */
	private String mBannerType = "";
	/**
	 * run checks this flag first, so a task that still executes after stopRotate does nothing and
	 * does not repost itself.
	 */
	private boolean isStopped = false;
	private BannerAdCallback mCallback;
	private LoadNewAdTask mTask;
	/**
	 * This is static, so an interval set by one ad carries over to later ads and other instances
	 * that have none. For example, an ad with rotateInterval 5 sets 5000 ms, and a following ad
	 * with 0 keeps 5000.
	 */
	private static long mDelayMillis = 2000;
	private AQuery aq;

	public interface BannerAdCallback {
		public void onBannerAdClick(String bannerId, String url,
				String bannerTitle);

		public void onBannerAdChange(String bannerId);

		public String getOnBannerAdClickAnalyticsEvent();
	}

	public RotatingBannerAds(Context context, ImageView bannerAdImageView,
			BannerAdCallback callback) {
		mContext = context;
		mHandler = new Handler();
		mBannerAdImageView = bannerAdImageView;
		mBannerType = "";
		aq = new AQuery(context);
		mCallback = callback;
	}

	public RotatingBannerAds(Context context, ImageView bannerAdImageView,
			String bannerType, BannerAdCallback callback) {
		mContext = context;
		mHandler = new Handler();
		mBannerAdImageView = bannerAdImageView;
		mBannerType = bannerType;
		aq = new AQuery(context);
		mCallback = callback;
	}

	public void startRotate() {
		QL.with(this).i("startRotate()");
		isStopped = false;
		// Any earlier rotation is cancelled and its cursor closed before the new query, so calling
		// startRotate twice does not leave two tasks reposting.
		if (mTask != null) {
			mHandler.removeCallbacks(mTask);
			mTask = null;
		}
		if (mCursor != null) {
			mCursor.close();
		}
		if (TextUtils.isEmpty(mBannerType)) {
			mCursor = BannerAd.getBannerAdsList();
		} else {
			mCursor = BannerAd.getBannerAdsListByBannerType(mBannerType);
		}
		// The cursor is kept in mCursor and closed on the next startRotate or on stopRotate.
		ArrayList<BannerAd> bannerAdsArrayList = BannerAd
				.getBannerAds(mCursor);
		if (bannerAdsArrayList.size() <= 0) 
			mBannerAdImageView.setVisibility(View.GONE);
		else{
			mBannerAdImageView.setVisibility(View.VISIBLE);
			Iterator<BannerAd> itr = bannerAdsArrayList.iterator();
			while (itr.hasNext()) {
				QL.with(this).d(
						"getting ad: " + itr.next().getString("bannerAdId"));
			}
			if (mTask != null) {
				mTask = null;
			}
			mTask = new LoadNewAdTask(bannerAdsArrayList);
			QL.with(this).i("starting new BannerAd task!");
			// A 1 ms delay shows the first ad almost at once instead of after a full interval.
			mHandler.postDelayed(mTask, 1);// imediatly
		}
	}

	public void stopRotate() {
		QL.with(this).i("stopRotate()");

		if (mTask != null) {
			mHandler.removeCallbacks(mTask);
		}
		isStopped = true;
		mTask = null;
		if (mCursor != null) {
			mCursor.close();
		}

	}

	/**
	 * Static method to determine if there are any banners to rotate
	 */
	public static boolean hasBannersToLoad(String bannerType) {
		// It opens and closes its own cursor and touches no instance state, so it can be called
		// before any rotator exists.
		boolean hasBannersToLoad;
		if(TextUtils.isEmpty(bannerType)){
			Cursor cursor = BannerAd.getBannerAdsList();
			hasBannersToLoad = cursor.getCount() > 0;
			cursor.close();
		}else{
			Cursor cursor = BannerAd.getBannerAdsListByBannerType(bannerType); 
			hasBannersToLoad = cursor.getCount() > 0;
			cursor.close();
		}		

		return hasBannersToLoad;

	}

	private class LoadNewAdTask implements Runnable {
		private static final String BANNER_PREF = "banner_pref";
		private static final String BANNER_PREF_KEY_AD_ID = "key_ad_id";
		private ArrayList<BannerAd> mBannerAdsArrayList;
		private Iterator<BannerAd> mIterator;

		public LoadNewAdTask(ArrayList<BannerAd> bannerAdsArrayList) {
			SharedPreferences settings = mContext.getSharedPreferences(
					BANNER_PREF, Context.MODE_PRIVATE);
			String lastAdId = settings.getString(BANNER_PREF_KEY_AD_ID, "");
			QL.with(this).i("last saved AdId is: " + lastAdId);
			mBannerAdsArrayList = bannerAdsArrayList;
			if (mBannerAdsArrayList != null) {
				mIterator = mBannerAdsArrayList.iterator();
				// This advances the iterator just past the last ad shown, so the next run shows
				// the ad after it. For example, with ads A, B, C and B stored, the iterator stops
				// before C. If the id is missing or was the last ad, hasNext is false and the
				// iterator restarts at the first ad.
				if (lastAdId != null && !TextUtils.isEmpty(lastAdId.trim())) {
					while (mIterator.hasNext()) {
						if (mIterator.next().getString("bannerAdId")
								.equals(lastAdId)) {
							QL.with(this)
									.i("has found banner " + lastAdId);
							break;
						}
					}
					if (!mIterator.hasNext()) {
						mIterator = mBannerAdsArrayList.iterator();
					}
				}
			}
		}

		@Override
		public void run() {
			if (!isStopped) {
				if (mBannerAdsArrayList.size() > 0) {
					if (mIterator.hasNext()) {
						BannerAd bannerAd = mIterator.next();
						// A zero or negative interval leaves the previous mDelayMillis in place.
						if (bannerAd.getInt("rotateInterval") > 0) {
							mDelayMillis = bannerAd.getInt("rotateInterval") * 1000;
						}
						String webUrl = bannerAd.getString("link");
						String imageUrl = bannerAd.getImageUrl();
						// When the row has no title column, the title falls back to "banner ad".
						String bannerTitle = bannerAd.hasColumn("title")?bannerAd
								.getString("title"):"banner ad";
						String bannerId = bannerAd.getString("bannerAdId");
						QL.with(this).i("display new ad: " + bannerAd.getObjectId());
						storeBannerAdId(bannerAd.getString("bannerAdId"));
						mBannerAdImageView.setOnClickListener(new BannerClickListener(bannerId, webUrl, bannerTitle));
						if (imageUrl != null && !TextUtils.isEmpty(imageUrl.trim())) {
							// AQuery loads the image with memory and file caching on and a target
							// width of 0, using the placeholder as its fallback.
							aq.id(mBannerAdImageView).image(imageUrl,
									true, true, 0,
									R.drawable.image_banner_placeholder);
						} else {
							mBannerAdImageView.setImageResource(R.drawable.image_banner_placeholder);
						}
						// The callback must be non-null whenever ads exist, because it is called
						// here without a check; only onClick allows a null callback.
						mCallback.onBannerAdChange(bannerId);
						mHandler.postDelayed(this, mDelayMillis);
					} else {
						// At the end of the list the iterator wraps and the task reposts with no
						// delay, so the first ad follows the last without an extra wait.
						mIterator = mBannerAdsArrayList.iterator();
						mHandler.postDelayed(this, 0);
					}
				}
			}
		}

		private void storeBannerAdId(String id) {
			SharedPreferences settings = mContext.getSharedPreferences(BANNER_PREF, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			QL.with(this).i("BannerAd saved: " + id);
			editor.putString(BANNER_PREF_KEY_AD_ID, id);
			editor.commit();
		}
	}
	
	private class BannerClickListener implements View.OnClickListener{
		private String mWebUrl;
		private String mBannerTitle;
		private String mBannerId;
		
		public BannerClickListener(String bannerAdId, String url, String bannerTitle){
			this.mWebUrl = url;
			this.mBannerTitle = bannerTitle;
			this.mBannerId = bannerAdId;
		}

		@Override
		public void onClick(View v) {
			if(mWebUrl != null && !TextUtils.isEmpty(mWebUrl.trim())){
				Intent i = new Intent(Intent.ACTION_VIEW);
				if (!mWebUrl.startsWith("http")) mWebUrl = "http://" + mWebUrl;
				i.setData(Uri.parse(mWebUrl));
				// The analytics source is "HomeView" unless a callback supplies its own event
				// name.
				String source = "HomeView";
				if(mCallback != null){
					source = mCallback.getOnBannerAdClickAnalyticsEvent();
				}
				QuickAnalytics.reportEvent("BannerAdClick", mBannerId, source);
				mContext.startActivity(i);
			}
		}
		
	}
}
