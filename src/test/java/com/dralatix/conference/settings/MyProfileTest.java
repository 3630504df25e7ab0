package com.dralatix.conference.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.attendee.AttendeeSteps;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.stubs.server.StandInServer;
import com.dralatix.testing.AppRun;
import com.dralatix.testing.EventFixture;
import com.dralatix.testing.FreshAppRunner;

@RunWith(FreshAppRunner.class)
public class MyProfileTest {
    /**
     * Built again for each test in setUp, so no state carries from one test to the next.
     */
    private EventFixture f;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        f = EventFixture.create();
        home = f.openHome();
        // Every test touches the UI only after this wait returns.
        AttendeeSteps.awaitContentUpdate(f);
    }

    @After
    public void tearDown() {
        f.close();
    }

    /** Runs the drawer's slide to its end, frame by frame. */
    private void slideDrawer() {
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.layout);
        // Sixty frames of 16 ms advance the main looper by 960 ms in all, and computeScroll after
        // each frame moves the drawer's slide on by that frame, so the drawer comes to rest before
        // settle.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        f.app.settle();
    }

    /** The drawer's Settings item shows My Profile in the home screen. */
    private MyProfileFragment profile() {
        // The action bar's home button opens the drawer; tapping Settings then closes it, which is
        // why the slide is run twice.
        shadowOf(home).clickMenuItem(android.R.id.home);
        slideDrawer();
        f.tap("Settings");
        slideDrawer();
        // The cast fails with ClassCastException if the content container holds any fragment other
        // than My Profile.
        return (MyProfileFragment) ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void changeMyTitle() throws Exception {
        MyProfileFragment profile = profile();
        // The field is found by its current text, which is the title the fixture attendee starts
        // with.
        EditText title = (EditText) EventFixture.findText(profile.getView(), "Operations Manager");
        title.setText("Head of Operations");
        shadowOf(home).clickMenuItem(R.id.save);
        f.app.settle();
        assertEquals("Head of Operations", AttendeeSteps.jane(f).get("title"));
    }

    @Test
    public void aRefusedSaveShowsTheServersReasonAndKeepsTheProfile() throws Exception {
        f.server.addMethod("updateAttendeeProfile", (appId, params) -> {
            throw new StandInServer.RpcError(500, "Profile editing is closed");
        });
        MyProfileFragment profile = profile();
        ((EditText) EventFixture.findText(profile.getView(), "Operations Manager")).setText("Head of Operations");
        shadowOf(home).clickMenuItem(R.id.save);
        f.app.settle();
        assertEquals("Profile editing is closed", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals("Operations Manager", AttendeeSteps.jane(f).get("title"));
    }

    @Test
    public void pickANewPhotoFromTheGalleryThenRemoveIt() throws Exception {
        // A real 20 by 20 JPEG in the cache directory gives the pick result a file the crop screen
        // can open.
        File jpeg = new File(home.getCacheDir(), "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        profile().getView().findViewById(R.id.attendeeActionButtonPrimary).performClick();
        f.app.settle();
        // Item 0 of the photo dialog leads to the gallery; the first hand-off must be an
        // ACTION_PICK intent.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        f.app.settle();
        assertEquals(Intent.ACTION_PICK, f.app.handedOff.get(0).getAction());
        // Answers the pick with RESULT_OK and the file's URI; the next screen must be
        // PhotoCropActivity.
        Activity crop = f.app.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        assertTrue(crop instanceof PhotoCropActivity);
        // the full-screen crop screen covers the home screen, which a device stops until it shows again
        f.app.stopCovered();
        f.tap("Done");
        f.app.waitFor(() -> !TextUtils.isEmpty(smallImage()));
        // The stored path is relative: a value such as files/photos/x.jpg must name a non-empty
        // file under events/samplesummit2014 in the fixture's data directory.
        assertTrue(smallImage().startsWith("files/photos/") && new File(f.data, "events/samplesummit2014/" + smallImage()).length() > 0);
        f.app.settle();
        // With that same example, mediumImageUrl must equal the server base URL followed by
        // /events/samplesummit2014/files/photos/x.jpg.
        assertEquals(f.server.getBaseUrl() + "/events/samplesummit2014/" + smallImage(), new Attendee("A100").getString("mediumImageUrl"));

        // The button is looked up on home itself this time, and item 2 of the same dialog removes
        // the photo.
        home.findViewById(R.id.attendeeActionButtonPrimary).performClick();
        f.app.settle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        f.app.waitFor(() -> TextUtils.isEmpty(smallImage()));
        // Removal clears the large image URL to an empty string, not to null.
        assertEquals("", AttendeeSteps.jane(f).get("largeImageUrl"));
    }

    /**
     * Turns any failure while reading the record into an AssertionError, so callers, including the
     * waitFor lambdas, need no checked-exception handling.
     */
    private String smallImage() {
        try {
            return AttendeeSteps.jane(f).get("smallImageUrl");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
