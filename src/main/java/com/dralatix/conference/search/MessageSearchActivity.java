/*
 * Configures the shared search screen for messages in one folder, with sender, recipient and
 * subject filters whose ids are the message adapter's search types. The folder comes from the
 * SEARCH_MESSAGE_FOLDER extra and defaults to "Inbox". It is given to the adapter when the adapter
 * is built and is sent with the row id to MessageDetails on a tap. The SEARCH_INDEX extra sets the
 * starting filter.
 */
package com.dralatix.conference.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.message.adapter.MessageRowCursorAdapter;
import com.dralatix.conference.search.adapter.QMSearchFilterItem;
import com.dralatix.quickstart.localization.L;

public class MessageSearchActivity extends SearchActivity {

    private static final String TAG = MessageSearchActivity.class.getName();
    /**
     * Fallback labels used when the localization table has no entry for the message filter label
     * keys.
     */
    private static final String SEARCH_TITLE_BY_SENDER = "Sender name";
    private static final String SEARCH_TITLE_BY_RECIPIENT = "Recipient name";
    private static final String SEARCH_TITLE_BY_SUBJECT = "Subject";

    /**
     * Starts as "Inbox". bindContents replaces it from the extras, and the click listener reads it
     * at tap time.
     */
    private String mFolderType = "Inbox";
    /**
     * Typed reference to the same object as mCurrentAdapter, so setSearchType can be called
     * without a cast.
     */
    protected MessageRowCursorAdapter messageRowAdapter;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    @Override
    public void setupActionItems() {

    	String searchHint = L.getString(this, L.LABEL_SEARCH, R.string.Search);
    	// The filter ids are the adapter's search types. SEARCH_BY_SENDER doubles as the default
    	// state.
    	QMSearchFilterItem searchSender = QMSearchFilterItem.buildSearchFilterItem(L.getString(L.LABEL_SEARCH_MESSAGE_FROM, SEARCH_TITLE_BY_SENDER)
    			, searchHint, MessageRowCursorAdapter.SEARCH_BY_SENDER);
    	QMSearchFilterItem searchRecipient = QMSearchFilterItem.buildSearchFilterItem(L.getString(L.LABEL_SEARCH_MESSAGE_TO, SEARCH_TITLE_BY_RECIPIENT)
    			, searchHint, MessageRowCursorAdapter.SEARCH_BY_RECIPIENT);
    	QMSearchFilterItem searchSubject = QMSearchFilterItem.buildSearchFilterItem(L.getString(L.LABEL_SEARCH_MESSAGE_SUBJECT, SEARCH_TITLE_BY_SUBJECT)
    			, searchHint, MessageRowCursorAdapter.SEARCH_BY_SUBJECT);
    	mListOfFilterItems.add(searchSender);
    	mListOfFilterItems.add(searchRecipient);
    	mListOfFilterItems.add(searchSubject);   	
    }

    @Override
    public void setupAdapters() {
        // mFolderType is read when the adapter is constructed, so the adapter gets whatever value
        // the field holds at that moment.
        messageRowAdapter = new MessageRowCursorAdapter(this, null, R.layout.message_row, mFolderType);
        // The adapter starts out searching by sender, matching the no-extras default state.
        messageRowAdapter.setSearchType(MessageRowCursorAdapter.SEARCH_BY_SENDER);
        mCurrentAdapter = messageRowAdapter;
    }

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int position,
			        long id) {
				Bundle params = new Bundle();
				params.putLong("ID", id);
				// The folder is read when the row is tapped, so it reflects the value bindContents
				// stored.
				params.putString("folder", mFolderType);
				launchDetailsActivity(params, "MessageDetails");
			}
		};
		return onListClick;
	}
	
    @Override
    protected void bindContents() {
        super.bindContents();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
        	// A null or empty folder extra falls back to "Inbox", because TextUtils.isEmpty treats
        	// null as empty.
        	mFolderType = bundle.getString(QMBundleKeys.SEARCH_MESSAGE_FOLDER);
        	if (TextUtils.isEmpty(mFolderType)) {
        		mFolderType = "Inbox";
        	}
        	
            // The hint is set only when extras are present.
            mSearchEditText.setHint(L.getString(this, L.LABEL_SEARCH, R.string.Search));

            // Bundle.getInt returns 0 when SEARCH_INDEX is absent, so extras without that key
            // select whichever search type has the value 0.
            mCurrentState = bundle.getInt(QMBundleKeys.SEARCH_INDEX);

        } else {
            // With no extras at all, search by sender is selected.
            mCurrentState = MessageRowCursorAdapter.SEARCH_BY_SENDER;
        }
    }

}
