/*
 * Binds a meeting's invitee list, where each item is either a Header or an AttendeeMeetingLink. A
 * header row shows the localized invitees title. A link row shows the attendee's full name, the
 * localized response status and the raw response text. Four ViewUtility objects fix the colour,
 * size, weight and gravity of each row text id once in the constructor, and bindViews points them
 * at each row view. No row is enabled, and every item id is 0.
 */
package com.dralatix.conference.quickmeeting;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.AttendeeMeetingLink;
import com.dralatix.quickstart.model.Header;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.utility.ViewUtility;

import java.util.ArrayList;
import java.util.Hashtable;

public class QuickMettingHeaderAdapter extends QMHeaderRowArrayAdapter<Object>{
	
	/**
	 * These fields hold the text views of whichever row was bound last and are overwritten on
	 * every bind.
	 */
	private TextView mHeaderTextView;
	private TextView mNameTextView;
	private TextView mStatusTextView;
	private TextView mResponseTextView;
		
	/**
	 * One style holder per row text id, reused for every row.
	 */
	private ViewUtility mHeaderViewUtility;
	private ViewUtility mNameViewUtility;
	private ViewUtility mStatusViewUtility;
	private ViewUtility mResponseViewUtility;

	/**
	 * Built from a list and a class. The Hashtable constructor below sets identical styling, so a
	 * style change must be made in both.
	 */
	@SuppressWarnings("rawtypes")
	public QuickMettingHeaderAdapter(Context context, int rowResourceId,
			int rowHeaderResourceId, ArrayList<?> list, boolean displayHeader,
			Class className, ListView lv) {
		super(context, rowResourceId, rowHeaderResourceId, list, displayHeader,
				className, lv);

		// Header text uses the row-header colour on the bar tint background, two points above the
		// default size, bold.
		mHeaderViewUtility = new ViewUtility(context, R.id.rowTextHeader)
		.setTextColor(QMDefaultStyleSheet.getRowHeaderTextColor())
		.setTextBackgroundColor(QMDefaultStyleSheet.getBarTintColor())
		.setTextSize(QMDefaultStyleSheet.getDefaultTextSize() + 2.f)
		.setTextStyle(Typeface.BOLD)
		.setTextGravity(Gravity.LEFT);
		
		mNameViewUtility = new ViewUtility(context, R.id.rowTextTop)
		.setTextColor(QMDefaultStyleSheet.getPrimaryColor())
		.setTextSize(QMDefaultStyleSheet.getDefaultTextSize() + 2.f)
		.setTextStyle(Typeface.BOLD)
		.setTextGravity(Gravity.LEFT);

		mStatusViewUtility = new ViewUtility(context, R.id.rowTextCenter)
		.setTextColor(QMDefaultStyleSheet.getSecondaryColor())
		.setTextSize(QMDefaultStyleSheet.getDefaultTextSize())
		.setTextStyle(Typeface.NORMAL)
		.setTextGravity(Gravity.LEFT);
		
		mResponseViewUtility = new ViewUtility(context, R.id.rowTextBottom)
		.setTextColor(QMDefaultStyleSheet.getSecondaryColor())
		.setTextSize(QMDefaultStyleSheet.getDefaultTextSize())
		.setTextStyle(Typeface.NORMAL)
		.setTextGravity(Gravity.LEFT);
		
	}

	public QuickMettingHeaderAdapter(Context context, int rowResourceId, int rowHeaderResourceId, Hashtable<String, Object> contents, boolean displayHeader, ListView lv) {
		super(context, rowResourceId, rowHeaderResourceId, contents, displayHeader, lv);

		mHeaderViewUtility = new ViewUtility(context, R.id.rowTextHeader)
		.setTextColor(QMDefaultStyleSheet.getRowHeaderTextColor())
		.setTextBackgroundColor(QMDefaultStyleSheet.getBarTintColor())
		.setTextSize(QMDefaultStyleSheet.getDefaultTextSize() + 2.f)
		.setTextStyle(Typeface.BOLD)
		.setTextGravity(Gravity.LEFT);
		
		mNameViewUtility = new ViewUtility(context, R.id.rowTextTop)
		.setTextColor(QMDefaultStyleSheet.getPrimaryColor())
		.setTextSize(QMDefaultStyleSheet.getDefaultTextSize() + 2.f)
		.setTextStyle(Typeface.BOLD)
		.setTextGravity(Gravity.LEFT);

		mStatusViewUtility = new ViewUtility(context, R.id.rowTextCenter)
		.setTextColor(QMDefaultStyleSheet.getSecondaryColor())
		.setTextSize(QMDefaultStyleSheet.getDefaultTextSize())
		.setTextStyle(Typeface.NORMAL)
		.setTextGravity(Gravity.LEFT);
		
		mResponseViewUtility = new ViewUtility(context, R.id.rowTextBottom)
		.setTextColor(QMDefaultStyleSheet.getSecondaryColor())
		.setTextSize(QMDefaultStyleSheet.getDefaultTextSize())
		.setTextStyle(Typeface.NORMAL)
		.setTextGravity(Gravity.LEFT);
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}
	
	/**
	 * Class.isInstance returns false for null, so a null item counts as a normal row.
	 */
	@Override
	protected boolean isHeader(int position) {
		Object obj = getItem(position);
		try{
			if(Header.class.isInstance(obj)){
				return true;
			}
		}catch(Exception e){

		}
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Returning false for every position makes no row selectable or clickable.
		return false;
	}
	
	@Override
	protected void bindViews(View view, int position) {
		Object obj = getItem(position);
		if(isHeader(position)){
			Header header = (Header) obj;
			// Each row view holds both a row layout and a header layout from the superclass, and
			// exactly one is shown. A recycled view can therefore serve either kind of item.
			mRowRelativeLayout.setVisibility(View.GONE);
			mHeaderRelativeLayout.setVisibility(View.VISIBLE);
			
			try {
				// If the localized title cannot be read, the header text is set to empty.
				mHeaderTextView = mHeaderViewUtility.setView(view).setText(L.getString(mContext, L.LABEL_INVITEES_TITLE, R.string.LABEL_INVITEES_TITLE)).getTextView();				
			}catch (Exception e) {
				mHeaderTextView = mHeaderViewUtility.setView(view).setText("").getTextView();
			}

		} else {
			// Any item that is not a Header must be an AttendeeMeetingLink, or this cast throws.
			AttendeeMeetingLink link = (AttendeeMeetingLink) obj;
			Attendee attendee = new Attendee(link.getString("attendeeId"));
			mRowRelativeLayout.setVisibility(View.VISIBLE);
			mHeaderRelativeLayout.setVisibility(View.GONE);
			mNameTextView = mNameViewUtility.setView(view).setText(attendee.getFullName()).getTextView();
			mStatusTextView = mStatusViewUtility.setView(view).setText(
					L.getString(mContext, Meeting.MeetingResponseKey(link.getString("status")), Meeting.MeetingResponseStringId(link.getString("status")))).getTextView();
			// The link's "response" text is shown exactly as stored.
			mResponseTextView = mResponseViewUtility.setView(view).setText(link.getString("response")).getTextView();
		}		
	}

}
