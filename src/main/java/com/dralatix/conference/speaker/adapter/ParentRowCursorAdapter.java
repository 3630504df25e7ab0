/*
 * Binds speaker rows of a cursor-backed list. bindContents reads a Speaker from the current cursor
 * row, keeps the row's views in fields and fills in name, title and company. styleContents then
 * colours and sizes those same views. runQueryOnBackgroundThread uses a filter query provider if
 * one is set, and otherwise picks a name or company filter by search type. While headers are on,
 * each row's header id and header text come from the speaker's header text.
 */
package com.dralatix.conference.speaker.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.search.SpeakerSearchActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Speaker;
import com.dralatix.utility.TextUtility;

public class ParentRowCursorAdapter extends QMCursorAdapter {

	protected TextView mNameTextView;
	protected TextView mTitleTextView;
	protected TextView mCompanyTextView;
	protected ImageView mSpeakerImageView;
	protected ListView mListView;
	
	/**
	 * When false, getHeaderId returns 0 and getHeaderViewText returns null for every position.
	 */
	private boolean mShowHeaders = true;
	
	/**
	 * Serves both as the show type and as the name search type.
	 */
	public static final int SHOW_NAME = 0;

	public ParentRowCursorAdapter(Context pActivity, Cursor pCursor,
			int pRowLayoutId, ListView pListView, boolean allowListItemClick) {
		super(pActivity, pCursor, pRowLayoutId, allowListItemClick);
		mListView = pListView;
		// SHOW_NAME is 0. A search type of SEARCH_COMPANY filters by company instead (see
		// runQueryOnBackgroundThread).
		setShowType(SHOW_NAME);
		setSearchType(SHOW_NAME);
	}
	
	public void setShowHeaders(boolean pShowHeaders) {
		mShowHeaders = pShowHeaders;
	}

	@Override
	protected void bindContents(View pRowView, Context pContext, Cursor pCursor) {
		// The views are stored in fields, not locals, so that styleContents and the subclass
		// bindContents work on the row bound last.
		Speaker qSpeaker = new Speaker(pCursor);

		mNameTextView = (TextView) pRowView.findViewById(R.id.speakerRowName);
		mTitleTextView = (TextView) pRowView.findViewById(R.id.speakerRowTitle);
		mCompanyTextView = (TextView) pRowView.findViewById(R.id.speakerRowCompany);
		mSpeakerImageView = (ImageView) pRowView.findViewById(R.id.speakerRowImage);

		String qFirstName = qSpeaker.getString("firstName");
		String qLastName = qSpeaker.getString("lastName");
		String qTitle = qSpeaker.getString("title");
		String qCompany = qSpeaker.getString("company");

		// First and last name are joined by a single space on one line.
		mNameTextView.setText(qFirstName + " " + qLastName);
		mTitleTextView.setText(qTitle);
		mCompanyTextView.setText(qCompany);
	}

	@Override
	protected void styleContents() {

		try {
			// The name is drawn bold in the primary colour at the default size plus 2. Title and
			// company use the default size and the secondary colour.
			mNameTextView.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
			TextUtility
					.setTextSize(
							mNameTextView,
							QMDefaultStyleSheet.getDefaultTextSize() + 2.0F);
			mTitleTextView.setTextColor(QMDefaultStyleSheet
					.getSecondaryColor());
			TextUtility
			.setTextSize(mTitleTextView, QMDefaultStyleSheet.getDefaultTextSize());
			mCompanyTextView.setTextColor(QMDefaultStyleSheet
					.getSecondaryColor());
			TextUtility
			.setTextSize(mCompanyTextView, QMDefaultStyleSheet.getDefaultTextSize());
			mNameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mTitleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			mCompanyTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		}catch(NullPointerException e) {
			// Row views are not bound yet; nothing to style
			return;
		}
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence pConstraint) {

		Cursor cursor = null;

		// A filter query provider, when set, takes precedence, and then no count is sent through
		// sendMessageHandle.
		if (getFilterQueryProvider() != null) {
			cursor = getFilterQueryProvider().runQuery(pConstraint);
		} else {
			// Search type SEARCH_COMPANY filters by company. Any other value falls back to filtering
			// by name.
			switch (getSearchType()) {
				case SHOW_NAME:
					// pConstraint must be non-null, because toString is called on it.
					cursor = Speaker.getSpeakersListFilterByNames(pConstraint.toString());
				break;
				case SpeakerSearchActivity.SEARCH_COMPANY:
					cursor = Speaker.getSpeakersListFilterByCompanies(pConstraint.toString());
				break;
				default:
					cursor = Speaker.getSpeakersListFilterByNames(pConstraint.toString());
			}

			// Reports the match count before the cursor goes back to the filter.
			sendMessageHandle(cursor.getCount());
			return cursor;
		}

		return cursor;

	}
	
	@Override
	public long getHeaderId(int position) {
		long retVal = 0;
		if(mShowHeaders){
			Speaker qSpeaker = new Speaker(getCursor(), position);
			
			String headerString = Speaker.getHeaderText(qSpeaker);
			// Upper-casing before hashing gives headers that differ only in case the same id, so
			// they group together. For example, "a" and "A" both hash as "A", which is 65.
			retVal = headerString.toUpperCase().hashCode();
		}
		
		return retVal;
	}
	
	@Override
	protected String getHeaderViewText(int position) {	
		String retVal = null;
		if(mShowHeaders){
			Speaker qSpeaker = new Speaker(getCursor(), position);
			// The same header text the id is built from, but in its original case.
			retVal = Speaker.getHeaderText(qSpeaker);
		}
		 
		return retVal;
	}
	
}
