/*
 * Covers the app's launch sequence and the rules EventObject uses to decide whether a step runs.
 * The first test waits for each launch screen in turn, then checks push registration for the
 * container, finds and adds the sample event, opens it, logs in and checks the event's own push
 * registration. The second test checks three kinds of step: one done once ever, one done once per
 * run, and one that always repeats. The third waits for the home's content-update broadcast,
 * switches back to the event chooser, reopens the event, and then backs out to the chooser again.
 */
package com.dralatix.conference.start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.EncryptDatabaseActivity;
import com.dralatix.conference.SplashActivity;
import com.dralatix.conference.SplashSnapEventLoadingActivity;
import com.dralatix.conference.login.LoginActivity;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.snap.SnapMainFragmentActivity;
import com.dralatix.testing.EventFixture;
import com.dralatix.testing.FreshAppRunner;

@RunWith(FreshAppRunner.class)
public class ApplicationStartTest {
    private EventFixture f;

    @Before
    public void setUp() throws Exception {
        f = EventFixture.create();
    }

    @After
    public void tearDown() {
        f.close();
    }

    @Test
    public void startWalksItsStepsInOrder() {
        f.app.start(ApplicationStart.class);
        f.app.until(EncryptDatabaseActivity.class);
        // The chooser is kept because, once the splash has gone, the settled top must be this same
        // instance.
        Activity chooser = f.app.until(SnapMainFragmentActivity.class);
        f.app.until(SplashActivity.class);
        assertSame(chooser, f.app.settle());
        // The registration keys must include the container's prefix; the event's prefix is checked
        // after login.
        assertTrue(f.server.getPushRegistrations().keySet().toString().contains("multievent2014/"));
        // the container's database in the device's language arrived
        assertFalse(ShadowToast.showedToast("No internet connection."));

        f.tap("Find");
        // Tapping the action beside the event's row in the Find results puts the event into the My
        // Events fragment, where it is then tapped.
        EventFixture.tapView(f.near("Sample Summit 2014", R.id.snap_event_action));
        f.app.settle();
        EventFixture.tapView(EventFixture.findText(myEvents(chooser), "Sample Summit 2014"));
        f.app.until(SplashSnapEventLoadingActivity.class);
        f.app.until(LoginActivity.class);
        assertTrue(f.logIn("jane.doe@example.com", "summit2014") instanceof MainDrawerActivity);
        assertTrue(f.server.getPushRegistrations().keySet().toString().contains("samplesummit2014/"));
    }

    @Test
    public void onceEverStepStaysDone_perRunStepRunsInEachRun_repeatableStepAlways() {
        Globals.setContext(RuntimeEnvironment.getApplication());
        EventObject push = new EventObject().setRepeatable(false, "applicationHasRegisteredPush");
        // A step stored under a key can run until it is marked done. Setting it back to not done
        // does not make it runnable again, and a new object with the same key stays blocked too,
        // so the done state outlives the instance.
        assertTrue(push.isExecutable());
        push.setHasExecuted(true);
        push.setHasExecuted(false);
        assertFalse(push.isExecutable());
        assertFalse(new EventObject().setRepeatable(false, "applicationHasRegisteredPush").isExecutable());

        // With an empty key and semi-persistent set, the done state belongs to the instance: the
        // executed object is blocked, but a new one can run.
        EventObject splash = new EventObject().setRepeatable(false, "").setSemiPersistent(true);
        splash.setHasExecuted(true);
        assertFalse(splash.isExecutable());
        assertTrue(new EventObject().setRepeatable(false, "").setSemiPersistent(true).isExecutable());

        // A repeatable step can still run after it is marked done.
        EventObject main = new EventObject().setRepeatable(true, "");
        main.setHasExecuted(true);
        assertTrue(main.isExecutable());
    }

    @Test
    public void switchEventGoesBackToTheChooser_andTheEventOpensAgainLoggedIn() {
        // the home's content update has ended before the user switches
        boolean[] updated = new boolean[1];
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updated[0] = f.app.top() instanceof MainDrawerActivity;
            }
        }, new IntentFilter("com.dralatix.quickstart.database.updateCompleted"));
        Activity home = f.openHome();
        // Steps the app one step at a time until that broadcast is seen; the loop has no limit if
        // it never comes.
        while (!updated[0]) {
            f.app.step();
        }
        shadowOf(home).clickMenuItem(R.id.snap_home);
        Activity chooser = f.app.settle();
        assertTrue(chooser instanceof SnapMainFragmentActivity);
        EventFixture.tapView(EventFixture.findText(myEvents(chooser), "Sample Summit 2014"));
        // the event's splash shows its one ad first
        f.app.until(MainDrawerActivity.class);

        // Back on the event's home must lead to the chooser, not out of the app.
        f.app.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(f.app.settle() instanceof SnapMainFragmentActivity);
    }

    private static android.view.View myEvents(Activity chooser) {
        // Returns the view of the fragment in the event fragment slot; a NullPointerException
        // follows if no fragment is there.
        return ((FragmentActivity) chooser).getSupportFragmentManager().findFragmentById(R.id.event_fragment).getView();
    }
}
