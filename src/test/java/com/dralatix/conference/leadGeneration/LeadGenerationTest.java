/*
 * Covers swapping contacts by PIN or badge scan and capturing leads, all started from the event's
 * home once its content update has finished. The user's PIN is 4100, while 4101 and 4102 stand for
 * other attendees. submit checks the toast each entry gives, and addLeadByPin walks the lead list,
 * the PIN screen and the details screen in turn. Results are read back as names on screen, and
 * lead export is read from the intent handed to the system.
 */
package com.dralatix.conference.leadGeneration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.attendee.AttendeeSteps;
import com.dralatix.conference.attendee.details.AttendeeDetailsFragmentActivity;
import com.dralatix.conference.contactExchange.ContactExchangeActivity;
import com.dralatix.home.Screens;
import com.dralatix.testing.AppRun;
import com.dralatix.testing.EventFixture;
import com.dralatix.testing.FreshAppRunner;

@RunWith(FreshAppRunner.class)
public class LeadGenerationTest {
    private EventFixture f;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        f = EventFixture.create();
        home = f.openHome();
        // Waits for the content update so attendee lists and PINs are in place before a test
        // searches them.
        AttendeeSteps.awaitContentUpdate(f);
    }

    @After
    public void tearDown() {
        f.close();
    }

    /**
     * Unlike finish, onBackPressed lets the top screen handle back itself; settle returns what is
     * then on top.
     */
    private Activity back() {
        f.app.top().onBackPressed();
        return f.app.settle();
    }

    /**
     * Enters a PIN and presses submit on the exchange screen, then returns true only if the given
     * toast was shown.
     */
    private boolean submit(Activity exchange, String pin, String toast) {
        ((EditText) exchange.findViewById(R.id.exchangeEditText)).setText(pin);
        exchange.findViewById(R.id.exchangeSubmitButton).performClick();
        f.app.settle();
        return ShadowToast.showedToast(toast);
    }

    private Activity addLeadByPin(Activity leads, String pin) {
        // The scan menu item opens the PIN entry screen, and adding a contact there opens that
        // attendee's details.
        shadowOf(leads).clickMenuItem(R.id.qr_scan);
        Activity pinScreen = f.app.settle();
        ((EditText) pinScreen.findViewById(R.id.pinCodeEditText)).setText(pin);
        pinScreen.findViewById(R.id.addContactButton).performClick();
        Activity details = f.app.settle();
        // the full-screen PIN and details screens cover the lead list: it stops, and restarts on return
        f.app.stopCovered();
        return details;
    }

    /** The screen that the home drawer's item with this title opens; back on home after. */
    private Activity fromDrawer(String title) {
        // Opens home's drawer, taps the item and lets the drawer finish closing before reading the
        // top screen; back then returns to home, so each call starts from the same place.
        Screens.openDrawer(f, home);
        f.tap(title);
        Screens.slideDrawer(f, home);
        Activity shown = f.app.top();
        back();
        return shown;
    }

    @Test
    public void theHomeDrawerOpensContactExchangePinSwapAndLeadCapture() {
        assertTrue(fromDrawer("Contact Exchange") instanceof ContactExchangeActivity);
        assertTrue(fromDrawer("Attendee Exchange") instanceof LeadGenerationFragmentActivity);
        assertTrue(fromDrawer("My Leads") instanceof LeadGenerationActivity);
    }

    @Test
    public void addAttendeesToMyAttendeesByPin() {
        Activity exchange = f.open(home, "Attendee Exchange");
        // The exchange screen shows the user's own PIN.
        assertTrue(AppRun.texts(exchange).contains("Your PIN: 4100"));
        // After the submit, the new contact is listed both on the exchange screen and in My
        // Attendee.
        assertTrue(submit(exchange, "4102", "Lena Fischer was added to My Attendees."));
        assertTrue(AppRun.texts(exchange).contains("Lena Fischer"));
        assertTrue(AppRun.texts(f.open(home, "My Attendee")).contains("Lena Fischer"));
    }

    @Test
    public void aBadgeScanAddsToo_butNotOneselfAnUnknownPinOrTwice() {
        Activity exchange = f.open(home, "Attendee Exchange");
        // A scanned badge with 4101 adds the attendee like typing it, so submitting 4101
        // afterwards hits the duplicate check.
        AttendeeSteps.scan(f, exchange, "4101");
        assertTrue(AppRun.texts(exchange).contains("Omar Haddad"));
        assertTrue(submit(exchange, "4101", "This attendee has already been added."));
        // Each refusal has its own toast: own PIN, unknown PIN and empty entry; none of them adds
        // the user to the list.
        assertTrue(submit(exchange, "4100", "You cannot add yourself."));
        assertTrue(submit(exchange, "9999", "No attendee matches this PIN."));
        assertTrue(submit(exchange, "", "Code does not match any registered attendee. Please try a different code."));
        assertFalse(AppRun.texts(exchange).contains("Jane Doe"));
    }

    @Test
    public void captureLeadsAndExportThem() {
        Activity leads = f.open(home, "Lead Generation");
        Activity details = addLeadByPin(leads, "4102");
        assertTrue(details instanceof AttendeeDetailsFragmentActivity);
        assertTrue(AppRun.texts(details).contains("Lena Fischer"));
        back();
        // The first back leaves details and the second leaves the PIN screen, landing on the same
        // lead list, which restarts and shows the new lead.
        assertSame(leads, back());
        assertTrue(AppRun.texts(leads).contains("Lena Fischer"));
        shadowOf(leads).clickMenuItem(R.id.export);
        f.app.settle();
        // Export hands off an intent that wraps the mail under EXTRA_INTENT, and the subject and
        // body are read from that inner intent.
        Intent mail = f.app.handedOff.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("MultiEvent 2014 - My Leads", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Each lead is written as name, title with company, and email on separate lines.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Lena Fischer\nAnalyst, Northwind Health\nlena.fischer@example.com"));
    }

    @Test
    public void scanALeadsBadgeThenRemoveTheFirstLead() {
        Activity leads = f.open(home, "Lead Generation");
        addLeadByPin(leads, "4102");
        back();
        back();
        // This badge carries the attendee id A101 instead of a PIN and still opens the details
        // screen, adding a second lead.
        assertTrue(AttendeeSteps.scan(f, leads, "A101") instanceof AttendeeDetailsFragmentActivity);
        back();
        assertTrue(AppRun.texts(leads).containsAll(List.of("Lena Fischer", "Omar Haddad")));
        // Long-press offers Remove this lead; the removal must last, since the list opened again
        // from home still lacks it.
        AttendeeSteps.longPress(f, leads, "Lena Fischer", "Remove this lead");
        assertFalse(AppRun.texts(leads).contains("Lena Fischer"));
        back();
        List<String> again = AppRun.texts(f.open(home, "Lead Generation"));
        assertTrue(again.contains("Omar Haddad"));
        assertFalse(again.contains("Lena Fischer"));
    }
}
