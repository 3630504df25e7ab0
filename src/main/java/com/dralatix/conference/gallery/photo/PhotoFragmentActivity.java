/*
 * Pages through the photos of one gallery, or of all galleries when the intent has no "ID" extra,
 * with one PhotoFragment per page. onCreate must run setupActivity before bindContents: the first
 * resolves the gallery and finds the pager and empty view, and the second queries the photo
 * cursor, builds the adapter and sets the title. The cursor and photo list live as long as the
 * activity and are released in onDestroy. A photo can be chosen by record id from the launching
 * intent or from the thumbnails screen through onActivityResult; either way moveToPhoto finds its
 * index and the pager scrolls there.
 */
package com.dralatix.conference.gallery.photo;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.gallery.photo.adapter.PhotoFragmentAdapter;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Gallery;
import com.dralatix.quickstart.model.Photo;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class PhotoFragmentActivity extends PhotoPagerParentActivity {

    private static String TAG = PhotoFragmentActivity.class.getName();

    private Gallery mGallery;
    private AQuery aq;
    private ViewPager mPager;
    private PhotoFragmentAdapter mAdapter;
    /**
     * NUM_ITEMS belongs to this instance. It is set in bindContents and read by
     * setActivityTitle for the "n / total" title.
     */
    private int NUM_ITEMS = 0;

    /**
     * True when no gallery id was passed; mGallery stays null in exactly that case, and
     * bindContents relies on this to pick its query.
     */
    private boolean mShowAll = false;

    private Cursor mCursor;
    protected ArrayList<Photo> mPhotos;

    protected View mEmptyDetailsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.photo_pager_fragment);

        if (!Globals.isOnline(this)) {
            ActivityUtility.showMissingInternetToast(this);
        }

        this.setupActivity();
        this.styleViews();
        this.bindContents();

        // Runs after bindContents because moveToPhoto searches mPhotos, which is only filled
        // there.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(QMBundleKeys.PHOTO_RECORD_ID)) {
            long _id = bundle.getLong(QMBundleKeys.PHOTO_RECORD_ID);
            moveToPhoto(_id);
        }
    }

    @Override
    public void setupActivity() {
        super.setupActivity();

        // Bring in the data
        Bundle bundle = getIntent().getExtras();
        // The gallery comes from the "ID" extra; PHOTO_RECORD_ID, read in onCreate, is a separate
        // extra naming the photo to open.
        if (bundle != null && bundle.containsKey("ID")) {
            long _id = bundle.getLong("ID");
            this.mGallery = new Gallery(_id);
        } else {
            this.mShowAll = true;
        }
        this.aq = new AQuery(this);
        this.mPager = (ViewPager) this.findViewById(R.id.pager);
        this.mEmptyDetailsView = findViewById(R.id.emptyDetailsView);

        // The empty view is optional in the layout; when present it gets the no-photos icon, a
        // blank title and the localized empty-gallery message, with the string resource as
        // fallback.
        if (mEmptyDetailsView != null) {
            ImageView iconImageView = (ImageView) mEmptyDetailsView.findViewById(R.id.background_icon_imageView);
            TextView titleTextView = (TextView) mEmptyDetailsView.findViewById(R.id.title_textView);
            TextView subtitleTextView = (TextView) mEmptyDetailsView.findViewById(R.id.subtitle_textView);

            iconImageView.setImageResource(R.drawable.bg_gallery_no_photos);

            TextUtility.setTextStylePrimary(titleTextView);
            TextUtility.setTextStylePrimary(subtitleTextView);

            TextUtility.setText(titleTextView, "");
            TextUtility.setText(subtitleTextView, L.getString(L.LABEL_EMPTY_GALLERY_MESSAGE, this.getString(R.string.LABEL_EMPTY_GALLERY_MESSAGE)));
        }
    }

    @Override
    public void onDestroy() {
        // Both are released before super.onDestroy(); the cursor stays open until here because
        // mPhotos was built from it.
        if (this.mGallery != null) {
            mGallery.invalidate();
        }
        if (this.mCursor != null) {
            this.mCursor.close();
        }
        super.onDestroy();
    }

    @Override
    protected void bindContents() {
        // Get all the photos
        if (this.mShowAll) {
            this.mCursor = Photo.getAllPhoto();
        } else {
            mCursor = Photo.getPhotosByGalleryId(this.mGallery.getString("galleryId"));
        }

        this.mPhotos = Photo.getPhotos(mCursor);

        if (mPhotos.size() > 0) {
            this.NUM_ITEMS = mPhotos.size();
        } else {
            this.NUM_ITEMS = 0;
        }
        this.mAdapter = new PhotoFragmentAdapter(this.getSupportFragmentManager(), this.NUM_ITEMS, this.mPhotos);
        this.mPager.setAdapter(this.mAdapter);
        this.mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fires repeatedly while dragging, so the title follows the first visible page:
                // position 2 with 12 photos gives "3 / 12".
                PhotoFragmentActivity.this.setActivityTitle("" + (position + 1));
            }

            @Override
            public void onPageSelected(int position) {
                // Reports the newly selected photo's gallery id and object id under the same
                // analytics name that moveToPhoto uses, with a different action string.
                PhotoFragmentActivity.this.reportAnalyticsWithName("Gallery", "delete:secondary",
                        PhotoFragmentActivity.this.mPhotos.get(position).getString("galleryId"),
                        PhotoFragmentActivity.this.mPhotos.get(position).getObjectId());
            }
        });

        // With no photos the pager is hidden and the empty view is shown; setActivityTitle ignores
        // its argument when NUM_ITEMS is 0, so the title is "Gallery" either way.
        if (this.mPhotos.size() == 0) {
            this.mPager.setVisibility(View.GONE);
            this.mEmptyDetailsView.setVisibility(View.VISIBLE);
            this.setActivityTitle("Gallery");
        } else {
            this.mPager.setVisibility(View.VISIBLE);
            this.mEmptyDetailsView.setVisibility(View.GONE);
            this.setActivityTitle("1");
        }
    }

    @Override
    public void setActivityTitle(String _title) {
        // Every title goes through here, from the pager listener, bindContents and PhotoFragment;
        // with 7 photos, "3" becomes "3 / 7".
        if (this.NUM_ITEMS == 0) {
            super.setTitle("Gallery");
        } else {
            super.setTitle(_title + " / " + this.NUM_ITEMS);
        }
    }

    @Override
    protected void styleViews() {

    }

    protected void showHideHeaderBar() {
        if (this.getSupportActionBar().isShowing()) {
            this.getSupportActionBar().hide();
        } else {
            this.getSupportActionBar().show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch (requestCode) {
            // thumbnails screen
            case 131:
                // 131 is the request code that launchThumbnailsScreen passes. Only RESULT_OK
                // carries a chosen photo, so a back press there, which returns RESULT_CANCELED,
                // leaves the pager where it was.
                if (resultCode == RESULT_OK) {
                    Bundle bundle = imageReturnedIntent.getExtras();
                    long _id = bundle.getLong("ID");
                    this.moveToPhoto(_id);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Scans for the first photo whose "_id" equals the given id; if none matches, neither the
     * pager nor analytics is touched. In all-photos mode the analytics gallery id is empty.
     */
    protected void moveToPhoto(long _id) {

        for (int i = 0; i < this.mPhotos.size(); i++) {
            Photo photo = this.mPhotos.get(i);
            if (photo.getInt("_id") == _id) {
                this.moveToPosition(i);
                this.reportAnalyticsWithName("Gallery", "delete:primary", this.mGallery != null ? this.mGallery.getObjectId() : "", photo.getObjectId());
                break;
            }
        }
    }

    /**
     * setCurrentItem is posted to a Handler on the calling thread, so it runs after the current
     * callback, such as onCreate, has returned and the pager has its adapter.
     */
    public void moveToPosition(final int position) {

        Runnable r = new Runnable() {
            @Override
            public void run() {

                PhotoFragmentActivity.this.mPager.setCurrentItem(position);
            }
        };
        final Handler h = new Handler();
        h.post(r);
    }

    /**
     * Passes the gallery's row id under "ID" so the thumbnails screen shows the same gallery, or
     * nothing so it shows every photo; 131 ties the result back to onActivityResult.
     */
    private void launchThumbnailsScreen() {

        Bundle bundle = new Bundle();
        if (this.mGallery != null) {
            bundle.putLong("ID", this.mGallery.getId());
        }
         launchDetailsActivityForResult(this, bundle, "ThumbnailsDetails", 131);
        this.reportAnalytics("GalleryDetailsView", this.mGallery != null ? this.mGallery.getString("galleryId") : "", "ALL");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.gallery:
                this.launchThumbnailsScreen();
                break;
            case R.id.photo_upload:
                this.showUploadOptions();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    protected boolean getMenuItemIsVisible(int menuId, QMHeader header) {
        boolean isVisible;
        switch (menuId) {
            case R.id.gallery:
                // The thumbnails menu item appears only when there is at least one photo to pick.
                isVisible = mPhotos.size() > 0 ? true : false;
                break;
            default:
                isVisible = super.getMenuItemIsVisible(menuId, header);
                break;
        }
        return isVisible;
    }

    @Override
    public String[] getAnalyticsParams() {
        // Returns the gallery object id and the first photo's object id, with an empty string for
        // whichever is absent.
        String photoId = "";
        if (PhotoFragmentActivity.this.mPhotos.size() > 0) {
            Photo photo = PhotoFragmentActivity.this.mPhotos.get(0);
            photoId = photo.getObjectId();
        }
        return new String[] { this.mGallery != null ? this.mGallery.getObjectId() : "", photoId };
    }

    @Override
    public void refresh() {

    }

	@Override
	public void onResume() {
		super.onResume();
				// The stable-layout flag keeps the pager's layout from shifting as system bars
				// show or hide; the check limits it to HONEYCOMB and later.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
				}
				
	}
}
