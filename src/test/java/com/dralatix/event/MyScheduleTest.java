package com.dralatix.event;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.testing.AppRun;
import com.dralatix.testing.EventFixture;
import com.dralatix.testing.FreshAppRunner;

@RunWith(FreshAppRunner.class)
public class MyScheduleTest {
    private EventFixture f;

    @Before
    public void setUp() throws Exception {
        f = EventFixture.create();
    }

    @After
    public void tearDown() {
        f.close();
    }

    private Activity open(Activity home, String key) {
        // Opens the screen for the key from home and returns whatever is on top once the app
        // settles.
        QMCommon.launchDetailsActivity(home, new Bundle(), key);
        return f.app.settle();
    }

    /** Jane's schedule link for the session as the backend has it, or null. */
    private JSONObject onServer(String eventId) throws Exception {
        // Logs in afresh on each call, so the row reflects the server at that moment; it is null
        // if there is no link for the session.
        JSONObject schedule = new Backend(f, "jane.doe@example.com", "summit2014").call("getMySchedule");
        return Backend.row(schedule, "AttendeeEventLinks", "eventId", eventId);
    }

    /** Picks the My Schedule item of the session's details menu and says Yes. */
    private void toggle(Activity details) {
        shadowOf(details).clickMenuItem(R.id.my_schedule);
        f.app.settle();
        // Each toggle asks for confirmation, and Yes is the positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        f.app.settle();
    }

    /** Long-presses the row showing the text and picks the context menu's Remove. */
    private void remove(Activity list, String text) {
        View row = EventFixture.findText(list.getWindow().getDecorView(), text);
        // Climbs from the text view to the row that is a direct child of the ListView, as
        // showContextMenuForChild needs; it fails if the text is not inside a list.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ((ListView) row.getParent()).showContextMenuForChild(row);
        // Item 0 of the context menu is Remove.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        f.app.settle();
    }

    @Test
    public void addASessionToMyScheduleAndRemoveIt() throws Exception {
        open(f.openHome(), "Events");
        Activity details = f.tap("Data in Practice");
        toggle(details);
        // E2 is the session shown as Data in Practice; the first toggle adds it and the second
        // removes it.
        assertEquals(1, onServer("E2").getInt("qmActive"));
        toggle(details);
        assertEquals(0, onServer("E2").getInt("qmActive"));
    }

    @Test
    public void viewSyncAndTrimMySchedule() throws Exception {
        Activity home = f.openHome();
        Activity schedule = open(home, "My Schedule");
        assertTrue(AppRun.texts(schedule).containsAll(List.of("Opening Keynote", "Hands-on Workshop: Mobile Check-in")));
        // Appends a link from attendee A100 to session E4 to the local table; after refresh, E4
        // must appear as the panel session.
        Files.write(new File(f.data, "events/samplesummit2014/tables/AttendeeEventLinks.csv").toPath(),
                "AE4,A100,E4\n".getBytes(), StandardOpenOption.APPEND);
        shadowOf(schedule).clickMenuItem(R.id.refresh);
        f.app.settle();
        assertTrue(AppRun.texts(schedule).contains("Panel: The Next Five Years"));
        remove(schedule, "Opening Keynote");
        assertFalse(AppRun.texts(schedule).contains("Opening Keynote"));
        // Removing E1 from the list must reach the server as qmActive 0.
        assertEquals(0, onServer("E1").getInt("qmActive"));
    }

    @Test
    public void aSessionTheServerDoesNotKnowStaysOutOfMySchedule() throws Exception {
        Activity home = f.openHome();
        File events = new File(f.data, "events/samplesummit2014/tables/Events.csv");
        List<String> rows = Files.readAllLines(events.toPath());
        // Drops session E2 from the local Events table, so the app has a link to a session it
        // cannot find.
        rows.removeIf(row -> row.startsWith("E2,"));
        Files.write(events.toPath(), rows);
        open(home, "Events");
        toggle(f.tap("Data in Practice"));
        // Finishing details leaves home on top for the next open.
        f.app.top().finish();
        assertFalse(AppRun.texts(open(home, "My Schedule")).contains("Data in Practice"));
    }

    @Test
    public void aRestrictedScheduleKeepsTheOrganisersSessions() throws Exception {
        File xml = new File(f.data, "events/application.xml");
        // Switches the schedule type to restricted; if the attribute text does not match exactly,
        // replace changes nothing and the assertions below fail.
        Files.write(xml.toPath(), new String(Files.readAllBytes(xml.toPath()))
                .replace("myScheduleType=\"twoWay_full\"", "myScheduleType=\"twoWay_restricted\"").getBytes());
        Activity schedule = open(f.openHome(), "My Schedule");
        remove(schedule, "Opening Keynote");
        // The removal is refused with a toast, and E1 stays in the list and active on the server.
        assertTrue(ShadowToast.showedToast("This session is part of your assigned schedule and cannot be removed."));
        assertTrue(AppRun.texts(schedule).contains("Opening Keynote"));
        assertEquals(1, onServer("E1").getInt("qmActive"));
    }

    @Test
    public void aLoggedInUserAddsToALocalSchedule() throws Exception {
        File xml = new File(f.data, "events/application.xml");
        // Switches to a local schedule, where an added session must still show in My Schedule.
        Files.write(xml.toPath(), new String(Files.readAllBytes(xml.toPath()))
                .replace("myScheduleType=\"twoWay_full\"", "myScheduleType=\"local\"").getBytes());
        Activity home = f.openHome();
        open(home, "Events");
        toggle(f.tap("Data in Practice"));
        f.app.top().finish();
        assertTrue(AppRun.texts(open(home, "My Schedule")).contains("Data in Practice"));
    }
}
