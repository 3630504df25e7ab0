/*
 * Lists events that have session Q&A, ordered by title, below an instruction header, and opens the
 * question screen for the event the user taps. onCreate inflates the layout, then setupActivity
 * finds and styles the header text view and bindContents fills it with the localized instructions.
 * bindListViewContents takes a row layout, reads the events cursor into a list, and attaches a
 * header-row adapter and the click listener. Row taps, the session_qa menu item and search each go
 * through launchDetailsActivity with a named target screen.
 */
package com.dralatix.conference.questionAndAnswer;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.questionAndAnswer.adapter.QuestionAndAnswerHeaderRowAdapter;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Event;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class QuestionAndAnswerActivity extends QMListActivity {

    /**
     * Replaced with a fresh list from the cursor on each bind.
     */
    private ArrayList mListOfEvents = new ArrayList();
    private BaseAdapter mAdapter;
    private TextView mQAInstructionTextView;
    /**
     * Cursor behind the most recent list bind.
     */
    private Cursor mCursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_sticky_with_text_header);
        setupActivity();
        styleViews();
        bindContents();
        setRowContentView(R.layout.events_row);
    }
    
    @Override
    public AdapterView.OnItemClickListener getItemClickListener(){
    	return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle data = new Bundle();
                // The list row id goes under "ID"; QuestionAndAnswerDetailsActivity reads that key
                // to tie the posted question to this event.
                data.putLong("ID", id);
                launchDetailsActivity(data, "QuestionAndAnswerDetails");
            }
        };
    }
    
    @Override
	protected void setupActivity() {
		super.setupActivity();
		
		// The header is part of the list_view_sticky_with_text_header layout; its top text view
		// carries the instructions.
		View genericRowView = findViewById(R.id.listViewTextHeader);
		// This must run before bindContents, which writes into mQAInstructionTextView; onCreate
		// keeps that order.
		mQAInstructionTextView = (TextView)genericRowView.findViewById(R.id.rowTextTop);
		genericRowView.setBackgroundColor(Color.TRANSPARENT);
		// The header text is one point larger than the default text size and uses the header title
		// color.
		TextUtility.setTextStyle(mQAInstructionTextView, QMDefaultStyleSheet.getDefaultTextSize() + 1, QMDefaultStyleSheet.getHeaderTitleColor(), Typeface.NORMAL);
	}
    
    @Override
    protected void bindListViewContents(int layout) {
        mCursor = Event.getEventsListWithSessionQAOrderByTitle();
        // A failure while reading events or building the adapter is only logged, and then no new
        // adapter or click listener is set.
        try{
            mListOfEvents = Event.getEvents(mCursor);
            mAdapter = new QuestionAndAnswerHeaderRowAdapter(this, layout, R.layout.list_view_header, mListOfEvents, true, Event.class, mListView);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(getItemClickListener());
        }catch(Exception e){
        	QL.with(this).e("Couldn't get event headers", e);
        }
    }
    
    @Override
    protected void launchSearchView() {
    	Bundle data = new Bundle();
		// The extra labels this launch "Search" under the analytics override key.
		data.putString("component_name_analytics_override", "Search");
		launchDetailsActivity(data, "QuestionAndAnswerSearch");
    }
    
    @Override
	protected void styleViews() {
	}

    @Override
    protected void bindContents() {
    	TextUtility.setText(mQAInstructionTextView, L.getString(this, L.LABEL_SESSION_QA_INSTRUCTIONS, R.string.LABEL_SESSION_QA_INSTRUCTIONS));
    }
    
    // Handle the menu item selection
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.session_qa:
        	// Unlike a row tap, no event id is supplied here.
        	launchDetailsActivity(null, "QuestionAndAnswerDetails");
                return true;
        case  R.id.search:
        	launchSearchView();
        	return true;
        default:
        	return super.onOptionsItemSelected(item);
        }
    }
}
