/*
 * Stands in for the Google Maps v1 add-on's com.google.android.maps.ItemizedOverlay: a list of
 * items, each drawn as the marker at its point; a tap on a marker goes to onTap(index).
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private static final int DEFAULT_MARKER_SIZE = 32;

    private final Drawable mDefaultMarker;
    private final ArrayList<Item> mItems = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        mDefaultMarker = defaultMarker;
    }

    /**
     * Sets the marker's bounds so its bottom centre sits on the item's point.
     */
    protected static Drawable boundCenterBottom(Drawable marker) {
        int width = marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : DEFAULT_MARKER_SIZE;
        int height = marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : DEFAULT_MARKER_SIZE;
        marker.setBounds(-width / 2, -height, width - width / 2, 0);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /**
     * Reads the items again through size() and createItem(i).
     */
    protected final void populate() {
        mItems.clear();
        for (int i = 0; i < size(); i++) {
            mItems.add(createItem(i));
        }
    }

    protected boolean onTap(int index) {
        return false;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || mDefaultMarker == null) {
            return;
        }
        for (Item item : mItems) {
            Point pixel = mapView.toPixels(item.getPoint());
            canvas.save();
            canvas.translate(pixel.x, pixel.y);
            mDefaultMarker.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTap(GeoPoint point, MapView mapView) {
        if (mDefaultMarker == null) {
            return false;
        }
        Point tap = mapView.toPixels(point);
        // The last drawn marker lies on top, so it is tried first.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            Point pixel = mapView.toPixels(mItems.get(i).getPoint());
            Rect bounds = new Rect(mDefaultMarker.getBounds());
            bounds.offset(pixel.x, pixel.y);
            if (bounds.contains(tap.x, tap.y)) {
                return onTap(i);
            }
        }
        return false;
    }
}
