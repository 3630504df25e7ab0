/*
 * Drives surveys, polls and quizzes through their screens on the fixture's server. Each test opens
 * a component from home, answers questions through their dialogs, and confirms submission where
 * there is a Submit button. It then checks what the server received through answers(). The helpers
 * each end with settle, so the next step sees the screen and dialogs the app settled on. One test
 * routes all connections through an unreachable proxy to check that an offline survey is kept
 * pending and sent once connectivity changes.
 */
package com.dralatix.survey;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.dralatix.testing.FreshAppRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.EditText;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.survey.SurveysActivity;
import com.dralatix.conference.survey.details.SurveyDetailsActivity;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.jsonrpc.JSONRPCClient;
import com.dralatix.quickstart.model.CompletedSurvey;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.SurveySession;
import com.dralatix.quickstart.model.User;
import com.dralatix.stubs.server.FeedbackCalls;
import com.dralatix.testing.AppRun;
import com.dralatix.testing.EventFixture;

import twitter4j.internal.org.json.JSONObject;

@RunWith(FreshAppRunner.class)
public class SurveyTest {
    private EventFixture f;

    @Before
    public void setUp() throws Exception {
        f = EventFixture.create();
    }

    @After
    public void tearDown() {
        f.close();
    }

    /** Opens the component from home, then the survey listed in it. */
    private Activity open(String component, String survey) {
        // Opens home, launches the named component's list, then taps the survey's title in it.
        QMCommon.launchDetailsActivity(f.openHome(), new Bundle(), component);
        f.app.settle();
        return f.tap(survey);
    }

    /** Taps the question, then the choice in the dialog it opens. */
    private AlertDialog choose(String question, String choice) {
        f.tap(question);
        // The latest alert dialog is the choice list the question's tap just opened. Questions
        // that need confirming pass the returned dialog to press.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EventFixture.tapView(EventFixture.findText(dialog.getListView(), choice));
        f.app.settle();
        return dialog;
    }

    private void type(String question, String text) {
        f.tap(question);
        // The latest dialog is the free-text dialog, whose comment field and OK button are used.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.commentEditText1)).setText(text);
        dialog.findViewById(R.id.okButton).performClick();
        f.app.settle();
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        f.app.settle();
    }

    /** Answers as "question=answer" lines, in the order the server took them. */
    private String answers() {
        StringBuilder text = new StringBuilder();
        for (JSONObject answer : FeedbackCalls.surveyAnswers(f.server)) {
            // opt returns null for a missing key, which appears as "null" in the line.
            text.append(answer.opt("surveyQuestionId")).append('=').append(answer.opt("answer")).append('\n');
        }
        return text.toString();
    }

    @Test
    public void takeASurvey() {
        open("Surveys", "Summit Feedback");
        choose("How would you rate the summit overall?", "Good");
        // The topics question needs its choice confirmed with the positive button.
        press(choose("Which topics would you like more of?", "Mobile"), AlertDialog.BUTTON_POSITIVE);
        type("What should we add next year?", "More workshops");
        List<String> texts = AppRun.texts(f.app.top());
        assertTrue(texts.toString(), texts.contains("Good") && texts.contains("Mobile") && texts.contains("More workshops"));
        f.tap("Submit");
        // Confirms the submit prompt.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

        assertTrue(f.app.top() instanceof SurveysActivity);
        assertTrue(ShadowToast.showedToast("Survey complete"));
        // Questions were answered rating, topics, then text, but the server got Q1, Q2, Q3. The
        // text question is therefore Q2, recorded as typed. Choice questions record ids: "Good" is
        // AN2 and "Mobile" is AN5.
        assertEquals("Q1=AN2\nQ2=More workshops\nQ3=AN5\n", answers());
        // a survey sent once does not open again
        assertTrue(f.tap("Summit Feedback") instanceof SurveysActivity);
    }

