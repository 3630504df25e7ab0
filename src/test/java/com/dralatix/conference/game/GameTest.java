/*
 * Exercises the game component from the event's home: the game menu's three entries, the
 * leaderboard with its rules page and search, and the hub's code entry and photo capture. The
 * helpers act on whatever screen is on top of f.app, so each call depends on the screen the
 * previous step left there. The hub is opened by its listed title and switched between tabs by
 * pager position, tab 2 for codes and tab 3 for photos.
 */
package com.dralatix.conference.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.gallery.photo.upload.PhotoUploadActivity;
import com.dralatix.conference.game.leaderboard.GameLeaderboardFragmentActivity;
import com.dralatix.conference.game.qrzone.QRZoneFragmentActivity;
import com.dralatix.conference.survey.SurveysActivity;
import com.dralatix.testing.AppRun;
import com.dralatix.testing.EventFixture;
import com.dralatix.testing.FreshAppRunner;

/** The game: its menu, the leaderboard and the game hub. */
@RunWith(FreshAppRunner.class)
public class GameTest {
    /**
     * Rebuilt in setUp with home open, and closed in tearDown.
     */
    private EventFixture f;

    @Before
    public void setUp() throws Exception {
        f = EventFixture.create();
        f.openHome();
    }

    @After
    public void tearDown() {
        f.close();
    }

    /**
     * Finishes the top screen and returns the one beneath it after settling.
     */
    private Activity back() {
        f.app.top().finish();
        return f.app.settle();
    }

    /** The game hub on its tab at this position. */
    private Activity hubTab(int position) {
        // Opens the hub from the current top screen by its listed title; after the pager jumps
        // without animation, settle returns the screen on top.
        Activity hub = f.open(f.app.top(), "Gamification 005i18n");
        ((ViewPager) hub.findViewById(R.id.pager)).setCurrentItem(position, false);
        return f.app.settle();
    }

    /**
     * Types into the check-in field of the top screen and presses check-in; the outcome shows as a
     * toast.
     */
    private void enterCode(String code) {
        ((EditText) f.app.top().findViewById(R.id.checkInEditText)).setText(code);
        f.app.top().findViewById(R.id.checkInButton).performClick();
        f.app.settle();
    }

    @Test
    public void theGameMenuOpensLeaderboardQrZoneAndQuiz() {
        Activity menu = f.open(f.app.top(), "Gamification");
        assertTrue(AppRun.texts(menu).containsAll(Arrays.asList("Leaderboard", "QR Zone", "Quiz")));
        // f.tap returns the screen the tapped row opens, checked by type, and back returns to the
        // menu before the next row is tapped.
        assertTrue(f.tap("Leaderboard") instanceof GameLeaderboardFragmentActivity);
        back();
        assertTrue(f.tap("QR Zone") instanceof QRZoneFragmentActivity);
        back();
        assertTrue(f.tap("Quiz") instanceof SurveysActivity);
    }

    @Test
    public void theLeaderboardShowsTheRulesFirstThenRanksMyScoreAndFindsAttendees() throws Exception {
        // Appends a score of 20 for A100 to the event's scores file before the board is opened, so
        // the ranking includes it.
        Files.write(new File(f.data, "events/samplesummit2014/gamescores.csv").toPath(), "A100,20\n".getBytes(),
                StandardOpenOption.APPEND);
        Activity board = f.open(f.app.top(), "Leaderboard");
        assertTrue(AppRun.texts(board).contains("Earn points by visiting booths, entering the codes you find and sharing your photos."));
        // The rules text shows first, and the ranking appears only after View leaderboard is
        // tapped.
        f.tap("View leaderboard");
        // The list pairs rank, name and points: the user's own line reads rank 2 with 20 points,
        // behind 40 and ahead of 15.
        assertTrue(AppRun.texts(board).containsAll(Arrays.asList("2", "Total points: 20", "1", "Omar Haddad", "40",
                "Jane Doe", "20", "3", "Lena Fischer", "15")));
        // Search opens a field on the same board; entering "fisch" must keep Lena Fischer and drop
        // Omar Haddad.
        shadowOf(board).clickMenuItem(R.id.search);
        f.app.settle();
        ((EditText) board.findViewById(R.id.leaderboardEditText)).setText("fisch");
        board.findViewById(R.id.leaderboardSearchButton).performClick();
        f.app.settle();
        assertTrue(AppRun.texts(board).containsAll(Arrays.asList("Lena Fischer", "15")));
        assertFalse(AppRun.texts(board).contains("Omar Haddad"));
    }

    @Test
    public void theGameHubTakesACodeAndAPhoto() throws Exception {
        // Tab 2 takes codes, and the keynote code earns a toast naming its points.
        hubTab(2);
        enterCode("keynote");
        assertTrue(ShadowToast.showedToast("Thanks for joining the keynote: 25 points!"));
        Activity hub = hubTab(3);
        // The camera button hands off an image-capture intent whose EXTRA_OUTPUT names the file
        // the photo is expected in.
        hub.findViewById(R.id.photoUploadCamera).performClick();
        f.app.settle();
        Intent camera = f.app.handedOff.get(f.app.handedOff.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File picture = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // No camera answers, so the test creates the target folder and writes a sample image there
        // before replying.
        picture.getParentFile().mkdirs();
        Files.copy(new File(f.data, "events/samplesummit2014/files/photos/coffee.png").toPath(), picture.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // RESULT_OK with no data is enough because the photo is read from the output path; the
        // upload screen must then appear.
        f.app.answer(Activity.RESULT_OK, null);
        f.app.until(PhotoUploadActivity.class);
    }

    @Test
    public void theGameHubRefusesBlankWrongAndRepeatedCodes() {
        Activity hub = hubTab(2);
        // A code of only spaces gets the blank-code message, not the invalid-code one.
        enterCode("  ");
        assertTrue(ShadowToast.showedToast("Please enter a code."));
        enterCode("NOPE");
        assertTrue(ShadowToast.showedToast("Sorry, NOPE is not a valid code"));
        // A wrong code leaves the field enabled for another try.
        assertTrue(hub.findViewById(R.id.checkInEditText).isEnabled());
        enterCode("BOOTH42");
        // Toasts are cleared after BOOTH42 is accepted, so the null after entering it again in
        // lower case means the repeat shows no toast at all.
        ShadowToast.reset();
        enterCode("booth42");
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
