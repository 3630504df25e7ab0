/*
 * Runs the login flow from a fresh start, where openEvent finds, downloads and opens the sample
 * event, and from an already opened home. The checks read the logged-in user through the User
 * model and the server's side through f.server: sessions, password requests and push
 * registrations. One test edits events/application.xml to drop the Logon component, so login is
 * asked for only when a component that needs it opens. slideDrawer steps the main looper frame by
 * frame so the drawer animation ends before the next tap.
 */
package com.dralatix.conference.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.SettingsActivity;
import com.dralatix.conference.event.myschedule.MyScheduleListFragment;
import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.User;
import com.dralatix.snap.SnapMainFragmentActivity;
import com.dralatix.testing.EventFixture;
import com.dralatix.testing.FreshAppRunner;

@RunWith(FreshAppRunner.class)
public class LoginTest {
    private EventFixture f;

    @Before
    public void setUp() throws Exception {
        // No screen is opened here: most tests start through openEvent, and the logout test
        // through f.openHome.
        f = EventFixture.create();
    }

    @After
    public void tearDown() {
        f.close();
    }

    @Test
    public void wrongPasswordIsRefusedOnScreen_theRightOneSavesTheUser() {
        openEvent();
        f.app.until(LoginActivity.class);
        // A wrong password keeps the login screen on top with an error dialog and leaves nobody
        // logged in.
        assertTrue(f.logIn("jane.doe@example.com", "summit2013") instanceof LoginActivity);
        assertEquals("The user name or password is incorrect.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(User.getUserLoggedIn());

        assertTrue(f.logIn("jane.doe@example.com", "summit2014") instanceof MainDrawerActivity);
        assertEquals("Jane Doe", User.getUserName());
        // The server session found by the stored token belongs to attendee A100, and the user's
        // schedule holds two entries after login.
        assertEquals("A100", f.server.getSession(User.getUserAuthenticationToken()).attendeeId);
        assertEquals(2, MySchedule.getMySchedules().getCount());
    }

    @Test
    public void cancelledLoginGoesBackToTheChooser() {
        openEvent();
        // Cancel returns to the event chooser, which still lists the event.
        f.app.until(LoginActivity.class).findViewById(R.id.cancelLoginButton).performClick();
        Activity chooser = f.app.settle();
        assertTrue(chooser instanceof SnapMainFragmentActivity);
        assertNotNull(EventFixture.findText(chooser.getWindow().getDecorView(), "Sample Summit 2014"));
    }

    @Test
    public void componentThatNeedsLoginAsksForItThenOpens() throws Exception {
        File xml = new File(f.data, "events/application.xml");
        String events = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
        // Removes the self-closing Logon entry with id 33 from the events file so the event opens
        // to home without a login; the pattern stops at the first '>' after it.
        Files.write(xml.toPath(), events.replaceAll("<component id=\"33\" name=\"Logon\"[^>]*/>", "").getBytes(StandardCharsets.UTF_8));
        openEvent();
        Activity home = f.app.until(MainDrawerActivity.class);
        // The home button opens the drawer, and each slide must finish before the next tap or
        // check.
        shadowOf(home).clickMenuItem(android.R.id.home);
        slideDrawer(home);
        f.tap("My Schedule");
        slideDrawer(home);
        f.app.until(LoginActivity.class);
        // Logging in returns to the same home, which then shows My Schedule in its content frame.
        assertSame(home, f.logIn("jane.doe@example.com", "summit2014"));
        assertTrue(((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.content) instanceof MyScheduleListFragment);
    }

    @Test
    public void forgottenPasswordIsMailedToAKnownAddressOnly() throws Exception {
        openEvent();
        Activity login = f.app.until(LoginActivity.class);
        // Launching ForgetPasswordDetails from the login screen opens the forgotten-password
        // screen.
        QMCommon.launchDetailsActivity(login, new Bundle(), "ForgetPasswordDetails");
        Activity forget = f.app.until(ForgetPasswordActivity.class);
        // An empty or unknown address gets a toast and sends no request; a known one returns to
        // the login screen and records one request for A100.
        send(forget, "");
        assertEquals("Please enter your email address.", ShadowToast.getTextOfLatestToast());
        send(forget, "nobody@example.com");
        assertEquals("No account for nobody@example.com", ShadowToast.getTextOfLatestToast());
        assertTrue(f.server.getPasswordRequests().isEmpty());
        assertSame(login, send(forget, "jane.doe@example.com"));
        assertEquals("Check your email for your password.", ShadowToast.getTextOfLatestToast());
        assertEquals("A100", f.server.getPasswordRequests().get(0).get("attendeeId"));
    }

    @Test
    public void logoutUnregistersPushAndAsksForLoginAgain() {
        Activity home = f.openHome();
        // Opening home registers for push under a key that contains the event id; logout must drop
        // it, clear the login flag and empty the token.
        assertTrue(f.server.getPushRegistrations().keySet().toString().contains("samplesummit2014/"));
        QMCommon.launchDetailsActivity(home, new Bundle(), "My Profile");
        f.app.until(SettingsActivity.class).findViewById(R.id.settingsLogoutButton).performClick();
        assertTrue(f.app.settle() instanceof LoginActivity);
        assertFalse(User.getUserLoggedIn());
        assertEquals("", User.getUserAuthenticationToken());
        assertFalse(f.server.getPushRegistrations().keySet().toString().contains("samplesummit2014/"));
    }

    /** From a fresh start: find the sample event, download it and open it. */
    private void openEvent() {
        // Taps Find, then the event's action button to download it, then the event's row in the
        // chooser's event fragment to open it.
        Activity chooser = f.start();
        f.tap("Find");
        EventFixture.tapView(f.near("Sample Summit 2014", R.id.snap_event_action));
        f.app.settle();
        EventFixture.tapView(EventFixture.findText(((FragmentActivity) chooser).getSupportFragmentManager()
                .findFragmentById(R.id.event_fragment).getView(), "Sample Summit 2014"));
    }

    /** Lets the home's drawer finish opening or closing. */
    private void slideDrawer(Activity home) {
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.layout);
        // 60 frames of 16 ms, about one second, is the time given to the drawer, and computeScroll
        // after each frame advances its slide.
        for (int frame = 0; frame < 60; frame++) {
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            } catch (IllegalStateException e) {
                // a broadcast marked finished twice, as AppRun.idle explains; it has run
            }
            drawer.computeScroll();
        }
    }

    /**
     * Enters the address and presses send, then returns the screen on top after settling.
     */
    private Activity send(Activity forget, String email) {
        ((EditText) forget.findViewById(R.id.forgetPasswordEmail)).setText(email);
        forget.findViewById(R.id.forgetPasswordSendButton).performClick();
        return f.app.settle();
    }
}
