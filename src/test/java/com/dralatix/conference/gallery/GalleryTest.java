/*
 * Drives the gallery component from the event's home in Robolectric: setUp opens the gallery
 * listing, then each test taps a gallery by title and works on the photo screen it opens. The
 * photo screen's action-bar title carries the pager position as "n / total", or the plain
 * component name when the gallery has no photos. The upload test chains the upload menu item, a
 * choice dialog, a handed-off pick intent, the returned result and the upload screen's dialogs. It
 * then looks for the new row in the event's Photos table on disk.
 */
package com.dralatix.conference.gallery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.gallery.photo.PhotoFragmentActivity;
import com.dralatix.conference.gallery.photo.ThumbnailsActivity;
import com.dralatix.conference.gallery.photo.upload.PhotoUploadActivity;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.testing.AppRun;
import com.dralatix.testing.EventFixture;
import com.dralatix.testing.FreshAppRunner;

/** Galleries, their photos and a photo upload, from the event's home. */
@RunWith(FreshAppRunner.class)
public class GalleryTest {
    /**
     * Built fresh in setUp and closed in tearDown; its app field is what every helper settles and
     * reads the top screen from.
     */
    private EventFixture f;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        f = EventFixture.create();
        home = f.openHome();
        // Launches the component named Gallery over home, and settle lets its listing appear so
        // the tests can tap gallery titles.
        QMCommon.launchDetailsActivity(home, new Bundle(), "Gallery");
        f.app.settle();
    }

    @After
    public void tearDown() {
        f.close();
    }

    /**
     * Taps the listing row with this text and waits until the photo screen is on top; the caller
     * gets that screen, not the listing.
     */
    private Activity openGallery(String title) {
        f.tap(title);
        return f.app.until(PhotoFragmentActivity.class);
    }

    /**
     * Clicks a button, given as an AlertDialog.BUTTON_* constant, on the newest dialog, then
     * settles so any dialog it opens becomes the latest for the next check.
     */
    private void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        f.app.settle();
    }

    /**
     * The cast holds only because the photo screen extends QMActionBarFragmentActivity; its title
     * is the position indicator the tests compare.
     */
    private static String title(Activity photos) {
        return ((QMActionBarFragmentActivity) photos).getSupportActionBar().getTitle().toString();
    }

    @Test
    public void browseAGalleryByPagerAndThumbnails() {
        assertTrue(AppRun.texts(f.app.top()).containsAll(java.util.List.of("Opening Keynote", "Attendee Photos", "Closing Party")));
        Activity photos = openGallery("Opening Keynote");
        assertEquals("1 / 3", title(photos));
        ((ViewPager) photos.findViewById(R.id.pager)).setCurrentItem(1, false);
        // After the jump to the second photo (index 1, no animation), settle lets the title move
        // from 1 / 3 to 2 / 3.
        f.app.settle();
        assertEquals("2 / 3", title(photos));
        // The grid menu item opens the thumbnails of the same gallery, one cell per photo, so
        // three photos give a count of 3.
        shadowOf(photos).clickMenuItem(R.id.gallery);
        GridView grid = (GridView) f.app.until(ThumbnailsActivity.class).findViewById(R.id.myGrid);
        assertEquals(3, grid.getCount());
        EventFixture.findText(grid, "");
        // Tapping the third cell (index 2) returns to the photo screen, whose pager must then
        // stand at item 2, the same index.
        grid.getChildAt(2).performClick();
        f.app.settle();
        f.app.settle();
        assertEquals(2, ((ViewPager) photos.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void aGalleryWithoutPhotosSaysSoAndOffersNoThumbnails() {
        Activity photos = openGallery("Closing Party");
        // With no photos the title falls back to the component name instead of a count.
        assertEquals("Gallery", title(photos));
        assertTrue(AppRun.texts(photos).contains(photos.getString(R.string.LABEL_EMPTY_GALLERY_MESSAGE)));
        // A RoboMenu filled through onCreateOptionsMenu shows which items the screen offers:
        // thumbnails are left out for an empty gallery while upload stays.
        Menu menu = new RoboMenu(photos);
        photos.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.gallery));
        assertNotNull(menu.findItem(R.id.photo_upload));
    }

    @Test
    public void uploadAPickedPhotoWithACaptionToTheGalleryThatTakesThem() throws Exception {
        Activity photos = openGallery("Attendee Photos");
        assertEquals("1 / 1", title(photos));
        // The upload item opens a choice dialog; item 0 is the choice that hands off a pick
        // intent, as the next assertions show.
        shadowOf(photos).clickMenuItem(R.id.photo_upload);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        f.app.settle();
        // handedOff records the intents the app sent outside itself, so its last entry is the pick
        // request just made.
        Intent pick = f.app.handedOff.get(f.app.handedOff.size() - 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The result must point at a real file, so a sample image from the event data is copied to
        // a temp file whose URI is returned.
        File picture = File.createTempFile("picked", ".png");
        Files.copy(new File(f.data, "events/samplesummit2014/files/photos/coffee.png").toPath(), picture.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Delivering RESULT_OK with the file URI as the answer to the pick request is what opens
        // the upload screen.
        shadowOf(photos).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Activity upload = f.app.until(PhotoUploadActivity.class);
        ((EditText) upload.findViewById(R.id.captionView)).setText("Our team at the summit");
        upload.findViewById(R.id.rotateRightButton).performClick();
        // Send shows a disclaimer first, then a confirmation with ALERT_PHOTO_UPLOAD_MESSAGE, then
        // the completion notice, and each is answered in that order.
        shadowOf(upload).clickMenuItem(R.id.send);
        answer(AlertDialog.BUTTON_POSITIVE); // the disclaimer
        assertEquals(upload.getString(R.string.ALERT_PHOTO_UPLOAD_MESSAGE), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Upload is complete", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        answer(AlertDialog.BUTTON_NEUTRAL);
        // The whole file is passed as the assertion message, so a failure prints what was written;
        // the row must hold "G2" beside the caption.
        String rows = new String(Files.readAllBytes(new File(f.data, "events/samplesummit2014/tables/Photos.csv").toPath()));
        assertTrue(rows, rows.contains("\"G2\",\"Our team at the summit\""));
    }
}
