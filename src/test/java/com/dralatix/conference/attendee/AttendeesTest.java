/*
 * Drives the attendee list, search and details screens from home and checks what they show and
 * what they hand off: mail, call, website, contact insert, message and meeting intents. Each test
 * starts with a new fixture, opens home and waits in setUp for the first content update, so the
 * attendee data is present. details reopens the list from home every time it is called, so a test
 * can return to an attendee after visiting other screens. confirm accepts the newest alert dialog
 * for the menu actions that ask first.
 */
package com.dralatix.conference.attendee;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.attendee.details.AttendeeDetailsFragmentActivity;
import com.dralatix.conference.message.MessageComposeFragmentActivity;
import com.dralatix.conference.quickmeeting.NewQuickMeetingActivity;
import com.dralatix.testing.AppRun;
import com.dralatix.testing.EventFixture;
import com.dralatix.testing.FreshAppRunner;

@RunWith(FreshAppRunner.class)
public class AttendeesTest {
    /**
     * Created anew in setUp and closed in tearDown.
     */
    private EventFixture f;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        f = EventFixture.create();
        home = f.openHome();
        // Every test needs the attendee rows that the first content update brings, so setUp waits
        // for it.
        AttendeeSteps.awaitContentUpdate(f);
    }

    @After
    public void tearDown() {
        f.close();
    }

    /**
     * Opens the list from home on each call, so it works no matter which screen is on top.
     */
    private Activity details(String name) {
        f.open(home, "Attendees");
        return f.tap(name);
    }

    private void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        f.app.settle();
    }

    @Test
    public void findAnAttendeeAndMailThem() {
        Activity list = f.open(home, "Attendees");
        assertTrue(AppRun.texts(list).containsAll(Arrays.asList("Jane Doe", "Omar Haddad", "Lena Fischer")));
        Activity details = f.tap("Omar Haddad");
        assertTrue(details instanceof AttendeeDetailsFragmentActivity);
        assertTrue(AppRun.texts(details).containsAll(Arrays.asList("Omar Haddad", "Sales Director", "Brightline Devices",
                "omar.haddad@example.com", "http://example.org", "Omar looks after the Brightline booth.")));
        f.tap("omar.haddad@example.com");
        // The mail intent is wrapped as the first hand-off's EXTRA_INTENT, the way an Intent
        // chooser carries its target.
        Intent mail = f.app.handedOff.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        // EXTRA_EMAIL must hold an array with exactly that one address.
        assertArrayEquals(new String[] {"omar.haddad@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void searchByNameOrByCompany() {
        Activity search = f.open(home, "AttendeeSearch");
        EditText box = (EditText) search.findViewById(R.id.searchEditText);
        box.setText("haddad");
        f.app.settle();
        assertTrue(AppRun.texts(search).contains("Omar Haddad"));
        assertFalse(AppRun.texts(search).contains("Lena Fischer"));
        ((Spinner) ((ViewGroup) search.findViewById(R.id.scopeSpinner)).getChildAt(0)).setSelection(1);
        box.setText("north");
        f.app.settle();
        assertTrue(AppRun.texts(search).contains("Lena Fischer"));
        assertFalse(AppRun.texts(search).contains("Omar Haddad"));
        assertTrue(f.tap("Lena Fischer") instanceof AttendeeDetailsFragmentActivity);
    }

    @Test
    public void detailsShowOnlyWhatTheAttendeeShares() {
        List<String> lena = AppRun.texts(details("Lena Fischer"));
        assertTrue(lena.contains("Northwind Health"));
        // Email and phone stay hidden for this attendee, and the last check hides another
        // attendee's phone as well.
        assertFalse(lena.contains("lena.fischer@example.com"));
        assertFalse(lena.contains("555-0112"));
        assertFalse(AppRun.texts(details("Omar Haddad")).contains("555-0111"));
    }

    @Test
    public void callVisitMessageAndMeetAnAttendee() {
        Activity jane = details("Jane Doe");
        // For this attendee neither action button shows.
        assertEquals(View.GONE, jane.findViewById(R.id.attendeeActionButtonPrimary).getVisibility());
        assertEquals(View.GONE, jane.findViewById(R.id.attendeeActionButtonSecondary).getVisibility());
        f.tap("555-0110");
        f.tap("http://example.com");
        // handedOff keeps the taps' order: the tel: intent first, the website second.
        assertEquals("tel:555-0110", f.app.handedOff.get(0).getDataString());
        assertEquals(Intent.ACTION_VIEW, f.app.handedOff.get(1).getAction());
        assertEquals("http://example.com", f.app.handedOff.get(1).getDataString());

        Activity omar = details("Omar Haddad");
        omar.findViewById(R.id.attendeeActionButtonPrimary).performClick();
        Intent message = shadowOf(omar).getNextStartedActivity();
        assertEquals(MessageComposeFragmentActivity.class.getName(), message.getComponent().getClassName());
        // The message screen receives the recipient's attendee id in toAttendeeId.
        assertEquals("A101", message.getStringExtra("toAttendeeId"));
        omar.findViewById(R.id.attendeeActionButtonSecondary).performClick();
        Intent meeting = shadowOf(omar).getNextStartedActivity();
        assertEquals(NewQuickMeetingActivity.class.getName(), meeting.getComponent().getClassName());
        // The meeting screen gets the same ID extra the details were opened with; the differing
        // defaults -1 and -2 make a missing extra fail the check.
        assertEquals(omar.getIntent().getLongExtra("ID", -1), meeting.getLongExtra("ID", -2));
    }

    @Test
    public void addAnAttendeeToMyAttendeesAndTakeThemOff() {
        Activity details = details("Omar Haddad");
        shadowOf(details).clickMenuItem(R.id.add_to_favourite);
        confirm();
        assertTrue(AppRun.texts(f.open(home, "My Attendee")).contains("Omar Haddad"));
        details = details("Omar Haddad");
        // The same menu item on a second press takes the attendee off again, and again needs
        // confirming.
        shadowOf(details).clickMenuItem(R.id.add_to_favourite);
        confirm();
        assertFalse(AppRun.texts(f.open(home, "My Attendee")).contains("Omar Haddad"));
    }

    @Test
    public void saveAnAttendeeToThePhonesContactsWithoutWhatTheyKeepPrivate() {
        Activity details = details("Omar Haddad");
        shadowOf(details).clickMenuItem(R.id.add_to_device);
        confirm();
        // Index 0 is the contact insert because nothing else was handed off in this test.
        Intent insert = f.app.handedOff.get(0);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, insert.getType());
        assertEquals("Omar Haddad", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("omar.haddad@example.com", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("Brightline Devices", insert.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
        // Phone stays out of the insert while name, email and company go in.
        assertNull(insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }
}
