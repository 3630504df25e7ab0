/*
 * Shows one announcement, read from the row whose key arrives as the long "ID" extra. onCreate
 * builds the model, sets the layout, then calls setupActivity, bindContents and styleViews in that
 * order. Views are looked up first, then filled with the title, the description as HTML, the date
 * and the image, then coloured from the default style sheet. The model is invalidated when the
 * activity is destroyed.
 */
package com.dralatix.conference.announcement;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Announcement;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

/**
 * Details screen for one announcement, chosen by the "ID" extra (its _id row key): its image,
 * title, date and the description as HTML.
 */
public class AnnouncementDetailsActivity extends QMDetailsActivity {

	private ImageView mImageView;
	private TextView mTitleTextView;
	private TextView mDateTextView;
	private TextView mDescriptionTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras() is used directly, so the launching intent must carry extras that include
		// "ID".
		long _id = getIntent().getExtras().getLong("ID");
		// The model is stored in the inherited field that bindContents, the analytics parameters
		// and onDestroy all read.
		mDetailObject = new Announcement(_id);
		setContentView(R.layout.announcement_details);

		// This must follow setContentView, because findViewById only finds views once the layout
		// is set. bindContents and styleViews need the fields that setupActivity assigns.
		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mImageView = (ImageView) findViewById(R.id.announcementDetailsImage);
		mTitleTextView = (TextView) findViewById(R.id.announcementDetailsTitle);
		mDateTextView = (TextView) findViewById(R.id.announcementDetailsDate);
		mDescriptionTextView = (TextView) findViewById(R.id.announcementDetailsDescription);
	}

	@Override
	protected void bindContents() {
		TextUtility.setText(mTitleTextView, mDetailObject.getString(Announcement.Title));
		TextUtility.setHtmlTextInTextView(mDescriptionTextView, mDetailObject.getString(Announcement.Description));

		// The same date text as the announcement's row in the list.
		TextUtility.setText(mDateTextView, DateTimeExtensions.showDelayedTimeFromDateTimeForActivityFeed(
				DateTimeExtensions.convertToUnixTimestamp(mDetailObject.getString(Announcement.ScheduledTime), mDetailObject.getString(Announcement.ScheduledDate), "H:mm:ss"), "MMM d"));

		// As on the activity feed card, the image is hidden when there is no URL.
		String imageUrl = mDetailObject.getString(Announcement.AnnouncementImageUrl);
		if (!TextUtility.isEmpty(imageUrl)) {
			// AQuery loads the image into the view asynchronously. The two true arguments turn on
			// its memory cache and its file cache.
			new AQuery(this).id(mImageView).image(imageUrl, true, true);
		} else {
			mImageView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void styleViews() {
		TextUtility.setTextColor(mTitleTextView, QMDefaultStyleSheet.getPrimaryColor());
		TextUtility.setTextColor(mDateTextView, QMDefaultStyleSheet.getSecondaryColor());
		TextUtility.setTextColor(mDescriptionTextView, QMDefaultStyleSheet.getSecondaryColor());
	}

	@Override
	public String[] getAnalyticsParams() {
		// Analytics gets one parameter: the announcement's object id.
		return new String[] { mDetailObject.getObjectId() };
	}

	@Override
	protected void onDestroy() {
		// Invalidates the model built in onCreate before the base class tears the activity down.
		mDetailObject.invalidate();
		super.onDestroy();
	}
}
