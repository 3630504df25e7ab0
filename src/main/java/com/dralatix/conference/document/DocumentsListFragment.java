/*
 * Loader-driven document list: getLoaderHelper supplies a cursor helper, getLoaderContents runs
 * the query, createListAdapter wraps the cursor in a row adapter, and onLoaderFinish installs that
 * adapter with an empty-state message and the click handler. A tapped row passes its id under "ID"
 * to the DocumentDetails screen.
 */
package com.dralatix.conference.document;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.document.adapter.DocumentRowCursorAdapter;
import com.dralatix.generic.loader.CursorLoaderHelperImpl;
import com.dralatix.generic.loader.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Document;

public class DocumentsListFragment extends QMListLoaderFragment< QMCursorAdapter, Cursor > {

	public static DocumentsListFragment newInstance( Bundle bundle ) {		
		DocumentsListFragment frag = new DocumentsListFragment();
        // A null bundle leaves the fragment with no arguments at all.
        if( bundle != null ) {
            frag.setArguments( bundle );
        }
		return frag;
	}
	@Override
	protected void bindListViewContents(int listViewLayout) {
		
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Uses the adapter-supplied row id, not the view tag that ParentActivity reads.
                bundle.putLong("ID", id);
                launchDetailsActivity(bundle, "DocumentDetails");
            }
        };
	}

	@Override
	protected void styleViews() {
		
	}

	@Override
	protected int getRowLayout() {
		return R.layout.documents_row;
	}

	@Override
	public Cursor getLoaderContents() {
		return Document.getDocumentsList();
	}

	@Override
	protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
		return new CursorLoaderHelperImpl();
	}

	@Override
    protected void onLoaderFinish( Cursor data ) {

        // Localized empty-list label, falling back to the Component_emptyMessage string; it is
        // then formatted with the component title.
        String title = L.getString( L.LABEL_EMPTY_DOCUMENTS_TITLE, getString( R.string.Component_emptyMessage ) );
		// The adapter comes from mLoaderHelper, not from the data argument.
		setListAdapter(mLoaderHelper.getAdapter(), R.drawable.bg_documents, L.format(title, qComponent.getTitle()), "");
		mListView.setOnItemClickListener(getOnItemClickListener());
		
	}
	
    @Override
    protected QMCursorAdapter createListAdapter( Cursor data ) {
        return new DocumentRowCursorAdapter(mContext, data, getRowLayout(), mListView);
    }

}
