/*
 * Hosts SessionQAListFragment in the generic fragment container and sends search to the
 * QuestionAndAnswerSearch screen. onCreate inflates the layout, then bindContents adds the list
 * fragment.
 */
package com.dralatix.conference.questionAndAnswer;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class SessionQAFragmentActivity extends QMActionBarFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_fragment);
		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected void styleViews() {
	}

	@Override
	protected void bindContents() {
		FragmentManager fManager = getSupportFragmentManager();
		// On recreation the fragment manager restores the earlier fragment, and adding another
		// here would stack a second list.
		if (fManager.findFragmentById(R.id.genericListFragment) != null) {
			return;
		}
		FragmentTransaction fTransaction = fManager.beginTransaction();
		SessionQAListFragment listFragment = new SessionQAListFragment();
		fTransaction.add(R.id.genericListFragment, listFragment);
		fTransaction.commit();
	}

	@Override
	public void refresh() {
	}
	@Override
	protected void launchSearchView() {
		// Search starts with an empty bundle.
		launchDetailsActivity(new Bundle(),
				"QuestionAndAnswerSearch");
	}

}
