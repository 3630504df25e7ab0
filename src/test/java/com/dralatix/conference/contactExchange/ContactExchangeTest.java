/*
 * Exercises the contact exchange screen: adding contacts by PIN or by scanned badge, removing
 * them, exporting them by mail and rejecting bad input. Each test opens home and waits for the
 * first content update in setUp. It then launches the exchange directly through QMCommon. enterPin
 * and back both return the screen on top once the app settles, so tests can check where each step
 * lands. One test works on the MyContact model directly, with no screen.
 */
package com.dralatix.conference.contactExchange;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.attendee.AttendeeSteps;
import com.dralatix.conference.attendee.details.AttendeeDetailsFragmentActivity;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.model.MyContact;
import com.dralatix.quickstart.model.User;
import com.dralatix.testing.AppRun;
import com.dralatix.testing.EventFixture;
import com.dralatix.testing.FreshAppRunner;

@RunWith(FreshAppRunner.class)
public class ContactExchangeTest {
    /**
     * Created anew in setUp and closed in tearDown.
     */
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

    /**
     * The exchange is launched directly with an empty bundle instead of through the home list;
     * settle returns the screen on top.
     */
    private Activity open() {
        QMCommon.launchDetailsActivity(home, new Bundle(), "Contact Exchange");
        return f.app.settle();
    }

    /** Without a camera the scan item opens the PIN screen; the PIN is typed and submitted. */
    private Activity enterPin(Activity exchange, String pin) {
        shadowOf(exchange).clickMenuItem(R.id.qr_scan);
        Activity pinScreen = f.app.settle();
        ((EditText) pinScreen.findViewById(R.id.pinCodeEditText)).setText(pin);
        pinScreen.findViewById(R.id.addContactButton).performClick();
        // Returns the screen on top after the submit: the attendee's details when the PIN matches,
        // the PIN screen when it doesn't.
        return f.app.settle();
    }

    private Activity back() {
        f.app.top().onBackPressed();
        return f.app.settle();
    }

    @Test
    public void exchangeContactsByPinAndExportThem() {
        Activity exchange = open();
        Activity details = enterPin(exchange, "4101");
        assertTrue(details instanceof AttendeeDetailsFragmentActivity);
        assertTrue(AppRun.texts(details).contains("Omar Haddad"));
        back();
        // The first back leaves the details and the second leaves the PIN screen, which must land
        // on the same exchange instance, now listing the contact.
        assertSame(exchange, back());
        assertTrue(AppRun.texts(exchange).contains("Omar Haddad"));
        shadowOf(exchange).clickMenuItem(R.id.export);
        f.app.settle();
        Intent mail = f.app.handedOff.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("MultiEvent 2014 - My Contacts", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The export mail carries each contact as name, then title and company, then email, on
        // separate lines.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Omar Haddad\nSales Director, Brightline Devices\nomar.haddad@example.com"));
    }

    @Test
    public void scanABadgeThenRemoveAContactEverywhere() {
        Activity exchange = open();
        enterPin(exchange, "4101");
        back();
        back();
        // Scanning the badge contents A102 opens that attendee's details directly.
        assertTrue(AttendeeSteps.scan(f, exchange, "A102") instanceof AttendeeDetailsFragmentActivity);
        back();
        assertTrue(AppRun.texts(exchange).containsAll(List.of("Omar Haddad", "Lena Fischer")));
        AttendeeSteps.longPress(f, exchange, "Omar Haddad", "Remove this contact");
        // The long-press removal is checked in the open list and, below, after reopening the
        // screen, so it must persist.
        assertFalse(AppRun.texts(exchange).contains("Omar Haddad"));
        back();
        List<String> again = AppRun.texts(open());
        assertTrue(again.contains("Lena Fischer"));
        assertFalse(again.contains("Omar Haddad"));
    }

    @Test
    public void contactsSyncedInTheSameSecondAreRemovedOneByOne() throws Exception {
        for (String id : List.of("A101", "A102")) {
            // Both contacts are built from JSON holding only contactId and saved one after the
            // other.
            MyContact.getMyContactFromJSONArray(new JSONObject().put("contactId", id)).save();
        }
        // Inactivating one of the two must leave only the other in place.
        new MyContact("A101", User.getUserAttendeeId()).inactivate();
        assertFalse(new MyContact("A101", User.getUserAttendeeId()).exists());
        assertTrue(new MyContact("A102", User.getUserAttendeeId()).exists());
    }

    @Test
    public void aWrongOrEmptyPinOrAnUnknownBadgeAddsNobody() {
        Activity exchange = open();
        Activity pinScreen = enterPin(exchange, "9999");
        assertTrue(pinScreen instanceof PinCodeActivity);
        // A wrong PIN keeps the PIN screen on top; the toast text is matched exactly as the app
        // shows it.
        assertEquals("Your contact cannnot be saved at the moment", ShadowToast.getTextOfLatestToast());
        ((EditText) pinScreen.findViewById(R.id.pinCodeEditText)).setText("");
        pinScreen.findViewById(R.id.addContactButton).performClick();
        assertEquals("PIN/Code cannot be empty.", ShadowToast.getTextOfLatestToast());
        back();
        // An unknown badge returns to the exchange screen itself, with a toast and no new contact.
        assertSame(exchange, AttendeeSteps.scan(f, exchange, "A999"));
        assertEquals("There is no information found on record. Please try again", ShadowToast.getTextOfLatestToast());
        assertFalse(AppRun.texts(exchange).contains("Omar Haddad"));
    }
}
