/*
 * Loader-driven notes list: getLoaderContents supplies a cursor from MyNote.getMyNotesList,
 * createListAdapter wraps it in a MyNotesCursorAdapter, and onLoaderFinish installs that adapter
 * with an empty-state message and the click listener. Tapping a row opens the note details, while
 * the options menu offers a new note or export by email. Export visibility follows whether the
 * loader helper's adapter holds any rows.
 */
package com.dralatix.conference.mynotes;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.generic.loader.CursorLoaderHelperImpl;
import com.dralatix.generic.loader.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.MyNote;
import com.dralatix.utility.ActivityUtility;

public class MyNotesListFragment extends QMListLoaderFragment<QMCursorAdapter,Cursor> {

    protected String mMyNoteFROMTYPE = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    protected void setupBaseListFragment(){
        super.setupBaseListFragment();
        // Enables long-press context menus on the list view set up by the base class.
        registerForContextMenu(mListView);
    }

    @Override
    public void onStart(){
        super.onStart();
        // The progress bar is hidden as soon as the fragment starts rather than being tied to load
        // completion.
        setLoadingProgressBarVisible(false);
    }
    @Override
    protected void styleViews(){

    }


    @Override
    protected int getRowLayout(){
        return R.layout.my_notes_row;
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return  new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A MyNote is built from the clicked row id only to read its objectType, and is
                // invalidated once the details launch has been requested.
                MyNote qMyNote = new MyNote(id);
                Bundle bundle = new Bundle();
                bundle.putString("activity_title", L.getString(L.LABEL_EDIT_MY_NOTE_TITLE, "Edit My Note"));
                bundle.putLong("ID", id);
                bundle.putBoolean("myNoteIsNewNote", false);
                bundle.putString("myNotesObjectType", qMyNote.getString("objectType"));
                launchDetailsActivity(bundle, "MyNoteDetails");
                qMyNote.invalidate();
            }
        };
    }

    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {
        inflater.inflate(R.menu.my_notes_menu, menu);
        // Export visibility is decided here when the menu is built, from whether the adapter has
        // rows at that moment.
        MenuItem menuItem = menu.findItem(R.id.export);
        if (menuItem != null) {
            menuItem.setVisible(getMenuItemIsVisible(menuItem.getItemId()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.export:
                handleExportMenuSelect();
                break;
            case R.id.new_note:
                // A new note starts with no bundle, so it carries no id or object type.
                launchDetailsActivity(null, "MyNoteEditDetails");
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected boolean getMenuItemIsVisible(int itemId) {
        boolean result;
        switch (itemId) {
            case R.id.export:
                // False until the loader has produced an adapter, and false while that adapter is
                // empty.
                result = mLoaderHelper.getAdapter() != null && !mLoaderHelper.getAdapter().isEmpty();
                break;
            default:
                result = super.getMenuItemIsVisible(itemId);
                break;
        }
        return result;
    }

    @Override
    public Cursor getLoaderContents() {
        return MyNote.getMyNotesList();
    }


    private void handleExportMenuSelect() {
        reportAnalytics("AllMyNotesComposeEmailView", "");
        // An empty adapter yields a toast instead of an email composer.
        if (mLoaderHelper.getAdapter().isEmpty()){
            ActivityUtility.showShortToastMessage(mContext,getResources().getString(R.string.MyNotes_exportZeroNotes));
        } else {
            String mySubject = getResources().getString(R.string.MyNotes_exportSubjectLine);
            // An empty object id and null type are the same arguments ParentActivity falls back to
            // when it has no record.
            String myBodyText = MyNote.prepareNotes(mContext,"",null);
            ActivityUtility.showEmailComposer(mContext, "", mySubject, myBodyText);
        }
    }
    @Override
    protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
        return new CursorLoaderHelperImpl();
    }

    @Override
    protected void onLoaderFinish(Cursor data) {
        String title =    L.getString(mContext, L.LABEL_EMPTY_MY_NOTES_TITLE, R.string.MyComponent_emptyMessage);
        // The empty-state message is a localized template filled with the title of the component
        // named "My Notes".
        String compTitle = QMComponent.getComponentByName("My Notes").getTitle();
        setListAdapter(mLoaderHelper.getAdapter(),R.drawable.bg_notes,
                L.format(title, compTitle),
                "");
        // The click listener is set again on each load finish, replacing the previous one.
        mListView.setOnItemClickListener(getOnItemClickListener());
    }

    @Override
    protected QMCursorAdapter createListAdapter(Cursor data) {
        return   new MyNotesCursorAdapter(mContext,data,getRowLayout(),true);
    }
}
