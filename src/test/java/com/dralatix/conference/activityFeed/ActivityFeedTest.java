/*
 * Drives the activity feed, reached from the home screen's drawer, and checks which cards it
 * shows, where tapping them leads and how its source filter hides them. Each test gets a new
 * fixture in setUp, and tearDown closes it. openFeed opens the drawer, picks Activity and lets the
 * drawer animation run both times through slide. The feed is read only after the first content
 * update has ended. switchOff drives the filter popup and settles before the feed is read again.
 */
package com.dralatix.conference.activityFeed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;

import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.attendee.AttendeeSteps;
import com.dralatix.conference.event.details.EventDetailsTabFragmentActivity;
import com.dralatix.conference.speaker.details.SpeakerDetailsActivity;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

import com.dralatix.testing.AppRun;
import com.dralatix.testing.EventFixture;
import com.dralatix.testing.FreshAppRunner;

/** The activity feed's cards and where they lead. */
@RunWith(FreshAppRunner.class)
public class ActivityFeedTest {
    /**
     * Created anew in setUp and closed in tearDown.
     */
    private EventFixture f;

    @Before
    public void setUp() throws Exception {
        f = EventFixture.create();
    }

    @After
    public void tearDown() {
        f.close();
    }

    /** Opens the feed from the home drawer. */
    private Activity openFeed() {
        Activity home = f.openHome();
        // The home menu item opens the drawer; slide lets the opening animation finish before
        // Activity is tapped, and again after, so the drawer has closed.
        shadowOf(home).clickMenuItem(android.R.id.home);
        slide(home);
        f.tap("Activity");
        slide(home);
        return home;
    }

    private void slide(Activity home) {
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.layout);
        // Sixty 16 ms looper steps (960 ms in all), each followed by computeScroll, push the
        // drawer animation forward by hand; settle then processes what remains.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        f.app.settle();
    }

    /** Whether the top screen shows the text, also further down its lists. */
    private boolean shows(String text) {
        return EventFixture.findText(f.app.top().getWindow().getDecorView(), text) != null;
    }

    private void back() {
        f.app.top().onBackPressed();
        f.app.settle();
    }

    @Test
    public void browseTheFeedAndOpenItsCards() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Today's date is formatted in the America/Chicago zone for the row written below.
        day.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
        Path tables = new File(f.data, "events/samplesummit2014/tables").toPath();
        Path events = tables.resolve("Events.csv"), speakers = tables.resolve("Speakers.csv");
        // Rewrites the event row with that date and time span so it runs all of today, 00:00:00 to
        // 23:59:59; if no row matches, replace leaves the file as it was.
        Files.write(events, new String(Files.readAllBytes(events)).replace("2014-10-14,10:30:00,11:30:00", day.format(new Date()) + ",00:00:00,23:59:59").getBytes());
        // Fills the empty photo column of the speaker row that ends with that quoted city with
        // crowd.png.
        Files.write(speakers, new String(Files.readAllBytes(speakers)).replace("\"Seattle, WA\",,", "\"Seattle, WA\",files/photos/crowd.png,").getBytes());
        openFeed();
        // The feed is checked only after the first content update has ended and the app has
        // settled.
        AttendeeSteps.awaitContentUpdate(f);
        f.app.settle();
        for (String text : List.of("Registration opens at 8", "Data in Practice", "Opening Keynote", "Attendee Photos",
                "Login to your Twitter account to see tweets related to the event")) {
            assertTrue(text, shows(text));
        }
        assertFalse(shows("Closing party details"));
        // f.tap returns the screen on top after the tap, so its class can be checked directly.
        assertTrue(f.tap("Data in Practice") instanceof EventDetailsTabFragmentActivity);
        back();
        // Taps the first child of the mygallery view found near the card's text and expects the
        // speaker details.
        EventFixture.tapView(((ViewGroup) f.near("Data in Practice", R.id.mygallery)).getChildAt(0));
        assertTrue(AppRun.texts(f.app.until(SpeakerDetailsActivity.class)).contains("Kenji Sato"));
        back();
        // The tapped card opens a screen whose action bar title reads 1 / 3.
        assertEquals("1 / 3", ((QMActionBarFragmentActivity) f.tap("Opening Keynote")).getSupportActionBar().getTitle().toString());
    }

    /** Switches the sources off in the feed's filter, as a tap on each row of its list. */
    private void switchOff(Activity home, String... sources) {
        home.findViewById(R.id.activityFeedSpinner).performClick();
        // Clicking the spinner opens a popup, found as the application's latest popup window.
        PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        for (String source : sources) {
            EventFixture.tapView(EventFixture.findText(filter.getContentView(), source));
        }
        // Dismissing and settling lets the feed apply the choices before it is read.
        filter.dismiss();
        f.app.settle();
    }

    @Test
    public void theFilterLeavesOutTheSourcesSwitchedOff() {
        Activity home = openFeed();
        AttendeeSteps.awaitContentUpdate(f);
        f.app.settle();
        switchOff(home, "Gallery");
        assertFalse(shows("Attendee Photos"));
        assertTrue(shows("Registration opens at 8"));
        // With only Gallery switched off, other cards remain and the empty image stays hidden.
        assertFalse(home.findViewById(R.id.activityFeedEmptyImage).isShown());
        switchOff(home, "Announcements", "Twitter", "Sessions");
        // Once four sources in total are switched off, the feed shows its empty image.
        assertTrue(home.findViewById(R.id.activityFeedEmptyImage).isShown());
    }
}
