/*
 * Host screen that puts a GameListFragment into its gameInfoFragment container when it is created.
 */
package com.dralatix.conference.game;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class GameListFragmentActivity extends QMActionBarFragmentActivity {

	private FragmentManager fManager;
	private FragmentTransaction fTransaction;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_details);
		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected void styleViews() {
	}

	@Override
	protected void bindContents() {
		fManager = getSupportFragmentManager();
		fTransaction = fManager.beginTransaction();
		// replace swaps out whatever the container holds, and the tag lets the fragment be found
		// again by GameListFragment.TAG.
		fTransaction.replace(R.id.gameInfoFragment, new GameListFragment(), GameListFragment.TAG);
		fTransaction.commit();
	}
}
