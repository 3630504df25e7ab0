/*
 * Opens the Settings screen straight from home and unticks phone sharing, then saves. It checks
 * that the screen finishes and that the attendee record stores allowPhone as "0" while email and
 * message sharing stay "1".
 */
package com.dralatix.conference.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.SettingsActivity;
import com.dralatix.conference.attendee.AttendeeSteps;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.testing.EventFixture;
import com.dralatix.testing.FreshAppRunner;

@RunWith(FreshAppRunner.class)
public class SharingSettingsTest {
    private EventFixture f;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        f = EventFixture.create();
        home = f.openHome();
        AttendeeSteps.awaitContentUpdate(f);
    }

    @After
    public void tearDown() {
        f.close();
    }

    @Test
    public void stopSharingMyPhone() throws Exception {
        QMCommon.launchDetailsActivity(home, new Bundle(), "Settings");
        Activity settings = f.app.until(SettingsActivity.class);
        CheckBox phone = (CheckBox) settings.findViewById(R.id.settingsPhoneCheckBox);
        // Phone sharing starts on, so the untick below is a real change.
        assertTrue(phone.isChecked());
        phone.setChecked(false);
        shadowOf(settings).clickMenuItem(R.id.save);
        f.app.settle();
        assertTrue(settings.isFinishing());
        // The sharing flags are stored as the strings "0" and "1", not as numbers or booleans.
        assertEquals("0", AttendeeSteps.jane(f).get("allowPhone"));
        assertEquals("1", AttendeeSteps.jane(f).get("allowEmail"));
        assertEquals("1", AttendeeSteps.jane(f).get("allowMessage"));
    }
}
