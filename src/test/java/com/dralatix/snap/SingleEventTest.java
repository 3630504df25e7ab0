/*
 * Runs the app as one built for a single event. Before the app starts, setUp moves the event away
 * from the top of the catalogue and installs a changed application.xml naming that event. The test
 * then expects the single-event screen, the event already downloaded and a language prompt. Its
 * choice sets the event's locale and leads to login.
 */
package com.dralatix.snap;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.dralatix.conference.login.LoginActivity;
import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.testing.AppRun;
import com.dralatix.testing.EventFixture;
import com.dralatix.testing.FreshAppRunner;
import com.dralatix.utility.QMSharedPreferenceUtility;

@RunWith(FreshAppRunner.class)
public class SingleEventTest {
    private EventFixture f;
    /**
     * Captured when the test object is built, before the test changes it. tearDown restores it
     * because Locale.setDefault affects the whole JVM.
     */
    private final Locale systemLocale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        f = EventFixture.create();
        // the app's event is not the first of the catalogue
        Path catalogue = new File(f.data, "SnapEvents.csv").toPath();
        // Swaps the entries at indices 1 and 2 and leaves index 0 in place. For example, [first,
        // A, B] becomes [first, B, A]. The file needs at least three lines, or swap throws
        // IndexOutOfBoundsException.
        List<String> lines = Files.readAllLines(catalogue, StandardCharsets.UTF_8);
        Collections.swap(lines, 1, 2);
        Files.write(catalogue, lines, StandardCharsets.UTF_8);
        // an app built for one event: its application.xml says MobileEvent and names the event
        String xml = new String(Files.readAllBytes(new File("src/main/assets/application.xml").toPath()), StandardCharsets.UTF_8);
        // Writes into the Default event folder under the app data directory, creating the folders
        // first because they may not exist yet.
        File installed = new File(AppRun.APP_DATA, "events/Default/application.xml");
        installed.getParentFile().mkdirs();
        // If the attribute text is not found, replace changes nothing, and the app would start
        // with the shipped configuration.
        Files.write(installed.toPath(), xml.replace("appType=\"SnapApp-Basic\"", "appType=\"MobileEvent\" singleEventAppId=\"samplesummit2014\"")
                .getBytes(StandardCharsets.UTF_8));
        QMSharedPreferenceUtility.putFloatSharedPreferences(RuntimeEnvironment.getApplication(), "applicationXMLMostRecentVersion", 1.0f);
    }

    @After
    public void tearDown() {
        Locale.setDefault(systemLocale);
        f.close();
    }

    @Test
    public void singleEventAppDownloadsItsEventThenAsksForTheLanguage() {
        // German is neither of the event's listed languages, yet English is still the first entry
        // in the dialog.
        Locale.setDefault(Locale.GERMANY);
        Activity single = f.start();
        assertTrue(single instanceof SnapSingleEventFragmentActivity);
        assertTrue(new MySnapEvent("samplesummit2014").isReady());
        DialogFragment language = (DialogFragment) ((FragmentActivity) single).getSupportFragmentManager().findFragmentByTag("language");
        AlertDialog dialog = (AlertDialog) language.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("English", dialog.getListView().getAdapter().getItem(0).toString());
        EventFixture.tapView(EventFixture.findText(dialog.getListView(), "Français"));
        f.app.until(LoginActivity.class);
        // Choosing "Français" stores fr_CA as the selected locale of the current event.
        assertEquals("fr_CA", MySnapEvent.getCurrentSnapEventSelectedLocale());
        assertTrue(f.logIn("jane.doe@example.com", "summit2014") instanceof MainDrawerActivity);
    }
}
