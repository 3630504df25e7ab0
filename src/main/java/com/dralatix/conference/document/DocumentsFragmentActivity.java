/*
 * Hosts the document list as a DocumentsListFragment inside R.id.content, creating the fragment
 * only once.
 */
package com.dralatix.conference.document;

import android.os.Bundle;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class DocumentsFragmentActivity extends QMActionBarFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_fragment_activity_basic);

		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected void styleViews() {

	}

	@Override
	protected void bindContents() {
		// After recreation the fragment manager restores the earlier fragment into this container,
		// so adding another one would stack a duplicate list.
		if (this.getSupportFragmentManager().findFragmentById(R.id.content) != null) {
			return;
		}
		DocumentsListFragment frag = DocumentsListFragment.newInstance(null);
		this.getSupportFragmentManager().beginTransaction().add(R.id.content, frag).commit();
	}

}
