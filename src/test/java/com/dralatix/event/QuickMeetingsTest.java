package com.dralatix.event;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.database.Cursor;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.quickmeeting.NewQuickMeetingActivity;
import com.dralatix.conference.quickmeeting.QuickMeetingDetailsActivity;
import com.dralatix.conference.quickmeeting.QuickMeetingResponseDetailsActivity;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.testing.AppRun;
import com.dralatix.testing.EventFixture;
import com.dralatix.testing.FreshAppRunner;

@RunWith(FreshAppRunner.class)
@Config(shadows = DialogArgsShadow.class)
public class QuickMeetingsTest {
    private EventFixture f;
    private Activity meetings;

    @Before
    public void setUp() throws Exception {
        f = EventFixture.create();
        // Every test starts on this meetings list, which is kept in the field.
        QMCommon.launchDetailsActivity(f.openHome(), new Bundle(), "QuickMeetings");
        meetings = f.app.settle();
    }

    @After
    public void tearDown() {
        f.close();
    }

    /**
     * Each call logs in again as the second attendee, so reads show the server's current state.
     */
    private Backend omar() throws Exception {
        return new Backend(f, "omar.haddad@example.com", "booth42");
    }

    /** Presses the latest dialog's button and follows the app. */
    private void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        f.app.settle();
    }

    @Test
    public void viewScheduleMeetingsAndInvitations() {
        // The list must show the schedule and invites sections along with their entries.
        assertTrue(AppRun.texts(meetings).containsAll(List.of("My Schedule", "Invites", "Opening Keynote",
                "Scheduling follow-up", "Lobby cafe", "Brightline device demo", "Booth 12")));
    }

    @Test
    public void requestAMeetingTheInviteeThenSees() throws Exception {
        shadowOf(meetings).clickMenuItem(R.id.new_meeting);
        Activity form = f.app.settle();
        assertTrue(form instanceof NewQuickMeetingActivity);
        ((EditText) form.findViewById(R.id.titleEditText)).setText("Kiosk pricing");
        ((EditText) form.findViewById(R.id.locationEditText)).setText("Booth 12");
        MultiAutoCompleteTextView who = form.findViewById(R.id.whoMultiAutoCompleteTextView);
        // picks Omar from the suggestions for "Omar" (the suggestion list does not drop down here)
        CursorAdapter names = (CursorAdapter) who.getAdapter();
        // Runs the adapter's filter query directly and takes its first row. The ", " added after
        // it mirrors the separator a picked suggestion leaves behind.
        Cursor omar = names.runQueryOnBackgroundThread("Omar");
        omar.moveToFirst();
        who.setText(names.convertToString(omar) + ", ");
        shadowOf(form).clickMenuItem(R.id.send);
        f.app.settle();
        // Sending shows a confirmation dialog that has to be dismissed before checking the server.
        assertEquals("Your invitation has been sent.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        JSONObject seen = omar().call("getMyMeetings", "0");
        JSONObject meeting = Backend.row(seen, "Meetings", "title", "Kiosk pricing");
        // The new meeting is owned by A100, and the invitee's link stays Pending until answered.
        assertEquals("A100", meeting.getString("ownerId"));
        assertEquals("Pending", Backend.row(seen, "AttendeeMeetingLinks", "meetingId", meeting.getString("meetingId")).getString("status"));
    }

    @Test
    public void acceptAnInvitationAndTheOwnerSeesIt() throws Exception {
        // Brightline device demo is invitation M100 from the second attendee, still Pending when
        // first opened.
        Activity invitation = f.tap("Brightline device demo");
        assertTrue(invitation instanceof QuickMeetingResponseDetailsActivity);
        assertTrue(AppRun.texts(invitation).containsAll(List.of("Omar Haddad", "Pending")));
        f.tap("Accept");
        press(DialogInterface.BUTTON_POSITIVE);
        JSONObject link = Backend.row(omar().call("getMyMeetings", "0"), "AttendeeMeetingLinks", "meetingId", "M100");
        assertEquals("Accepted", link.getString("status"));
        // After accepting, the link is Accepted and the owner has not yet viewed the response.
        assertEquals(0, link.getInt("ownerHasViewedResponse"));
    }

    @Test
    public void acknowledgeACancelledInvitation() throws Exception {
        // The owner cancels M100 on the server; refresh lets the list pick that up, and the title
        // then gains " - Cancelled".
        omar().call("editMeeting", "M100", "Cancelled");
        shadowOf(meetings).clickMenuItem(R.id.refresh);
        f.app.settle();
        Activity invitation = f.tap("Brightline device demo");
        assertTrue(AppRun.texts(invitation).contains("Brightline device demo - Cancelled"));
        f.tap("Acknowledge");
        assertSame(meetings, f.app.top());
        // the screen below was only paused here (a device stops it and its lists reload on start): open it anew
        meetings.finish();
        // After the list is finished, the settled top is home, and the list is launched from
        // there.
        QMCommon.launchDetailsActivity(f.app.settle(), new Bundle(), "QuickMeetings");
        assertFalse(AppRun.texts(f.app.settle()).contains("Brightline device demo"));
        JSONObject link = Backend.row(omar().call("getMyMeetings", "0"), "AttendeeMeetingLinks", "meetingId", "M100");
        assertEquals("Acknowledged", link.getString("status"));
    }

    @Test
    public void aMeetingNeedsATitleAPlaceAndAnInvitee() {
        shadowOf(meetings).clickMenuItem(R.id.new_meeting);
        Activity form = f.app.settle();
        ((EditText) form.findViewById(R.id.titleEditText)).setText("Kiosk pricing");
        shadowOf(form).clickMenuItem(R.id.send);
        f.app.settle();
        // With only the title filled in, sending must show the toast and keep the form open.
        assertTrue(ShadowToast.showedToast("Please fill in all fields."));
        assertSame(form, f.app.top());
    }

    @Test
    public void seeTheResponsesToMyMeetingAndCancelIt() throws Exception {
        Activity mine = f.tap("Scheduling follow-up");
        assertTrue(mine instanceof QuickMeetingDetailsActivity);
        assertTrue(AppRun.texts(mine).containsAll(List.of("Lobby cafe", "Lena Fischer", "Accepted")));
        // Opening one's own meeting marks its response viewed, which the server later shows as
        // ownerHasViewedResponse 1 for M101.
        assertTrue(ShadowToast.showedToast("Response acknowledged."));
        f.tap("Cancel meeting");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("The meeting has been cancelled.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // The second confirmation closes the meeting's details screen.
        assertNotSame(mine, f.app.top());
        Backend jane = new Backend(f, "jane.doe@example.com", "summit2014");
        JSONObject seen = jane.call("getMyMeetings", "0");
        assertEquals("Cancelled", Backend.row(seen, "Meetings", "meetingId", "M101").getString("status"));
        assertEquals(1, Backend.row(seen, "AttendeeMeetingLinks", "meetingId", "M101").getInt("ownerHasViewedResponse"));
    }
}
