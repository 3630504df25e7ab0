package com.dralatix.conference.view.map;

import java.util.ArrayList;
import java.util.List;

/**
 * The elements placed on a map, in image pixels, with lookup by key and by position.
 */
public class Layer {

    /**
     * Told which elements a tap hit, and which of them lies nearest to the tap.
     */
    public interface OnElementsSelectedListener {
        void onElementsSelected(List<MapElement> clickedElements, MapElement nearestElement);
    }

    private final List<MapElement> mElements = new ArrayList<MapElement>();

    public MapElement add(MapElementOptions options) {
        MapElement element = new MapElement(options);
        mElements.add(element);
        return element;
    }

    public List<MapElement> getElements() {
        return mElements;
    }

    public void clear() {
        mElements.clear();
    }

    /**
     * The first element with this key, or null.
     */
    public MapElement search(String key) {
        for (MapElement element : mElements) {
            if (key.equals(element.getOptions().getKey())) {
                return element;
            }
        }
        return null;
    }

    /**
     * Elements within radius of the point, nearest first. Empty when none is that close.
     */
    public List<MapElement> getElementsNear(float x, float y, float radius) {
        List<MapElement> found = new ArrayList<MapElement>();
        for (MapElement element : mElements) {
            if (element.distanceSquaredTo(x, y) <= radius * radius) {
                int i = 0;
                while (i < found.size() && found.get(i).distanceSquaredTo(x, y) <= element.distanceSquaredTo(x, y)) {
                    i++;
                }
                found.add(i, element);
            }
        }
        return found;
    }
}
