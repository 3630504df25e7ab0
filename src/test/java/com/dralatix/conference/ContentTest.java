/*
 * Drives the app from the event's home screen into its content screens and checks what each shows
 * and which intents it hands to other apps. Each test gets a new fixture and home screen in setUp,
 * and tearDown closes the fixture. The helpers all act on whatever screen is on top. search, type
 * and shows are therefore used in order: open a list, press its search item, type, then read the
 * top screen. lastHandOff reads the newest intent the app passed outside itself.
 */
package com.dralatix.conference;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.dralatix.testing.FreshAppRunner;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.announcement.AnnouncementDetailsActivity;
import com.dralatix.conference.announcement.AnnouncementSearchActivity;
import com.dralatix.conference.article.details.ArticleDetailsActivity;
import com.dralatix.conference.infobooth.details.InfoBoothDetailsActivity;
import com.dralatix.conference.map.details.InteractiveMapsDetailsActivity;
import com.dralatix.conference.search.SpeakerSearchActivity;
import com.dralatix.conference.search.SponsorSearchActivity;
import com.dralatix.conference.speaker.details.SpeakerDetailsActivity;
import com.dralatix.conference.sponsor.details.SponsorDetailsActivity;
import com.dralatix.testing.AppRun;
import com.dralatix.testing.EventFixture;

