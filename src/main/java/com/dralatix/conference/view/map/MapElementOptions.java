package com.dralatix.conference.view.map;

/**
 * Describes one element placed on a map: its key, title, description and position in image
 * pixels. Setters return this so they can be chained.
 */
public class MapElementOptions {

    private String mKey;
    private String mTitle;
    private String mDescription;
    private int mX;
    private int mY;

    public MapElementOptions key(String key) {
        mKey = key;
        return this;
    }

    public MapElementOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MapElementOptions description(String description) {
        mDescription = description;
        return this;
    }

    public MapElementOptions position(int x, int y) {
        mX = x;
        mY = y;
        return this;
    }

    public String getKey() {
        return mKey;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }
}
