/*
 * Drives the running app through the Links list, its web page and PDF item, the hidden developer
 * tools and the timed server poll, and checks what each screen shows and which intents it hands
 * off. Each test gets a fresh EventFixture in setUp and closes it in tearDown. The fixture
 * supplies the app run (f.app), the backend data folder and the taps. The app's hand-offs to other
 * apps collect in f.app.handedOff, and lastHandOff reads the newest one once the app has been
 * stepped.
 */
package com.dralatix.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.WebView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.developer.QMDeveloperSettingsFragmentActivity;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.qmactivity.QMWebActivity;
import com.dralatix.testing.EventFixture;
import com.dralatix.testing.FreshAppRunner;

@RunWith(FreshAppRunner.class)
public class WebAndToolsTest {
    /**
     * Fixture for one test: the app run, the server data and the screen helpers; created before
     * each test and closed after it.
     */
    private EventFixture f;

    @Before
    public void setUp() throws Exception {
        // a phone's storage is mounted; the app's log goes there
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is marked mounted first, so the state holds for everything the fixture and the
        // app do afterwards.
        f = EventFixture.create();
    }

    @After
    public void tearDown() {
        // Closed after every test so the next one starts from a new fixture.
        f.close();
    }

    /**
     * The newest intent the app handed to another app; with nothing handed off the index is -1 and
     * the get throws, so callers step or settle the app first.
     */
    private Intent lastHandOff() {
        return f.app.handedOff.get(f.app.handedOff.size() - 1);
    }

