/*
 * Drives the event chooser end to end under Robolectric, with a new EventFixture built before each
 * test and closed after it. The tests cover finding events, entering an event key, scanning a
 * code, unlocking a password-protected event, and deleting and refreshing events. Each test starts
 * the app through the fixture and acts on views or on dialog fragments looked up by tag. It then
 * calls f.app.settle so that started screens, services and downloads run before anything is
 * asserted. Dialogs are looked up on the current top screen, so a lookup returns null once its
 * dialog is gone.
 */
package com.dralatix.snap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.stubs.server.EventPackage;
import com.dralatix.stubs.server.StandInServer;
import com.dralatix.testing.AppRun;
import com.dralatix.testing.EventFixture;
import com.dralatix.testing.FreshAppRunner;

@RunWith(FreshAppRunner.class)
public class EventChooserTest {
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
    public void findDownloadOpenAndLogInReachesTheEventsHome() {
        // With print set, AppRun writes each screen's class, title and visible texts to standard
        // output as the screen is reached.
        f.app.print = true;
        Activity home = f.openHome();
        AppRun.print(home);
        assertTrue(home instanceof MainDrawerActivity);
    }

    @Test
    public void aPackageWithoutFolderEntriesDownloadsAndOpens() {
        // Replaces the sample event's package route with a handler that serves the usual package
        // rebuilt without directory entries. This checks that the app can unpack a zip that holds
        // only file entries.
        f.server.addPath("/events/samplesummit2014/package", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // Pulls the locale value out of the query with a regex. For example,
            // "a=1&locale=fr_CA&b=2" gives "fr_CA". A query without "locale=" yields an empty
            // locale.
            String locale = query.contains("locale=") ? query.replaceAll(".*locale=([^&]*).*", "$1") : "";
            ByteArrayOutputStream files = new ByteArrayOutputStream();
            // Builds the normal package from the server's store, the event id, the locale, the
            // base URL and the SQL schema file, then reads it back as a zip stream.
            try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(EventPackage.build(f.server.getStore(),
                    "samplesummit2014", locale, f.server.getBaseUrl(), new File("src/main/db/ConferenceDB.sql"))));
                    ZipOutputStream out = new ZipOutputStream(files)) {
                // Copies each file entry under the same name with the bytes of the stream's
                // current entry. Directory entries are skipped, so they never reach the response.
                for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
                    if (!entry.isDirectory()) {
                        out.putNextEntry(new ZipEntry(entry.getName()));
                        out.write(StandInServer.readAll(in));
                    }
                }
            } catch (Exception e) {
                // Any failure while building or copying is wrapped in an IOException so the
                // handler can rethrow it.
                throw new IOException(e);
            }
            // The zip is fully built in memory first, so its exact size can be sent as the
            // response length before the body is written.
            exchange.sendResponseHeaders(200, files.size());
            exchange.getResponseBody().write(files.toByteArray());
        });
        assertTrue(f.openHome() instanceof MainDrawerActivity);
    }

    @Test
    public void findListsAHeaderRowWithoutAnEvent() {
        f.start();
        f.tap("Find");
        // The action view beside the "Past" header is hidden, which shows the header row carries
        // no event to act on.
        assertFalse(f.near("Past", R.id.snap_event_action).isShown());
    }

    @Test
    public void eventKeyShowsTheEventsInfoAndDownloadsIt_onlyOnce() {
        Activity chooser = f.start();
        // The key is entered in upper case here and in lower case below. The second entry is
        // refused as a duplicate, so key matching ignores case.
        enterKey("SUMMIT14");
        View info = dialog("infodialog");
        assertEquals("Sample Summit 2014", text(info, R.id.nameTextView));
        assertEquals("Chicago, IL", text(info, R.id.locationTextView));
        info.findViewById(R.id.downloadButton).performClick();
        // Lets the download run until no screen starts or finishes any more.
        f.app.settle();
        assertNotNull(EventFixture.findText(myEvents(chooser), "Sample Summit 2014"));
        enterKey("summit14");
        assertEquals("The event Sample Summit 2014 is already in your events.", text(dialog("snapErrorDialogFrag"), R.id.descriptionTextView));
    }

    @Test
    public void scannedEventCodeShowsTheEventsInfo() {
        Activity chooser = f.start();
        f.tap("Scan a code");
        // The scan request names no component, so AppRun records it in handedOff instead of
        // launching it.
        Intent scan = f.app.handedOff.get(0);
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // Answers the scan with an event URL under the server's /events path, as a scanner would.
        scanned(chooser, scan, f.server.getBaseUrl() + "/events/partnerday2014");
        assertEquals("Partner Day 2014", text(dialog("infodialog"), R.id.nameTextView));
    }

    @Test
    public void unknownEventKeyOrCodeIsRefused() {
        Activity chooser = f.start();
        enterKey("NOPE");
        assertEquals("Invalid event ID", text(dialog("snapErrorDialogFrag"), R.id.titleTextView));
        // Closes the first error dialog before scanning, so that the second assertion reads the
        // dialog raised by the scan.
        dialog("snapErrorDialogFrag").findViewById(R.id.okButton).performClick();
        f.tap("Scan a code");
        // An unknown event path under the same base URL gets its own, QR-specific error title.
        scanned(chooser, f.app.handedOff.get(0), f.server.getBaseUrl() + "/events/nosuchevent");
        assertEquals("Invalid QR code", text(dialog("snapErrorDialogFrag"), R.id.titleTextView));
    }

    @Test
    public void lockedEventDownloadsOnlyWithItsPassword() {
        Activity chooser = f.start();
        f.tap("Find");
        // Tapping the action of a password-protected event opens the lock dialog instead of
        // downloading.
        EventFixture.tapView(f.near("Partner Day 2014", R.id.snap_event_action));
        f.app.settle();
        View lock = dialog("lockdialog");
        ((EditText) lock.findViewById(R.id.passwordEditText)).setText("partner2013");
        // A wrong password shows a toast, leaves the dialog open and downloads nothing.
        lock.findViewById(R.id.unlockButton).performClick();
        f.app.settle();
        assertEquals("Invalid password", ShadowToast.getTextOfLatestToast());
        assertNotNull(dialog("lockdialog"));
        assertNull(EventFixture.findText(myEvents(chooser), "Partner Day 2014"));
        ((EditText) lock.findViewById(R.id.passwordEditText)).setText("partner2014");
        // The right password closes the lock dialog and downloads the event. Opening the event
        // then leads to the login screen, which until keeps stepping toward for up to a minute.
        lock.findViewById(R.id.unlockButton).performClick();
        f.app.settle();
        assertNull(dialog("lockdialog"));
        EventFixture.tapView(EventFixture.findText(myEvents(chooser), "Partner Day 2014"));
        f.app.until(com.dralatix.conference.login.LoginActivity.class);
    }

    @Test
    public void deleteRemovesAnEvent_refreshAndFindFollowTheServer() throws Exception {
        Activity chooser = f.start();
        f.tap("Find");
        // Downloads the event first so there is something to delete.
        EventFixture.tapView(f.near("Sample Summit 2014", R.id.snap_event_action));
        f.app.settle();
        ListView list = (ListView) myEvents(chooser).findViewById(R.id.listView);
        View row = EventFixture.findText(list, "Sample Summit 2014");
        // findText returns a text view nested inside the row. Climbing parents up to the
        // ListView's direct child yields the item view the long-click listener expects.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        int position = list.getPositionForView(row);
        // Calls the list's long-click listener directly, with the row, position and id that a long
        // press would pass.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        f.app.settle();
        dialog("deletedialog").findViewById(R.id.okButton).performClick();
        f.app.settle();
        assertNull(EventFixture.findText(myEvents(chooser), "Sample Summit 2014"));
        // Deleting also removes the event's folder under the app's data directory.
        assertFalse(new File(AppRun.APP_DATA, "events/samplesummit2014").exists());

        View refresh = chooser.findViewById(R.id.snap_db_refresh);
        refresh.performClick();
        // The refresh button stays disabled while its refresh runs and is enabled again once the
        // app settles.
        assertFalse(refresh.isEnabled());
        f.app.settle();
        assertTrue(refresh.isEnabled());
        // Renames the event in the catalogue file in the fixture's data folder. Find then shows
        // the new name, so Find reads the current catalogue rather than an earlier result.
        File catalogue = new File(f.data, "SnapEvents.csv");
        String events = new String(Files.readAllBytes(catalogue.toPath()), StandardCharsets.UTF_8);
        Files.write(catalogue.toPath(), events.replace("Sample Summit 2014", "Sample Summit 2015").getBytes(StandardCharsets.UTF_8));
        f.tap("Find");
        assertNotNull(EventFixture.findText(chooser.getWindow().getDecorView(), "Sample Summit 2015"));
    }

    private void enterKey(String key) {
        // Opens the Event ID dialog, types the key, taps add and settles, leaving any resulting
        // dialog on the top screen.
        f.tap("Event ID");
        View pin = dialog("pindialog");
        ((EditText) pin.findViewById(R.id.pinEditText)).setText(key);
        pin.findViewById(R.id.addEventButton).performClick();
        f.app.settle();
    }

    /** The scanner app's answer to the chooser's scan request. */
    private void scanned(Activity chooser, Intent scan, String contents) {
        // Delivers RESULT_OK with the SCAN_RESULT extra to the chooser, the screen that made the
        // scan request.
        shadowOf(chooser).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
        f.app.settle();
    }

    private View dialog(String tag) {
        // Searches the fragment manager of the current top screen. The result is null when no
        // fragment has the tag, which the lock test uses to check that the dialog has closed.
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) f.app.top()).getSupportFragmentManager().findFragmentByTag(tag);
        return dialog == null ? null : dialog.getView();
    }

    private static View myEvents(Activity chooser) {
        // The event_fragment in the chooser holds the list of events already downloaded.
        return ((FragmentActivity) chooser).getSupportFragmentManager().findFragmentById(R.id.event_fragment).getView();
    }

    private static String text(View root, int id) {
        // Casts to TextView, so the id must name a text view in that root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
