/*
 * Hosts the compose fragment, passing the intent extras to it as arguments. The back key and the
 * action bar's home item both go through one check that asks the fragment whether body text would
 * be lost. The activity finishes when the fragment reports a successful send.
 */
package com.dralatix.conference.message;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.localization.L;

public class MessageComposeFragmentActivity extends QMActionBarFragmentActivity implements MessageComposeFragment.MessageComposeListener {

	private MessageComposeFragment mFragment; //kept so the back handling can ask it about unsaved changes

	/*
	 * life cycle
	 */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_activity_basic);

        setupActivity();
		styleViews();
		bindContents();
    }

	@Override
	protected void styleViews() {
		
	}
	
	@Override
	protected void bindContents() {
        /*
         * pass on intent
         */
        Bundle bundle = getIntent().getExtras();

		// Intent extras become the fragment's arguments, so keys such as "to", "subject", "body"
		// and "reply" reach its bindContents.
		mFragment = MessageComposeFragment.newInstance(bundle);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content, mFragment);
		ft.commit();
	}

	/*
	 * fragment delegate
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// A repeat count of 0 means holding back fires only once. Other keys return false without
		// calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			handleBackAction();
			handled = true;
		}
		
		return handled;
	}
	
	@Override
	public void onMessageSentSuccess() {
		finish();
	}
	
	/*
	 * action bar menu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			handleBackAction();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	private void handleBackAction(){
		// A non-empty body shows the discard dialog, whose confirmation is handled in the
		// fragment; otherwise the activity finishes at once.
		if(mFragment.shouldShowWarning()){
			mFragment.showWarning(L.getString(L.ALERT_LOST_CHANGE_MESSAGE, getString(R.string.ALERT_LOST_CHANGE_MESSAGE)), false);
		}else{
			finish();
		}
	}

}
