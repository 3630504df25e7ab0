/*
 * Removes a global-layout listener through whichever ViewTreeObserver method the running API level
 * provides, so callers need no version check of their own.
 */
package com.dralatix.wrapper;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.ViewTreeObserver;

/**
 * ViewTreeObserver calls whose name changed between API levels.
 */
public class TreeObserverWrapper {

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public static void removeOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener, ViewTreeObserver observer) {
        // JELLY_BEAN and later use the current name; older releases only offer
        // removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            observer.removeOnGlobalLayoutListener(listener);
        } else {
            observer.removeGlobalOnLayoutListener(listener);
        }
    }
}
