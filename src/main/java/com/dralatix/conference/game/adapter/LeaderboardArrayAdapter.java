/*
 * Binds each leaderboard entry to one row: the attendee's full name, rank and total game score go
 * into three text views, and the rank view's background marks the signed-in user's own row. Every
 * row is then styled with the default stylesheet text size and a different color per field. All
 * rows report header id 0 and an empty header text, so the list has a single header group.
 */
package com.dralatix.conference.game.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.LeaderboardAttendee;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class LeaderboardArrayAdapter extends QMArrayAdapter<LeaderboardAttendee>{
	
	private TextView mNameTextView;
	private TextView mScoreTextView;
	private TextView mRankTextView;
	
	public LeaderboardArrayAdapter(Context context, int rowResourceId, ArrayList<?> list) {
		super(context, rowResourceId, list);
	}

	@Override
	protected void bindViews(View view, int position) {
		// qList is the base adapter's backing list; the cast assumes it holds only
		// LeaderboardAttendee objects.
		LeaderboardAttendee attendee = (LeaderboardAttendee) qList.get(position);
		
		mNameTextView = (TextView) view.findViewById(R.id.rowAttendeeName);
		mScoreTextView = (TextView) view.findViewById(R.id.rowTextRight);
		mRankTextView = (TextView) view.findViewById(R.id.rowImageLeft);
		
		TextUtility.setText(mNameTextView, attendee.getFullName());
		TextUtility.setText(mRankTextView, attendee.getString("rank"));
		TextUtility.setText(mScoreTextView, attendee.getString("totalGameScore"));
		
		// A case-insensitive match between the row's leaderboardAttendeeId and the signed-in
		// user's attendee id picks the highlighted background. Both branches set a background, so
		// a row view reused for another attendee never keeps a stale highlight.
		if(User.getUserAttendeeId().equalsIgnoreCase(attendee.getString("leaderboardAttendeeId"))){
			mRankTextView.setBackgroundResource(R.drawable.image_bg_rank);
		}else{
			mRankTextView.setBackgroundResource(R.drawable.image_bg_norank);
		}
		
		styleViews();
	}

	@Override
	protected String getHeaderViewText(int position) {
		return "";
	}
	
	@Override
	public long getHeaderId(int position) {
		return 0;
	}
	
	private void styleViews(){
		TextUtility.setTextStyle(mNameTextView, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getPrimaryColor(), 0);
		TextUtility.setTextStyle(mScoreTextView, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), 0);
		TextUtility.setTextStyle(mRankTextView, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getHeaderTitleColor(), 0);
	}
}
