package com.dralatix.conference.document.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.ListView;

/**
 * Document list rows, grouped under category headers unless setShowHeader(false) is called.
 */
public class DocumentRowCursorAdapter extends ParentRowCursorAdapter {

    public DocumentRowCursorAdapter(Context context, Cursor c, int itemLayoutResource, ListView listView) {
        super(context, c, itemLayoutResource, listView, true);
    }
}
