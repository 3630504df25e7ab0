/*
 * Lists the messages of one folder, named by the "folder" intent extra, from the local store
 * through a cursor adapter. A long press offers a single delete item that inactivates the message
 * and refreshes the list. While a server check runs a progress bar shows; when the factory reports
 * back, the bar is hidden and the list is reloaded on the UI thread.
 */
package com.dralatix.conference.message;

import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.message.adapter.MessageRowCursorAdapter;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Message;
import com.dralatix.quickstart.model.User;

public class MessagesActivity extends ParentActivity {
	private static final String TAG = MessagesActivity.class.getName();
	private Cursor  mCursor;
	private MessageRowCursorAdapter messageAdapter;
	private MessageFactory mFactory;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_sticky);
		mFactory = MessageFactory.defaultFactory(this, this, User.getUserAttendeeId());
		setupActivity();
		mListView.setLongClickable(true);
		registerForContextMenu(mListView);
		// getExtras() must be non-null and carry "folder", which drives both the query and the
		// analytics names.
		folder = getIntent().getExtras().getString("folder");
	}

	@Override
	protected void onStart() {
		super.onStart();
		reportAnalytics("Message" + folder, "");
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		if(v.getId() == mListView.getId()){
			menu.setHeaderTitle(L.getString(this, L.LABEL_EDIT, R.string.Edit) );
			menu.add(L.getString(this, L.BUTTON_DELETE, R.string.Delete));
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Every context item acts as delete, since onCreateContextMenu adds only one; the cursor
		// is moved to the pressed row to build the Message to inactivate. Errors are printed and
		// the item still counts as handled.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		try{
			Cursor c = messageAdapter.getCursor();
			c.moveToPosition(info.position);
			Message msg = new Message(c);
			msg.inactivate();
			refresh();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		
		return true;
	};
	
	@Override
	public void onResume(){
		super.onResume();
		setRowContentView(R.layout.message_row);
		
	}
	
	private void updateLastMessageUpdateTime() {
		
	}
	
	@Override
	protected void bindListViewContents(int layout) {
		super.bindListViewContents(layout);
		
		// The adapter is built once; later binds swap in the new cursor so the list keeps the same
		// adapter.
		mCursor = Message.getMessagesFrom(folder, User.getUserAttendeeId());
		super.showCursorCount(mCursor, TAG);
		
		if(messageAdapter ==  null){
			messageAdapter = new MessageRowCursorAdapter(this, mCursor, layout, folder);
			mListView.setAdapter(messageAdapter);
			mListView.requestFocus();
		} else {
			messageAdapter.changeCursor(mCursor);
		}
		
		manageCursor(mCursor, TAG);
		
	}


	@Override
	protected void checkingForNewMessages() {
		setLoadingProgressBarVisible(true);
	}

	@Override
	protected void finishedCheckingForNewMessages() {
		// Posts to the UI thread because this runs from the factory's web service callback.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				setLoadingProgressBarVisible(false);
				updateLastMessageUpdateTime();
				refresh();
			}
		});
	}

	@Override
	protected String getAnalyticsViewKey() {
		// "Inbox" in any letter case maps to the secondary listing key, and every other folder
		// maps to tertiary.
		return folder.equalsIgnoreCase("Inbox") ? "listing:secondary" : "listing:tertiary";
	}
}
