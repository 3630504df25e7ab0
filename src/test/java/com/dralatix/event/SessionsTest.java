/*
 * Tests the session screens: browsing by day and by track, the list of sessions running now, title
 * search, details with their tabs, adding a session to the device calendar and the live poll.
 * Screens are mostly reached through open(), which launches a component by key from home, and
 * f.tap(), which follows a tapped text. f.app.settle() lets each step finish before assertions
 * read the visible texts. Some tests rewrite the fixture's data files before the screen that reads
 * them is opened, so the app loads the changed data.
 */
package com.dralatix.event;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.dralatix.testing.FreshAppRunner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.event.EventsPagerActivity;
import com.dralatix.conference.lumi.QMLumiWebActivity;
import com.dralatix.conference.speaker.details.SpeakerDetailsActivity;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.testing.AppRun;
import com.dralatix.testing.EventFixture;

@RunWith(FreshAppRunner.class)
public class SessionsTest {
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
     * Launches the component named by key from the given activity and returns the activity that is
     * on top once the launch has settled.
     */
    private Activity open(Activity home, String key) {
        QMCommon.launchDetailsActivity(home, new Bundle(), key);
        return f.app.settle();
    }

    /** Picks a tab of the session's details (a radio button of the tab strip). */
    private Activity tab(String title) {
        // Searches the top activity's whole view tree for the tab's title, clicks it, then settles
        // so the tab's content is in place.
        EventFixture.findText(f.app.top().getWindow().getDecorView(), title).performClick();
        return f.app.settle();
    }

    @Test
    public void browseSessionsByDayAndByTrack() {
        Activity home = f.openHome();
        // The day list mixes day headers with session titles, so one containsAll checks both
        // kinds.
        List<String> days = AppRun.texts(open(home, "Events"));
        assertTrue(days.containsAll(List.of("Tue, Oct 14", "Wed, Oct 15", "Thu, Oct 16", "Opening Keynote", "Data in Practice")));
        // The day list is finished so that the Tracks launch starts again from the home screen.
        f.app.top().finish();
        f.app.settle();
        open(home, "Tracks");
        // Tapping a track opens a pager restricted to that track, so a session outside it must be
        // missing.
        Activity track = f.tap("Hands-on");
        assertTrue(track instanceof EventsPagerActivity);
        List<String> handsOn = AppRun.texts(track);
        assertTrue(handsOn.containsAll(List.of("Data in Practice", "Hands-on Workshop: Mobile Check-in")));
        assertFalse(handsOn.contains("Opening Keynote"));
    }

