/*
 * Shows all documents in a sticky list layout; each onStart rebinds rows from a fresh query
 * through the inherited ParentActivity logic.
 */
package com.dralatix.conference.document;

import android.os.Bundle;

import com.dralatix.cardinalhealth.multievent2014.R;

public class DocumentsActivity extends ParentActivity {
	
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_sticky);
        setupActivity();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        bindListViewContents(R.layout.documents_row);
    }
}
