package com.dralatix.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dralatix.quickstart.configuration.QMSnapEvent;

import java.io.File;

/**
 * Finds images by name: first in the current event's downloaded artifacts folder, then among the
 * app's drawable resources.
 */
public class DrawableUtility {

	private DrawableUtility() {
	}

	/**
	 * name may carry its extension ("splash.png") or not ("image_main_bg"). Returns null when no
	 * image has that name.
	 */
	public static Drawable getDrawable(Context context, String name) {
		if (TextUtils.isEmpty(name)) {
			return null;
		}
		String folder = QMSnapEvent.getArtifactsFolder();
		for (String fileName : new String[] { name, name + ".png", name + ".jpg" }) {
			File file = new File(folder, fileName);
			if (file.isFile()) {
				Drawable drawable = Drawable.createFromPath(file.getPath());
				if (drawable != null) {
					return drawable;
				}
			}
		}
		String resourceName = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
		int resourceId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
		if (resourceId == 0) {
			return null;
		}
		return context.getResources().getDrawable(resourceId);
	}

	/**
	 * As getDrawable(context, name), with defaultResource when no image has that name.
	 */
	public static Drawable getDrawable(Context context, String name, int defaultResource) {
		Drawable drawable = getDrawable(context, name);
		if (drawable == null) {
			drawable = context.getResources().getDrawable(defaultResource);
		}
		return drawable;
	}

	/**
	 * A blurred copy of the bitmap: a box blur of the given radius in pixels, run once across and
	 * once down. The source is left as it is.
	 */
	public static Bitmap fastblur(Bitmap source, int radius) {
		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] pass = new int[w * h];
		blur(pixels, pass, w, h, radius, 1, w);
		blur(pass, pixels, h, w, radius, w, 1);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Averages each pixel with its neighbours within radius along one direction. lines × length
	 * pixels; step moves along a line, lineStep to the next line.
	 */
	private static void blur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, count = 0;
				for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
					int p = in[base + k * step];
					a += (p >>> 24);
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					count++;
				}
				out[base + i * step] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
			}
		}
	}
}
