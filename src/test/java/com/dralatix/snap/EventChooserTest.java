package com.dralatix.snap;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.View;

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
    public void freshInstallListsTheServersEvents() {
        f.app.print = true;
        Activity chooser = f.start();
        assertTrue(chooser instanceof SnapMainFragmentActivity);
        AppRun.print(f.tap("Find"));
        EventFixture.tapView(f.near("Sample Summit 2014", com.dralatix.cardinalhealth.multievent2014.R.id.snap_event_action));
        AppRun.print(f.app.settle());
    }
}
