package com.dralatix.conference.twitter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.testing.AppRun;
import com.dralatix.testing.EventFixture;
import com.dralatix.testing.FreshAppRunner;
import com.dralatix.twitter.TwitterDetailFragmentActivity;
import com.dralatix.twitter.TwitterHelper;

/** Signing in to Twitter from the activity feed, the event's tweets and what a user does with one. */
@RunWith(FreshAppRunner.class)
public class TwitterTest {
    /**
     * Text of a tweet that shows only after sign-in; it serves both as the wait condition and as
     * the tap target.
     */
    private static final String KENJI = "Great questions at Data in Practice today #SampleSummit";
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

    /** Shows a component from the home drawer. */
    private void show(String title) {
        // Opens the drawer only when it is closed, so a call made while the drawer is open does
        // not toggle it shut.
        if (!((DrawerLayout) home.findViewById(R.id.layout)).isDrawerOpen(android.view.Gravity.START)) {
            shadowOf(home).clickMenuItem(android.R.id.home);
            slide();
        }
        f.tap(title);
        slide();
    }

    private void slide() {
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.layout);
        // Sixty 16 ms frames, 960 ms in all, with computeScroll after each frame so the drawer's
        // slide comes to rest.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        f.app.settle();
    }

    private boolean shows(String text) {
        // Searches the whole window of the top activity, dialogs excepted.
        return EventFixture.findText(f.app.top().getWindow().getDecorView(), text) != null;
    }

    /** Taps the feed's login card and signs in on Twitter's page, which sends the browser back to the app. */
    private void signIn() throws Exception {
        approveOnTwitter();
        // Sign-in counts as done once the event tweet shows in the feed.
        f.app.waitFor(() -> shows(KENJI));
    }

    /** Taps the feed's login card and approves the app on Twitter's page; the app then fetches its access. */
    private void approveOnTwitter() throws Exception {
        show("Activity");
        // the feed loads in the background; a user waits for its cards
        f.app.waitFor(() -> shows("Login to your Twitter account to see tweets related to the event"));
        f.tap("Login to your Twitter account to see tweets related to the event");
        // Waits until the WebView has been given a URL to load.
        f.app.waitFor(() -> shadowOf(web()).getLastLoadedUrl() != null);
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web()).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read directly.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        WebView web = web();
        // Passes the callback to the WebView client; it must return true, meaning the app handles
        // that URL itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location")));
    }

    private WebView web() {
        return find(f.app.top().getWindow().getDecorView(), WebView.class);
    }

    /**
     * Depth-first search in pre-order that returns the first view of the type, which may be root
     * itself, or null if none is found. For a view that is not a ViewGroup, the loop condition
     * fails at once.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void signInFromTheFeedBringsTheEventsTweets() throws Exception {
        signIn();
        assertTrue(TwitterHelper.getInstance(home).isLoggedIn());
        assertTrue(shows("Heading to the #SampleSummit keynote, see you there"));
        // The tweet's card must show its time formatted as this short month-and-day text.
        assertEquals("Oct 14", ((TextView) f.near(KENJI, R.id.cardDisplayTime)).getText().toString());
        // A tweet unrelated to the event must not appear, and the login card must be gone.
        assertFalse(shows("Rain expected this afternoon in Lakeview"));
        assertFalse(shows("Login to your Twitter account to see tweets related to the event"));
    }

    @Test
    public void readTheTwitterFeedAndActOnATweet() throws Exception {
        signIn();
        show("Twitter");
        assertTrue(shows(KENJI));
        Activity tweet = f.tap(KENJI);
        assertTrue(tweet instanceof TwitterDetailFragmentActivity);
        assertTrue(AppRun.texts(tweet).contains("@kenjisato"));
        tweet.findViewById(R.id.twitterDetailsButtonRetweet).performClick();
        f.app.waitFor(() -> ShadowToast.showedToast("Retweeted."));
        tweet.findViewById(R.id.twitterDetailsButtonRetweet).performClick();
        // A second retweet of the same tweet must fail; the expected toast text ends with a space.
        f.app.waitFor(() -> ShadowToast.showedToast("Retweet failed. You have already retweeted this. "));
        tweet.findViewById(R.id.twitterDetailsButtonFavorite).performClick();
        f.app.waitFor(() -> ShadowToast.showedToast("Tweet favorited"));
        tweet.findViewById(R.id.twitterFollowBtn).performClick();
        f.app.waitFor(() -> ShadowToast.showedToast("kenjisato followed"));
        tweet.findViewById(R.id.twitterDetailsButtonReply).performClick();
        f.app.settle();
        Dialog post = ShadowDialog.getLatestDialog();
        EditText box = find(post.getWindow().getDecorView(), EditText.class);
        // The reply box starts filled with the author's handle and the event hashtag, followed by
        // a space.
        assertEquals("@kenjisato #SampleSummit ", box.getText().toString());
        box.append("thanks!");
        EventFixture.tapView(EventFixture.findText(post.getWindow().getDecorView(), "Tweet"));
        // The success toast text comes from the app's string resource.
        f.app.waitFor(() -> ShadowToast.showedToast(tweet.getString(R.string.ALERT_TWITTER_SEND_SUCCESS)));
        f.app.top().onBackPressed();
        show("Activity");
        // Back on the Activity feed, the posted reply must turn up.
        f.app.waitFor(() -> shows("@kenjisato #SampleSummit thanks!"));
        assertTrue(shows("@kenjisato #SampleSummit thanks!"));
    }

    @Test
    public void backingOutWhileTheSignInCompletesKeepsTheLoginCard() throws Exception {
        // Backs out right after the callback has been handed over; the WebView must be gone and
        // the login card kept.
        approveOnTwitter();
        f.app.top().onBackPressed();
        f.app.settle();
        assertNull(web());
        assertTrue(shows("Login to your Twitter account to see tweets related to the event"));
    }

    @Test
    public void turningTheAppDownOnTwitterKeepsTheLoginCard() {
        show("Activity");
        // the feed loads in the background; a user waits for its cards
        f.app.waitFor(() -> shows("Login to your Twitter account to see tweets related to the event"));
        f.tap("Login to your Twitter account to see tweets related to the event");
        f.app.waitFor(() -> shadowOf(web()).getLastLoadedUrl() != null);
        WebView web = web();
        // Hands the client a denied callback; the user must end up logged out, with no WebView and
        // the card still shown.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "qmtwitter://callback?denied=request9000");
        f.app.settle();
        assertNull(web());
        assertFalse(TwitterHelper.getInstance(home).isLoggedIn());
        assertTrue(shows("Login to your Twitter account to see tweets related to the event"));
    }
}
