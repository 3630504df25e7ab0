/*
 * Activity built on ParentActivity that lists only the documents of one event, whose ID arrives in
 * the launching intent, and shows them without category headers. onCreate must run bindContents
 * before bindListViewContents because the query needs mEvent. It keeps its own cursor and adapter
 * fields, which hide the parent's same-named ones, and closes its cursor on destroy.
 */
package com.dralatix.conference.document;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.document.adapter.DocumentRowCursorAdapter;
import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.Event;

public class EventDocumentsFragment extends ParentActivity {
    private DocumentRowCursorAdapter mDocumentAdapter;
    private Cursor mCursor;
    private Event mEvent;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.list_view_sticky);
        
        setupActivity();
        bindContents();
        bindListViewContents(R.layout.documents_row);
        
    }

    @Override
    protected void setBackground() {
        // Transparent, replacing the parent's background.
        setBackgroundColor(Color.TRANSPARENT);
    }
    
    @Override
    protected void bindContents() {
        super.bindContents();
        // Requires the intent to carry extras; a missing "ID" key yields 0 from getLong.
        long eventId = getIntent().getExtras().getLong("ID");
        mEvent = new Event(eventId);
    }
    
    
    /*
     * Protected Methods
     */
    
    @Override
    protected void bindListViewContents(int rowResource) {
        mtextView = (TextView) this.findViewById(R.id.empty);
        mListView.setVisibility( ListView.VISIBLE );
        if(mtextView != null) {
            mtextView.setVisibility( TextView.GONE );
        }
        // Filters by the event's eventId string field rather than by the numeric intent ID.
        mCursor = Document.getDocumentsByEventId(mEvent.getString("eventId"));
        mDocumentAdapter = new DocumentRowCursorAdapter(this, mCursor, rowResource, mListView);
        mDocumentAdapter.setShowHeader(false);
        mListView.setAdapter(mDocumentAdapter);
        mListView.setOnItemClickListener(getItemClickListener());
        mListView.requestFocus();
        // With zero rows the list is hidden and the empty text shown; if the layout lacks
        // R.id.empty, the list stays visible.
        if (mCursor.getCount() < 1 && mtextView != null) {
            mListView.setVisibility(ListView.GONE);
            mtextView.setVisibility(TextView.VISIBLE);
        }
    }

    @Override
    public boolean shouldReportAnalytics() {
        return false;
    }

    @Override
    public String[] getAnalyticsParams() {
        String[] params = new String[]{"Document Tab"};
        return params;
    }

    @Override
    public void onDestroy(){
        // Closes this class's own cursor; super.onDestroy then closes the parent's separate
        // mCursor if it was set.
        if(mCursor != null){
            mCursor.close();
        }
        super.onDestroy();
    }
}
