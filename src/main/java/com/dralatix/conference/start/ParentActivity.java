package com.dralatix.conference.start;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.ad.RotatingBannerAds;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

/**
 * Base of the home screen: the event logo, a grid with one icon and title per visible component
 * (in component order, HOME_NUMBER_OF_COLUMNS to a row) and rotating banner ads. The subclass
 * decides what a tapped icon does.
 */
public abstract class ParentActivity extends QMActivity implements RotatingBannerAds.BannerAdCallback {

	/**
	 * The icon views of the grid. Setting it to null makes the next bindContents build the grid
	 * again, e.g. after a locale change.
	 */
	protected ArrayList<View> mainIconViews;

	protected ViewGroup mMainIconsLayout;
	protected ImageView mBannerAdImageView;
	protected RotatingBannerAds mBanners;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_event);
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mMainIconsLayout = (ViewGroup) findViewById(R.id.mainIconsLayout);
		mBannerAdImageView = (ImageView) findViewById(R.id.mainBannerAd);
		if (mBanners == null && mBannerAdImageView != null) {
			mBanners = new RotatingBannerAds(this, mBannerAdImageView, this);
		}
		ImageView logo = (ImageView) findViewById(R.id.mainHeaderView);
		Drawable logoDrawable = DrawableUtility.getDrawable(this, "image_main_logo");
		if (logo != null && logoDrawable != null) {
			logo.setImageDrawable(logoDrawable);
		}
	}

	@Override
	protected void bindContents() {
		if (mainIconViews == null && mMainIconsLayout != null) {
			mainIconViews = new ArrayList<View>();
			mMainIconsLayout.removeAllViews();
			int columns = Math.max(1, Globals.SETTINGS.HOME_NUMBER_OF_COLUMNS);
			LinearLayout row = null;
			for (int i = 0; i < QMComponent.getComponentSize(); i++) {
				QMComponent component = QMComponent.getComponentWithIndex(i);
				if (QMComponent.isComponentInvisible(component)) {
					continue;
				}
				if (mainIconViews.size() % columns == 0) {
					row = new LinearLayout(this);
					row.setOrientation(LinearLayout.HORIZONTAL);
					row.setWeightSum(columns);
					mMainIconsLayout.addView(row, new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				View iconView = createMainIconView(component, i);
				row.addView(iconView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
				mainIconViews.add(iconView);
			}
		}
	}

	/**
	 * The component's icon above its title; a tap goes to getMainIconOnClickListener(index).
	 */
	private View createMainIconView(QMComponent component, int index) {
		TextView iconView = new TextView(this);
		iconView.setGravity(Gravity.CENTER);
		iconView.setPadding(4, 12, 4, 12);
		Drawable icon = DrawableUtility.getDrawable(this, component.getIcon(), R.drawable.icon);
		iconView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		TextUtility.setText(iconView, component.getTitle());
		TextUtility.setTextColor(iconView, QMDefaultStyleSheet.getPrimaryColor());
		iconView.setOnClickListener(getMainIconOnClickListener(index));
		return iconView;
	}

	/**
	 * What a tap on the icon of the component at index does.
	 */
	protected abstract View.OnClickListener getMainIconOnClickListener(int index);

	@Override
	protected void onStart() {
		super.onStart();
		if (mBanners != null) {
			mBanners.startRotate();
		}
	}

	@Override
	protected void onStop() {
		if (mBanners != null) {
			mBanners.stopRotate();
		}
		super.onStop();
	}

	/**
	 * Each shown ad is reported under "Banner Ads" with the screen's analytics event.
	 */
	@Override
	public void onBannerAdChange(String bannerId) {
		reportAnalyticsWithName("Banner Ads", "details:primary", bannerId, getOnBannerAdClickAnalyticsEvent());
	}

	/**
	 * The banner opens its own link; nothing more is done here.
	 */
	@Override
	public void onBannerAdClick(String bannerId, String url, String bannerTitle) {
	}
}
