/*
 * Exercises the Interactive Maps screen: its generated map page in a WebView, the reloads its
 * console messages trigger, booth links that open exhibitor details, landmark search from the
 * drawer home and a map image that cannot be fetched. Each test creates an EventFixture and closes
 * it afterwards. openMaps opens home, launches the maps by their details key and returns the
 * WebView of the screen that settles on top.
 */
package com.dralatix.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.dralatix.testing.FreshAppRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.exhibitor.details.ExhibitorDetailsFragmentActivity;
import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.testing.EventFixture;

@RunWith(FreshAppRunner.class)
public class InteractiveMapsTest {
    private EventFixture f;

    @Before
    public void setUp() throws Exception {
        f = EventFixture.create();
    }

    @After
    public void tearDown() {
        f.close();
    }

    private WebView openMaps() {
        f.openHome();
        QMCommon.launchDetailsActivity(f.app.top(), new Bundle(), "Interactive Maps");
        return (WebView) f.app.settle().findViewById(R.id.qmWebViewWebView);
    }

    @Test
    public void tappingABoothOnTheMapOpensItsExhibitor() throws Exception {
        WebView web = openMaps();
        ShadowWebView page = shadowOf(web);
        assertEquals("Map Loaded", ShadowToast.getTextOfLatestToast());
        String html = new String(Files.readAllBytes(new File(page.getLastLoadedUrl().substring("file://".length())).toPath()), "UTF-8");
        assertTrue(html.contains("<area id=\"L2-Exhibitor-X2\" shape=\"rect\""));
        assertTrue(html.contains("function scrollToElement(id)"));
        // the page's console messages reload it at most 100 times in a row
        for (int message = 0; message < 100; message++) {
            page.getWebChromeClient().onConsoleMessage("map not ready", 1, "map.html");
        }
        web.loadUrl("about:blank");
        page.getWebChromeClient().onConsoleMessage("map not ready", 1, "map.html");
        assertEquals("about:blank", page.getLastLoadedUrl());
        // the WebView reports the booth link with its host in lower case
        page.getWebViewClient().shouldOverrideUrlLoading(web, "http://l2-exhibitor-x2");
        Activity exhibitor = f.app.settle();
        assertTrue(exhibitor instanceof ExhibitorDetailsFragmentActivity);
        assertEquals("Lakeside Systems", ((android.widget.TextView) exhibitor.findViewById(R.id.exhibitorName)).getText().toString());
    }

    @Test
    public void landmarkSearchCentresTheHomeMapOnTheFoundBooth() {
        // the maps as the home drawer shows them
        ((MainDrawerActivity) f.openHome()).onComponentListingItemClicked(QMComponent.getComponentByName("Interactive Maps"), 0);
        // Clicking the listing item on the drawer home shows the maps inside home, and the WebView
        // is taken from the screen on top.
        ShadowWebView page = shadowOf((WebView) f.app.settle().findViewById(R.id.qmWebViewWebView));
        // The search menu opens the landmark search, and typing bright filters it down to the
        // matching exhibitor.
        shadowOf(f.app.top()).clickMenuItem(R.id.search);
        ((EditText) f.app.settle().findViewById(R.id.searchEditText)).setText("bright");
        f.app.settle();
        f.tap("Brightline Devices");
        // Choosing the result loads a javascript: URL that calls the page's scrollToElement with
        // the booth's area id.
        assertEquals("javascript:scrollToElement('L1-Exhibitor-X1');", page.getLastLoadedUrl());
    }

    @Test
    public void aMapImageThatCannotBeDownloadedIsReported() throws Exception {
        // The table is rewritten so its only map points at port 1 on the loopback address, where
        // the image fetch fails.
        Files.write(new File(f.data, "events/samplesummit2014/tables/Maps.csv").toPath(),
                "mapId,name,description,imageURL\nM1,Exhibit Hall,,http://127.0.0.1:1/floorplan.png\n".getBytes("UTF-8"));
        openMaps();
        assertEquals("The map could not be downloaded.", ShadowToast.getTextOfLatestToast());
    }
}
