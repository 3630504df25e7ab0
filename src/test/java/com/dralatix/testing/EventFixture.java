package com.dralatix.testing;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import com.dralatix.ui.UiBlockerFragment;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.EncryptDatabaseActivity;
import com.dralatix.conference.login.LoginActivity;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.stubs.server.StandInServer;

/**
 * A fresh install of the app beside the backend stand-in, which serves a copy of stubs/data.
 */
public class EventFixture {

    public final File data;
    public final StandInServer server;
    public final AppRun app = new AppRun();

    private EventFixture(File data, StandInServer server) {
        this.data = data;
        this.server = server;
    }

    public static EventFixture create() throws IOException {
        AppRun.clearAppData();
        Path copy = Files.createTempDirectory("stubdata");
        Path from = new File("stubs/data").toPath();
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = copy.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        StandInServer server = StandInServer.start(StandInServer.DEFAULT_PORT, copy.toFile(), new File("src/main/db/ConferenceDB.sql"));
        return new EventFixture(copy.toFile(), server);
    }

    /** Starts the app and follows it until it settles: a fresh install settles on the event chooser. */
    public Activity start() {
        Activity top = app.start(ApplicationStart.class).settle();
        // on a busy machine the first start's database work can outlast one settle
        for (long end = System.currentTimeMillis() + 120000; top instanceof EncryptDatabaseActivity && System.currentTimeMillis() < end; ) {
            top = app.settle();
        }
        if (top instanceof FragmentActivity) {
            // the chooser's language download shows a blocker; a user waits for it to go
            FragmentManager fm = ((FragmentActivity) top).getSupportFragmentManager();
            app.waitFor(() -> fm.findFragmentByTag(UiBlockerFragment.TAG) == null);
        }
        return top;
    }

    /**
     * A fresh install's way to an event's home screen: the chooser's Find list, the sample event's
     * download button, the event in My Events, then the login with the sample attendee.
     */
    public Activity openHome() {
        Activity chooser = start();
        tap("Find");
        tapView(near("Sample Summit 2014", R.id.snap_event_action));
        app.settle();
        Fragment mine = ((FragmentActivity) chooser).getSupportFragmentManager().findFragmentById(R.id.event_fragment);
        tapView(findText(mine.getView(), "Sample Summit 2014"));
        app.until(LoginActivity.class);
        Activity home = logIn("jane.doe@example.com", "summit2014");
        // on a busy machine the login's answer can outlast one settle
        for (long end = System.currentTimeMillis() + 60000; home instanceof LoginActivity && System.currentTimeMillis() < end; ) {
            home = app.settle();
        }
        return home;
    }

    /** Opens a component or details key from the given screen, as the app's links do, and follows the app until it settles. */
    public Activity open(Activity from, String key) {
        QMCommon.launchDetailsActivity(from, new Bundle(), key);
        return app.settle();
    }

    /** Fills in the login screen on top and presses its Login button. */
    public Activity logIn(String user, String password) {
        Activity login = app.top();
        ((EditText) login.findViewById(R.id.loginUsername)).setText(user);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        login.findViewById(R.id.loginLoginButton).performClick();
        return app.settle();
    }

    /** The view under root that shows exactly this text, or null. */
    public static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            if (group instanceof AbsListView) {
                group.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                group.layout(0, 0, 1080, 4000);
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view with this id in the nearest enclosing view of the one that shows this text. */
    public View near(String text, int id) {
        View view = findText(app.top().getWindow().getDecorView(), text);
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            View found = v.findViewById(id);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no view " + id + " near \"" + text + "\"");
    }

    /** Taps the view showing this text on the top screen (or its nearest clickable parent), then follows the app. */
    public Activity tap(String text) {
        View view = findText(app.top().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + app.top().getClass().getName() + ": " + AppRun.texts(app.top()));
        }
        tapView(view);
        return app.settle();
    }

    /** Taps a view as a finger would: its own click, its clickable parent's, or its list row's item click. */
    public static void tapView(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable() && v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("nothing to tap at " + view);
    }

    public void close() {
        server.stop();
    }
}
