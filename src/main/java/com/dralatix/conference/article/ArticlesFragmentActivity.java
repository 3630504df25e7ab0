/*
 * Hosts ArticlesListFragment in the basic fragment layout. onCreate runs the base setup, adds the
 * fragment and styles views, in that order.
 */
package com.dralatix.conference.article;

import android.os.Bundle;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class ArticlesFragmentActivity extends QMActionBarFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.list_fragment_activity_basic);
		
        setupActivity();
		// This runs on every creation, including when savedInstanceState is non-null after a
		// configuration change.
		bindContents();
		styleViews();
	}
	
	@Override
	protected void setupActivity() {
		super.setupActivity();
	}

	@Override
	protected void styleViews() {

	}

	@Override
	protected void bindContents() {
		ArticlesListFragment articlesListFragment = ArticlesListFragment.newInstance();

		getSupportFragmentManager().beginTransaction()
				.add(R.id.content, articlesListFragment)
				.commit();
	}
}
