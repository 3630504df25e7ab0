package com.dralatix.conference.settings;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.os.Bundle;

import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.stubs.server.StandInServer;
import com.dralatix.testing.EventFixture;
import com.dralatix.testing.FreshAppRunner;

@RunWith(FreshAppRunner.class)
public class LanguageTest {
    private EventFixture f;

    @Before
    public void setUp() throws Exception {
        f = EventFixture.create();
        // the sample event in English and French
        File catalogue = new File(f.data, "SnapEvents.csv");
        String events = new String(Files.readAllBytes(catalogue.toPath()), StandardCharsets.UTF_8);
        Files.write(catalogue.toPath(), events.replaceFirst("\"\\[\"\"English\"\"\\]\",\"\\[\"\"en_US\"\"\\]\"",
                "\"[\"\"English\"\",\"\"Français\"\"]\",\"[\"\"en_US\"\",\"\"fr_CA\"\"]\"").getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        f.close();
    }

    @Test
    public void failedLanguageDownloadKeepsTheLanguage() {
        Activity home = f.openHome();
        QMCommon.launchDetailsActivity(home, new Bundle(), "AvailableLanguages");
        Activity languages = f.app.until(AvailableLanguagesFragmentActivity.class);
        f.app.settle();
        f.server.addMethod("checkDBUpdates", (appId, params) -> {
            throw new StandInServer.RpcError(503, "Service unavailable");
        });
        f.tap("Français");
        assertSame(languages, f.app.top());
        assertEquals("A connection error occurred. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("en_US", MySnapEvent.getCurrentSnapEventSelectedLocale());
    }
}
