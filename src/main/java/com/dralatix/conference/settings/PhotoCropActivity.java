/*
 * Reads the image path from the intent, loads its bitmap through an ImageBitmapLoader run by the
 * support LoaderManager, and shows it. Done returns RESULT_OK with the path unchanged.
 */
package com.dralatix.conference.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.qmactivity.QMActivity;

/**
 * Shows the chosen photo (QMBundleKeys.PHOTO_IMAGE_PATH) and, on Done, hands its path back to the
 * caller under the same key.
 */
public class PhotoCropActivity extends QMActivity implements LoaderManager.LoaderCallbacks<Bitmap> {

	private String mImagePath;
	private ImageView mImageView;
	private Button mDoneButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImagePath = getIntent().getStringExtra(QMBundleKeys.PHOTO_IMAGE_PATH);
		setContentView(R.layout.photo_crop);
		setupActivity();
		styleViews();
		bindContents();
		// initLoader comes last because onCreateLoader reads mImagePath and onLoadFinished writes
		// into mImageView, and both are set above. Loader id 0 lets an existing loader be reused
		// when the activity is recreated.
		getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mImageView = (ImageView) findViewById(R.id.photoCropImageView);
		mDoneButton = (Button) findViewById(R.id.photoCropDoneButton);
	}

	@Override
	protected void styleViews() {
	}

	@Override
	protected void bindContents() {
		mDoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The returned path is the one received; this screen does not change the image
				// file.
				setResult(RESULT_OK, new Intent().putExtra(QMBundleKeys.PHOTO_IMAGE_PATH, mImagePath));
				finish();
			}
		});
	}

	@Override
	public Loader<Bitmap> onCreateLoader(int id, Bundle args) {
		return new ImageBitmapLoader(this, mImagePath);
	}

	@Override
	public void onLoadFinished(Loader<Bitmap> loader, Bitmap bitmap) {
		mImageView.setImageBitmap(bitmap);
	}

	@Override
	public void onLoaderReset(Loader<Bitmap> loader) {
		// On reset, the loader's bitmap is dropped from the view so the view no longer holds it.
		mImageView.setImageBitmap(null);
	}
}