/** Speakers, sponsors, info booths, articles, videos and announcements, from the event's home. */
@RunWith(FreshAppRunner.class)
public class ContentTest {
    /**
     * Created anew in setUp and closed in tearDown, so no test sees another test's state.
     */
    private EventFixture f;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        f = EventFixture.create();
        home = f.openHome();
    }

    @After
    public void tearDown() {
        f.close();
    }

    /** Presses the search item of the top screen. */
    private Activity search(Class<? extends Activity> screen) {
        // The menu item is pressed on the current top screen, so callers must first open the list
        // whose search they mean; the screen that f.app.until returns for the given class is
        // handed back.
        shadowOf(f.app.top()).clickMenuItem(R.id.search);
        return f.app.until(screen);
    }

    private void type(String text) {
        ((EditText) f.app.top().findViewById(R.id.searchEditText)).setText(text);
        // settle runs after the text is set, so the result list is read only once the app has
        // processed the new query.
        f.app.settle();
    }

    /** Whether the top screen shows the text, also further down its lists. */
    private boolean shows(String text) {
        // Searches the top screen's whole decor view rather than one list, so a match anywhere on
        // the screen counts.
        return EventFixture.findText(f.app.top().getWindow().getDecorView(), text) != null;
    }

    private Intent lastHandOff() {
        // handedOff keeps intents in the order they were sent, so the newest is last; with nothing
        // handed off yet, get fails on index -1.
        return f.app.handedOff.get(f.app.handedOff.size() - 1);
    }

    @Test
    public void findASpeakerAndSeeHisSessions() {
        f.open(home, "Speakers");
        search(SpeakerSearchActivity.class);
        type("Sato");
        f.tap("Kenji Sato");
        f.app.until(SpeakerDetailsActivity.class);
        // Each expected text doubles as the assertion message, so a failure names the text that is
        // missing.
        for (String text : List.of("Kenji Sato", "Data Lead", "Blue Harbor Labs", "Data in Practice", "Panel: The Next Five Years")) {
            assertTrue(text, shows(text));
        }
        // A session title outside the expected set must be absent from the details screen.
        assertFalse(shows("Opening Keynote"));
    }

    @Test
    public void theCompanyScopeSearchesCompaniesNotNames() {
        f.open(home, "Speakers");
        Activity search = search(SpeakerSearchActivity.class);
        ((Spinner) ((ViewGroup) search.findViewById(R.id.scopeSpinner)).getChildAt(0)).setSelection(SpeakerSearchActivity.SEARCH_COMPANY);
        type("lakeside");
        assertTrue(shows("Amara Okafor"));
        type("Amara");
        // With company scope, a query that matches only the person's name must find nothing.
        assertFalse(shows("Amara Okafor"));
    }

    @Test
    public void findASponsorAndOpenItsWebsite() {
        f.open(home, "Sponsors");
        search(SponsorSearchActivity.class);
        type("harbor");
        f.tap("Blue Harbor Labs");
        List<String> texts = AppRun.texts(f.app.until(SponsorDetailsActivity.class));
        // texts.toString() as the message lists everything on screen when the check fails.
        assertTrue(texts.toString(), texts.containsAll(List.of("Contact", "Ravi Menon", "Events Lead")));
        f.tap("Website");
        // The website is handed off as an ACTION_VIEW intent carrying the sponsor's address as its
        // data.
        assertEquals(Intent.ACTION_VIEW, lastHandOff().getAction());
        assertEquals("http://www.example.com/blueharbor", lastHandOff().getDataString());
    }

    @Test
    public void aSponsorWithoutWebsiteOrContactShowsNeither() {
        f.open(home, "Sponsors");
        f.tap("Acme Clinics");
        List<String> texts = AppRun.texts(f.app.until(SponsorDetailsActivity.class));
        // One assertion covers all four action labels; none may appear for this sponsor.
        assertFalse(texts.toString(), texts.contains("Website") || texts.contains("Contact") || texts.contains("Email") || texts.contains("Call"));
    }

    @Test
    public void openAnInfoBoothAndItsPlaceOnTheMap() {
        f.open(home, "InfoBooths");
        f.tap("Registration Desk");
        assertTrue(AppRun.texts(f.app.until(InfoBoothDetailsActivity.class)).contains("Location: Main lobby, by the entrance"));
        f.tap("Map");
        // The map screen must be on top directly after the tap, with no call to until in between.
        assertTrue(f.app.top() instanceof InteractiveMapsDetailsActivity);
    }

    @Test
    public void anInfoBoothOnNoMapHasNoMapButton() {
        f.open(home, "InfoBooths");
        f.tap("Lost and Found");
        List<String> texts = AppRun.texts(f.app.until(InfoBoothDetailsActivity.class));
        assertTrue(texts.contains("Lost and Found"));
        // The details screen shows the booth but offers no Map label.
        assertFalse(texts.contains("Map"));
    }

    @Test
    public void readAnArticleAndViewItOnline() {
        f.open(home, "Articles");
        f.tap("Summit app now available");
        assertTrue(AppRun.texts(f.app.until(ArticleDetailsActivity.class)).contains("Posted on Oct 1, 2014"));
        f.tap("View online");
        assertEquals("http://www.example.com/news/summit-app", lastHandOff().getDataString());
        // Finishing the details and settling returns to the article list, so the next tap lands on
        // the list again.
        f.app.top().finish();
        f.app.settle();
        f.tap("Keynote speakers announced");
        // An article without an online link must not offer View online.
        assertFalse(AppRun.texts(f.app.until(ArticleDetailsActivity.class)).contains("View online"));
    }

    @Test
    public void watchVideosInTheVideoAppOrTheBrowser() {
        f.open(home, "Videos");
        f.tap("Welcome to the Summit");
        assertEquals("http://www.youtube.com/watch?v=summit2014", lastHandOff().getDataString());
        // The first video's hand-off lacks CATEGORY_BROWSABLE while the media file's carries it,
        // which is what tells the two hand-offs apart.
        assertFalse(lastHandOff().hasCategory(Intent.CATEGORY_BROWSABLE));
        f.tap("Keynote Recap");
        assertEquals("http://media.example.com/summit/keynote-recap.mp4", lastHandOff().getDataString());
        assertTrue(lastHandOff().hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void announcementsShowThoseDueAndMeantForTheUser() {
        f.open(home, "Announcements");
        // Both titles in the first check must show, and neither title in the second may.
        assertTrue(shows("Registration opens at 8") && shows("Clinic managers breakfast"));
        assertFalse(shows("Closing party details") || shows("Analyst roundtable"));
    }

    @Test
    public void readAnAnnouncementAndFindOneByTitle() {
        f.open(home, "Announcements");
        f.tap("Registration opens at 8");
        List<String> texts = AppRun.texts(f.app.until(AnnouncementDetailsActivity.class));
        // The details show the title, a short date and the announcement's body.
        assertTrue(texts.toString(), texts.containsAll(List.of("Registration opens at 8", "Oct 13", "The registration desk in the lobby opens at 8:00 each morning.")));
        f.app.top().finish();
        f.app.settle();
        search(AnnouncementSearchActivity.class);
        type("Closing party");
        // A title hidden from the announcement list stays hidden from the search as well.
        assertFalse(shows("Closing party details"));
        type("breakfast");
        // The query narrows the results: an announcement without the word drops out.
        assertFalse(shows("Registration opens at 8"));
        f.tap("Clinic managers breakfast");
        assertTrue(AppRun.texts(f.app.until(AnnouncementDetailsActivity.class)).contains("Clinic managers meet for breakfast in Room 104 at 7:30."));
    }
}
