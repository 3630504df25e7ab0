/*
 * Base list activity for document screens: bindListViewContents queries every document, wraps the
 * cursor in DocumentRowCursorAdapter, installs it with a localized empty message and background,
 * and wires row clicks to DocumentDetails. Subclasses call setupActivity first and then
 * bindListViewContents, which replaces mCursor on each call; this class closes that cursor on swap
 * and on destroy.
 */
package com.dralatix.conference.document;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.document.adapter.DocumentRowCursorAdapter;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Document;

public class ParentActivity extends QMListActivity {
    private static final String TAG = ParentActivity.class.getName();
    protected Cursor mCursor;
    protected DocumentRowCursorAdapter mDocumentAdapter;
    protected TextView mtextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void launchSearchView() {
        Bundle b = new Bundle();
        b.putString("component_name_analytics_override", "Search");
        // The analytics override labels the search screen as Search, and the no-animation flag
        // opens it without a transition.
        launchDetailsActivity(b, "DocumentSearch", Intent.FLAG_ACTIVITY_NO_ANIMATION);
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The row id comes from the view tag, which must hold a numeric string or
                // parseLong throws NumberFormatException.
                bundle.putLong("ID", Long.parseLong(view.getTag().toString()));
                launchDetailsActivity(bundle, "DocumentDetails");
            }
        };
    }

    @Override
    protected void bindListViewContents(int rowResource) {
        Cursor oldCursor = mCursor;
        mCursor = Document.getDocumentsList();
        String title = L.getString(this, L.LABEL_EMPTY_DOCUMENTS_TITLE, R.string.Component_emptyMessage);
        mDocumentAdapter = new DocumentRowCursorAdapter(this, mCursor, rowResource, mListView);
        setListAdapter(mDocumentAdapter, R.drawable.bg_documents, L.format(title, qComponent.getTitle()), "");
        // The old cursor is closed only after the new adapter is installed, so the list never
        // reads a closed cursor; the identity check keeps the active cursor open if the same
        // instance comes back.
        if (oldCursor != null && oldCursor != mCursor) {
            oldCursor.close();
        }
        mListView.setOnItemClickListener(getItemClickListener());
        mListView.requestFocus();
	}

    @Override
    protected void bindContents() {

    }

    @Override
    protected void styleViews() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mCursor != null) {
            mCursor.close();
        }
    }

}
