/*
 * Tests the exhibitor screens: the list and details, categories and search, adding to My
 * Exhibitors, the map link, and the QR zone's check-in by PIN or by scan. setUp opens the home
 * screen, and the helpers work from the activity on top: exhibitor() opens the list from there and
 * taps a company, starred() reads whether that company's details show the check-in mark, and
 * enterPin() types into the QR zone. menu() first asserts that the item is visible in the prepared
 * menu, so a hidden item fails the test instead of being clicked anyway.
 */
package com.dralatix.exhibitor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.dralatix.testing.FreshAppRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.EditText;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.exhibitor.details.ExhibitorDetailsFragmentActivity;
import com.dralatix.conference.map.details.InteractiveMapsDetailsActivity;
import com.dralatix.testing.AppRun;
import com.dralatix.testing.EventFixture;

@RunWith(FreshAppRunner.class)
public class ExhibitorsTest {
    private EventFixture f;

    @Before
    public void setUp() throws Exception {
        f = EventFixture.create();
        f.openHome();
    }

    @After
    public void tearDown() {
        f.close();
    }

    /** The screen's options menu as Android prepares it before showing it. */
    private Menu optionsMenu() {
        // The menu is created and then prepared, in the order Android uses, so items changed in
        // onPrepareOptionsMenu appear in their prepared state.
        Menu menu = new RoboMenu(f.app.top());
        f.app.top().onCreateOptionsMenu(menu);
        f.app.top().onPrepareOptionsMenu(menu);
        return menu;
    }

    private Activity menu(int id) {
        assertTrue(optionsMenu().findItem(id).isVisible());
        // The click goes to the real activity; the RoboMenu above serves only to check visibility.
        shadowOf(f.app.top()).clickMenuItem(id);
        return f.app.settle();
    }

    private Activity exhibitor(String company) {
        // Each call opens the list again from the current top, so repeated calls stack new list
        // and details screens.
        f.open(f.app.top(), "Exhibitors");
        return f.tap(company);
    }

    private boolean starred(String company) {
        // isShown is true only when the mark and all of its ancestors are visible, so a hidden
        // parent also counts as not starred.
        return exhibitor(company).findViewById(R.id.exhibitorCheckIn).isShown();
    }

    private void enterPin(String pin) {
        Activity zone = f.app.top();
        ((EditText) zone.findViewById(R.id.checkInEditText)).setText(pin);
        zone.findViewById(R.id.checkInButton).performClick();
        f.app.settle();
    }

    @Test
    public void findAnExhibitorAndViewItsDetails() {
        // The first six texts pair each exhibitor's name with its booth, in list order.
        assertEquals(java.util.Arrays.asList("Brightline Devices", "Booth: 42", "Lakeside Systems", "Booth: 17",
                "Green Leaf Catering", "Booth: 3"), AppRun.texts(f.open(f.app.top(), "Exhibitors")).subList(0, 6));
        Activity details = f.tap("Brightline Devices");
        assertTrue(details instanceof ExhibitorDetailsFragmentActivity);
        assertTrue(AppRun.texts(details).containsAll(java.util.Arrays.asList("42",
                "22 Lake Ave Evanston, IL USA 60201", "Omar Haddad - Sales Director", "Attendee Guide")));
        // An exhibitor with no check-in shows no check-in mark on its details.
        assertFalse(details.findViewById(R.id.exhibitorCheckIn).isShown());
        f.tap("Call");
        // Call hands off an intent whose data is the exhibitor's tel: URI.
        assertEquals("tel:555-0111", f.app.handedOff.get(0).getDataString());
    }

    @Test
    public void findExhibitorsByCategoryAndBySearch() {
        f.open(f.app.top(), "Exhibitor Categories");
        // The category screen lists its one exhibitor and booth, followed by the category's own
        // name.
        assertEquals(java.util.Arrays.asList("Brightline Devices", "Booth: 42", "Hands-on"), AppRun.texts(f.tap("Hands-on")));
        // Search is an item on the list's menu; it opens a screen whose text field filters as its
        // text is set.
        shadowOf(f.open(f.app.top(), "Exhibitors")).clickMenuItem(R.id.search);
        ((EditText) f.app.settle().findViewById(R.id.searchEditText)).setText("side");
        f.app.settle();
        assertTrue(AppRun.texts(f.tap("Lakeside Systems")).contains("9 Shore Rd Austin, TX USA 78701"));
    }

