/*
 * Stands in for the Google Maps v1 add-on's com.google.android.maps.Overlay: something a MapView
 * draws over the map and offers taps to.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /**
     * True when the overlay handled the tap at point.
     */
    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }
}
