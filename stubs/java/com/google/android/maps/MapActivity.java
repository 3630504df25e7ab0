/*
 * Stands in for the Google Maps v1 add-on's com.google.android.maps.MapActivity: the Activity that
 * hosts a MapView. Nothing beyond a plain Activity is needed, as the stand-in MapView loads no
 * tiles.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

    /**
     * Whether the screen shows driving directions.
     */
    protected abstract boolean isRouteDisplayed();
}
