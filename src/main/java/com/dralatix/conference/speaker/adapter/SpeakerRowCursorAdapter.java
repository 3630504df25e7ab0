/*
 * Adds a speaker image, loaded through AQuery, to the parent's row binding, using the medium image
 * URL or else the small one. It also repeats the parent's choice of filter query.
 */
package com.dralatix.conference.speaker.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.search.SpeakerSearchActivity;
import com.dralatix.quickstart.model.Speaker;

/**
 * Adds a speaker thumbnail to the parent's text binding. It is always built with allowListItemClick
 * set to true, so its rows allow item clicks.
 */
public class SpeakerRowCursorAdapter extends ParentRowCursorAdapter {
	
	/**
	 * Created once per adapter and reused for every row's image load.
	 */
	private AQuery aq;

	public SpeakerRowCursorAdapter(Context pActivity, Cursor pCursor,
			int pRowLayoutId, ListView pListView) {
		super(pActivity, pCursor, pRowLayoutId, pListView, true);
		aq = new AQuery(pActivity);
	}

	@Override
	protected void bindContents(View pRowView, Context pContext, Cursor pCursor) {
		// Must run first, because it sets mSpeakerImageView for this row, and the image load below
		// targets that view.
		super.bindContents(pRowView, pContext, pCursor);
		
		Speaker qSpeaker = new Speaker(pCursor);
		String imageUrlString = qSpeaker.getString("mediumImageUrl");
		if(TextUtils.isEmpty(imageUrlString)){
			imageUrlString = qSpeaker.getString("smallImageUrl");
		}
		// Runs even when both URLs are empty. Memory and file caching are on, no target width is
		// set, and the default speaker drawable is the fallback.
		aq.id(mSpeakerImageView).image(imageUrlString, true, true, 0, R.drawable.image_speaker_default);
	}
	
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence pConstraint) {
		Cursor retCursor = null;
		
		if(getFilterQueryProvider() != null) {
			retCursor = getFilterQueryProvider().runQuery(pConstraint);
		} 
		else {
			switch(getSearchType()){
			
				case ParentRowCursorAdapter.SHOW_NAME:
					retCursor = Speaker.getSpeakersListFilterByNames(pConstraint.toString());
					break;
				case SpeakerSearchActivity.SEARCH_COMPANY:
					retCursor = Speaker.getSpeakersListFilterByCompanies(pConstraint.toString());
					break;
				default:
					retCursor = Speaker.getSpeakersListFilterByNames(pConstraint.toString());
					break;
			}
			// The count is sent only when the adapter ran its own query, not a provider's.
			sendMessageHandle(retCursor.getCount());
		}
		return retCursor;
	}
	
}