    @Test
    public void addAnExhibitorToMyExhibitorsEarnsItsPointOnce() {
        exhibitor("Lakeside Systems");
        menu(R.id.add_to_favourite);
        // Adding asks for confirmation first; pressing the positive button of the latest dialog
        // confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        f.app.settle();
        // Once the exhibitor is added, the same menu item becomes the remove action.
        assertEquals("Lakeside Systems added to My Exhibitors. You earned 5 points.", ShadowToast.getTextOfLatestToast());
        assertEquals("Remove from My Exhibitors", optionsMenu().findItem(R.id.add_to_favourite).getTitle().toString());
        assertTrue(AppRun.texts(f.open(f.app.top(), "My Exhibitors")).contains("Lakeside Systems"));
    }

    @Test
    public void mapItShowsTheExhibitorsBoothOnTheMap() {
        exhibitor("Brightline Devices");
        Activity map = menu(R.id.map);
        assertTrue(map instanceof InteractiveMapsDetailsActivity);
        assertEquals("Map Loaded", ShadowToast.getTextOfLatestToast());
        WebView web = (WebView) map.findViewById(R.id.qmWebViewWebView);
        ShadowWebView page = shadowOf(web);
        // Robolectric's WebView never finishes a load on its own, so onPageFinished is called by
        // hand with the loaded URL; the map then loads a javascript: URL that scrolls to the
        // booth's element.
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        f.app.settle();
        assertEquals("javascript:scrollToElement('L1-Exhibitor-X1');", page.getLastLoadedUrl());
    }

    @Test
    public void mapItIsOfferedOnlyForAnExhibitorWithABooth() {
        exhibitor("Green Leaf Catering");
        // For an exhibitor without a booth the map item is hidden once the menu is prepared.
        assertFalse(optionsMenu().findItem(R.id.map).isVisible());
    }

    @Test
    public void checkInByPinStarsTheExhibitor() {
        f.open(f.app.top(), "QRZone");
        // The PIN is typed in lower case here and in upper case in the next test, and both check
        // in.
        enterPin("bright42");
        assertEquals("Checked in at Brightline Devices. You earned 10 points.", ShadowToast.getTextOfLatestToast());
        // Only the exhibitor whose PIN was entered is starred.
        assertTrue(starred("Brightline Devices"));
        assertFalse(starred("Lakeside Systems"));
    }

    @Test
    public void checkInByScanKeepsEarlierCheckIns() {
        // The camera feature is declared present; without it the scan button only shows a toast,
        // as the last test checks.
        shadowOf(f.app.top().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        Activity zone = f.open(f.app.top(), "QRZone");
        enterPin("BRIGHT42");
        zone.findViewById(R.id.qrCodeScanButton).performClick();
        f.app.settle();
        // The PIN check-in above handed nothing off, so index 0 is the scan request.
        android.content.Intent scan = f.app.handedOff.get(0);
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // receiveResult delivers the scanner's answer to the zone the way an activity result would
        // arrive.
        shadowOf(zone).receiveResult(scan, Activity.RESULT_OK, new android.content.Intent().putExtra("SCAN_RESULT", "LAKE17"));
        f.app.settle();
        assertEquals("Checked in at Lakeside Systems. You earned 10 points.", ShadowToast.getTextOfLatestToast());
        // The scanned check-in is added beside the PIN check-in rather than replacing it.
        assertTrue(starred("Lakeside Systems"));
        assertTrue(starred("Brightline Devices"));
    }

    @Test
    public void wrongOrRepeatedCodesAndNoCameraEarnNothing() {
        Activity zone = f.open(f.app.top(), "QRZone");
        // No camera feature is set in this test, so the scan button shows a toast and hands
        // nothing off.
        zone.findViewById(R.id.qrCodeScanButton).performClick();
        f.app.settle();
        assertEquals("No camera detected. Please use the PIN code feature", ShadowToast.getTextOfLatestToast());
        assertTrue(f.app.handedOff.isEmpty());
        ShadowToast.reset();
        enterPin("NOPE");
        assertEquals("Sorry, NOPE is not a valid code", ShadowToast.getTextOfLatestToast());
        // After a wrong code the PIN field stays enabled for another try.
        assertTrue(zone.findViewById(R.id.checkInEditText).isEnabled());
        enterPin("LAKE17");
        // Toasts are reset after the first LAKE17 check-in, so the repeat is shown to give no
        // toast at all.
        ShadowToast.reset();
        enterPin("LAKE17");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(starred("Brightline Devices"));
        assertTrue(starred("Lakeside Systems"));
    }
}
