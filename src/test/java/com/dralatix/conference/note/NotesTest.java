/*
 * Writes, edits, views, mails and deletes notes, both for an attendee from his details screen and
 * in the My Notes list. menu clicks an item and returns the screen on top after settling, and
 * write chains new note, typing and save, so each call depends on the screen the last one left on
 * top.
 */
package com.dralatix.conference.note;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.attendee.AttendeeSteps;
import com.dralatix.conference.mynotes.MyNotesWithHeadersActivity;
import com.dralatix.conference.mynotes.details.MyNotesDetailsViewActivity;
import com.dralatix.testing.AppRun;
import com.dralatix.testing.EventFixture;
import com.dralatix.testing.FreshAppRunner;

@RunWith(FreshAppRunner.class)
public class NotesTest {
    private EventFixture f;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        f = EventFixture.create();
        home = f.openHome();
        AttendeeSteps.awaitContentUpdate(f);
    }

    @After
    public void tearDown() {
        f.close();
    }

    /**
     * Clicks an options item on the given screen and returns the top screen once settled.
     */
    private Activity menu(Activity activity, int item) {
        shadowOf(activity).clickMenuItem(item);
        return f.app.settle();
    }

    /** Writes a note on the edit screen on top and saves it. */
    private Activity write(Activity notes, String text) {
        Activity edit = menu(notes, R.id.new_note);
        ((EditText) edit.findViewById(R.id.myNoteText)).setText(text);
        return menu(edit, R.id.save);
    }

    @Test
    public void addANoteToAnAttendeeAndMailIt() {
        f.open(home, "Attendees");
        // New note on an attendee's details opens his notes list with headers, not the edit
        // screen; write then adds the note from that list.
        Activity notes = menu(f.tap("Omar Haddad"), R.id.new_note);
        assertTrue(notes instanceof MyNotesWithHeadersActivity);
        notes = write(notes, "Ask about the demo units");
        assertTrue(AppRun.texts(notes).contains("Ask about the demo units"));
        // Saving this note also shows a toast awarding 1 point.
        assertTrue(ShadowToast.showedToast("You earned 1 points"));
        menu(notes, R.id.export);
        Intent mail = f.app.handedOff.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail subject names the attendee the notes belong to.
        assertEquals("My Notes - Omar Haddad", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Ask about the demo units"));
    }

    @Test
    public void viewEditAndDeleteANote() {
        Activity notes = write(f.open(home, "My Notes"), "Bring business cards");
        Activity view = f.tap("Bring business cards");
        assertTrue(view instanceof MyNotesDetailsViewActivity);
        Activity edit = menu(view, R.id.edit);
        ((EditText) edit.findViewById(R.id.myNoteText)).setText("Bring more cards");
        // Saving an edit opened from the view screen returns to that same view, which then shows
        // the new text.
        assertSame(view, menu(edit, R.id.save));
        assertTrue(AppRun.texts(view).contains("Bring more cards"));
        view.finish();
        // Once the view is finished, the list beneath it shows the edited text as well.
        assertTrue(AppRun.texts(f.app.settle()).contains("Bring more cards"));
        // Delete is offered by long-pressing the note in the list.
        AttendeeSteps.longPress(f, notes, "Bring more cards", "Delete");
        assertFalse(AppRun.texts(notes).contains("Bring more cards"));
    }
}
