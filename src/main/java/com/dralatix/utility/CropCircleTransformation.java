package com.dralatix.utility;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that cuts the centre square of an image to a circle.
 */
public class CropCircleTransformation implements Transformation {

	@Override
	public Bitmap transform(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		Bitmap circle = BitmapDrawableUtility.getCircleBitmap(source, size);
		// Picasso requires the source to be recycled when a new bitmap is returned.
		source.recycle();
		return circle;
	}

	@Override
	public String key() {
		return "CropCircleTransformation()";
	}
}
