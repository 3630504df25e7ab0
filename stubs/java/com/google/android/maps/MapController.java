/*
 * Stands in for the Google Maps v1 add-on's com.google.android.maps.MapController: moves and
 * zooms its MapView.
 */
package com.google.android.maps;

public class MapController {
    private final MapView mMapView;

    MapController(MapView mapView) {
        mMapView = mapView;
    }

    /**
     * Zoom 1 shows the whole world; each level doubles the scale. Returns the level set.
     */
    public int setZoom(int zoomLevel) {
        return mMapView.setZoom(zoomLevel);
    }

    public void setCenter(GeoPoint point) {
        mMapView.setCenter(point);
    }

    /**
     * Moves straight to the point, without an animation.
     */
    public void animateTo(GeoPoint point) {
        mMapView.setCenter(point);
    }
}
