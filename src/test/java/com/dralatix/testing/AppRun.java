package com.dralatix.testing;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Plays Android's part for the app under Robolectric: a back stack of activities, each created
 * and resumed when the app starts it, results handed back to the caller when it finishes, started
 * services run, the main looper and its clock advanced while background work completes.
 */
public class AppRun {

    /** The folder the app keeps its events and databases in (QMSnapEvent.getEventPath, IOUtility.store). */
    public static final File APP_DATA = new File("/data/data/com.dralatix.cardinalhealth.multievent2014");

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> startIntents = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    /** Intents that leave the app (mail, dialer, browser, scanner, …). */
    public final List<Intent> handedOff = new ArrayList<>();
    public boolean print;

    /** Removes what an earlier run left on disk, so the app starts as freshly installed. */
    public static void clearAppData() {
        delete(APP_DATA);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public AppRun start(Class<? extends Activity> type) {
        launch(new Intent(RuntimeEnvironment.getApplication(), type), -1);
        return this;
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    /** Follows the app until the top screen is of the given type; fails when the app settles elsewhere. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T until(Class<T> type) {
        long end = System.currentTimeMillis() + 60000;
        while (!type.isInstance(top())) {
            // background work on a busy machine can take longer than one step's patience
            if (!step() && System.currentTimeMillis() > end) {
                throw new AssertionError("settled on " + top().getClass().getName() + ", not " + type.getName());
            }
        }
        return (T) top();
    }

    /** Follows the app until it settles: no screen is started or finished any more. */
    public Activity settle() {
        while (step()) {
        }
        return top();
    }

    /** Lets the app run (looper, clock, background work) until the condition holds, as a user waits. */
    public void waitFor(java.util.function.BooleanSupplier condition) {
        for (int round = 0; round < 300 && !condition.getAsBoolean(); round++) {
            idle(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the app until it starts or finishes a screen; false once nothing more happens. */
    public boolean step() {
        int quiet = 0;
        for (int round = 0; round < 100; round++) {
            idle(Duration.ZERO);
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                startService(service);
                quiet = 0;
                continue;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ShadowActivity.IntentForResult next = shadowOf(stack.get(i).get()).getNextStartedActivityForResult();
                if (next != null) {
                    if (launch(next.intent, next.requestCode)) {
                        return true;
                    }
                    continue;
                }
            }
            if (top().isFinishing()) {
                finishTop();
                if (!stack.isEmpty() && print) {
                    print(top());
                }
                return !stack.isEmpty();
            }
            idle(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            quiet = appBusy() ? 0 : quiet + 1;
            if (quiet == 10 && round < 89) {
                // nothing runs: on to the last rounds, the clock moved over the skipped ones so delayed work runs as before
                idle(Duration.ofMillis(100L * (89 - round)));
                round = 89;
            }
        }
        return false;
    }

    /** Whether the main looper has work due, or a thread besides this one runs the app's code, a stand-in's or a library's it calls. */
    private static boolean appBusy() {
        if (!shadowOf(Looper.getMainLooper()).isIdle()) {
            return true;
        }
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                String type = frame.getClassName();
                if (type.startsWith("com.dralatix.") || type.startsWith("net.sqlcipher.") || type.startsWith("com.androidquery.")
                        || type.startsWith("twitter4j.") || type.startsWith("com.squareup.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the main looper (and moves its clock on by the given time). Robolectric marks a
     * receiver's broadcast finished twice when two broadcasts for it were queued from a background
     * thread before the looper ran; the receiver has run by then, so the looper just goes on.
     */
    private static void idle(Duration time) {
        guarded(() -> shadowOf(Looper.getMainLooper()).idleFor(time));
    }

    /** Runs a lifecycle call, which idles the main looper when it is done (see idle). */
    private static void guarded(Runnable call) {
        try {
            call.run();
        } catch (IllegalStateException e) {
            if (!"Broadcast already finished".equals(e.getMessage())) {
                throw e;
            }
            idle(Duration.ZERO);
        } catch (IllegalArgumentException e) {
            // Robolectric still delivers a broadcast queued for a receiver that has since been
            // unregistered (Android drops it), so a receiver that unregisters itself does so twice
            if (e.getMessage() == null || !e.getMessage().startsWith("Receiver not registered")) {
                throw e;
            }
            idle(Duration.ZERO);
        }
    }

    private boolean launch(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            handedOff.add(intent);
            if (print) {
                System.out.println("== hands off to another app: " + intent);
            }
            return false;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
            // the screen underneath is covered: it pauses (it is not stopped here, so that a download
            // it started may still end on it while another screen shows, as it does on a quick device)
            ActivityController<? extends Activity> covered = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (covered != null) {
                guarded(covered::pause);
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            guarded(controller::create);
            guarded(controller::start);
            guarded(() -> controller.postCreate(null));
            guarded(controller::resume);
            guarded(controller::visible);
            stack.add(controller);
            startIntents.add(intent);
            requestCodes.add(requestCode);
            if (print) {
                print(controller.get());
            }
            return true;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The app the last hand-off went to (a scanner, a camera) answers: the screen that asked, which
     * that app covered, gets the result and comes back to the front, as on a device.
     */
    public Activity answer(int resultCode, Intent data) {
        ActivityController<? extends Activity> caller = stack.get(stack.size() - 1);
        guarded(caller::pause);
        guarded(caller::stop);
        shadowOf(caller.get()).receiveResult(handedOff.get(handedOff.size() - 1), resultCode, data);
        guarded(caller::restart);
        guarded(caller::resume);
        return settle();
    }

    /**
     * Stops the screens under the top one, as a device does once a full-screen screen covers them;
     * each is restarted (onRestart, onStart) when it comes back to the front.
     */
    public void stopCovered() {
        for (int i = 0; i < stack.size() - 1; i++) {
            guarded(stack.get(i)::stop);
        }
    }

    private void finishTop() {
        int last = stack.size() - 1;
        ActivityController<? extends Activity> finished = stack.remove(last);
        Intent intent = startIntents.remove(last);
        int requestCode = requestCodes.remove(last);
        ShadowActivity shadow = shadowOf(finished.get());
        guarded(finished::pause);
        guarded(finished::stop);
        guarded(finished::destroy);
        if (print) {
            System.out.println("== finished " + finished.get().getClass().getSimpleName() + " (result " + shadow.getResultCode() + ")");
        }
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> caller = stack.get(stack.size() - 1);
            if (requestCode >= 0) {
                shadowOf(caller.get()).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
            }
            guarded(caller::restart);
            guarded(caller::resume);
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            if (print) {
                System.out.println("== service " + type.getSimpleName());
            }
            ServiceController<? extends Service> controller = Robolectric.buildService(type, intent);
            guarded(controller::create);
            guarded(() -> controller.startCommand(0, 1));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The visible texts of a screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    public static void print(Activity activity) {
        System.out.println("== screen " + activity.getClass().getName() + "  \"" + activity.getTitle() + "\"");
        for (String text : texts(activity)) {
            System.out.println("   " + text);
        }
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
