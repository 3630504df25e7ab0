/*
 * Lists one entry per conversation partner. Each entry is the first message seen for that
 * partner's attendee id in Message.getAllConversations(). onStart triggers a new-message check,
 * and the checking hooks toggle the loading bar. A tap opens a details screen for the tapped
 * partner, and the new-message item opens one with empty extras when online. The query cursor is
 * held in a field and closed on the next rebuild or in onDestroy.
 */
package com.dralatix.conference.message;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.message.adapter.MessageConversationArrayAdapter;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Message;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MessageConversationsActivity extends ParentActivity {

	private QMHeaderRowArrayAdapter<Message> mConversationAdapter;
	private String mUserAttendeeId;
	/**
	 * Indexes match list positions, so the click listener reads the tapped message straight from
	 * here.
	 */
	private ArrayList<Message> mListOfMessages = new ArrayList<Message>();
	private Cursor mConversationsCursor;

	/*
	 * life cycle
	 */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_view_sticky);

		setupActivity();
		styleViews();

		setRowContentView(R.layout.message_conversation_row);
	}

	@Override
    protected void onStart() {
    	super.onStart();

		// Runs on every start, so returning to the screen checks again.
		getNewMessages();
	}
	
	@Override
	protected void onDestroy() {
		if (mConversationsCursor != null) {
			mConversationsCursor.close();
		}
		super.onDestroy();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();

		mUserAttendeeId = User.getUserAttendeeId();
	}

	@Override
	protected void styleViews() {
		
	}

	@Override
	protected void bindContents() {
		
	}

    @Override
    protected void bindListViewContents(int layout) {


        // Cleared so a rebuild does not append duplicates to the previous entries.
        if (!mListOfMessages.isEmpty()) {
            mListOfMessages.clear();
        }
        
        Set<String> setOfConversationAttendeeIds = new HashSet<String>();
		
        Cursor cursor = Message.getAllConversations();
        
        // Only the first row per partner is kept. For example, rows for partners A, B, A give
        // entries A (first row) and B, so which message represents a partner depends on the
        // query's row order.
        for (int i = 0; i < cursor.getCount(); i++) {
            Message qMessage = new Message(cursor, i);
            
            String attendeeIdToConsider = qMessage.getMessageConversationAttendeeId();
            
            //if attendeeIdToConsider hasn't been seen yet, add it
            if(!setOfConversationAttendeeIds.contains(attendeeIdToConsider)){
                
            	setOfConversationAttendeeIds.add(attendeeIdToConsider);
            	
            	mListOfMessages.add(qMessage);
            }
        }
        // The listed messages read their rows from the cursor when shown, so it stays open until
        // the next rebuild or onDestroy.
        if (mConversationsCursor != null) {
            mConversationsCursor.close();
        }
        mConversationsCursor = cursor;
        // The adapter is recreated on each rebuild from the same list instance.
        mConversationAdapter = new MessageConversationArrayAdapter(this, layout, R.layout.list_view_header, mListOfMessages, false, Message.class, mListView);
        setListAdapter(mConversationAdapter,"No Conversations available");
        mListView.setOnItemClickListener(getItemClickListener());
    }
    

    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Message qMessage = mListOfMessages.get(position);
                Bundle bundle = new Bundle();
                // Uses the same "toAttendeeId" key that the compose fragment reads to prefill its
                // recipient.
                bundle.putString("toAttendeeId", qMessage.getMessageConversationAttendeeId());
                bundle.putString("activity_title", qMessage.getMessageConversationName());
                launchDetailsActivity(bundle, "MessageConversationListing");
            }
        };
    }

	/*
	 * action bar menu
	 */
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean handled = false;
		
		switch (item.getItemId()) {
		/*
		 * Launch new message pane
		 */
		case R.id.new_message:
			// Starting a new message needs connectivity; offline, a toast is shown and the item
			// still counts as handled.
			if(Globals.isOnline(this)){
				launchDetailsActivity(new Bundle(), "MessageConversationListing");
			}else{
				ActivityUtility.showMissingInternetToast(this);
			}
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		
		return handled;
	}

	@Override
    protected void checkingForNewMessages() {
        setLoadingProgressBarVisible(true);
    }

    @Override
    protected void finishedCheckingForNewMessages() {
        // Hiding the loading bar is posted to the UI thread, since this hook may be called from
        // another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLoadingProgressBarVisible(false);
            }
        });
    }

}
