/*
 * Loader-backed fragment that lists events with session Q&A, ordered by title, below an
 * instruction header, and opens the question screen for a tapped event. getLoaderHelper,
 * getLoaderContents and createListAdapter supply a cursor helper, the events query and a row
 * adapter over the cursor. onLoaderFinish then attaches the helper's adapter and the click
 * listener. onCreateView runs setupFragment, styleViews and bindContents in that order, because
 * the last two use the header view found during setup. The options menu puts an always-visible Q&A
 * item ahead of the standard list menu.
 */
package com.dralatix.conference.questionAndAnswer;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.questionAndAnswer.adapter.QuestionAndAnswerRowCursorAdapter;
import com.dralatix.generic.loader.CursorLoaderHelperImpl;
import com.dralatix.generic.loader.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Event;
import com.dralatix.utility.TextUtility;

public class SessionQAListFragment extends
QMListLoaderFragment <QMCursorAdapter, Cursor> {

	private TextView mQAInstructionTextView;
	
	
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		// Without this, Android never calls this fragment's onCreateOptionsMenu or
		// onOptionsItemSelected.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// mView is the root from the base onCreateView, and it is also the view returned below.
		setupFragment(mView);
		styleViews();
		bindContents();
		return mView;
	}

	protected void setupFragment(View view) {
		super.setupFragment(view);
		View genericRowView = view.findViewById(R.id.listViewTextHeader);
		mQAInstructionTextView = (TextView) genericRowView
				.findViewById(R.id.rowTextTop);
		genericRowView.setBackgroundColor(Color.TRANSPARENT);
	}

	protected void styleViews() {
		// The text is one point above the default size, but it uses the secondary color, unlike
		// the header-title color in QuestionAndAnswerActivity.
		TextUtility.setTextStyle(mQAInstructionTextView, QMDefaultStyleSheet.getDefaultTextSize() + 1,
				QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
	}

	protected void bindContents() {
		super.bindContents();
		TextUtility.setText(mQAInstructionTextView, L.getString(mContext, L.LABEL_SESSION_QA_INSTRUCTIONS, R.string.LABEL_SESSION_QA_INSTRUCTIONS));
		
	}
	@Override
	protected int getFragmentLayout() {
		return R.layout.list_view_sticky_with_text_header;
	}
	@Override
	protected int getRowLayout() {
		return R.layout.events_row;
	}
	/**
	 * Left empty because rows are bound through the loader callbacks further down.
	 */
	@Override
	protected void bindListViewContents(int layout){
		
	}
	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				Bundle data = new Bundle();
				// The row id goes under "ID", the key QuestionAndAnswerDetailsActivity reads to
				// attach the question to an event.
				data.putLong("ID", id);
				launchDetailsActivity(data, "QuestionAndAnswerDetails");
			}
		};
	}
	


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The Q&A item is added in code before the standard menu is inflated, so it comes first.
		MenuItem sessionQA = menu.add(0, R.id.session_qa, 0,
				L.getString(L.BUTTON_QA, getString(R.string.BUTTON_QA)))
				.setIcon(R.drawable.button_qa);
		// MenuItemCompat applies the always-show flag through the support library.
		MenuItemCompat.setShowAsAction(sessionQA,
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		inflater.inflate(R.menu.list_standard_menu, menu);
		updateOptionsMenuTitle(menu);
	}
	
	/**
	 * Handle Action Bar Item Selections.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.session_qa:
			// No event id is passed, so the question is not tied to an event.
			launchDetailsActivity(null, "QuestionAndAnswerDetails");
			return true;
		case R.id.search:
			launchDetailsActivity(null, "QuestionAndAnswerSearch");
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	
	@Override
	public Cursor getLoaderContents() {
		// The same title-ordered events query that QuestionAndAnswerActivity uses.
		return Event.getEventsListWithSessionQAOrderByTitle();
	}
	@Override
	protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
		return new CursorLoaderHelperImpl();
	}
	@Override
	protected void onLoaderFinish(Cursor data) {
		// The adapter comes from mLoaderHelper rather than being built from the data argument
		// here.
		setListAdapter(mLoaderHelper.getAdapter(), "");
		mListView.setOnItemClickListener(getOnItemClickListener());
	}
	@Override
	protected QMCursorAdapter createListAdapter(Cursor data) {
		// Each cursor row is rendered with the events_row layout from getRowLayout.
		return new QuestionAndAnswerRowCursorAdapter(mContext, data, getRowLayout());
	} 
	
}