    @Test
    public void answerAPoll() {
        open("Polls", "Quick Poll");
        AlertDialog dialog = choose("Which track should the closing panel cover?", "Mobile");
        press(dialog, AlertDialog.BUTTON_POSITIVE);

        assertTrue(ShadowToast.showedToast("Poll complete"));
        // The poll answer is sent right after confirming, without a Submit step.
        assertEquals("Q4=AN5\n", answers());
        // the poll stays open for its other questions; an answered one does not open again
        f.tap("Which track should the closing panel cover?");
        // Tapping the answered question leaves the details screen on top and opens no dialog
        // again.
        assertTrue(f.app.top() instanceof SurveyDetailsActivity);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void takeAQuiz() {
        open("Quiz", "Summit Quiz");
        choose("Which city hosts the Sample Summit 2014?", "Chicago");
        f.tap("Submit");
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

        assertTrue(f.app.top() instanceof SurveysActivity);
        assertEquals("Q6=AN7\n", answers());
    }

    @Test
    public void takeASessionsSurveyFromItsDetails() {
        Activity home = f.openHome();
        Bundle session = new Bundle();
        // Passes the database id of session E2 as the "ID" extra that EventDetails reads.
        session.putLong("ID", new Event("E2").getId());
        QMCommon.launchDetailsActivity(home, session, "EventDetails");
        f.app.settle();
        EventFixture.findText(f.app.top().getWindow().getDecorView(), "Surveys").performClick();
        f.app.settle();
        f.tap("Summit Feedback");
        choose("How would you rate the summit overall?", "Excellent");
        f.tap("Submit");
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

        assertEquals("Q1=AN1\n", answers());
        // Taken from a session's details, the answer carries that session's survey session id,
        // SS2, rather than SS1.
        assertEquals("SS2", FeedbackCalls.surveyAnswers(f.server).get(0).opt("surveySessionId"));
    }

    @Test
    public void aRequiredQuestionMustBeAnswered() {
        open("Surveys", "Summit Feedback");
        type("What should we add next year?", "More workshops");
        f.tap("Submit");

        // With the required rating unanswered, an alert asks for all answers, the screen stays and
        // nothing is sent.
        assertEquals("Please answer all questions.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(f.app.top() instanceof SurveyDetailsActivity);
        assertEquals("", answers());
    }

    @Test
    public void aPollQuestionNeedsAChoice() {
        open("Polls", "Quick Poll");
        f.tap("Which track should the closing panel cover?");
        // Confirming without a choice shows a toast and sends nothing.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

        assertEquals("Please choose an answer.", ShadowToast.getTextOfLatestToast());
        assertEquals("", answers());
    }

    @Test
    public void aSurveySentOfflineGoesOutWhenBackOnline() {
        open("Surveys", "Summit Feedback");
        choose("How would you rate the summit overall?", "Excellent");
        ProxySelector network = ProxySelector.getDefault();
        // Replaces the JVM-wide default so every connection goes through a SOCKS proxy on a local
        // port, making the submit fail.
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 9)));
            }

            // Failed connections are ignored; the failure reaches the app through its own request.
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            f.tap("Submit");
            press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        } finally {
            // Restored in finally so a failing tap or press cannot leave later tests offline.
            ProxySelector.setDefault(network);
        }
        assertTrue(f.app.top() instanceof SurveysActivity);
        // The survey is stored as pending for session SS1 and A100, and nothing has reached the
        // server.
        assertEquals(SurveySession.SURVEY_STATE.pending, CompletedSurvey.getCompletedSurveyStateWithSurveySessionId("SS1", "A100"));
        assertEquals("", answers());

        // A connectivity broadcast prompts the app to send what is pending, after which the state
        // becomes sent.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        f.app.settle();
        assertEquals("Q1=AN1\n", answers());
        assertEquals(SurveySession.SURVEY_STATE.sent, CompletedSurvey.getCompletedSurveyStateWithSurveySessionId("SS1", "A100"));
    }

    @Test
    public void aSurveyTheServerRefusesStaysOpen() throws Exception {
        open("Surveys", "Summit Feedback");
        // the same attendee has answered it on another device
        JSONRPCClient.create(f.server.getBaseUrl() + "/rpc/samplesummit2014/1.0")
                .call("submitSurvey", User.getUserAuthenticationToken(), "SS1", new org.json.JSONArray("[[\"Q1\",\"AN3\"]]"));
        // The same user's answer was already sent straight to the server's RPC endpoint, so the
        // app's submit is refused.
        choose("How would you rate the summit overall?", "Good");
        f.tap("Submit");
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

        assertEquals("Your answers could not be sent.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(f.app.top() instanceof SurveyDetailsActivity);
        // The state falls back to none, so the survey can be taken again, and the server keeps
        // only the earlier Q1=AN3.
        assertEquals(SurveySession.SURVEY_STATE.none, CompletedSurvey.getCompletedSurveyStateWithSurveySessionId("SS1", "A100"));
        assertEquals("Q1=AN3\n", answers());
    }
}
