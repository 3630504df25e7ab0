/*
 * Builds the conversation list from locally stored messages and reduces it to one row per partner.
 * On each start, when online, it also asks a MessageFactory created for the user's attendee id to
 * fetch messages. The factory reports back through the MessageFactoryCallBack methods: both hide
 * the progress bar on the UI thread, and only success calls refresh. mListOfMessages backs the
 * adapter and is indexed by the click listener, so the two must stay in step.
 */
package com.dralatix.conference.message;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.message.adapter.MessageConversationArrayAdapter;
import com.dralatix.qmactivity.QMListFragment;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Message;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * In-app messaging: one row per conversation partner, as on the conversations screen. New
 * messages are fetched on every start and on refresh; a row or the new-message item opens the
 * conversation screen, and the Inbox and Sent items open those folders.
 */
public class MessageCenterFragment extends QMListFragment implements MessageFactory.MessageFactoryCallBack {

    private MessageFactory mFactory;
    private ArrayList<Message> mListOfMessages = new ArrayList<Message>();

    public static MessageCenterFragment newInstance() {
        return new MessageCenterFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The factory is made again on every start, so it uses the attendee id that is current at
        // that time.
        mFactory = MessageFactory.defaultFactory(mContext, this, User.getUserAttendeeId());
        // refresh runs before the fetch, so stored conversations are not held back by the network.
        refresh();
        getNewMessages();
    }

    @Override
    protected int getRowLayout() {
        return R.layout.message_conversation_row;
    }

    @Override
    protected void styleViews() {
    }

    @Override
    protected void bindListViewContents(int layout) {
        // The list is cleared before rebuilding, so a refresh does not append a second copy of
        // every conversation.
        mListOfMessages.clear();
        Set<String> setOfConversationAttendeeIds = new HashSet<String>();

        // Keeps the first message seen for each conversation partner, in cursor order. The rows
        // read from the cursor, so it stays open until the list is rebuilt or the screen closes.
        clearCursor();
        mCursor = Message.getAllConversations();
        // Example: rows for partners A, B, A give two entries, A's first message and B's; the
        // second A row is skipped because A is already in the set.
        for (int i = 0; i < mCursor.getCount(); i++) {
            Message qMessage = new Message(mCursor, i);
            String attendeeIdToConsider = qMessage.getMessageConversationAttendeeId();
            if (!setOfConversationAttendeeIds.contains(attendeeIdToConsider)) {
                setOfConversationAttendeeIds.add(attendeeIdToConsider);
                mListOfMessages.add(qMessage);
            }
        }
        // The last argument is the text shown when the loop leaves no conversation.
        setListAdapter(new MessageConversationArrayAdapter(mContext, layout, R.layout.list_view_header, mListOfMessages,
                false, Message.class, mListView), "No Conversations available");
        mListView.setOnItemClickListener(getOnItemClickListener());
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mListOfMessages directly, so the adapter's rows must follow
                // that list's order. The partner's id and name open the conversation.
                Message qMessage = mListOfMessages.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("toAttendeeId", qMessage.getMessageConversationAttendeeId());
                bundle.putString("activity_title", qMessage.getMessageConversationName());
                launchDetailsActivity(bundle, "MessageConversationListing");
            }
        };
    }

    /** Opens the message list of one folder, Inbox or Sent, as MessagesActivity reads it. */
    private void openFolder(String folder) {
        Bundle bundle = new Bundle();
        // "folder" carries Message.FOLDER_TYPE_INBOX or FOLDER_TYPE_OUTBOX, chosen from the menu.
        bundle.putString("folder", folder);
        launchDetailsActivity(bundle, "MessageBox");
    }

    private void getNewMessages() {
        // When offline, no fetch starts and the progress bar is never shown; only the
        // missing-internet toast appears.
        if (Globals.isOnline(mContext)) {
            setLoadingProgressBarVisible(true);
            mFactory.retrieveMessages();
        } else {
            ActivityUtility.showMissingInternetToast(mContext);
        }
    }

    @Override
    public void finishedRetrievingMessages(ArrayList<Message> messages) {
        // The factory may call back off the UI thread, so view changes are posted with
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLoadingProgressBarVisible(false);
                // refresh rebuilds the rows from Message.getAllConversations, not from the
                // messages argument.
                refresh();
            }
        });
    }

    @Override
    public void failedToRetrieveMessages(ArrayList<Message> messages) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On failure the list stays as it was; only the progress bar is hidden.
                setLoadingProgressBarVisible(false);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Both menus go into one Menu, and onOptionsItemSelected handles items from either.
        inflater.inflate(R.menu.menu_messaging, menu);
        inflater.inflate(R.menu.menu_message_folders, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.new_message:
            // No partner is preset, so the conversation screen starts a new one.
            if (Globals.isOnline(mContext)) {
                launchDetailsActivity(new Bundle(), "MessageConversationListing");
            } else {
                ActivityUtility.showMissingInternetToast(mContext);
            }
            return true;
        case R.id.refresh:
            getNewMessages();
            return true;
        case R.id.inbox:
            openFolder(Message.FOLDER_TYPE_INBOX);
            return true;
        case R.id.sent:
            openFolder(Message.FOLDER_TYPE_OUTBOX);
            return true;
        default:
            // Items other than these four fall through to the superclass.
            return super.onOptionsItemSelected(item);
        }
    }
}
