/*
 * Tests the event's home screen in both of its forms: the drawer home by default, and the icon
 * grid that Screens.useIconGrid switches on before home is opened. The tests cover opening
 * components from the drawer or the grid, the About page and its version text, the rotating banner
 * with its links, and the search key. Screens supplies what Robolectric leaves out, such as
 * sliding the drawer frame by frame and letting time pass on the main looper.
 */
package com.dralatix.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenu;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.EditText;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.event.details.EventDetailsTabFragmentActivity;
import com.dralatix.conference.speaker.SpeakersActivity;
import com.dralatix.conference.speaker.details.SpeakerDetailsActivity;
import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.conference.start.MainEventActivity;
import com.dralatix.qmactivity.QMWebActivity;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.testing.AppRun;
import com.dralatix.testing.EventFixture;
import com.dralatix.testing.FreshAppRunner;

@RunWith(FreshAppRunner.class)
public class HomeScreenTest {
    private EventFixture f;

    @Before
    public void setUp() throws Exception {
        f = EventFixture.create();
    }

    @After
    public void tearDown() {
        f.close();
    }

    @Test
    public void drawerListsTheComponentsAndShowsTheTappedOne() {
        Activity home = f.openHome();
        assertTrue(home instanceof MainDrawerActivity);
        // the event's analytics go to the analyticsURL its configuration gives
        assertEquals(f.server.getBaseUrl() + "/analytics/samplesummit2014/1.0", QMSnapBase.getQSAnalyticsUrl());
        Screens.openDrawer(f, home);
        // Tapping a drawer entry swaps the home's content; the drawer must finish sliding before
        // the new content is read from home itself.
        f.tap("Speakers");
        Screens.slideDrawer(f, home);
        assertTrue(AppRun.texts(home).contains("Maria Lopez"));
    }

    @Test
    public void iconGridOpensTheTappedComponent() throws Exception {
        Screens.useIconGrid(f);
        assertTrue(f.openHome() instanceof MainEventActivity);
        Activity speakers = f.tap("Speakers");
        assertTrue(speakers instanceof SpeakersActivity);
        assertTrue(AppRun.texts(speakers).contains("Kenji Sato"));
    }

    @Test
    public void aboutShowsTheEventInfoWithTheVersion() {
        Activity home = f.openHome();
        Screens.openDrawer(f, home);
        shadowOf(home).clickMenuItem(R.id.main_about);
        // About opens in a separate web activity, and its HTML is read from the last
        // loadDataWithBaseURL call.
        Activity about = f.app.until(QMWebActivity.class);
        String html = shadowOf((WebView) about.findViewById(R.id.qmWebViewWebView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Lakeview Convention Center") && html.contains("Version: 1.0"));
        // the drawer's About component shows the same text in the home's content
        about.finish();
        f.app.settle();
        f.tap("About");
        Screens.slideDrawer(f, home);
        // The About component renders into the home's own WebView rather than opening a new
        // activity.
        html = shadowOf((WebView) home.findViewById(R.id.qmWebViewWebView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Lakeview Convention Center"));
    }

    @Test
    public void iconGridAboutShowsTheVersion() throws Exception {
        Screens.useIconGrid(f);
        shadowOf(f.openHome()).clickMenuItem(R.id.main_about);
        Activity about = f.app.until(QMWebActivity.class);
        String html = shadowOf((WebView) about.findViewById(R.id.qmWebViewWebView)).getLastLoadDataWithBaseURL().data;
        // The grid's About is checked for the fuller version string, including the part after the
        // underscore and the value in brackets.
        assertTrue(html, html.contains("Version: 1.0_1 (1.0)"));
    }

    @Test
    public void bannerRotatesAndATapOpensTheShownAdsLink() throws Exception {
        Screens.useIconGrid(f);
        Activity home = f.openHome();
        // Each round taps the banner and then lets five seconds pass, so the second tap falls on
        // the next ad after rotation.
        for (int i = 0; i < 2; i++) {
            home.findViewById(R.id.mainBannerAd).performClick();
            f.app.step();
            Screens.idle(Duration.ofSeconds(5));
        }
        // One link is handed off per tap, and the two taps must give different links.
        assertEquals(2, f.app.handedOff.size());
        String first = f.app.handedOff.get(0).getDataString(), second = f.app.handedOff.get(1).getDataString();
        assertNotEquals(first, second);
        // the second ad's link has no scheme: http:// is put in front
        for (String link : new String[] {first, second}) {
            assertTrue(link, link.equals("http://example.org/brightline") || link.equals("http://example.net/lakeside"));
        }
    }

    @Test
    public void searchKeyFindsSessionsAndSpeakersAndOpensTheirDetails() {
        Activity home = f.openHome();
        // the drawer's own action bar offers no search: its content's list adds its own
        Menu menu = new RoboMenu(home);
        // The home's own menu has no search item; the search key below is how search is reached
        // from here.
        home.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.search));
        // The key event is sent straight to onKeyDown, as a device's search key would be.
        home.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        // Settling returns the search screen; the single letter typed there matches both a session
        // and a speaker, so both can be tapped from one result list.
        Activity search = f.app.settle();
        ((EditText) search.findViewById(R.id.searchEditText)).setText("o");
        f.app.settle();
        assertTrue(f.tap("Opening Keynote") instanceof EventDetailsTabFragmentActivity);
        // The details screen is finished so that the search results are back on top for the
        // speaker tap.
        f.app.top().finish();
        f.app.settle();
        Activity speaker = f.tap("Maria Lopez");
        assertTrue(speaker instanceof SpeakerDetailsActivity);
        assertTrue(AppRun.texts(speaker).contains("Northwind Health"));
    }
}
