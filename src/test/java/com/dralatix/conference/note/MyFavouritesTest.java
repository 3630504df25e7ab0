/*
 * Checks that attendees marked as favourites can be mailed, both from the My Attendee screen and
 * from the same component shown inside the home drawer. The favourite is added from Omar Haddad's
 * details menu and confirmed in a dialog. Each export hands off an intent whose wrapped mail text
 * is compared exactly.
 */
package com.dralatix.conference.note;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.attendee.AttendeeSteps;
import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.testing.EventFixture;
import com.dralatix.testing.FreshAppRunner;

@RunWith(FreshAppRunner.class)
public class MyFavouritesTest {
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
    public void mailMyAttendees() {
        f.open(home, "Attendees");
        shadowOf(f.tap("Omar Haddad")).clickMenuItem(R.id.add_to_favourite);
        // The attendee is added only once the dialog's positive button is clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(f.open(home, "My Attendee")).clickMenuItem(R.id.export);
        f.app.settle();
        // The first handed-off intent comes from the first export, and the mail sits under
        // EXTRA_INTENT.
        Intent mail = f.app.handedOff.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Sample Summit 2014: My Attendees", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("My Attendees\n\nName: Omar Haddad\nTitle: Sales Director\n\n\n", mail.getStringExtra(Intent.EXTRA_TEXT));
        // the home drawer's My Attendees mails the same
        f.app.top().finish();
        f.app.settle();
        ((MainDrawerActivity) home).onComponentListingItemClicked(QMComponent.getComponentByName("My Attendee"), 0);
        f.app.waitFor(() -> EventFixture.findText(home.getWindow().getDecorView(), "Omar Haddad") != null);
        shadowOf(home).clickMenuItem(R.id.export);
        f.app.settle();
        // The second export is the second handed-off intent, and its text must match the first
        // exactly.
        mail = f.app.handedOff.get(1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("My Attendees\n\nName: Omar Haddad\nTitle: Sales Director\n\n\n", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
