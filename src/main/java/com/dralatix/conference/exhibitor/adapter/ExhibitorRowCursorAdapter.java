package com.dralatix.conference.exhibitor.adapter;

import android.content.Context;
import android.database.Cursor;

/**
 * Exhibitor list rows without a logo, under first-letter headers.
 */
public class ExhibitorRowCursorAdapter extends ParentRowCursorAdapter {

    public ExhibitorRowCursorAdapter(Context context, Cursor c, int rowViewContent, int showType, boolean allowItemClick) {
        super(context, c, rowViewContent, showType, allowItemClick);
    }
}
