/*
 * Lists galleries through a loader. getLoaderContents queries Gallery.getGalleriesList, and
 * createListAdapter wraps the resulting cursor in a GalleryRowCursorAdapter with the gallery_row
 * layout. onLoaderFinish installs the helper's adapter with the same title-formatted empty message
 * as GalleryActivity and attaches the click listener. Tapping a row opens "GalleryDetails" with
 * the row id under "ID". bindListViewContents is empty because the adapter is set when loading
 * finishes, not when the view is built.
 */
package com.dralatix.conference.gallery;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.generic.loader.CursorLoaderHelperImpl;
import com.dralatix.generic.loader.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Gallery;

public class GallerysListFragment extends QMListLoaderFragment<QMCursorAdapter, Cursor> {
    
    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The options menu is switched off for this fragment.
        setHasOptionsMenu(false);
    }

    @Override
    protected void styleViews() {        
    }

    @Override
    protected int getRowLayout() {
        return R.layout.gallery_row;
    }

    @Override
    protected void bindListViewContents(int layout) {        
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                {
                    Bundle bundle = new Bundle();
                    bundle.putLong("ID", id);
                    launchDetailsActivity(bundle, "GalleryDetails");                    
                }
            }
        };  
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.list_standard_menu, menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Every item goes to the superclass; this fragment handles no item of its own.
        switch (item.getItemId()) {
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }

    @Override
    public Cursor getLoaderContents() {
        return Gallery.getGalleriesList();
    }

    @Override
    protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
        return new CursorLoaderHelperImpl();
    }

    @Override
    protected void onLoaderFinish(Cursor data) {
        String componentTitle = qComponent.getTitle();
        // The adapter comes from mLoaderHelper, which is built by getLoaderHelper and fills it
        // through createListAdapter.
        super.setListAdapter(mLoaderHelper.getAdapter(), 
                L.formatWithLocalizedKey(L.LABEL_EMPTY_GALLERY, 
                                         getString(R.string.LABEL_EMPTY_GALLERY), 
                                            componentTitle));
        mListView.setOnItemClickListener(getOnItemClickListener());
    }

    @Override
    protected QMCursorAdapter createListAdapter(Cursor data) {
        // Uses the base class's mContext and the same row layout that getRowLayout reports.
        return new GalleryRowCursorAdapter(mContext, data, getRowLayout(), true);
    }
}
