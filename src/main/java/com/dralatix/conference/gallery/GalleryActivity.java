/*
 * Shows every gallery from Gallery.getGalleriesList in a cursor-backed list, and opens
 * "GalleryDetails" when a row is tapped. onCreate sets the sticky list layout, runs setupActivity,
 * then registers gallery_row as the row layout. bindListViewContents receives a layout and uses it
 * to build the GalleryRowCursorAdapter, set the empty-list text and attach the click listener. The
 * cursor opened there is kept in mCursor and closed in onDestroy. Photo upload comes from
 * CommonActivity.
 */
package com.dralatix.conference.gallery;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Gallery;

public class GalleryActivity extends CommonActivity
{
    private static final String TAG = GalleryActivity.class.getName();
    
    private static final int ACTIVITY_SELECT_IMAGE_REQUEST_CODE = 111;
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 222;
    
    protected Cursor mCursor;
    protected GalleryRowCursorAdapter mAdapter;
    
    protected Uri outputFileUri = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_sticky);
        
        this.setupActivity();
        
        super.setRowContentView(R.layout.gallery_row);
    }
    
    @Override
    protected void styleViews() 
    {
        
        
    }

    @Override
    protected void bindContents() 
    {
        
        
    }

    @Override
    protected void bindListViewContents(int layout) 
    { 
        // Keeping the cursor in mCursor lets onDestroy close it when the activity goes away.
        mCursor = Gallery.getGalleriesList();
        mAdapter = new GalleryRowCursorAdapter(this, mCursor, layout, true);
        mListView.setAdapter(mAdapter);

        String componentTitle = qComponent.getTitle();
        // The empty-list message uses the localized L.LABEL_EMPTY_GALLERY, falls back to the
        // resource string, and is formatted with this component's title.
        super.setListAdapter(mAdapter, 
                             L.formatWithLocalizedKey(L.LABEL_EMPTY_GALLERY, 
                                                      this.getString(R.string.LABEL_EMPTY_GALLERY), 
                                                         componentTitle));
        mListView.setOnItemClickListener(getItemClickListener());
        
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener() 
    {
        return new AdapterView.OnItemClickListener() 
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            {
                //This component's id is the row's id, so we can instantiate an Gallery using the id
                {
                    Bundle bundle = new Bundle();
                
                    // The tapped row's cursor id is passed to the details screen under the key
                    // "ID".
                    bundle.putLong("ID", id);
                    Gallery g;
                    // This Gallery is built from the id only to read galleryId for the analytics
                    // event below.
                    g = new Gallery(id);
                    
                    launchDetailsActivity(bundle, "GalleryDetails");
                    
                    GalleryActivity.this.reportAnalyticsWithName("Gallery", 
                                                                 "details:primary", 
                                                                 g.getString("galleryId"));
                }
            }
        };  
    }
    
    @Override 
    protected void onDestroy()
    {
        // mCursor is set only once bindListViewContents has run, so it can still be null here.
        if(mCursor != null){
            mCursor.close();
        }
        super.onDestroy();
    }
}
