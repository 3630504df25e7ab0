package com.dralatix.conference.view.map;

/**
 * An element placed on a map layer.
 */
public class MapElement {

    private final MapElementOptions mOptions;

    public MapElement(MapElementOptions options) {
        mOptions = options;
    }

    public MapElementOptions getOptions() {
        return mOptions;
    }

    /**
     * Squared distance from the element's position to the given image point.
     */
    float distanceSquaredTo(float x, float y) {
        float dx = mOptions.getX() - x;
        float dy = mOptions.getY() - y;
        return dx * dx + dy * dy;
    }
}
