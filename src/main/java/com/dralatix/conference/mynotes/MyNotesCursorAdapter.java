/*
 * Binds note rows from a cursor: it reads a MyNote from the cursor, fills a formatted timestamp
 * view and a note-text view, and colors them from the default style sheet. getHeaderId and
 * getHeaderViewText both build a MyNote at a position of the current cursor, so section ids and
 * section labels come from the same header text.
 */
package com.dralatix.conference.mynotes;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.MyNote;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

public class MyNotesCursorAdapter extends QMCursorAdapter {

    /**
     * Hold the views found by the latest bindContents call; styleContents colors these, so it must
     * run after a bind.
     */
    private TextView myNotesTimeTextView;
    private TextView myNotesTextView;

    public MyNotesCursorAdapter(Context context, Cursor c, int layout,  boolean allowListItemClick) {
        super(context, c, layout, allowListItemClick);
    }


    @Override
    public long getHeaderId(int position) {
        MyNote qMyNote = new MyNote(getCursor(),position);
        // Uppercasing before hashing gives headers that differ only in letter case the same id, so
        // their notes fall under one section.
        return MyNote.getHeaderText(qMyNote).toUpperCase().hashCode();
    }

    @Override
    protected String getHeaderViewText(int position) {
        MyNote qMyNote = new MyNote(getCursor(),position);
        return MyNote.getHeaderText(qMyNote);
    }

    @Override
    protected void bindContents(View view, Context context, Cursor cursor) {
        MyNote note = new MyNote(cursor);
        myNotesTimeTextView = (TextView) view.findViewById(R.id.myNotesTimeTextView);
        myNotesTextView = (TextView) view.findViewById(R.id.myNotesTextView);
        String time = DateTimeExtensions.formatTime(note.getLong("time"), "EEE, MMM d, yyyy, h:mm a");
        TextUtility.setText(myNotesTimeTextView, time);
        TextUtility.setText(myNotesTextView, note.getString("note"));
        
    }
    @Override
    protected void styleContents(){
        TextUtility.setTextColor(myNotesTextView, QMDefaultStyleSheet.getPrimaryColor());
        TextUtility.setTextColor(myNotesTimeTextView, QMDefaultStyleSheet.getSecondaryColor());
    }

}
