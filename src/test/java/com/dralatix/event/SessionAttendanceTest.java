/*
 * Tests recording session attendance from a scanned code. setUp builds a fresh event fixture,
 * opens the home screen and launches the "Session Attendance" component, keeping the settled
 * screen in screen. scan() plays both the Scan button and the scanner app's reply. Each test then
 * reads the toasts the screen showed, and tearDown closes the fixture.
 */
package com.dralatix.event;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.conference.event.attendance.SessionAttendanceFragmentActivity;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.testing.EventFixture;
import com.dralatix.testing.FreshAppRunner;

@RunWith(FreshAppRunner.class)
public class SessionAttendanceTest {
    private EventFixture f;
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        f = EventFixture.create();
        // The key string picks the component to launch; settle() runs the pending launch so that
        // the activity it returns is the attendance screen.
        QMCommon.launchDetailsActivity(f.openHome(), new Bundle(), "Session Attendance");
        screen = f.app.settle();
    }

    @After
    public void tearDown() {
        f.close();
    }

    /** Taps Scan; the scanner app answers with the code (null: the user backs out of it). */
    private void scan(String code) {
        f.tap("Scan");
        // The newest handed-off intent must be the scan request, so the answer below goes back to
        // that request and not to an earlier one.
        assertEquals("com.google.zxing.client.android.SCAN", f.app.handedOff.get(f.app.handedOff.size() - 1).getAction());
        // A null code becomes RESULT_CANCELED with no data, as when the user leaves the scanner;
        // otherwise RESULT_OK carries the code along with a QR format extra.
        f.app.answer(code == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                code == null ? null : new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
    }

    @Test
    public void recordAttendanceByScanningTheSessionsCode() {
        assertTrue(screen instanceof SessionAttendanceFragmentActivity);
        scan("KEYNOTE-1014");
        assertTrue(ShadowToast.showedToast("Attendance recorded: Opening Keynote"));
    }

    @Test
    public void aCodeCountsOnceAndAnUnknownCodeIsNamed() {
        scan("PANEL-1015");
        // The second scan of the same code must report the earlier record rather than record the
        // session again.
        scan("PANEL-1015");
        assertTrue(ShadowToast.showedToast("Your attendance at Panel: The Next Five Years is already recorded."));
        scan("ROOM-9");
        assertTrue(ShadowToast.showedToast("Sorry, ROOM-9 is not a valid code"));
        // Toasts are cleared here so that the cancelled scan can be shown to produce none at all.
        ShadowToast.reset();
        scan(null);
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
