/*
 * Shows one gallery photo on a pager page. The photo id arrives through the fragment arguments,
 * onCreate reads it, and onCreateView loads the matching Photo record and fills the layout. The
 * large image URL is preferred, then the medium one, and AQuery loads it into the image view while
 * driving the spinner; with neither URL the spinner gives way to an "unavailable" label. Both a
 * tap on the page and a missing record call back into PhotoFragmentActivity, so the fragment must
 * be hosted by that activity.
 */
package com.dralatix.conference.gallery.photo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Photo;
import com.dralatix.utility.TextUtility;

public class PhotoFragment extends Fragment {
    private TextView mCaptionTextView;

    private String mPhotoId;

    private TextView qPhotoUnavailableTextView;
    private ImageView photoImageView;
    private ProgressBar qProgressBar;

    private AQuery aq;

    public static final String BUNDLE_KEY_PHOTO_ID = "photoID";

    /**
     * Storing the id in the arguments bundle rather than a field lets the framework hand it back
     * when it recreates the fragment, and onCreate relies on that.
     */
    public static PhotoFragment newInstance(String photoId) {
        PhotoFragment frag = new PhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_PHOTO_ID, photoId);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPhotoId = this.getArguments().getString(BUNDLE_KEY_PHOTO_ID);
        this.aq = new AQuery(this.getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gallery_photo, container, false);

        // When no record matches the id, the views stay as inflated and the title is cleared; the
        // activity then shows "Gallery" if it has no photos, or " / 5" if it has five.
        Photo qPhoto = new Photo(mPhotoId);
        if (qPhoto.exists()) {
            this.qProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
            this.qPhotoUnavailableTextView = (TextView) v.findViewById(R.id.photoUnavailableTextView);
            this.mCaptionTextView = (TextView) v.findViewById(R.id.photoCaptionTextView);
            this.photoImageView = (ImageView) v.findViewById(R.id.picture);

            // Setup views
            this.qProgressBar.setVisibility(View.VISIBLE);
            // Together with the spinner above, this is the loading state; AQuery's progress()
            // hides the spinner when the load ends.
            this.qPhotoUnavailableTextView.setVisibility(View.INVISIBLE);

            if(!TextUtils.isEmpty(qPhoto.getString("largeImageUrl"))){
                String val  = qPhoto.getString("largeImageUrl");
                // A URL that contains either of the two markers but not the size segment gets that
                // segment appended, so ".../photos/42" becomes ".../photos/42/large"; other URLs
                // pass through unchanged.
                if(!val.contains("/large") && ((val.contains("dralatix")) || val.contains("quickstart")) ){
                    val+="/large";
                }
               
                // Memory and file caching are on, a width of 0 asks for no downsampling, and the
                // placeholder drawable is AQuery's fallback if the fetch fails.
                aq.id(this.photoImageView).progress(this.qProgressBar).image(val,true,true,0,R.drawable.image_photo_placeholder);
            } else if(!TextUtils.isEmpty(qPhoto.getString("mediumImageUrl"))){
                String val  = qPhoto.getString("mediumImageUrl");
                if(!val.contains("/medium") && ((val.contains("dralatix")) || val.contains("quickstart")) ){
                    val+="/medium";
                }              
                aq.id(this.photoImageView).progress(this.qProgressBar).image(val,true,true,0,R.drawable.image_photo_placeholder);
            } else{
            this.qProgressBar.setVisibility(View.INVISIBLE);
            this.qPhotoUnavailableTextView.setVisibility(View.VISIBLE);
            }
            // PHOTO: Update caption text
            TextUtility.setText(this.mCaptionTextView, qPhoto.getString("comment"));
            TextUtility.setTextColor(mCaptionTextView, QMDefaultStyleSheet.getPhotoGalleryCaptionColor());
            // PHOTO: Update the "photo unavailable" text
            TextUtility.setTextColor(this.qPhotoUnavailableTextView, QMDefaultStyleSheet.getPhotoGalleryUnavailablePhotoTextColor());

         
            // set up on-click listener to hide/show header bar
            v.setOnClickListener(getFragmentOnClickListener());
        } else {
            ((PhotoFragmentActivity) this.getActivity()).setActivityTitle("");
        }
        // Runs on both branches, after every value the views need has been read from the record.
        qPhoto.invalidate();
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Each tap on the page root asks the activity to toggle its action bar; the cast requires
     * PhotoFragmentActivity as host.
     */
    private View.OnClickListener getFragmentOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PhotoFragmentActivity) PhotoFragment.this.getActivity()).showHideHeaderBar();
            }
        };
    }

}
