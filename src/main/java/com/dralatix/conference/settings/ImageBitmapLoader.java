/*
 * Decodes an image from a content URI string on a loader thread and delivers a copy scaled by
 * BitmapDrawableUtility.scaleBitmap with the value 600. The full-size decode is always recycled,
 * and the result is null if opening, decoding or scaling fails.
 */
package com.dralatix.conference.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

import com.dralatix.tools.log.QL;
import com.dralatix.utility.BitmapDrawableUtility;

import java.io.InputStream;

public class ImageBitmapLoader extends AsyncTaskLoader<Bitmap> {

    public static final String TAG = ImageBitmapLoader.class.getName();


    private String imagePath;

    public ImageBitmapLoader(Context context, String imagePath) {
        super(context);
        this.imagePath = imagePath;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // The load is forced on every start, because no earlier result is kept for reuse.
        forceLoad();
    }

    @Override
    public Bitmap loadInBackground() {
        Bitmap original = null;
        Bitmap scaled = null;
        Uri imageUri=Uri.parse(imagePath);
        try {
            InputStream imageStream = getContext().getContentResolver().openInputStream(imageUri);
            try {
                original = BitmapFactory.decodeStream(imageStream);
            } finally {
                // The stream is closed even when decoding throws.
                imageStream.close();
            }
            scaled = BitmapDrawableUtility.scaleBitmap(getContext(), original, 600);
        } catch (Exception e) {
            // Any failure is logged and leaves scaled null.
            QL.tag(TAG).e("Could not load image to crop", e);
        } finally {
            // The full-size bitmap is recycled whether scaling succeeded or not; only the scaled
            // bitmap leaves this method.
            if (original != null) {
                original.recycle();
            }
        }
        return scaled;
    }


}
