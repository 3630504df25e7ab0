/*
 * Exercises the speak-out list of the downloaded sample event. Each test opens home, then changes
 * the event's SpeakOuts.csv table in the fixture's data folder by appending or removing rows. It
 * reads the list through AppRun.texts after opening, posting or refreshing. The helpers act on
 * whichever screen is on top and settle before returning, so each call sees the screen the app
 * ended on.
 */
package com.dralatix.speakout;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.dralatix.testing.FreshAppRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.speakout.SpeakOutPostActivity;
import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.testing.AppRun;
import com.dralatix.testing.EventFixture;

@RunWith(FreshAppRunner.class)
public class SpeakOutTest {
    private EventFixture f;
    private Activity home;
    /**
     * Path to the server's speak-out table; rows written here show up on the next fetch.
     */
    private Path speakOuts;

    @Before
    public void setUp() throws Exception {
        f = EventFixture.create();
        home = f.openHome();
        speakOuts = new File(f.data, "events/samplesummit2014/tables/SpeakOuts.csv").toPath();
    }

    @After
    public void tearDown() {
        f.close();
    }

    private List<String> open() {
        QMCommon.launchDetailsActivity(home, new Bundle(), "Speakouts");
        // Texts in layout order: for the newest post, index 0 is its author and index 2 its text.
        return AppRun.texts(f.app.settle());
    }

    private Activity post(String text) {
        shadowOf(f.app.top()).clickMenuItem(R.id.new_post);
        ((EditText) f.app.settle().findViewById(R.id.content)).setText(text);
        // the full-screen post screen covers the list, which a device stops until it shows again
        f.app.stopCovered();
        // After send, settle returns the top screen: the list when the post went out, or the post
        // screen when it was refused.
        shadowOf(f.app.top()).clickMenuItem(R.id.send);
        return f.app.settle();
    }

    private List<String> refresh() {
        shadowOf(f.app.top()).clickMenuItem(R.id.refresh);
        return AppRun.texts(f.app.settle());
    }

    @Test
    public void readAndPostSpeakOuts() throws Exception {
        // Lena speaks out after the event was downloaded
        Files.write(speakOuts, "SO3,A102,Coffee is out in the lobby.,1413300000,,\n".getBytes(UTF_8), StandardOpenOption.APPEND);
        List<String> texts = open();
        // The full text list is the failure message, so a mismatch shows everything on screen. The
        // appended row comes first, ahead of the existing ones.
        assertEquals(texts.toString(), "Lena Fischer", texts.get(0));
        assertEquals("Coffee is out in the lobby.", texts.get(2));

        post("Anyone for lunch at noon?");
        assertEquals("Your post has been sent.", ShadowToast.getTextOfLatestToast());
        texts = refresh();
        assertEquals(texts.toString(), "Jane Doe", texts.get(0));
        assertEquals("Anyone for lunch at noon?", texts.get(2));
    }

    @Test
    public void theDrawersSpeakOutListShowsANewPostOnReturnAndOnRefresh() throws Exception {
        ((MainDrawerActivity) home).onComponentListingItemClicked(QMComponent.getComponentByName("Speakouts"), 0);
        f.app.settle();
        post("Anyone for lunch at noon?");
        // waitFor gives up after 300 rounds without failing, so the assertion after it does the
        // check.
        f.app.waitFor(() -> shown("Anyone for lunch at noon?"));
        assertTrue(shown("Anyone for lunch at noon?"));
        // Added after the post, so only the refresh can bring it in.
        Files.write(speakOuts, "SO3,A102,Coffee is out in the lobby.,1413300000,,\n".getBytes(UTF_8), StandardOpenOption.APPEND);
        refresh();
        f.app.waitFor(() -> shown("Coffee is out in the lobby."));
        assertTrue(shown("Coffee is out in the lobby."));
    }

    private boolean shown(String text) {
        return EventFixture.findText(home.getWindow().getDecorView(), text) != null;
    }

    @Test
    public void aSpeakOutRemovedOnTheServerLeavesTheList() throws Exception {
        assertTrue(open().contains("Come by the Brightline booth for a demo of the new devices."));
        // The regex drops the whole SO1 row, from "SO1," through its newline.
        Files.write(speakOuts, new String(Files.readAllBytes(speakOuts), UTF_8).replaceAll("SO1,.*\n", "").getBytes(UTF_8));
        List<String> texts = refresh();
        assertFalse(texts.contains("Come by the Brightline booth for a demo of the new devices."));
        assertTrue(texts.contains("Great keynote this morning!"));
    }

    @Test
    public void anEmptyPostIsNotSent() {
        open();
        // The post screen is still on top, so the empty post was not sent.
        assertTrue(post("") instanceof SpeakOutPostActivity);
        assertEquals("Please write something first.", ShadowToast.getTextOfLatestToast());
    }
}
