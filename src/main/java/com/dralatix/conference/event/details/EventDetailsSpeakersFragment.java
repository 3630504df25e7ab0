/*
 * Lists the speakers linked to one event as inflated rows inside a partial list layout, under an
 * optional section header. onCreate loads the Event from the "ID" argument and reads whether the
 * header should show. onCreateView finds the header and the row container, then binds the header.
 * Each onStart calls refresh, which clears the container and rebuilds every row from a fresh
 * cursor. hasContentToShow lets a caller check whether the event has speakers before showing the
 * tab.
 */
package com.dralatix.conference.event.details;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.QQuery;
import com.androidquery.AQuery;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.qmactivity.details.QMDetailsListPartialFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Speaker;
import com.dralatix.utility.TextUtility;

/**
 * Provides the layout for Event detail 'speakers' subtab
 * 
 *
 */
public class EventDetailsSpeakersFragment extends QMDetailsListPartialFragment{
	
	
	public static EventDetailsSpeakersFragment newInstance(Bundle b){
		EventDetailsSpeakersFragment frag = new EventDetailsSpeakersFragment();
		frag.setArguments(b);
		return frag;
	}
	
	private ViewGroup mListViewPartial;
	private View mSectionHeader;
	private boolean mShowSectionHeader=true;
	private QQuery qq;
	
	@Override
	protected int getFragmentLayout() {
		return R.layout.list_fragment_partial;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long _id = getArguments().getLong("ID");
		mDetailObject = new Event(_id);
		// The header defaults to visible when the bundle omits the flag.
		mShowSectionHeader = getArguments().getBoolean(QMBundleKeys.FRAGMENT_SHOW_SECTION_HEADER, true);		
		qq = new QQuery(mContext);		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setupFragment(mView);
		bindContents();
		styleViews();
		return mView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		refresh();
	}	

	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		mSectionHeader = view.findViewById(R.id.headerSection);
		mListViewPartial = (ViewGroup)view.findViewById(R.id.genericListLayout);	
	}
	
	@Override
	public void refresh() {
		super.refresh();
		// Clearing first keeps rows from piling up, since populateSpeakers appends one row per
		// cursor entry every time it runs.
		mListViewPartial.removeAllViews();
		populateSpeakers();
	}

	@Override
	protected void styleViews() {
	}

	@Override
	protected void bindContents() {
		super.bindContents();		
		
		// The header title is localized with "Speakers" as fallback and drawn in the secondary
		// color, four units above the default size.
		TextUtility.setLocalizedSectionHeaderView(mSectionHeader, L.componentSpeakersTitle, "Speakers", 
				QMDefaultStyleSheet.getSecondaryColor(), 
				QMDefaultStyleSheet.getDefaultTextSize() + 4, 2);
		
		if (!mShowSectionHeader) {
			TextUtility.setViewVisibility(mSectionHeader, View.GONE);
		}
		
	}

	protected void populateSpeakers(){
		// The cursor is kept in mCursor rather than closed here; each Speaker is read from it by
		// row position i.
		mCursor = Speaker.getSpeakersByEventId(mDetailObject.getObjectId());
		for(int i=0; i< mCursor.getCount(); i++){
			final Speaker qSpeaker = new Speaker(mCursor, i);
			View rowView = View.inflate(mContext, R.layout.speakers_row, null);
			qq = qq.recycle(rowView);		

			
			qq.id(R.id.speakerRowName).text(qSpeaker.getDisplayName()).textStylePrimary();
			qq.id(R.id.speakerRowTitle).text(qSpeaker.getString("title")).textStyleSecondary();
			qq.id(R.id.speakerRowCompany).text(qSpeaker.getString("company")).textStyleSecondary();
			String s = qSpeaker.getString("smallImageUrl");
			qq.id(R.id.speakerRowImage).image(s, true, true, 0, R.drawable.image_speaker_default, null, AQuery.FADE_IN);
			// Tapping a row opens the SpeakerDetails screen for that row's speaker.
			rowView.setOnClickListener(getItemClickListener(qSpeaker, "SpeakerDetails"));
			mListViewPartial.addView(rowView);
		}			
	}

	@Override
	public boolean hasContentToShow(Bundle b) {
		// Rebuilds mDetailObject from the arguments instead of relying on onCreate, then counts
		// the linked speakers, closes the cursor and invalidates the event. It returns true only
		// when at least one speaker exists.
		long _id = getArguments().getLong("ID");
		mDetailObject = new Event(_id);		
		Cursor speakers = Speaker.getSpeakersByEventId(mDetailObject.getObjectId());		
		int speakersCount = speakers.getCount();
		speakers.close();
		mDetailObject.invalidate();
		
		return (speakersCount>0);		
	}
}
