/*
 * Tests that content refreshes apply the server's data changes. The first test edits the speaker
 * table in the server's data and makes the first refresh fail through a replaced checkDBUpdates
 * handler, then checks that nothing changed. It then restores the handler and waits through
 * Screens.awaitUpdate for the content's vintage to move. The second test, on the icon grid home,
 * replaces the check-ins file to show that the grid's refresh button replaces an attendee's
 * check-ins instead of adding to them. speakers() reads the speaker list through the drawer.
 */
package com.dralatix.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.stubs.server.StandInServer;
import com.dralatix.testing.AppRun;
import com.dralatix.testing.EventFixture;
import com.dralatix.testing.FreshAppRunner;

@RunWith(FreshAppRunner.class)
public class ContentRefreshTest {
    /**
     * Path of the speaker table inside the server's data copy.
     */
    private static final String SPEAKERS = "events/samplesummit2014/tables/Speakers.csv";
    /**
     * A speaker row in the table's column order; the quoted field keeps its comma inside one
     * column.
     */
    private static final String NORA = "S9,Nora,Quinn,Keynote Speaker,Quinn Labs,Nora runs the closing panel.,nora.quinn@example.com,555-0199,\"Boston, MA\",,,,9\n";
    private EventFixture f;

    @Before
    public void setUp() throws Exception {
        f = EventFixture.create();
    }

    @After
    public void tearDown() {
        f.close();
    }

    private List<String> speakers(Activity home) {
        Screens.openDrawer(f, home);
        f.tap("Speakers");
        Screens.slideDrawer(f, home);
        return AppRun.texts(home);
    }

    @Test
    public void refreshMenuBringsNewRowsAndDropsGoneOnesAfterAFailedTry() throws Exception {
        Activity home = f.openHome();
        // Waits for the first content load, starting from vintage 0, and keeps its vintage so that
        // the later refresh can be recognized by a change.
        long vintage = Screens.awaitUpdate(f, 0);
        File file = new File(f.data, SPEAKERS);
        String rows = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Drops the row whose id is S2 (multiline mode lets ^ match at every line start) and
        // appends the new row, so the server holds one row fewer and one row new.
        Files.write(file.toPath(), (rows.replaceAll("(?m)^S2,.*\\n", "") + NORA).getBytes(StandardCharsets.UTF_8));
        // The original handler is kept so it can be restored for the second refresh.
        StandInServer.Rpc check = f.server.getMethod("checkDBUpdates");
        AtomicBoolean asked = new AtomicBoolean();
        f.server.addMethod("checkDBUpdates", (appId, params) -> {
            asked.set(true);
            throw new StandInServer.RpcError(503, "Down for maintenance");
        });
        Screens.openDrawer(f, home);
        shadowOf(home).clickMenuItem(R.id.main_update);
        // Steps the app only until the failing call has been made; settle then lets the app handle
        // the failure.
        while (!asked.get()) {
            f.app.step();
        }
        f.app.settle();
        List<String> before = speakers(home);
        // The failed refresh left the old rows: the dropped speaker is still listed and the new
        // one is absent.
        assertTrue(before.contains("Kenji Sato") && !before.contains("Nora Quinn"));

        f.server.addMethod("checkDBUpdates", check);
        Screens.openDrawer(f, home);
        shadowOf(home).clickMenuItem(R.id.main_update);
        // Returns only once the vintage differs from the first load's.
        Screens.awaitUpdate(f, vintage);
        // tapping the list already shown only closes the drawer: another list comes in between
        Screens.openDrawer(f, home);
        f.tap("Tracks");
        Screens.slideDrawer(f, home);
        List<String> after = speakers(home);
        // The new row arrived and the dropped one is gone while an untouched speaker remains, so
        // the update removed rows without clearing the table.
        assertTrue(after.toString(), after.contains("Nora Quinn") && !after.contains("Kenji Sato") && after.contains("Maria Lopez"));
    }

    @Test
    public void gridRefreshButtonFetchesTheAttendeesExhibitorCheckins() throws Exception {
        Screens.useIconGrid(f);
        // Appends a check-in of attendee A100 at exhibitor X1 to the server's data before home is
        // opened.
        Screens.append(f, "events/samplesummit2014/checkins.csv", "C1,X1,A100\n");
        Activity home = f.openHome();
        QMCommon.launchDetailsActivity(home, new Bundle(), "ExhibitorsListing");
        f.app.settle();
        // With that one check-in, only the first exhibitor shows the mark.
        assertEquals(View.VISIBLE, f.near("Brightline Devices", R.id.exhibitorCheckIn).getVisibility());
        assertEquals(View.GONE, f.near("Lakeside Systems", R.id.exhibitorCheckIn).getVisibility());
        f.app.top().finish();
        f.app.settle();

        // Jane's check-in moved from Brightline (X1) to Lakeside (X2): the server sends her whole list again
        Files.write(new File(f.data, "events/samplesummit2014/checkins.csv").toPath(),
                "myExhibitorCheckinId,exhibitorId,attendeeId\nC3,X2,A100\n".getBytes(StandardCharsets.UTF_8));
        // The grid's refresh button fetches the check-ins; the list is launched again afterwards
        // so it is built from the new data.
        home.findViewById(R.id.mainRefreshButton).performClick();
        f.app.settle();
        QMCommon.launchDetailsActivity(home, new Bundle(), "ExhibitorsListing");
        f.app.settle();
        assertEquals(View.GONE, f.near("Brightline Devices", R.id.exhibitorCheckIn).getVisibility());
        assertEquals(View.VISIBLE, f.near("Lakeside Systems", R.id.exhibitorCheckIn).getVisibility());
    }
}
