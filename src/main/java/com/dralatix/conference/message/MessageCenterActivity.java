/*
 * Sets the generic fragment layout, then adds a MessageCenterFragment to its container only when
 * none is there yet.
 */
package com.dralatix.conference.message;

import android.os.Bundle;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

/**
 * Screen form of the in-app message center: hosts a MessageCenterFragment in the generic
 * fragment container.
 */
public class MessageCenterActivity extends QMActionBarFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_fragment);
		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected void bindContents() {
		// After recreation the fragment manager restores the earlier fragment, so this check keeps
		// a second copy from being added on top.
		if (getSupportFragmentManager().findFragmentById(R.id.genericListFragment) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.genericListFragment, MessageCenterFragment.newInstance()).commit();
		}
	}

	@Override
	protected void styleViews() {
	}

	@Override
	public void refresh() {
	}

	@Override
	protected void launchSearchView() {
	}
}
