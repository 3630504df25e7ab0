package com.dralatix.venue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.dralatix.testing.FreshAppRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.qmactivity.QMWebActivity;
import com.dralatix.testing.AppRun;
import com.dralatix.testing.EventFixture;
import com.google.android.maps.MapView;

/**
 * FreshAppRunner gives each test method its own class loader, so static app state from one test
 * does not leak into the next.
 */
@RunWith(FreshAppRunner.class)
public class VenuesTest {
    private EventFixture f;

    @Before
    public void setUp() throws Exception {
        f = EventFixture.create();
    }

    @After
    public void tearDown() {
        f.close();
    }

    /**
     * Logs in to the event's home screen, opens the "Venues" key from the top screen as the app's
     * links do, then taps the row showing this name and returns the screen the app settles on.
     */
    private Activity venue(String name) {
        f.openHome();
        QMCommon.launchDetailsActivity(f.app.top(), new Bundle(), "Venues");
        f.app.settle();
        return f.tap(name);
    }

    @Test
    public void browseVenuesAndOpenTheVenueMapFile() {
        Activity venue = venue("Lakeview Convention Center");
        assertTrue(AppRun.texts(venue).containsAll(Arrays.asList("301 E Cermak Rd", "Chicago, IL 60616 USA")));
        f.tap("Call");
        assertEquals("tel:555-0130", f.app.handedOff.get(0).getDataString());
        shadowOf(venue).clickMenuItem(R.id.map);
        Activity web = f.app.settle();
        assertTrue(web instanceof QMWebActivity);
        assertEquals(f.server.getBaseUrl() + "/events/samplesummit2014/files/floorplan.png",
                shadowOf((WebView) web.findViewById(R.id.qmWebViewWebView)).getLastLoadedUrl());
    }

    @Test
    public void venueMapIsCentredOnTheVenueWithItsMarker() {
        venue("Lakeview Convention Center").findViewById(R.id.venueMapIB).performClick();
        MapView map = (MapView) f.app.settle().findViewById(R.id.venueDetailsMapView);
        // The map works in microdegrees: 41851700 is 41.8517° north and -87616000 is 87.616° west.
        assertEquals(41851700, map.getMapCenter().getLatitudeE6());
        assertEquals(-87616000, map.getMapCenter().getLongitudeE6());
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same instant make a tap two pixels above the map's centre, which
        // the test expects to hit the venue's marker and open a dialog titled with its name.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() / 2f - 2, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f - 2, 0));
        assertEquals("Lakeview Convention Center", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aVenueWithoutPlaceOrMapFileOffersNoMap() throws Exception {
        // The row has only an id, a name and a description, with every other column empty. It is
        // appended to the fixture's copy before venue() triggers the event download, so the
        // downloaded event can include it.
        Files.write(new File(f.data, "events/samplesummit2014/tables/Venues.csv").toPath(),
                "V2,Riverside Annex,Overflow rooms.,,,,,,,,,,\n".getBytes("UTF-8"), StandardOpenOption.APPEND);
        Activity venue = venue("Riverside Annex");
        assertNull(venue.findViewById(R.id.venueMapIB));
        assertFalse(AppRun.texts(venue).contains("Call"));
        // The options menu is built by hand on a RoboMenu so the test can check that no map item
        // is added.
        Menu menu = new RoboMenu(venue);
        venue.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.map));
    }
}
