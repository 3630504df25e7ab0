/*
 * Variant of ParentActivity that lists notes under sticky section headers: each bind copies the
 * cursor's rows into a list of MyNote objects and feeds it to a MyNotesHeaderRowAdapter. That list
 * is the shared state behind clicks and deletes, which index it by adapter position, so it must be
 * rebuilt on every bind. onResume and each delete call refresh and invalidate the options menu, so
 * the list and the export item's visibility follow the stored notes.
 */
package com.dralatix.conference.mynotes;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.MyNote;
import com.dralatix.utility.ActivityUtility;

import java.util.ArrayList;

public class MyNotesWithHeadersActivity extends ParentActivity {

    private MyNotesHeaderRowAdapter mMyNoteAdapter;
    private ArrayList<MyNote> listOfMyNotes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_sticky);
        setupActivity();
        setRowContentView(R.layout.my_notes_row);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // refresh runs on every resume; supportInvalidateOptionsMenu then makes
        // onPrepareOptionsMenu recompute item visibility.
        refresh();
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == mListView.getId()) {
            menu.setHeaderTitle(L.getString(this, L.LABEL_DELETE, R.string.LABEL_DELETE));
            menu.add(L.getString(this, L.BODY_DELETE_NOTE, R.string.BODY_DELETE_NOTE));
        }
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
    }

    private View.OnCreateContextMenuListener getCreateContextMenuListener(){
        return new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.setHeaderTitle(L.getString(MyNotesWithHeadersActivity.this, L.LABEL_EDIT, R.string.Edit));
                menu.add(L.getString(MyNotesWithHeadersActivity.this, L.BUTTON_DELETE, R.string.Delete));
            }
        };
    }

    @Override
    protected void bindListViewContents(int layout) {
        // The previous cursor is closed before a new one replaces it; the latest one stays open
        // until the next bind or ParentActivity.onDestroy.
        if(mCursor != null){
            mCursor.close();
        }

        if(showAll){
            mCursor = MyNote.getMyNotesList();
        }
        else{
            // Unlike ParentActivity, which filters by event id, this filters by the object type
            // together with the record's object id.
            mCursor = MyNote.getMyNotesListWithObjectTypeObjectId(mMyNoteFROMTYPE, mActiveRecord.getObjectId());
        }

        listOfMyNotes = MyNote.getMyNotes(mCursor);

        mMyNoteAdapter = new MyNotesHeaderRowAdapter(this, layout, R.layout.list_view_header , listOfMyNotes, true, MyNote.class, mListView);
        String title = L.getString(this, L.LABEL_EMPTY_MY_NOTES_TITLE, R.string.MyComponent_emptyMessage);
        String compTitle = qComponent.getTitle();
        if(showAll){
            setListAdapter(mMyNoteAdapter, R.drawable.bg_notes, L.format(title, compTitle), "");
        }
        else{
            // With a record selected, the empty message is a fixed English hint instead of the
            // localized template.
            setListAdapter(mMyNoteAdapter, R.drawable.bg_notes, "Press + to add a new note for this event.", "");
        }
        mListView.setOnItemClickListener(getItemClickListener());
        // This listener replaces any set by registerForContextMenu, so a long press shows the Edit
        // header with a single Delete item instead of the menu from onCreateContextMenu.
        mListView.setOnCreateContextMenuListener(getCreateContextMenuListener());
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        return  new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putLong("ID", id);
                bundle.putBoolean("myNoteIsNewNote", false);
                // The object type comes from the list entry at the clicked position, while the id
                // comes from the adapter's getItemId, which is the note's _id.
                bundle.putString("myNotesObjectType", listOfMyNotes.get(position).getString("objectType"));
                launchDetailsActivity(bundle, "MyNoteDetails");
            }
        };
    }

    @Override
    public boolean onContextItemSelected(MenuItem item){
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // Whatever context item was chosen, the long-pressed note is inactivated; each menu this
        // activity builds adds only a delete entry.
        MyNote myNote = listOfMyNotes.get(info.position);
        try {
            myNote.inactivate();
        } catch (Exception e) {
            ActivityUtility.showDebugMessage(this, "Couldn't delete the note.");
        }
        refresh();
        supportInvalidateOptionsMenu();
        return true;
    }

    @Override
    protected int getMyNotesCount(){
        return mMyNoteAdapter.getCount();
    }

    @Override
    protected boolean getMenuItemIsVisible(int menuId, QMHeader header) {
        boolean result;
        switch (menuId){
            case R.id.export:
                // Uses the header adapter, since this subclass never builds ParentActivity's
                // cursor adapter.
                result = mMyNoteAdapter != null && !mMyNoteAdapter.isEmpty();
                break;
            default:
                result = super.getMenuItemIsVisible(menuId, header);
                break;
        }
        return result;
    }
}
