/*
 * Base screen for note lists that shows either the unfiltered list or the notes attached to one
 * record named by the launching intent. onCreate decides which from the extras and builds the
 * record by reflection; bindListViewContents then opens the matching cursor and shows it through a
 * MyNotesCursorAdapter. Long-press deletes a note, and the options menu creates or exports notes.
 * mCursor, mActiveRecord and showAll are the shared state that these handlers and subclasses read.
 */
package com.dralatix.conference.mynotes;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AdapterView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.MyNote;
import com.dralatix.utility.ActivityUtility;

public abstract class ParentActivity extends QMListActivity {

    /**
     * Owned here: closed before each rebind and in onDestroy.
     */
    protected Cursor mCursor;
    private MyNotesCursorAdapter mCursorAdapter;

    protected ActiveRecord mActiveRecord;
    protected String mMyNoteFROMTYPE = "";
    private MyNote myNote;
    /**
     * True for the unfiltered list; false only when the intent named a record that was built
     * successfully, which is exactly when mActiveRecord is non-null.
     */
    protected boolean showAll = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("ID")) {
            mMyNoteFROMTYPE = bundle.getString("myNotesObjectType");

            try {
                // The enum constant's text is used as a class name; that class must have a
                // constructor taking a long, which receives the ID extra. Any failure falls back
                // to the unfiltered list: for example, a missing myNotesObjectType extra makes
                // valueOf(null) throw NullPointerException, which lands in the catch.
                String myNoteEnumClassName = MyNote.FROM_TYPE.valueOf(mMyNoteFROMTYPE).toString();
                Class<?>[] ctorArgs1 = new Class<?>[] {long.class};
                mActiveRecord = (ActiveRecord)Class.forName( myNoteEnumClassName ).getConstructor(ctorArgs1).newInstance(bundle.getLong("ID"));
            } catch (Exception e) {
                showAll = true;
                mActiveRecord = null;
            }
        }
        else{
            showAll = true;
            mActiveRecord = null;
        }
        // The mode is settled before super.onCreate, since bindListViewContents reads showAll and
        // mActiveRecord.
        super.onCreate(savedInstanceState);

    }
    
    @Override
    protected void bindListViewContents(int layout){
        if(mCursor != null){
            mCursor.close();
        }

        if(showAll){
            mCursor = MyNote.getMyNotesList();
        }
        else{
            // mActiveRecord is non-null here because showAll is false only after the record was
            // built.
            mCursor = MyNote.getMyNotesListWithEventId(mActiveRecord.getObjectId());
        }

        // The adapter is created once; later binds swap in the new cursor so the list keeps the
        // same adapter.
        if (mCursorAdapter == null) {
        	mCursorAdapter = new MyNotesCursorAdapter(this, mCursor, layout, true);
        } else {
        	mCursorAdapter.changeCursor(mCursor);
        }
        String title =    L.getString(this, L.LABEL_EMPTY_MY_NOTES_TITLE, R.string.MyComponent_emptyMessage);
        String compTitle = qComponent.getTitle();
    	setListAdapter(mCursorAdapter,R.drawable.bg_notes,
                L.format(title, compTitle),
                "");

        registerForContextMenu(mListView);
        mListView.setOnItemClickListener(getItemClickListener());

    }

    @Override
    public boolean onContextItemSelected(MenuItem item){
        try{
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // The long-pressed position is looked up in the adapter's current cursor, and the note
            // read from that row is inactivated; any exception is printed and the event still
            // counts as handled.
            Cursor c = mCursorAdapter.getCursor();
            c.moveToPosition(info.position);
            MyNote note = new MyNote(c);
            note.inactivate();
            refresh();
        }catch(Exception e){
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.my_notes_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        for(int i = 0; i < menu.size(); i++){
            MenuItem item = menu.getItem(i);
            // Every item's visibility goes through getMenuItemIsVisible with a null header, so
            // subclasses control it by overriding that method.
            item.setVisible(getMenuItemIsVisible(item.getItemId(), null));
        }
        // You must return true for the menu to be displayed;
        // if you return false it will not be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.export:
                handleExportMenuSelect();
                break;
            case R.id.new_note:
                Bundle bundle = new Bundle();
                // With a record, the bundle carries its id, its object type and the new-note flag;
                // with none, the editor gets an empty bundle.
                if(mActiveRecord != null){
                    bundle.putString("activity_title", L.getString(L.LABEL_NEW_NOTE, getResources().getString(R.string.MyNotes_title_newNote)));
                    bundle.putLong("ID", mActiveRecord.getId());
                    bundle.putBoolean("myNoteIsNewNote", true);
                    bundle.putString("myNotesObjectType", mMyNoteFROMTYPE);
                }
                launchDetailsActivity(bundle, "MyNoteEditDetails");
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected boolean getMenuItemIsVisible(int menuId,QMHeader header) {
        boolean result;
        switch (menuId){
            case R.id.export:
                result = mCursorAdapter != null && !mCursorAdapter.isEmpty();
                break;
            default:
                result = super.getMenuItemIsVisible(menuId,header);
                break;
        }
        return result;
    }

    private void handleExportMenuSelect() {
        reportAnalyticsWithName("My Notes", "compose:primary","");
		// The count comes from mCursor, which subclasses also set, so this check works with either
		// adapter.
		if (mCursor.getCount() == 0){
            ActivityUtility.showShortToastMessage(this,getResources().getString(R.string.MyNotes_exportZeroNotes));
		} else {
            String mySubject;
            if(showAll) {
                mySubject = getResources().getString(R.string.MyNotes_exportSubjectLine);
            }
            else{
                // The record's display name, when non-empty, is appended after " - " to the
                // localized subject.
                if(!TextUtils.isEmpty(mActiveRecord.getDisplayName())){
                    mySubject = L.getString(L.LABEL_MY_NOTES, getResources().getString(R.string.MyNotes_exportSubjectLine)) + " - " + mActiveRecord.getDisplayName();
                }
                else{
                    mySubject = L.getString(L.LABEL_MY_NOTES, getResources().getString(R.string.MyNotes_exportSubjectLine));
                }
            }
            String myBodyText;
            try{
                // For the unfiltered list mActiveRecord is null, so getObjectId throws
                // NullPointerException and the catch builds the body with an empty id and null
                // type instead.
                myBodyText = MyNote.prepareNotes(this, mActiveRecord.getObjectId(), MyNote.FROM_TYPE.valueOf(mMyNoteFROMTYPE));
            }
            catch(NullPointerException e){
                myBodyText = MyNote.prepareNotes(this, "", null);
            }
            ActivityUtility.showEmailComposer(this, "", mySubject, myBodyText);


		}

    }

    public MyNote getMyNote(){
    	return myNote;
    }
    
    protected ActiveRecord getOriginalActiveRecord(){
    	return mActiveRecord;
    }
    
    @Override
    protected void bindContents() {

    }
    
    @Override
	protected void styleViews() {
	
	}
    @Override
    protected void setupActivity() {
        super.setupActivity();
    }

    protected int getMyNotesCount(){
        return mCursorAdapter.getCount();
    }
    
    @Override
    protected void onDestroy(){
    	// The record and note are invalidated and the cursor closed before the base teardown.
    	if (mActiveRecord !=null)mActiveRecord.invalidate();
    	if (myNote!=null)myNote.invalidate();
    	if (mCursor!=null)mCursor.close();
    	super.onDestroy();
    }

    @Override
    public String[] getAnalyticsParams() {
        String [] params;
        // Analytics get the record's object id, or one empty string for the unfiltered list.
        if ( mActiveRecord != null ){
            params = new String[]{mActiveRecord.getObjectId()};
        } else {
            params = new String[]{ ""};
        }
        return params;
    }

    @Override
    protected boolean shouldShowActionBar(){
        return true;
    }

    @Override
    protected String getAnalyticsViewKey() {
        // Filtered lists report a fixed secondary listing key; the unfiltered list keeps the base
        // key.
        if (showAll){
            return super.getAnalyticsViewKey();
        } else {
            return "listing:secondary";
        }
    }
}
