package com.dralatix.home;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.testing.EventFixture;

/** What a device does for the home screen that Robolectric leaves out, and the sample data's variants. */
public final class Screens {

    private Screens() {
    }

    /** Runs the drawer's slide to its end, frame by frame, as a device's screen would. */
    public static void slideDrawer(EventFixture f, Activity home) {
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.layout);
        for (int frame = 0; frame < 60; frame++) {
            idle(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        f.app.settle();
    }

    /** Lets time pass on the main looper (Robolectric's ordered broadcasts may trip over their own finish). */
    static void idle(Duration time) {
        try {
            shadowOf(Looper.getMainLooper()).idleFor(time);
        } catch (IllegalStateException e) {
            if (!"Broadcast already finished".equals(e.getMessage())) {
                throw e;
            }
        }
    }

    /** The action bar's home button opens the drawer. */
    public static void openDrawer(EventFixture f, Activity home) {
        if (!((DrawerLayout) home.findViewById(R.id.layout)).isDrawerOpen(GravityCompat.START)) {
            shadowOf(home).clickMenuItem(android.R.id.home);
            slideDrawer(f, home);
        }
    }

    /**
     * Follows the app until a content update has been applied: the content's vintage (the server
     * time of its newest rows) moves on from the one given. Returns the new vintage.
     */
    static long awaitUpdate(EventFixture f, long vintage) {
        for (int round = 0; round < 120; round++) {
            long now = Database.getLastServerUpdate(f.app.top());
            if (now != vintage) {
                f.app.settle();
                return now;
            }
            f.app.step();
        }
        throw new AssertionError("no content update was applied");
    }

    /** The event's home as an icon grid (MainEventActivity) instead of the drawer. */
    static void useIconGrid(EventFixture f) throws IOException {
        File xml = new File(f.data, "events/application.xml");
        String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
        Files.write(xml.toPath(), text.replace("key=\"main\" type=\"none\"", "key=\"main\" type=\"nineIcon\"").getBytes(StandardCharsets.UTF_8));
    }

    /** Adds lines to a file of the server's data copy, e.g. "events/samplesummit2014/tables/Speakers.csv". */
    static void append(EventFixture f, String path, String lines) throws IOException {
        Files.write(new File(f.data, path).toPath(), lines.getBytes(StandardCharsets.UTF_8), java.nio.file.StandardOpenOption.APPEND);
    }
}
