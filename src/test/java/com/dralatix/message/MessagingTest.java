/*
 * Covers the message center end to end against the local backend: reading, deleting, refreshing
 * and searching folders, and composing, replying and forwarding. It also covers attendee messages
 * that wait out a failed send, email mode, conversations, and push registration with its
 * notifications. Tests change the server's CSV and XML data under f.data or its registered
 * methods, then drive screens through f.app and the helpers at the bottom. Much of the app's work
 * finishes later on the main looper, so checks go through until, which idles the looper up to 200
 * times and then returns quietly, leaving the next assertion to fail.
 */
package com.dralatix.message;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.message.MessageComposeFragmentActivity;
import com.dralatix.conference.message.MessageConversationsActivity;
import com.dralatix.conference.message.MessagesActivity;
import com.dralatix.conference.message.details.MessageConversationDetailsActivity;
import com.dralatix.conference.message.details.MessageDetailsActivity;
import com.dralatix.conference.search.MessageSearchActivity;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.push.MyC2dmReceiver;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.User;
import com.dralatix.stubs.server.MessagingCalls;
import com.dralatix.testing.AppRun;
import com.dralatix.testing.EventFixture;
import com.dralatix.testing.FreshAppRunner;
import com.dralatix.utility.ActivityUtility;

@RunWith(FreshAppRunner.class)
public class MessagingTest {
    private EventFixture f;

    @Before
    public void setUp() throws Exception {
        f = EventFixture.create();
    }

    @After
    public void tearDown() {
        f.close();
    }

    @Test
    public void readTheMessages() throws Exception {
        // The Messaging component, opened from the drawer home, shows a message body and its
        // senders.
        messaging(f.openHome());
        shows("Lena, could you share the slides from your workshop?");
        assertTrue(texts().containsAll(List.of("Omar Haddad", "Admin")));
        Activity inbox = folder(R.id.inbox);
        // The unread marker beside Scheduler demo is visible until the message is opened.
        assertEquals(View.VISIBLE, f.near("Scheduler demo", R.id.messageUnreadIndImageView).getVisibility());
        assertTrue(f.tap("Scheduler demo") instanceof MessageDetailsActivity);
        assertTrue(texts().containsAll(List.of("Omar Haddad", "Jane Doe", "Scheduler demo")));
        back();
        // After the message is read and closed, the marker is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, f.near("Scheduler demo", R.id.messageUnreadIndImageView).getVisibility());
        delete(inbox, "Welcome to Sample Summit 2014");
        // A new inbox row is appended to the server's messages table; the refresh below brings it
        // in, while the deleted message stays away.
        Files.write(new File(f.data, "events/samplesummit2014/messages.csv").toPath(),
                "M9,A102,A100,Slides attached,Here they are.,1413310000,0\n".getBytes(), StandardOpenOption.APPEND);
        shadowOf(inbox).clickMenuItem(R.id.refresh);
        shows("Slides attached");
        assertFalse(texts().contains("Welcome to Sample Summit 2014"));
        // Searching the inbox for Omar keeps his message and drops the newly added one.
        search(inbox, "Omar");
        shows("Scheduler demo");
        assertFalse(texts().contains("Slides attached"));
        // Two screens are finished, search and then inbox, before the Sent folder is opened from
        // the menu of the one left on top.
        back();
        back();
        // Choosing the second entry of the scope spinner, the first child of the scope view,
        // changes the search scope, after which Workshop slides shows.
        Activity search = search(folder(R.id.sent), "Lena");
        ((Spinner) ((ViewGroup) search.findViewById(R.id.scopeSpinner)).getChildAt(0)).setSelection(1);
        shows("Workshop slides");
    }

