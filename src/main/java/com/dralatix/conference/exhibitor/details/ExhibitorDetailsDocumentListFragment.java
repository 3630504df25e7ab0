/*
 * Shows the documents linked to one exhibitor as a vertical list of tappable title rows. The
 * factory stores the exhibitor object id and an optional row cap in the arguments, and onCreate
 * rebuilds the Exhibitor and the cap from them. onCreateView inflates the layout, finds the list
 * container and header, then binds. bindContents queries the exhibitor's documents and hides the
 * header, the list and the whole fragment view when there are none; otherwise it appends a row and
 * a divider for each document up to the cap. hasContentToShow lets a host check ahead of time,
 * with its own short-lived cursor, whether the fragment is worth adding.
 */
package com.dralatix.conference.exhibitor.details;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.Exhibitor;
import com.dralatix.utility.TextUtility;

public class ExhibitorDetailsDocumentListFragment extends QMFragment {
	
	/**
	 * Kept for the fragment's life because each row's Document is built from it; closed before a
	 * re-query and in onDestroy.
	 */
	private Cursor mCursor;
	private Exhibitor mExhibitor;
	
	private ViewGroup mListLayout;
	private View mHeaderSection;
	
	/**
	 * A value of -1, or any value that is not positive, means every document is listed.
	 */
	private int mFragmentListRowLimit = -1;

	public static ExhibitorDetailsDocumentListFragment newInstance(String exhibitorId) {
		// Passes -1, so no row cap applies.
		return newInstance(exhibitorId, -1);
	}
	
	public static ExhibitorDetailsDocumentListFragment newInstance(String exhibitorId, int fragmentListLimit) {
		ExhibitorDetailsDocumentListFragment fragment = new ExhibitorDetailsDocumentListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("ID", exhibitorId);
		bundle.putInt(QMBundleKeys.FRAGMENT_LIST_ROW_LIMIT_COUNT, fragmentListLimit);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	protected int getFragmentLayout() {
		return R.layout.list_fragment_partial;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mExhibitor = new Exhibitor(this.getArguments().getString("ID"));
		// Falls back to -1 (no cap) when the key is missing.
		mFragmentListRowLimit = this.getArguments().getInt(QMBundleKeys.FRAGMENT_LIST_ROW_LIMIT_COUNT, -1);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Stored in mView because bindContents hides this whole view when there are no documents.
		mView = super.onCreateView(inflater, container, savedInstanceState);
		setupFragment(mView);
		// setupFragment must run first, since bindContents uses mListLayout and mHeaderSection.
		bindContents();
		return mView;
	}
	
	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		mListLayout = (ViewGroup) view.findViewById(R.id.genericListLayout);
		mHeaderSection = view.findViewById(R.id.headerSection);
	}
	
	@Override
	protected void styleViews() {
	}
	
	@Override
	protected void bindContents() {
		
		TextUtility.setLocalizedSectionHeaderView(mHeaderSection, L.LABEL_DOCUMENTS, getString(R.string.LABEL_DOCUMENTS),
				Color.BLACK, QMDefaultStyleSheet.getDefaultTextSize());
		if(mCursor != null) {
			// Closing here keeps a rebind from leaking the previous query's cursor.
			mCursor.close();
		}
		mCursor = Document.getDocumentsByExhibitorId(mExhibitor.getObjectId());
		if(mCursor.getCount() == 0) {
			TextUtility.setViewVisibility(mHeaderSection, View.GONE);
			TextUtility.setViewVisibility(mListLayout, View.GONE);
			TextUtility.setViewVisibility(mView, View.GONE);
		}
		else {
			View rowView;
			TextView titleTextView;
			// Example: with 5 documents, a limit of 3 gives 3 rows, a limit of 10 gives 5, and -1
			// gives 5.
			int numOfRowsToGenerate = mCursor.getCount();
			
			// A positive limit caps the number of rows shown
			if(mFragmentListRowLimit > 0 && mFragmentListRowLimit < numOfRowsToGenerate){
				numOfRowsToGenerate = mFragmentListRowLimit;
			}
			for(int i = 0; i < numOfRowsToGenerate; i++) {
				// Each Document is read from cursor position i, so mCursor stays open until
				// the view is rebound or onDestroy.
				Document doc = new Document(mCursor, i);
				// Inflated with no parent and added to mListLayout explicitly, each followed by a
				// divider.
				rowView = View.inflate(mContext, R.layout.list_generic_row, null);
				titleTextView = (TextView) rowView.findViewById(R.id.rowTextTop);
				TextUtility.setText(titleTextView, doc.getString("title"));
				TextUtility.setTextStyle(titleTextView, QMDefaultStyleSheet.getDefaultTextSize() + 1.0F, Color.BLACK, Typeface.BOLD);
				TextUtility.setTextPadding(titleTextView, 0, 10, 0, 10);
				// A tap opens the "DocumentDetails" screen for this document.
				rowView.setOnClickListener(getItemClickListener(doc, "DocumentDetails"));
				mListLayout.addView(rowView);
				View lineView = View.inflate(mContext, R.layout.line_divider, null);
				mListLayout.addView(lineView);
			}
			if(numOfRowsToGenerate < mCursor.getCount()) {
			}
		}
	}
	
	/**
	 * The listener captures the record and screen key, then passes the record's numeric row id
	 * under "ID" when clicked.
	 */
	private OnClickListener getItemClickListener(final ActiveRecord ar, final String qmDetailKey) {
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putLong("ID", ar.getId());
				launchDetailsActivity(bundle, qmDetailKey);
			}
		};
	}
	
	@Override
	public boolean hasContentToShow(Bundle arguments) {
		boolean hasContent = true;
		// This method reads the exhibitor id from the "activeRecordObjectID" key, not from the
		// fragment's own "ID" argument, so it works on an instance that is not yet attached.
		String exhibitorId = arguments.getString("activeRecordObjectID");
		Cursor cursor = Document.getDocumentsByExhibitorId(exhibitorId);
		if(cursor.getCount() == 0) {
			hasContent = false;
		}
		// The probe cursor is closed on both the empty and non-empty paths before returning.
		cursor.close();
		return hasContent;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers a fragment destroyed before bindContents ever ran.
		if(mCursor != null) {
			mCursor.close();
		}
	}
	
}
