package com.dralatix.event;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import androidx.test.platform.app.InstrumentationRegistry;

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
        QMCommon.launchDetailsActivity(f.openHome(), new Bundle(), "Session Attendance");
        screen = f.app.settle();
    }

    @After
    public void tearDown() {
        f.close();
    }

    /** Taps Scan; the scanner app answers with the code (null: the user backs out of it). */
    private String scan(String code) {
        int asked = f.app.handedOff.size();
        f.tap("Scan");
        Intent scanner = f.app.handedOff.get(asked);
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(screen);
        shadowOf(screen).receiveResult(scanner, code == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                code == null ? null : new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        android.callActivityOnResume(screen);
        f.app.settle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void recordAttendanceByScanningTheSessionsCode() {
        assertTrue(screen instanceof SessionAttendanceFragmentActivity);
        assertEquals("Attendance recorded: Opening Keynote", scan("KEYNOTE-1014"));
    }

    @Test
    public void aCodeCountsOnceAndAnUnknownCodeIsNamed() {
        scan("PANEL-1015");
        assertEquals("Your attendance at Panel: The Next Five Years is already recorded.", scan("PANEL-1015"));
        assertEquals("The code ROOM-9 is not known.", scan("ROOM-9"));
        ShadowToast.reset();
        assertNull(scan(null));
    }
}
