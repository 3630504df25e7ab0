/*
 * Binds each row of a maps cursor into a list row with a title and subtitle, and hides the second
 * subtitle. bindContents builds a Map model from the cursor's current row, then looks up the three
 * text views and caches them in fields. styleContents styles the views cached by the most recent
 * bindContents call.
 */
package com.dralatix.conference.map.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Map;
import com.dralatix.utility.TextUtility;

public class MapsCursorAdapter extends QMCursorAdapter{
	
	/**
	 * These are overwritten on every bind, so they always point at the views of the last row
	 * bound.
	 */
	protected TextView qMapNameTextView;
	protected TextView qMapSubtitleTextView;
	protected TextView qMapSubtitle2TextView;

	public MapsCursorAdapter(Context context, Cursor c, int resourceId, boolean isSelectable) {
		super(context, c, resourceId, isSelectable);
	}

	@Override
	protected void bindContents(View convertView, Context aContext, Cursor aCurrentCursor) {
		
		Map qMap = new Map(aCurrentCursor);

		qMapNameTextView = (TextView) convertView.findViewById(R.id.listTwoSubtitleRowTitle);
		qMapSubtitleTextView = (TextView) convertView.findViewById(R.id.listTwoSubtitleRowSubtitle);
		qMapSubtitle2TextView = (TextView) convertView.findViewById(R.id.listTwoSubtitleRowSecondSubtitle);
		
		TextUtility.setText(qMapNameTextView, qMap.getString("name"));
		TextUtility.setText(qMapSubtitleTextView, qMap.getString("description"));
		// Maps show only name and description, so the second subtitle line is always collapsed.
		TextUtility.setTextVisibility(qMapSubtitle2TextView, View.GONE);
	}

	@Override
	protected void styleContents() {
		// The title is two units larger than the default size, so a default of 14 gives 16. It is
		// drawn bold in the primary color.
		TextUtility.setTextStyle(qMapNameTextView, (QMDefaultStyleSheet.getDefaultTextSize() + 2.0F), QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);
		TextUtility.setTextStyle(qMapSubtitleTextView, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
	}
	

}
