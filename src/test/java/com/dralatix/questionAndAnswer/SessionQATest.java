/*
 * Checks questions asked from the Session QA screen: a session picked from the list or by search,
 * a blank question, a question with no session and a session that refuses questions. setUp opens
 * home and launches Session QA before each test. send types into the top screen's question field
 * and presses Send. posts renders what the local server received as one "objectId: content" line
 * per question, so a whole exchange compares as a single string.
 */
package com.dralatix.questionAndAnswer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.dralatix.testing.FreshAppRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.questionAndAnswer.QuestionAndAnswerDetailsActivity;
import com.dralatix.conference.questionAndAnswer.SessionQAFragmentActivity;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.stubs.server.FeedbackCalls;
import com.dralatix.testing.EventFixture;

@RunWith(FreshAppRunner.class)
public class SessionQATest {
    private EventFixture f;

    @Before
    public void setUp() throws Exception {
        f = EventFixture.create();
        QMCommon.launchDetailsActivity(f.openHome(), new Bundle(), "Session QA");
        f.app.settle();
    }

    @After
    public void tearDown() {
        f.close();
    }

    /** Types the question on the screen on top and presses Send. */
    private Activity send(String question) {
        ((EditText) f.app.top().findViewById(R.id.questionAndAnswerEditText)).setText(question);
        // The Send menu item is pressed on whichever screen is on top, and the screen that settles
        // afterwards is returned.
        shadowOf(f.app.top()).clickMenuItem(R.id.send);
        return f.app.settle();
    }

    /** The questions the server took, as "session: question" lines. */
    private String posts() {
        // An empty string from posts means the server took no question.
        StringBuilder text = new StringBuilder();
        for (twitter4j.internal.org.json.JSONObject post : FeedbackCalls.posts(f.server)) {
            text.append(post.opt("objectId")).append(": ").append(post.opt("content")).append('\n');
        }
        return text.toString();
    }

    @Test
    public void askAQuestionInASession() {
        f.tap("Data in Practice");
        assertTrue(send("How large were the data sets?") instanceof SessionQAFragmentActivity);
        assertEquals("Question sent", ShadowToast.getTextOfLatestToast());
        // E2 is the object id the server stores for Data in Practice, and only one question was
        // taken.
        assertEquals("E2: How large were the data sets?\n", posts());
    }

    @Test
    public void findTheSessionBySearch() {
        shadowOf(f.app.top()).clickMenuItem(R.id.search);
        f.app.settle();
        ((EditText) f.app.top().findViewById(R.id.searchEditText)).setText("panel");
        f.app.settle();
        // The search for panel narrows the list to the panel session, whose id the post below
        // records as E4.
        f.tap("Panel: The Next Five Years");
        send("Which region grows fastest?");
        assertEquals("E4: Which region grows fastest?\n", posts());
    }

    @Test
    public void aQuestionMustHaveText() {
        // The session_qa menu item opens the question screen without a session chosen.
        shadowOf(f.app.top()).clickMenuItem(R.id.session_qa);
        f.app.settle();
        // A question of only spaces counts as empty: the question screen stays on top and an alert
        // asks for text.
        assertTrue(send("   ") instanceof QuestionAndAnswerDetailsActivity);
        assertEquals("Please enter a question.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // a question for no session goes to the organisers
        send("Where is the cloakroom?");
        // With no session chosen, nothing stands before the colon.
        assertEquals(": Where is the cloakroom?\n", posts());
    }

    @Test
    public void aRefusedQuestionIsKept() throws Exception {
        // the session has stopped taking questions
        Path events = new File(f.data, "events/samplesummit2014/tables/Events.csv").toPath();
        // Every "Room 101,1" in the Events table becomes "Room 101,0", turning off that session's
        // flag for taking questions.
        Files.write(events, new String(Files.readAllBytes(events), UTF_8).replace("Room 101,1", "Room 101,0").getBytes(UTF_8));
        f.tap("Data in Practice");
        Activity details = send("Is the room full?");

        assertTrue(details instanceof QuestionAndAnswerDetailsActivity);
        assertEquals("Question could not be sent at this time. Please try again.", ShadowToast.getTextOfLatestToast());
        // The typed question stays in the field to be tried again, and the server recorded
        // nothing.
        assertEquals("Is the room full?", ((EditText) details.findViewById(R.id.questionAndAnswerEditText)).getText().toString());
        assertEquals("", posts());
    }
}
