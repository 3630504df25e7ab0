/*
 * Shows the documents linked to one event as a list of tappable rows inside an event details
 * screen. The event id comes from the "ID" argument: onCreate builds the Event, onCreateView finds
 * the header and list container, and onStart rebuilds the rows through refresh. The section header
 * is localized and can be hidden through a bundle flag. hasContentToShow lets the host check
 * whether any documents exist without building any views.
 */
package com.dralatix.conference.event.details;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.QQuery;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.qmactivity.details.QMDetailsListPartialFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.Event;
import com.dralatix.utility.TextUtility;

public class EventDetailsDocumentsFragment extends QMDetailsListPartialFragment {
	
	/**
	 * Shared view helper that is re-pointed at each new row while the list is being populated.
	 */
	private QQuery qq;
	private View mSectionHeader;
	private ViewGroup mListViewPartial;
	/**
	 * Defaults to true, both here and when the argument bundle lacks the key.
	 */
	private boolean mShowSectionHeader = true;

	/**
	 * The extras must carry the event id under "ID", which onCreate reads.
	 */
	public static EventDetailsDocumentsFragment newInstance(Bundle extras){
		EventDetailsDocumentsFragment frag = new EventDetailsDocumentsFragment();
		frag.setArguments(extras);
		return frag;
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.list_fragment_partial;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long _id = getArguments().getLong("ID");
		mDetailObject = new Event(_id);
		mShowSectionHeader = getArguments().getBoolean(QMBundleKeys.FRAGMENT_SHOW_SECTION_HEADER, true);
		qq = new QQuery(mContext);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The header and list container are looked up before bindContents uses mSectionHeader.
		setupFragment(mView);
		bindContents();
		styleViews();
		return mView;
	}
	
	@Override
	public void onStart(){
		super.onStart();
		// Rebuilding on every start refreshes the list after returning from a document's details.
		refresh();
	}
	
	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		mSectionHeader = view.findViewById(R.id.headerSection);
		mListViewPartial = (ViewGroup) view.findViewById(R.id.genericListLayout);
	}	
	
	@Override
    public void refresh() {
		super.refresh();
		// Removes the old rows first; without this each refresh would append a second copy of
		// every document.
		mListViewPartial.removeAllViews();
		populatePartialList();
		
    }

	@Override
	protected void bindContents() {
		super.bindContents();
		
		// The localized title falls back to "Documents", with text 4 units larger than the default
		// size.
		TextUtility.setLocalizedSectionHeaderView(mSectionHeader,
				L.componentDocumentsTitle, "Documents",
				QMDefaultStyleSheet.getSecondaryColor(),
				QMDefaultStyleSheet.getDefaultTextSize() + 4.0F,
				2);

		if(!mShowSectionHeader){
			TextUtility.setViewVisibility(mSectionHeader, View.GONE);
		}
	}
	
	/**
	 * Creates one row per cursor position, titled with the document title, whose click opens that
	 * document's details.
	 */
	protected void populatePartialList(){
		mCursor = Document.getDocumentsByEventId(mDetailObject.getObjectId());
        View rowView = null;
        for (int i = 0; i < mCursor.getCount(); i++) {
            Document qDocument = new Document(mCursor, i);

            rowView = View.inflate(mContext, R.layout.documents_row, null);
            // Re-targets the helper at the new row so the id lookup below resolves within this row
            // only.
            qq = qq.recycle(rowView);
            qq.id(R.id.documentRowTitle).text(qDocument.getString("title")).textStylePrimary();
            rowView.setOnClickListener(getItemClickListener(qDocument, "DocumentDetails"));
            mListViewPartial.addView(rowView);
        }
	}

	@Override
	protected void styleViews() {}

	/**
	 * Opens its own cursor just to count documents and closes it before returning, so an event
	 * with zero documents returns false.
	 */
	@Override
	public boolean hasContentToShow(Bundle extras) {
		long _id = getArguments().getLong("ID");
		mDetailObject = new Event(_id);
		Cursor cursor = Document.getDocumentsByEventId(mDetailObject.getObjectId());
		int count = cursor.getCount();
		cursor.close();
		mDetailObject.invalidate();
		return count > 0;
	}

}
