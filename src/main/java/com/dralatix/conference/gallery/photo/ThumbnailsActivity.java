/*
 * Shows the photos of one gallery, or of all galleries when no "ID" extra is given, as a grid of
 * thumbnails, and returns the tapped photo's record id to the caller. onCreate resolves the
 * gallery and finds the grid. onStart then queries a fresh cursor each time the activity becomes
 * visible, closing the previous one first, and gives it to a CursorAdapter. A tap finishes with
 * RESULT_OK and the id under "ID"; the back key finishes with RESULT_CANCELED instead.
 */
package com.dralatix.conference.gallery.photo;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.model.Gallery;
import com.dralatix.quickstart.model.Photo;

public class ThumbnailsActivity extends QMActivity {

    private AQuery aq;

    private GridView mGridView;
    private Gallery mGallery;
    private Cursor mCursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.aq = new AQuery(this);

        this.setContentView(R.layout.photo_thumbnail);

        this.setupActivity();

        // Found here, before onStart runs, because bindContents sets its adapter.
        this.mGridView = (GridView) this.findViewById(R.id.myGrid);
    }

    @Override
    public void onStart() {

        super.onStart();
        this.bindContents();
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("ID")) {
            long _id = bundle.getLong("ID");
            this.mGallery = new Gallery(_id);
        }
    }

    @Override
    protected void bindContents() {
        // The old cursor is closed before the new query, so repeated onStart calls keep only one
        // cursor open.
        if (this.mCursor != null) {
            this.mCursor.close();
        }
        if (this.mGallery == null) {
            this.mCursor = Photo.getAllPhoto();
        } else {
            this.mCursor = Photo.getPhotosByGalleryId(this.mGallery.getString("galleryId"));
        }
        this.mGridView.setAdapter(new ImageAdapter(this, this.mCursor));
    }

    @Override
    protected void onDestroy() {
        if (this.mCursor != null) {
            this.mCursor.close();
            this.mCursor = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key is handled; it cancels explicitly so the caller's result handler sees
        // no selection.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            this.setResult(RESULT_CANCELED, intent);
            this.finish();
            return true;
        }
        return false;
    }

    public class ImageAdapter extends CursorAdapter {
        private Context mContext;

        public ImageAdapter(Context context, Cursor c) {
            super(context, c);
            this.mContext = context;
        }

        /**
         * Also runs for recycled cells, so the tag and image are reset to the current row. The tag
         * is a Long here and a String in newView, and the click handler accepts both through
         * toString().
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ImageView imageView = (ImageView) view.findViewById(R.id.thumbnail);
            Photo photo = new Photo(cursor);
            view.setTag(Long.valueOf(photo.getLong("_id")));
            this.setImage(imageView, photo);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            Photo photo = new Photo(cursor);
            View v = LayoutInflater.from(context).inflate(R.layout.gallery_thumbnail, null);

            DisplayMetrics metrics = ThumbnailsActivity.this.getResources().getDisplayMetrics();
            int densityDpi = metrics.densityDpi;
            // These sizes are raw pixels: 80×80 at exactly DENSITY_MEDIUM, 100×100 at every other
            // density.
            if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
                v.setLayoutParams(new AbsListView.LayoutParams(80, 80));
            } else {
                v.setLayoutParams(new AbsListView.LayoutParams(100, 100));
            }
            v.setPadding(5, 5, 5, 5);
            v.setClickable(true);
            v.setOnClickListener(this.onClick);

            ImageView imageView = (ImageView) v.findViewById(R.id.thumbnail);
            imageView.setAdjustViewBounds(false);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            v.setTag(photo.getString("_id"));

            this.setImage(imageView, photo);

            return v;
        }

        /**
         * Prefers the smallest size, falling back to medium and then large when a URL is empty.
         */
        private void setImage(ImageView imageView, Photo photo) {
            String url = photo.getString("smallImageUrl");
            if (TextUtils.isEmpty(url)) {
                url = photo.getString("mediumImageUrl");
            }
            if(TextUtils.isEmpty(url)){
                url = photo.getString("largeImageUrl");
            }
            ThumbnailsActivity.this.aq.id(imageView).image(url, true, true, 0, R.drawable.image_photo_placeholder);
        }

        /**
         * One listener is shared by every cell; it reads the row id from the tapped cell's tag and
         * finishes with it, and PhotoFragmentActivity uses that id to scroll its pager.
         */
        private View.OnClickListener onClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                long _id = Long.valueOf(v.getTag().toString());
                Bundle bundle = new Bundle();
                bundle.putLong("ID", _id);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                ThumbnailsActivity.this.setResult(RESULT_OK, intent);
                ThumbnailsActivity.this.finish();

            }
        };

    }

    @Override
    protected void styleViews() {

    }
}