    @Test
    public void linkListOpensThePageItsMailAndPhoneLinksAndThePdf() {
        // The list items can only be tapped after home opens, the drawer opens, Links is chosen
        // and the drawer slides shut.
        Activity home = f.openHome();
        Screens.openDrawer(f, home);
        f.tap("Links");
        Screens.slideDrawer(f, home);
        // Tapping the website item starts the in-app web screen, not an outside browser.
        Activity page = f.tap("Conference website");
        assertTrue(page instanceof QMWebActivity);
        WebView web = (WebView) page.findViewById(R.id.qmWebViewWebView);
        assertEquals("http://127.0.0.1:8765/events/samplesummit2014/files/welcome.html", shadowOf(web).getLastLoadedUrl());
        // the page's links, as the WebView hands a tapped link to its client
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:info@samplesummit.example.com?subject=Sample%20Summit");
        // step lets the client's hand-off run; the mail intent arrives inside the EXTRA_INTENT
        // extra, the way a chooser intent carries its target.
        f.app.step();
        Intent mail = lastHandOff().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"info@samplesummit.example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The %20 in the mailto subject arrives decoded as a space.
        assertEquals("Sample Summit", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:555-0100");
        f.app.step();
        // A tel link opens the dialer with the number filled in, without placing the call.
        assertEquals(Intent.ACTION_DIAL, lastHandOff().getAction());
        assertEquals("tel:555-0100", lastHandOff().getDataString());
        // The web screen is finished and the app settled so the link list is back on top for the
        // PDF taps.
        page.finish();
        f.app.settle();

        // the PDF item downloads the guide once, then hands the stored copy to a PDF viewer
        File folder = new File(Environment.getExternalStorageDirectory(), "DralaTix");
        // The first tap starts the download; waitFor runs the app until exactly one file is in the
        // folder.
        f.tap("Attendee guide (PDF)");
        f.app.waitFor(() -> folder.list() != null && folder.list().length == 1);
        // With the file now stored, the second tap hands a view intent of type application/pdf to
        // another app.
        f.tap("Attendee guide (PDF)");
        assertEquals(Intent.ACTION_VIEW, lastHandOff().getAction());
        assertEquals("application/pdf", lastHandOff().getType());
        // If the data string does not end in .pdf, it is given as the failure message.
        assertTrue(lastHandOff().getDataString(), lastHandOff().getDataString().endsWith(".pdf"));
    }

    @Test
    public void offlineTheWebPageClosesWithANoConnectionToast() {
        Activity home = f.openHome();
        Screens.openDrawer(f, home);
        f.tap("Links");
        Screens.slideDrawer(f, home);
        // With the active network cleared, the app sees no connection before the tap.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no connection, the tap leaves home on top and the no-connection toast has been
        // shown.
        assertSame(home, f.tap("Conference website"));
        assertTrue(ShadowToast.showedToast(home.getString(R.string.ALERT_NO_CONNECTION)));
    }

    @Test
    public void hiddenKeysOpenTheDeveloperToolsWhoseDrawerToggleAndExportWork() throws Exception {
        // The event is switched to the icon-grid home, so the drawer toggle later has something to
        // change.
        Screens.useIconGrid(f);
        Activity home = f.openHome();
        // Settings is opened directly by its details key.
        QMCommon.launchDetailsActivity(home, new Bundle(), "Settings");
        Activity settings = f.app.settle();
        // Seven clicks on the settings screen's left and right developer buttons, in this order,
        // open the developer tools that until then waits for.
        for (char key : "LRLRLLR".toCharArray()) {
            settings.findViewById(key == 'L' ? R.id.settingsDevButtonLeft : R.id.settingsDevButtonRight).performClick();
        }
        Activity dev = f.app.until(QMDeveloperSettingsFragmentActivity.class);
        dev.findViewById(R.id.save_db).performClick();
        // The export is only checked after waitFor has run the app until the success toast
        // appears.
        f.app.waitFor(() -> ShadowToast.showedToast("Snap content export success!"));
        // The export folder's name joins the event id and the event title with nothing between
        // them.
        File export = new File(Environment.getExternalStorageDirectory(), "DralaTix/samplesummit2014Sample Summit 2014");
        assertTrue(new File(export, "application.xml").exists() && new File(export, "db").isDirectory());
        // Export app logs (Today's Logs, the first choice) mails the zip of the day's log
        dev.findViewById(R.id.settingsExportLogsLogback).performClick();
        f.app.settle();
        // The send intent comes wrapped like the mail link above; its stream extra is a file Uri
        // whose path is the zip.
        Intent mail = lastHandOff().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        File zip = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DralaTix/logs/Todays_Logs.zip"), zip);
        try (ZipFile logs = new ZipFile(zip)) {
            // The zip's first entry must hold data, so an empty log file would fail here.
            assertTrue(logs.entries().nextElement().getSize() > 0);
        }
        // the drawer toggle turns the event's icon grid home into the drawer
        dev.findViewById(R.id.settingsShowDrawerCheckbox).performClick();
        shadowOf(dev).clickMenuItem(android.R.id.home);
        f.app.until(MainDrawerActivity.class);
    }

    @Test
    public void thePollIntervalBringsTheServersNewRows() throws Exception {
        Activity home = f.openHome();
        // awaitUpdate is given the last value seen, here 0, and its result is passed back after
        // the idle to wait for the next update.
        long vintage = Screens.awaitUpdate(f, 0);
        // A new speaker row is appended to the server's Speakers table; the app only sees it after
        // the next poll.
        Screens.append(f, "events/samplesummit2014/tables/Speakers.csv",
                "S9,Nora,Quinn,Keynote Speaker,Quinn Labs,,nora.quinn@example.com,555-0199,,,,,9\n");
        // the event's pollInterval is 1800 s
        Screens.idle(Duration.ofSeconds(1800));
        // The clock has moved on by the full interval, so this waits for an update newer than the
        // first.
        Screens.awaitUpdate(f, vintage);
        Screens.openDrawer(f, home);
        f.tap("Speakers");
        Screens.slideDrawer(f, home);
        // The new row's first and last names show joined in the speaker list.
        assertNotNull(EventFixture.findText(home.getWindow().getDecorView(), "Nora Quinn"));
    }
}
