/*
 * Loads one info booth from the "ID" long extra and shows its title, then looks up the first
 * landmark with a valid map for that booth. Without a landmark, the location line and the map
 * button are hidden. onCreate sets the layout before setupActivity finds the views, and
 * bindContents fills those views before styleViews colours them. The booth record and any landmark
 * are invalidated when the screen is destroyed.
 */
package com.dralatix.conference.infobooth.details;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.InfoBooth;
import com.dralatix.quickstart.model.Landmark;
import com.dralatix.utility.TextUtility;

/**
 * Details screen for one info booth, chosen by the "ID" extra: its title and, when a landmark
 * marks the booth on a map, where it is, with a button that opens that map.
 */
public class InfoBoothDetailsActivity extends QMDetailsActivity {

	private TextView mTitleTextView;
	private TextView mLocationTextView;
	private Button mMapButton;
	private Landmark mLandmark;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras() is read without a null check, so the caller must pass the "ID" extra, as the
		// info booth list's row click does.
		long _id = getIntent().getExtras().getLong("ID");
		mDetailObject = new InfoBooth(_id);
		setContentView(R.layout.summary_details);

		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mTitleTextView = (TextView) findViewById(R.id.summaryTitle);
		mLocationTextView = (TextView) findViewById(R.id.summaryBody);
		mMapButton = (Button) findViewById(R.id.summaryDetailsButton);
	}

	@Override
	protected void bindContents() {
		TextUtility.setText(mTitleTextView, mDetailObject.getString("title"));

		// The lookup uses the info booth table type and the booth's object id; a null result means
		// no map shows this booth.
		mLandmark = Landmark.getFirstLandmarkWithValidMapByTableTypeAndId(Landmark.TABLE_INFOBOOTH, mDetailObject.getObjectId());
		if (mLandmark == null) {
			mLocationTextView.setVisibility(View.GONE);
			mMapButton.setVisibility(View.GONE);
		} else {
			TextUtility.setText(mLocationTextView, L.getString(L.LABEL_LOCATION, getString(R.string.LABEL_LOCATION)) + ": " + mLandmark.getString("description"));
			TextUtility.setText(mMapButton, getString(R.string.menu_map));
			mMapButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// The map screen gets the landmark's row id under the same "ID" key that this
					// screen reads.
					bundle.putLong("ID", mLandmark.getId());
					launchDetailsActivity(bundle, "InteractiveMapDetails");
				}
			});
		}
	}

	@Override
	protected void styleViews() {
		TextUtility.setTextColor(mTitleTextView, QMDefaultStyleSheet.getPrimaryColor());
		TextUtility.setTextColor(mLocationTextView, QMDefaultStyleSheet.getSecondaryColor());
	}

	@Override
	public String[] getAnalyticsParams() {
		return new String[] { mDetailObject.getObjectId() };
	}

	@Override
	protected void onDestroy() {
		// mLandmark stays null when no landmark was found, so only one that was found is
		// invalidated.
		if (mLandmark != null) {
			mLandmark.invalidate();
		}
		mDetailObject.invalidate();
		super.onDestroy();
	}
}
