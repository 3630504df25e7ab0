package com.dralatix.snap;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.testing.AppRun;
import com.dralatix.testing.EventFixture;

@RunWith(RobolectricTestRunner.class)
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
        f.app.print = true;
        Activity home = f.openHome();
        AppRun.print(home);
        assertTrue(home instanceof MainDrawerActivity);
    }
}
