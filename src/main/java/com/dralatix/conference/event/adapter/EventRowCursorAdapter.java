package com.dralatix.conference.event.adapter;

import android.content.Context;
import android.database.Cursor;

/**
 * Event list rows: title, time range, location and the my-schedule marker. Rows are clickable.
 */
public class EventRowCursorAdapter extends ParentRowCursorAdapter {

	public EventRowCursorAdapter(Context context, Cursor cursor, int layout) {
		super(context, cursor, layout, true, true);
	}
}
