/*
 * Array-backed counterpart of the cursor adapter: it binds MyNote objects from qList into rows
 * with a formatted time and the note text, groups them under headers derived from each note, and
 * reports each note's database _id as its item id.
 */
package com.dralatix.conference.mynotes;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.MyNote;
import com.dralatix.utility.DateTimeExtensions;

import java.util.ArrayList;

public class MyNotesHeaderRowAdapter extends QMHeaderRowArrayAdapter {

    protected String TAG = MyNotesHeaderRowAdapter.class.getName();

    public MyNotesHeaderRowAdapter(Activity activity, int rowResourceId, int rowHeaderResourceId, ArrayList<?> list,  boolean displayHeader,  Class className,  ListView lv) {
        super(activity, rowResourceId, rowHeaderResourceId, list, displayHeader, className, lv);
    }

    @Override
    protected void bindViews(View view, int position) {
        // The cast assumes each list entry is a MyNote; the position indexes qList directly.
        MyNote qMyNote = (MyNote)qList.get(position);
        TextView myNotesTimeTextView = (TextView) view.findViewById(R.id.myNotesTimeTextView);
        TextView myNotesTextView = (TextView) view.findViewById(R.id.myNotesTextView);
        // Colors are applied on every bind rather than in a separate styling step as in the cursor
        // adapter.
        myNotesTimeTextView.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
        myNotesTextView.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
        String time = DateTimeExtensions.formatTime(qMyNote.getLong("time"), "EEE, MMM d, yyyy, h:mm a");
        myNotesTimeTextView.setText(time);
        myNotesTextView.setText(qMyNote.getString("note"));
    }
    @Override
    protected boolean isHeader(int position) {

        // No list position is treated as a header row itself.
        return false;
    }
    @Override
    public long getHeaderId(int position) {
        MyNote qMyNote = (MyNote)qList.get(position);
        // Uppercasing before hashing gives headers that differ only in case the same id, so their
        // notes share a section.
        return MyNote.getHeaderText(qMyNote).toUpperCase().hashCode();
    }

    @Override
    protected String getHeaderViewText(int position) {
        MyNote qMyNote = (MyNote)qList.get(position);
        return MyNote.getHeaderText(qMyNote);
    }

    @Override
    public long getItemId(int position) {
        // Returning _id makes the id passed to item-click listeners the note's database id, which
        // callers put under "ID".
        return ((MyNote)qList.get(position)).getLong("_id");
    }


}
