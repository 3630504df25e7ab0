/*
 * Walks a document from search to download, viewer hand-off, deletion and My Documents, using the
 * server the fixture provides. Each test opens home in setUp, and tearDown closes the fixture.
 * handoutDetails reaches the details screen through the Documents search. The Download, View
 * document and Delete labels there show which state the file is in. openMyDocuments waits for the
 * first server update before opening that list, since the list reads content that the update
 * brings with the user's data.
 */
package com.dralatix.conference.document;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.dralatix.testing.FreshAppRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.EditText;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.document.details.DocumentDetailsFragmentActivity;
import com.dralatix.conference.search.DocumentsSearchActivity;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.testing.EventFixture;

/** Documents: find one, download it from the server, open it in a viewer, keep it in My Documents. */
@RunWith(FreshAppRunner.class)
public class DocumentsTest {
    /**
     * The handout as the local server on port 8765 serves it; the viewer test opens it by this
     * address.
     */
    private static final String HANDOUT_URL = "http://127.0.0.1:8765/events/samplesummit2014/files/workshop-handout.pdf";
    /**
     * Created anew in setUp and closed in tearDown.
     */
    private EventFixture f;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        f = EventFixture.create();
        home = f.openHome();
    }

    @After
    public void tearDown() {
        f.close();
    }

    private Activity open(String key, Bundle bundle) {
        QMCommon.launchDetailsActivity(home, bundle, key);
        return f.app.settle();
    }

    /** Lets the content update that the login started end before My Documents reads the content with the user's data. */
    private Activity openMyDocuments() {
        // getLastServerUpdate stays 0 until the first update has finished; step keeps the app
        // running meanwhile.
        while (Database.getLastServerUpdate(home) == 0) {
            f.app.step();
        }
        return open("My Documents", new Bundle());
    }

    private boolean shows(String text) {
        return EventFixture.findText(f.app.top().getWindow().getDecorView(), text) != null;
    }

    private Intent lastHandOff() {
        return f.app.handedOff.get(f.app.handedOff.size() - 1);
    }

    /** The handout's details screen, found through the Documents screen's search. */
    private Activity handoutDetails() {
        open("Documents", new Bundle());
        shadowOf(f.app.top()).clickMenuItem(R.id.search);
        ((EditText) f.app.until(DocumentsSearchActivity.class).findViewById(R.id.searchEditText)).setText("handout");
        f.app.settle();
        f.tap("Workshop Handout");
        return f.app.until(DocumentDetailsFragmentActivity.class);
    }

    private void answerDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        f.app.settle();
    }

    @Test
    public void findDownloadAndOpenADocument() throws Exception {
        // recreate rebuilds the details screen before the download, so the download must work
        // after a configuration change.
        handoutDetails().recreate();
        f.app.settle();
        f.tap("Download");
        // View document only works once the download has run, and its hand-off gives the local
        // file path.
        f.tap("View document");
        Intent viewer = lastHandOff();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        File file = new File(viewer.getData().getPath());
        assertTrue(file.getName().endsWith(".pdf"));
        // The downloaded copy must match the fixture's source file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(f.data, "events/samplesummit2014/files/workshop-handout.pdf").toPath()),
                Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aDeletedDownloadIsGoneAndCanBeFetchedAgain() {
        handoutDetails();
        f.tap("Download");
        // The path is learned by opening the viewer once through shownFile.
        File file = new File(shownFile());
        f.tap("Delete");
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertFalse(file.exists());
        // After deletion the file is gone and the screen offers Download again.
        assertTrue(shows("Download"));
    }

    private String shownFile() {
        f.tap("View document");
        return lastHandOff().getData().getPath();
    }

    @Test
    public void offlineNothingIsDownloaded() {
        handoutDetails();
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees itself offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        f.tap("Download");
        assertEquals(home.getString(R.string.ALERT_NO_CONNECTION), ShadowToast.getTextOfLatestToast());
        assertTrue(shows("Download"));
        // Offline, the tap toasts the no-connection alert and leaves the screen in its
        // not-downloaded state.
        assertFalse(shows("View document"));
    }

    @Test
    public void theDocumentViewerDownloadsOnceThenOpensTheCopy() {
        Bundle bundle = new Bundle();
        bundle.putString(QMBundleKeys.DOCUMENT_VIEWER_DOC_URL, HANDOUT_URL);
        open("DocumentViewer", bundle);
        // The first open only downloads, so nothing is handed off yet.
        assertTrue(f.app.handedOff.isEmpty());
        open("DocumentViewer", bundle);
        // The second open finds the stored copy and hands it to a PDF viewer.
        assertEquals("application/pdf", lastHandOff().getType());
    }

    @Test
    public void addADocumentToMyDocuments() {
        Activity details = handoutDetails();
        shadowOf(details).clickMenuItem(R.id.add_to_favourite);
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        // Keeping a document earns 5 points, shown as a toast.
        assertEquals("You earned 5 points", ShadowToast.getTextOfLatestToast());
        openMyDocuments();
        assertTrue(shows("Workshop Handout"));
    }

    @Test
    public void theDetailsMenuRemovesAKeptDocumentAndAGameMaximumIsNotToasted() {
        Activity details = handoutDetails();
        shadowOf(details).clickMenuItem(R.id.add_to_favourite);
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        shadowOf(details).clickMenuItem(R.id.add_to_favourite);
        // A second press on a kept document asks to remove it instead of adding it.
        assertEquals("Remove this item from My Documents?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        // Resetting the toasts means any toast seen next comes from the third press alone.
        ShadowToast.reset();
        shadowOf(details).clickMenuItem(R.id.add_to_favourite);
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        // The third press adds the document again but shows no points toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        openMyDocuments();
        assertTrue(shows("Workshop Handout"));
    }
}
