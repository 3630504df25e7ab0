package com.dralatix.host;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.conference.start.MainEventActivity;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.stubs.server.StandInServer;

import java.io.File;
import java.time.Duration;

/**
 * The host's part of a run on this machine: Robolectric stands in for Android. Starts the backend
 * stand-in on 127.0.0.1, launches ApplicationStart, follows each activity and service that the app
 * starts (activities are created and resumed in turn, results go back to the caller) and prints
 * each screen it reaches. -Dopen=KEY opens that component or details key once home is reached.
 *
 * mvn -q test -Dtest=AppHost [-Dopen=KEY]
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /** The activities on the back stack, the launcher first. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> startIntents = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start(StandInServer.DEFAULT_PORT,
                new File(System.getProperty("backend.data", "stubs/data")), new File("src/main/db/ConferenceDB.sql"));
        try {
            String open = System.getProperty("open", "");
            launch(new Intent(RuntimeEnvironment.getApplication(), ApplicationStart.class), -1);
            while (follow()) {
                if (!open.isEmpty() && isHome(top())) {
                    QMCommon.launchDetailsActivity(top(), new Bundle(), open);
                    open = "";
                }
            }
            if (!open.isEmpty() && isHome(top())) {
                QMCommon.launchDetailsActivity(top(), new Bundle(), open);
                while (follow()) { }
            }
        } finally {
            server.stop();
        }
    }

    private static boolean isHome(Activity activity) {
        return activity instanceof MainDrawerActivity || activity instanceof MainEventActivity;
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Runs the app until it starts or finishes a screen; false once nothing more happens. */
    private boolean follow() throws Exception {
        for (int round = 0; round < 200; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                startService(service);
                continue;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ShadowActivity.IntentForResult next = shadowOf(stack.get(i).get()).getNextStartedActivityForResult();
                if (next != null) {
                    launch(next.intent, next.requestCode);
                    return true;
                }
            }
            Activity top = top();
            if (top.isFinishing()) {
                finishTop();
                if (stack.isEmpty()) {
                    return false;
                }
                print(top());
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return false;
    }

    private void launch(Intent intent, int requestCode) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null) {
            System.out.println("== hands off to another app: " + intent);
            return;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(controller);
        startIntents.add(intent);
        requestCodes.add(requestCode);
        print(controller.get());
    }

    private void finishTop() {
        int last = stack.size() - 1;
        ActivityController<? extends Activity> finished = stack.remove(last);
        Intent intent = startIntents.remove(last);
        int requestCode = requestCodes.remove(last);
        ShadowActivity shadow = shadowOf(finished.get());
        finished.pause().stop().destroy();
        System.out.println("== finished " + finished.get().getClass().getSimpleName() + " (result " + shadow.getResultCode() + ")");
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> caller = stack.get(stack.size() - 1);
            if (requestCode >= 0) {
                shadowOf(caller.get()).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
            }
            caller.restart().resume();
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        System.out.println("== service " + type.getSimpleName());
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    private static void print(Activity activity) {
        System.out.println("== screen " + activity.getClass().getName() + "  \"" + activity.getTitle() + "\"");
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        for (String text : texts) {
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
