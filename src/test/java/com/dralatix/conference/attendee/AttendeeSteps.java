package com.dralatix.conference.attendee;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.testing.EventFixture;

/** What a user does on the attendee, contact and lead screens. */
public class AttendeeSteps {

    /**
     * Opening an event is followed by its first content update, which rewrites the event's
     * database in one transaction; the user waits for it (at most a minute and a half).
     */
    public static void awaitContentUpdate(EventFixture f) {
        long end = System.currentTimeMillis() + 90000;
        while (System.currentTimeMillis() < end && shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .noneMatch(i -> "com.dralatix.quickstart.database.updateCompleted".equals(i.getAction()))) {
            f.app.step();
        }
    }

    /** The sample attendee's row as the backend stand-in keeps it now. */
    public static Map<String, String> jane(EventFixture f) throws Exception {
        return f.server.getStore().currentRows("samplesummit2014", "Attendees").stream()
                .filter(a -> "A100".equals(a.get("attendeeId"))).findFirst().get();
    }

    /** Long-presses the list row that shows the text and picks the context menu's only item. */
    public static void longPress(EventFixture f, Activity activity, String text, String item) {
        ListView list = (ListView) activity.findViewById(R.id.listView);
        View row = EventFixture.findText(list, text);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        list.showContextMenuForChild(row);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(item, menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
        f.app.settle();
    }

    /** On a phone with a camera the scan item asks the scanner app, which reads these contents. */
    public static Activity scan(EventFixture f, Activity activity, String contents) {
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(activity).clickMenuItem(R.id.qr_scan);
        f.app.settle();
        assertEquals("com.google.zxing.client.android.SCAN", f.app.handedOff.get(f.app.handedOff.size() - 1).getAction());
        return f.app.answer(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
    }
}
