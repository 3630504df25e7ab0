/*
 * Stands in for the Google Maps v1 add-on's com.google.android.maps.MapView. No map tiles are
 * loaded: the view keeps the centre, zoom and overlays it is given, draws a plain background with
 * each overlay on it (an ItemizedOverlay draws a marker per item), and offers taps to the overlays.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

    private static final int MIN_ZOOM = 1;
    private static final int MAX_ZOOM = 21;

    private final MapController mController = new MapController(this);
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private GeoPoint mCenter = new GeoPoint(0, 0);
    private int mZoom = MIN_ZOOM;
    private boolean mBuiltInZoomControls;
    private boolean mSatellite;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xDA));
    }

    public MapController getController() {
        return mController;
    }

    /**
     * The live list of overlays, drawn in order.
     */
    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    /**
     * Only kept: this view shows no zoom buttons.
     */
    public void setBuiltInZoomControls(boolean on) {
        mBuiltInZoomControls = on;
    }

    /**
     * Only kept: this view draws no imagery of either kind.
     */
    public void setSatellite(boolean on) {
        mSatellite = on;
    }

    public GeoPoint getMapCenter() {
        return mCenter;
    }

    public int getZoomLevel() {
        return mZoom;
    }

    int setZoom(int zoomLevel) {
        mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
        invalidate();
        return mZoom;
    }

    void setCenter(GeoPoint point) {
        mCenter = point;
        invalidate();
    }

    /**
     * 256 pixels span the world's 360 degrees at zoom 0, doubling per level.
     */
    private double pixelsPerDegree() {
        return 256.0 * Math.pow(2, mZoom) / 360.0;
    }

    Point toPixels(GeoPoint point) {
        double scale = pixelsPerDegree() / 1e6;
        int x = (int) Math.round(getWidth() / 2.0 + (point.getLongitudeE6() - mCenter.getLongitudeE6()) * scale);
        int y = (int) Math.round(getHeight() / 2.0 - (point.getLatitudeE6() - mCenter.getLatitudeE6()) * scale);
        return new Point(x, y);
    }

    GeoPoint fromPixels(float x, float y) {
        double scale = pixelsPerDegree() / 1e6;
        int longitudeE6 = (int) Math.round(mCenter.getLongitudeE6() + (x - getWidth() / 2.0) / scale);
        int latitudeE6 = (int) Math.round(mCenter.getLatitudeE6() - (y - getHeight() / 2.0) / scale);
        return new GeoPoint(latitudeE6, longitudeE6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
            overlay.draw(canvas, this, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            GeoPoint point = fromPixels(event.getX(), event.getY());
            for (int i = mOverlays.size() - 1; i >= 0; i--) {
                if (mOverlays.get(i).onTap(point, this)) {
                    return true;
                }
            }
            return performClick();
        }
        return event.getAction() == MotionEvent.ACTION_DOWN || super.onTouchEvent(event);
    }
}
