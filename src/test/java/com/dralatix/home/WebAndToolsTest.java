package com.dralatix.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMWebActivity;
import com.dralatix.testing.EventFixture;
import com.dralatix.testing.FreshAppRunner;

@RunWith(FreshAppRunner.class)
public class WebAndToolsTest {
    private EventFixture f;

    @Before
    public void setUp() throws Exception {
        f = EventFixture.create();
    }

    @After
    public void tearDown() {
        f.close();
    }

    private Intent lastHandOff() {
        return f.app.handedOff.get(f.app.handedOff.size() - 1);
    }

    @Test
    public void linkListOpensThePageItsMailAndPhoneLinksAndThePdf() {
        Activity home = f.openHome();
        Screens.openDrawer(f, home);
        f.tap("Links");
        Screens.slideDrawer(f, home);
        Activity page = f.tap("Conference website");
        assertTrue(page instanceof QMWebActivity);
        WebView web = (WebView) page.findViewById(R.id.qmWebViewWebView);
        assertEquals("http://127.0.0.1:8765/events/samplesummit2014/files/welcome.html", shadowOf(web).getLastLoadedUrl());
        // the page's links, as the WebView hands a tapped link to its client
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:info@samplesummit.example.com?subject=Sample%20Summit");
        f.app.step();
        Intent mail = lastHandOff().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"info@samplesummit.example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Sample Summit", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:555-0100");
        f.app.step();
        assertEquals(Intent.ACTION_DIAL, lastHandOff().getAction());
        assertEquals("tel:555-0100", lastHandOff().getDataString());
        page.finish();
        f.app.settle();

        // the PDF item downloads the guide once, then hands the stored copy to a PDF viewer
        File folder = new File(Environment.getExternalStorageDirectory(), "DralaTix");
        f.tap("Attendee guide (PDF)");
        f.app.waitFor(() -> folder.list() != null && folder.list().length == 1);
        f.tap("Attendee guide (PDF)");
        assertEquals(Intent.ACTION_VIEW, lastHandOff().getAction());
        assertEquals("application/pdf", lastHandOff().getType());
        assertTrue(lastHandOff().getDataString(), lastHandOff().getDataString().endsWith(".pdf"));
    }
}
