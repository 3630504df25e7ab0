/*
 * Cursor adapter for document rows: bindContents wraps the current row in a Document, tags the row
 * view with its _id and sets the title, and the header methods group rows by categoryType with a
 * General fallback. runQueryOnBackgroundThread filters by title unless a filter query provider is
 * set.
 */
package com.dralatix.conference.document.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Document;
import com.dralatix.utility.TextUtility;

public class ParentRowCursorAdapter extends QMCursorAdapter {
    public static final int SHOW_NAME = 0;
    public static String DOCUMENT_TAG = "";
    /**
     * Turned off by setShowHeader(false); then every header id is 0 and the header text is null.
     */
    protected boolean mShowHeader = true;
    protected TextView mTextView = null, mTextViewDate = null, mTextViewSize = null;

    public ParentRowCursorAdapter(Context context, Cursor c, int itemLayoutResource, ListView listView, boolean allowListItemClick) {
        super(context, c, itemLayoutResource, allowListItemClick);
	}

    public void setShowHeader(boolean showHeader) {
        mShowHeader = showHeader;
    }

    @Override
    protected void bindContents(View view, Context context, Cursor cursor) {
        Document document = new Document(cursor);

        // The tag holds the _id as a string; ParentActivity's click listener parses it back to a
        // long.
        view.setTag(document.getString("_id"));

        mTextView = (TextView) view.findViewById(R.id.documentRowTitle);
        mTextView.setText(document.getString("title"));
	}

    @Override
    protected void styleContents() {
        // mTextView holds the title view of the most recently bound row.
        TextUtility.setTextStylePrimary(mTextView);
    }

    @Override
    public long getHeaderId(int position) {
        long headerId = 0;

        if (mShowHeader) {
            // Looks up the row at position through the cursor; an empty or null categoryType falls
            // back to the hash of the localized General label.
            Document document = new Document(getCursor(), position);
            String categoryType =  document.getString("categoryType");
            headerId = (long)L.getString(L.LABEL_GENERAL, "General").hashCode();
            if(!TextUtils.isEmpty(categoryType)){
                headerId = categoryType.hashCode();
            }
        }

        return headerId;
    }

    @Override
    protected String getHeaderViewText(int position) {
        String headerText = null;

        if (mShowHeader) {
            Document document = new Document(getCursor(), position);
            headerText = document.getString("categoryType");
            if(TextUtils.isEmpty(headerText)){
                headerText = L.getString(L.LABEL_GENERAL, "General");
            }
        }
        return headerText;
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        Cursor cursor;
        if (getFilterQueryProvider() != null) {
            cursor = getFilterQueryProvider().runQuery(constraint);
        } else {
            switch (getSearchType()) {
                // Both branches run the same title search, so every search type matches on title.
                case SHOW_NAME:
                    cursor = Document.getDocumentsByTitle(constraint.toString());
                    break;
                default:
                    cursor = Document.getDocumentsByTitle(constraint.toString());
                    break;
            }
            // Only the built-in title search reports its row count through sendMessageHandle; a
            // provider result is returned without it.
            sendMessageHandle(cursor.getCount());
        }
        return cursor;
    }
}
