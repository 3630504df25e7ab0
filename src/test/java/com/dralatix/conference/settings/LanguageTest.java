/*
 * Switches the event's language from the AvailableLanguages screen and checks what changes with
 * it. choose opens that screen, taps a language and waits until the blocking fragment is gone,
 * which marks the end of the download. The tests check the stored locale and the Settings and
 * Events texts in the new language. They also compare the last server update stored after a
 * download under a French default locale, and check that a failing update request leaves the
 * locale as it was.
 */
package com.dralatix.conference.settings;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dralatix.conference.attendee.AttendeeSteps;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.stubs.server.StandInServer;
import com.dralatix.testing.AppRun;
import com.dralatix.testing.EventFixture;
import com.dralatix.testing.FreshAppRunner;
import com.dralatix.ui.UiBlockerFragment;

@RunWith(FreshAppRunner.class)
public class LanguageTest {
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
    public void choosingALanguageReloadsTheEventInIt() {
        Activity home = f.openHome();
        AttendeeSteps.awaitContentUpdate(f);
        choose(home, "Français");
        // Picking Français stores fr_CA, after which Settings and Events show French texts.
        assertEquals("fr_CA", MySnapEvent.getCurrentSnapEventSelectedLocale());
        assertTrue(AppRun.texts(f.open(home, "Settings")).contains("Ma langue"));
        assertTrue(AppRun.texts(f.open(home, "Events")).contains("Discours d'ouverture"));
        choose(home, "English");
        assertTrue(AppRun.texts(f.open(home, "Settings")).contains("My language"));
        assertTrue(AppRun.texts(f.open(home, "Events")).contains("Opening Keynote"));
    }

    @Test
    public void aDownloadOnAFrenchDeviceKeepsTheServersVintage() throws Exception {
        Activity home = f.openHome();
        AttendeeSteps.awaitContentUpdate(f);
        // The JVM default locale is changed for this test only and restored in finally, so later
        // tests keep the device locale.
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        try {
            choose(home, "Français");
            // The stored last-update value must equal the server's own value for this event and
            // locale.
            assertEquals(f.server.getStore().vintage("samplesummit2014", "fr_CA"), Database.getLastServerUpdate(home));
        } finally {
            Locale.setDefault(device);
        }
    }

    /** Taps the language on the languages screen and waits for its download. */
    private void choose(Activity home, String language) {
        FragmentActivity languages = (FragmentActivity) f.open(home, "AvailableLanguages");
        f.tap(language);
        // UiBlockerFragment stays attached while the download runs, so its removal signals that it
        // is done.
        f.app.waitFor(() -> languages.getSupportFragmentManager().findFragmentByTag(UiBlockerFragment.TAG) == null);
    }

    @Test
    public void failedLanguageDownloadKeepsTheLanguage() {
        Activity home = f.openHome();
        QMCommon.launchDetailsActivity(home, new Bundle(), "AvailableLanguages");
        Activity languages = f.app.until(AvailableLanguagesFragmentActivity.class);
        f.app.settle();
        // From here on checkDBUpdates fails with 503, so the language download fails.
        f.server.addMethod("checkDBUpdates", (appId, params) -> {
            throw new StandInServer.RpcError(503, "Service unavailable");
        });
        f.tap("Français");
        // The languages screen stays on top with a connection-error toast, and the locale stays
        // en_US.
        assertSame(languages, f.app.top());
        assertEquals("A connection error occurred. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("en_US", MySnapEvent.getCurrentSnapEventSelectedLocale());
    }
}
