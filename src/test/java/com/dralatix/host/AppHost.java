package com.dralatix.host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.Bundle;

import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.conference.start.MainEventActivity;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.stubs.server.StandInServer;
import com.dralatix.testing.AppRun;

/**
 * The host's part of a run on this machine: Robolectric stands in for Android. Starts the backend
 * stand-in on 127.0.0.1, launches ApplicationStart, follows each screen the app starts and prints
 * each one it reaches (class, title, visible texts). -Dopen=KEY opens that component or details
 * key once home is reached.
 *
 * mvn -q test -Dtest=AppHost [-Dopen=KEY]
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start(StandInServer.DEFAULT_PORT,
                new File(System.getProperty("backend.data", "stubs/data")), new File("src/main/db/ConferenceDB.sql"));
        try {
            AppRun app = new AppRun();
            app.print = true;
            Activity top = app.start(ApplicationStart.class).settle();
            String open = System.getProperty("open", "");
            if (!open.isEmpty() && (top instanceof MainDrawerActivity || top instanceof MainEventActivity)) {
                QMCommon.launchDetailsActivity(top, new Bundle(), open);
                app.settle();
            }
        } finally {
            server.stop();
        }
    }
}
