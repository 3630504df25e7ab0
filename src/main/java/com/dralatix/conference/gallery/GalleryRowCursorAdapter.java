/*
 * Fills one gallery_row view from a Gallery cursor row: title, description, and a preview image
 * loaded through AQuery. bindContents stores the found views in fields, and styleContents then
 * colors those same fields. Because of this, styling applies to the views of the row bound most
 * recently, and it needs bindContents to have run first.
 */
package com.dralatix.conference.gallery;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Gallery;
import com.dralatix.utility.TextUtility;

public class GalleryRowCursorAdapter extends QMCursorAdapter {

    private TextView titleTextView;
    private TextView descriptionTextView;
    private ImageView galleryPreviewImageView;
    private AQuery aq;

    public GalleryRowCursorAdapter(Context context, Cursor c, int layout, boolean allowListItemClick) {
        super(context, c, layout, true, allowListItemClick);
        this.aq = new AQuery(context);
    }

    @Override
    protected void bindContents(View view, Context context, Cursor cursor) {
        Gallery gallery = new Gallery(cursor);

        // The row view's tag holds the galleryId string, so code with only the view can identify
        // the gallery.
        view.setTag(gallery.getString("galleryId"));

        titleTextView = (TextView) view.findViewById(R.id.listSubtitleRowTitle);
        descriptionTextView = (TextView) view.findViewById(R.id.listSubtitleRowSubtitle);
        galleryPreviewImageView = (ImageView) view.findViewById(R.id.galleryPreviewImageView);

        TextUtility.setText(titleTextView, gallery.getString("title"));
        TextUtility.setText(descriptionTextView, gallery.getString("description"));

        String imageUrl = gallery.getString("smallImageUrl");
        if (!TextUtils.isEmpty(imageUrl)) {
            // AQuery loads the URL with memory and file caching on and a target width of 0, which
            // means no downscaling. The placeholder is shown if loading fails.
            aq.id(galleryPreviewImageView).image(imageUrl, true, true, 0, R.drawable.image_photo_placeholder);
        } else {
            // A null or empty smallImageUrl shows the placeholder directly, with no network
            // request.
            aq.id(galleryPreviewImageView).image(R.drawable.image_photo_placeholder);
        }

    }

    @Override
    protected void styleContents() {
        TextUtility.setTextColor(titleTextView, QMDefaultStyleSheet.getPrimaryColor());

        TextUtility.setTextColor(descriptionTextView, QMDefaultStyleSheet.getSecondaryColor());
    }
}
