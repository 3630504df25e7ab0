package com.dralatix.utility;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.dralatix.tools.log.QL;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Colour and bitmap helpers: tinting icons, pressed and faded colours, circle crops, scaling,
 * rotation read from a photo, and bitmaps kept in the app's cache folder.
 */
public class BitmapDrawableUtility {

	private static final String TAG = BitmapDrawableUtility.class.getName();

	/**
	 * Told when a linked image is tapped.
	 */
	public interface BitmapDrawableUtilityCallback {
		void imageViewClicked(String url);
	}

	private BitmapDrawableUtility() {
	}

	/**
	 * Tints the image's visible pixels with the colour.
	 */
	public static void styleImageView(ImageView imageView, int color) {
		if (imageView != null) {
			imageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		}
	}

	public static void styleDrawable(Drawable drawable, int color) {
		if (drawable != null) {
			drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		}
	}

	/**
	 * Tints every frame.
	 */
	public static void styleAnimationDrawable(AnimationDrawable animation, int color) {
		if (animation != null) {
			for (int i = 0; i < animation.getNumberOfFrames(); i++) {
				styleDrawable(animation.getFrame(i), color);
			}
		}
	}

	/**
	 * Lays black over the image at the given percentage of opacity: 45 darkens it by 45%.
	 */
	public static void darkenBackgroundImageColour(ImageView imageView, int percentage) {
		if (imageView != null) {
			imageView.setColorFilter(Color.argb(percentage * 255 / 100, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
		}
	}

	/**
	 * The colour at the given opacity: 70.0 keeps its red, green and blue with alpha 179.
	 */
	public static int calculateOpacityByPercentage(int color, double percentage) {
		int alpha = (int) Math.round(255 * percentage / 100.0);
		return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}

	/**
	 * A colour 20% away from the given one, for pressed states and dividers.
	 */
	public static int getPressedColor(int color) {
		return getPressedColorByPercentage(color, 20);
	}

	/**
	 * Light colours get darker by the percentage of their brightness, dark colours lighter, so the
	 * result always stands out from the colour.
	 */
	public static int getPressedColorByPercentage(int color, int percentage) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		float change = percentage / 100f;
		if (hsv[2] > 0.5f) {
			hsv[2] = hsv[2] * (1f - change);
		} else {
			hsv[2] = Math.min(1f, hsv[2] + change);
		}
		return Color.HSVToColor(Color.alpha(color), hsv);
	}

	/**
	 * The bitmap scaled to size × size pixels and cut to a circle.
	 */
	public static Bitmap getCircleBitmap(Bitmap bitmap, int size) {
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - side) / 2;
		int top = (bitmap.getHeight() - side) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side), new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * Writes the bitmap as PNG to the cache folder under fileName.
	 */
	public static void exportBitmapToCacheDirectory(Context context, Bitmap bitmap, String fileName) {
		File file = new File(context.getCacheDir(), fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			QL.tag(TAG).e("Could not write " + file, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * The bitmap stored by exportBitmapToCacheDirectory, or null when there is none.
	 */
	public static BitmapDrawable getDrawableFromCacheDirector(Context context, String fileName) {
		File file = new File(context.getCacheDir(), fileName);
		if (!file.isFile()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Reads a file path or a content/file URI string; null when it holds no image.
	 */
	public static Bitmap getBitmapFromPath(Context context, String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			InputStream in = null;
			try {
				in = context.getContentResolver().openInputStream(Uri.parse(path));
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				QL.tag(TAG).e("Could not read image " + path, e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
		return bitmap;
	}

	/**
	 * The bitmap as JPEG bytes, or null for no bitmap.
	 */
	public static byte[] getBitmapBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/**
	 * A new bitmap whose longer side is at most maxSize pixels, keeping the proportions. The source
	 * stays untouched, so the caller may recycle it.
	 */
	public static Bitmap scaleBitmap(Context context, Bitmap bitmap, int maxSize) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scale = Math.min(1f, (float) maxSize / Math.max(width, height));
		if (scale == 1f) {
			return bitmap.copy(bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig(), false);
		}
		return Bitmap.createScaledBitmap(bitmap, Math.round(width * scale), Math.round(height * scale), true);
	}

	/**
	 * A file in the external cache folder (the cache folder when there is no external storage)
	 * for the camera to write a photo into.
	 */
	public static Uri getTempImageOuputFileUri(Context context) {
		File folder = context.getExternalCacheDir();
		if (folder == null) {
			folder = context.getCacheDir();
		}
		return Uri.fromFile(new File(folder, "temp_image.jpg"));
	}

	/**
	 * How far the photo must be turned to stand upright, in degrees: the media store's orientation
	 * for a content URI, the EXIF orientation for a file.
	 */
	public static float rotationForImage(Context context, Uri uri) {
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri,
						new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					return cursor.getInt(0);
				}
			} catch (Exception e) {
				QL.tag(TAG).e("Could not read the orientation of " + uri, e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return 0;
		}
		try {
			ExifInterface exif = new ExifInterface(uri.getPath());
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			QL.tag(TAG).e("Could not read the EXIF data of " + uri, e);
			return 0;
		}
	}
}