    @Test
    public void whatsOnNowListsTheSessionsRunningNow() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Dates are formatted in the event's time zone, so the rewritten row falls on the event's
        // current day even when the machine running the test is in another zone.
        day.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
        File events = new File(f.data, "events/samplesummit2014/tables/Events.csv");
        String csv = new String(Files.readAllBytes(events.toPath()));
        // One session's date and hours become today from midnight to 23:59:59, so it runs at
        // whatever time the test runs; the assertions expect this row to be the one listed.
        Files.write(events.toPath(), csv.replace("2014-10-14,10:30:00,11:30:00", day.format(new Date()) + ",00:00:00,23:59:59").getBytes());
        List<String> now = AppRun.texts(open(f.openHome(), "WhatsOnNow"));
        assertTrue(now.contains("Data in Practice"));
        assertFalse(now.contains("Opening Keynote"));
    }

    @Test
    public void searchSessionsByTitle() {
        Activity search = open(f.openHome(), "EventSearch");
        ((EditText) search.findViewById(R.id.searchEditText)).setText("panel");
        // Setting the text starts the filter; settling lets the filtered list be rebuilt before
        // its texts are read.
        f.app.settle();
        assertTrue(AppRun.texts(search).contains("Panel: The Next Five Years"));
        assertFalse(AppRun.texts(search).contains("Opening Keynote"));
        assertTrue(AppRun.texts(f.tap("Panel: The Next Five Years")).contains("Wed, Oct 15, 2014"));
    }

    @Test
    public void sessionDetailsShowTheSessionAndItsSpeakers() {
        open(f.openHome(), "Events");
        List<String> info = AppRun.texts(f.tap("Opening Keynote"));
        assertTrue(info.containsAll(List.of("Opening Keynote", "Tue, Oct 14, 2014", "9:00 AM - 10:00 AM",
                "Grand Ballroom, Lakeview Convention Center", "Info", "Speakers")));
        // Speakers sit on a second tab, which must be picked before a speaker can be tapped.
        tab("Speakers");
        Activity speaker = f.tap("Maria Lopez");
        assertTrue(speaker instanceof SpeakerDetailsActivity);
        assertTrue(AppRun.texts(speaker).contains("Chief Operating Officer"));
    }

    @Test
    public void aSessionShowsOnlyTheTabsItHasContentFor() {
        open(f.openHome(), "Events");
        List<String> keynote = AppRun.texts(f.tap("Opening Keynote"));
        // The keynote has no documents and no surveys, so neither tab is added for it.
        assertFalse(keynote.contains("Documents"));
        assertFalse(keynote.contains("Surveys"));
        f.app.top().finish();
        f.app.settle();
        // The workshop has a handout, so its details gain a Documents tab that lists it.
        f.tap("Hands-on Workshop: Mobile Check-in");
        assertTrue(AppRun.texts(tab("Documents")).contains("Workshop Handout"));
    }

    @Test
    public void addASessionToTheDeviceCalendar() {
        open(f.openHome(), "Events");
        Activity details = f.tap("Opening Keynote");
        // clickMenuItem runs the activity's handler for the calendar item without showing a menu.
        shadowOf(details).clickMenuItem(R.id.calendar);
        f.app.settle();
        // The calendar request is the first intent handed off in this test, so it is at index 0.
        Intent calendar = f.app.handedOff.get(0);
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("Opening Keynote", calendar.getStringExtra("title"));
        // 9:00 to 10:00 on 14 October 2014 in Chicago, the event's time zone
        assertEquals(1413295200000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(1413298800000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        // The location handed to the calendar is the room alone, not the venue that the details
        // screen also shows.
        assertEquals("Grand Ballroom", calendar.getStringExtra("eventLocation"));
    }

    @Test
    public void joinTheLivePollOfASession() throws Exception {
        open(f.openHome(), "Events");
        f.tap("Opening Keynote");
        Activity poll = f.tap("Join In");
        assertTrue(poll instanceof QMLumiWebActivity);
        // The poll page is served by the fixture's server under its base URL.
        String page = f.server.getBaseUrl() + "/lumi/poll/keynote2014";
        assertEquals(page, shadowOf((WebView) poll.findViewById(R.id.qmWebViewWebView)).getLastLoadedUrl());
        // The page is fetched directly with the cookie string that CookieManager holds for its
        // URL, which is the same cookies the WebView would send.
        java.net.URLConnection get = new java.net.URL(page).openConnection();
        get.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(page));
        assertTrue(new String(get.getInputStream().readAllBytes()).contains("Live poll: Opening Keynote"));
    }

    @Test
    public void onlySessionsWithALivePollOfferJoinIn() {
        open(f.openHome(), "Events");
        // A session with no live poll still has the Join In button, but its visibility is GONE.
        assertEquals(View.GONE, f.tap("Data in Practice").findViewById(R.id.eventDetailJoinInButton).getVisibility());
    }

    @Test
    public void aRefusedPollLoginIsReported() throws Exception {
        File xml = new File(f.data, "events/application.xml");
        // loginPath in application.xml is pointed at another path before the app reads it; the
        // Join In attempt then ends in an alert with the asserted title.
        Files.write(xml.toPath(), new String(Files.readAllBytes(xml.toPath())).replace("loginPath=\"/login\"", "loginPath=\"/closed\"").getBytes());
        open(f.openHome(), "Events");
        f.tap("Opening Keynote");
        f.tap("Join In");
        assertEquals("Join In failed", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
