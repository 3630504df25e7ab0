/*
 * Sets a view's background through setBackground on JELLY_BEAN and later and through the
 * deprecated setBackgroundDrawable on older releases, so callers skip the version check.
 */
package com.dralatix.wrapper;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * View calls whose name changed between API levels.
 */
public class ViewWrapper {

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