    @Test
    public void sendNewRepliedAndForwardedMessages() throws Exception {
        f.openHome();
        // The Inbox is opened as the notification opens it, and its new-message menu starts the
        // composer.
        shadowOf(box("Inbox")).clickMenuItem(R.id.new_message);
        Activity compose = f.app.until(MessageComposeFragmentActivity.class);
        pick((AutoCompleteTextView) compose.findViewById(R.id.messageComposeToAutoComplete), "Om");
        send(compose, "Lunch", "Meet at noon?");
        // After sending, the composer closes, the folder screen is on top again and a confirmation
        // toast was shown.
        assertTrue(f.app.settle() instanceof MessagesActivity);
        assertTrue(ShadowToast.showedToast("Message sent."));
        f.tap("Scheduler demo");
        shadowOf(f.app.top()).clickMenuItem(R.id.reply);
        Activity reply = f.app.until(MessageComposeFragmentActivity.class);
        // A reply puts the sender plus a comma and space in To, prefixes Re: to the subject and
        // ends the body with the original's text.
        assertEquals("Omar Haddad, ", text(reply, R.id.messageComposeToAutoComplete));
        assertEquals("Re: Scheduler demo", text(reply, R.id.messageComposeSubject));
        assertTrue(text(reply, R.id.messageComposeBody).endsWith("demo of the new scheduler."));
        shadowOf(reply).clickMenuItem(R.id.send);
        // Sending the reply returns to the message details screen.
        assertTrue(f.app.settle() instanceof MessageDetailsActivity);
        back();
        // Sent is refreshed so both the reply and the earlier Lunch message show.
        shadowOf(box("Sent")).clickMenuItem(R.id.refresh);
        shows("Re: Scheduler demo");
        assertTrue(texts().contains("Lunch"));
        f.tap("Workshop slides");
        shadowOf(f.app.top()).clickMenuItem(R.id.forward);
        Activity forward = f.app.until(MessageComposeFragmentActivity.class);
        assertEquals("Fwd: Workshop slides", text(forward, R.id.messageComposeSubject));
        shadowOf(forward).clickMenuItem(R.id.send);
        // A forward leaves To empty, so sending is refused with the recipient toast.
        assertEquals("Please enter a recipient.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMessageToAnAttendeeNeedsABodyAndASubjectAndWaitsOutAConnectionLoss() throws Exception {
        Activity home = f.openHome();
        // Composing for attendee A101 fills that attendee in as the recipient.
        ActivityUtility.startInAppMessageComposerForAttendee(home, new Attendee("A101"));
        Activity compose = f.app.until(MessageComposeFragmentActivity.class);
        assertEquals("Omar Haddad, ", text(compose, R.id.messageComposeToAutoComplete));
        // The body is checked before the subject: with both empty the prompt is for a message, and
        // with only a body it is for a subject.
        send(compose, "", "");
        assertEquals("Please enter a message.", ShadowToast.getTextOfLatestToast());
        send(compose, "", "See you at the booth");
        assertEquals("Please enter a subject.", ShadowToast.getTextOfLatestToast());
        // With sendInAppMessage replaced by one that throws, the send fails as if the connection
        // had dropped.
        f.server.addMethod("sendInAppMessage", (appId, params) -> {
            throw new Error("connection dropped");
        });
        send(compose, "Booth", "See you at the booth");
        alerts("You are offline. The message will be sent when a connection is available.");
        // Registering the messaging calls again and broadcasting a connectivity change lets the
        // waiting message go out.
        MessagingCalls.register(f.server);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The composer is closed and Sent refreshed to find the delivered message.
        compose.finish();
        f.app.settle();
        shadowOf(box("Sent")).clickMenuItem(R.id.refresh);
        shows("Booth");
    }

    @Test
    public void inEmailModeTheMessagesScreenMailsAndClearsTheForm() throws Exception {
        File xml = new File(f.data, "events/application.xml");
        // messagingType is switched from In_app to Email in application.xml before home opens, so
        // the messaging screen is itself the compose form.
        Files.writeString(xml.toPath(), Files.readString(xml.toPath()).replace("messagingType=\"In_app\"", "messagingType=\"Email\""));
        Activity home = messaging(f.openHome());
        pick((AutoCompleteTextView) home.findViewById(R.id.messageComposeToAutoComplete), "Len");
        send(home, "Slides", "Could you mail me the slides?");
        // The form clears its subject once the mail is sent; the toast is only checked after that.
        until(() -> text(home, R.id.messageComposeSubject).isEmpty());
        assertTrue(ShadowToast.showedToast("Message sent."));
        // The server recorded exactly one email, addressed to the attendee picked from Len.
        List<?> emails = MessagingCalls.getEmails(f.server);
        assertEquals(1, emails.size());
        assertTrue(emails.get(0).toString().contains("lena.fischer@example.com"));
    }

    @Test
    public void holdAConversation() throws Exception {
        // Messaging launched by its details key opens the conversations list.
        QMCommon.launchDetailsActivity(f.openHome(), new Bundle(), "Messaging");
        f.app.until(MessageConversationsActivity.class);
        shows("Admin");
        // The Admin conversation has its input row GONE.
        assertEquals(View.GONE, f.tap("Admin").findViewById(R.id.messageInputLayout).getVisibility());
        back();
        // A new conversation has no recipient yet, so sending Hello is refused.
        shadowOf(f.app.top()).clickMenuItem(R.id.new_message);
        Activity thread = f.app.until(MessageConversationDetailsActivity.class);
        ((TextView) thread.findViewById(R.id.messageInputEditText)).setText("Hello");
        thread.findViewById(R.id.messageSendButton).performClick();
        assertEquals("Please enter a recipient.", ShadowToast.getTextOfLatestToast());
        back();
        Activity omar = f.tap("Omar Haddad");
        assertTrue(texts().contains("Jane, stop by booth 12 on Tuesday for a demo of the new scheduler."));
        ((TextView) omar.findViewById(R.id.messageInputEditText)).setText("On my way");
        omar.findViewById(R.id.messageSendButton).performClick();
        // The input field empties once the message is sent, and the message then shows in the
        // thread.
        until(() -> text(omar, R.id.messageInputEditText).isEmpty());
        shows("On my way");
    }

    @Test
    public void pushRegistersTheAttendeeAndPushedMessagesBecomeNotifications() throws Exception {
        Activity home = f.openHome();
        // Opening home registers the device for push, and a registration body must carry attendee
        // A100.
        assertTrue(f.server.getPushRegistrations().values().stream().anyMatch(device -> device.toString().contains("\"attendeeid\":\"A100\"")));
        // A receive intent sent straight to the push intent service posts a notification whose tap
        // starts ApplicationStart.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setClassName(home, "com.dralatix.push.GCMIntentService");
        home.startService(push.putExtra("message", "Keynote moved to Hall B"));
        f.app.settle();
        assertEquals(ApplicationStart.class.getName(), notification("Keynote moved to Hall B").getComponent().getClassName());
        Intent c2dm = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Not for us");
        // The receiver posts nothing for a message whose appId names another event, and posts one
        // for this event's id.
        new MyC2dmReceiver().onReceive(home, c2dm.putExtra("appId", "unknownevent"));
        assertNull(notification("Not for us"));
        new MyC2dmReceiver().onReceive(home, c2dm.putExtra("appId", "samplesummit2014").putExtra("message", "Lunch is served"));
        assertEquals(ApplicationStart.class.getName(), notification("Lunch is served").getComponent().getClassName());
        // The unread-count notification opens the Inbox through its folder extra.
        Intent inbox = notification("You have 2 unread messages");
        assertEquals("Inbox", inbox.getStringExtra("folder"));
        home.startActivity(inbox);
        f.app.until(MessagesActivity.class);
        assertTrue(texts().contains("Scheduler demo"));
        User.logout(home);
        // Logging out removes the registrations keyed under this event; until waits for that
        // before the assertion checks it.
        until(() -> f.server.getPushRegistrations().keySet().stream().noneMatch(key -> key.startsWith("samplesummit2014/")));
        assertTrue(f.server.getPushRegistrations().keySet().stream().noneMatch(key -> key.startsWith("samplesummit2014/")));
    }

    // ---- helpers ----

    /** Opens the Messaging component from the home drawer, as its list item does. */
    private Activity messaging(Activity home) {
        ((MainDrawerActivity) home).onComponentListingItemClicked(QMComponent.getComponentByName("Messaging"), 0);
        // Returns the screen that settles on top after the click.
        return f.app.settle();
    }

    /** Opens a message folder from the message center's menu. */
    private Activity folder(int item) {
        shadowOf(f.app.top()).clickMenuItem(item);
        return f.app.until(MessagesActivity.class);
    }

    /** Opens a message folder as the unread-messages notification does. */
    private Activity box(String folder) {
        Bundle bundle = new Bundle();
        bundle.putString("folder", folder);
        // MessageBox is the details key for a folder screen, and the folder name travels in the
        // bundle.
        QMCommon.launchDetailsActivity(f.app.top(), bundle, "MessageBox");
        return f.app.settle();
    }

    /** Deletes a message with its row's context menu. */
    private void delete(Activity box, String subject) throws Exception {
        // Climbs from the subject text up to the list's direct child row so the list can give its
        // position.
        ListView list = (ListView) box.findViewById(R.id.listView);
        View row = f.near(subject, R.id.messageRowSubject);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        int position = list.getPositionForView(row);
        // The menu info is built as the list builds it for a long-pressed row; the anonymous
        // RoboMenuItem returns it so onContextItemSelected can tell which message to delete.
        ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row, position, list.getItemIdAtPosition(position));
        box.onContextItemSelected(new RoboMenuItem() {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        // Deletion is done when the subject no longer shows.
        until(() -> !texts().contains(subject));
    }

    private Activity search(Activity box, String text) {
        // The search key on the folder screen opens the message search; the text is typed there
        // and the search screen returned.
        box.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        Activity search = f.app.until(MessageSearchActivity.class);
        ((TextView) search.findViewById(R.id.searchEditText)).setText(text);
        return search;
    }

    /** Types into a To field and picks the first suggestion, as a tap on it does. */
    private void pick(AutoCompleteTextView to, String typed) throws Exception {
        to.setText(typed);
        CursorAdapter suggestions = (CursorAdapter) to.getAdapter();
        // The suggestions come from a cursor that fills in later, so its count is waited for;
        // convertToString gives the text a tap on the first row would set.
        until(() -> suggestions.getCount() > 0);
        to.setText(suggestions.convertToString((Cursor) suggestions.getItem(0)));
    }

    private void send(Activity compose, String subject, String body) {
        ((TextView) compose.findViewById(R.id.messageComposeSubject)).setText(subject);
        ((TextView) compose.findViewById(R.id.messageComposeBody)).setText(body);
        // Send is pressed whatever the fields hold, so callers can test empty input.
        shadowOf(compose).clickMenuItem(R.id.send);
    }

    private void back() {
        // Finishes the top screen and steps once so the screen below comes back.
        f.app.top().finish();
        f.app.step();
    }

    /** Runs the app until the top screen shows the text. */
    private void shows(String text) throws Exception {
        until(() -> texts().contains(text));
        // until only waits, so this assertion reports the screen's texts if the text never
        // appeared.
        assertTrue(text + " not in " + texts(), texts().contains(text));
    }

    private static void until(BooleanSupplier done) throws Exception {
        // Each round idles the looper for 100 ms of its clock and sleeps 20 ms of real time; after
        // 200 rounds it gives up without failing.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
        }
    }

    private static void alerts(String message) throws Exception {
        // Waits until the latest alert dialog exists and carries this message.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(message, String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    /** Runs the main looper a little; a broadcast finished twice (see AppRun) only ends its run early. */
    private static void idle() throws InterruptedException {
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        } catch (IllegalStateException e) {
            // Only the Broadcast already finished error is swallowed; any other
            // IllegalStateException still fails the test.
            if (!"Broadcast already finished".equals(e.getMessage())) {
                throw e;
            }
        }
        // The short real sleep lets work outside the looper move on between rounds.
        Thread.sleep(20);
    }

    private List<String> texts() {
        return AppRun.texts(f.app.top());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The intent of the notification that shows this text, or null. */
    private Intent notification(String text) {
        // Reads the notifications posted through the top screen's notification service.
        NotificationManager manager = (NotificationManager) f.app.top().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Intent> found = new ArrayList<Intent>();
        for (StatusBarNotification posted : shadowOf(manager).getActiveNotifications()) {
            // Matches on the notification's text extra, compared as a string so a missing text
            // reads as "null" and never matches.
            if (text.equals(String.valueOf(posted.getNotification().extras.getCharSequence("android.text")))) {
                // The saved intent of the content PendingIntent is the one a tap would start.
                found.add(shadowOf(posted.getNotification().contentIntent).getSavedIntent());
            }
        }
        // Returns the first match, or null when no notification shows the text.
        return found.isEmpty() ? null : found.get(0);
    }
}
