/*
 * Base list activity for message folders that also acts as the shared MessageFactory's callback.
 * Refresh goes through getNewMessages: when online it calls the subclass's checkingForNewMessages
 * and then asks the factory to fetch. The success and failure callbacks both end in
 * finishedCheckingForNewMessages, so subclasses handle both outcomes the same way. Row taps,
 * search and compose open detail screens with bundles carrying the folder or the component index.
 */
package com.dralatix.conference.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.model.Message;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;

import java.util.ArrayList;

public abstract class ParentActivity extends QMListActivity implements MessageFactory.MessageFactoryCallBack {
	
	protected String folder;
	protected Button composeButton;
	protected Button refreshButton;
	public MessageFactory mFactory; 
	
	@Override
	protected void bindContents() {
		
	}

	@Override
	protected void styleViews() {
		
	}
	
	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id plus the current folder let the details screen load the tapped
				// message.
				Bundle bundle = new Bundle();
				bundle.putLong("ID", id);
				bundle.putString("folder", folder);
				launchDetailsActivity(bundle, "MessageDetails");
			}
		};
	}
	
	protected abstract void checkingForNewMessages();
	
	@Override
	protected void bindListViewContents(int layout) {
		// Subclasses call this via super so that row taps stay routed to the details screen.
		mListView.setOnItemClickListener(getItemClickListener());
	}
	
	@Override
	public void onCreate(Bundle saveInstanceState){
		super.onCreate(saveInstanceState);
		mFactory = MessageFactory.defaultFactory(this, this, User.getUserAttendeeId());
		
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// The factory is shared and its callback belongs to whoever last called defaultFactory or
		// setCallback, so re-registering on resume makes this activity the receiver again.
		mFactory.setCallback(this);
		
	}
	@Override
	protected void launchSearchView() {
		Bundle bundle = new Bundle();
		// The folder is passed only when non-empty; otherwise the search is not limited to a
		// folder.
		if (!TextUtils.isEmpty(folder)) {
			bundle.putString(QMBundleKeys.SEARCH_MESSAGE_FOLDER, folder);
		}
		bundle.putString("component_name_analytics_override",
				"Search");

		launchDetailsActivity(bundle, "MessageSearch");

	}
	
	
	@Override
	public void failedToRetrieveMessages(ArrayList<Message> messages) {
		finishedCheckingForNewMessages();
	}

	@Override
	public void finishedRetrievingMessages(ArrayList<Message> messages) {
		finishedCheckingForNewMessages();
	}
	
	@Override
	protected boolean getMenuItemIsVisible(int menuId, QMHeader header) {
		boolean isVisible;
		switch (menuId) {
		case R.id.refresh:
			// Refresh is offered only while the indeterminate progress bar is hidden; other items
			// follow the parent's rules.
			isVisible = !isProgressBarIndeterminateVisible;
			break;

		default:
			isVisible = super.getMenuItemIsVisible(menuId, header);
			break;
		}
		return isVisible;
	}
	
	protected abstract void finishedCheckingForNewMessages();
	
	protected void getNewMessages() {
		// When offline, no fetch starts and no callback follows, so checkingForNewMessages is
		// skipped as well and no progress is shown.
		if (Globals.isOnline(this)) {
			checkingForNewMessages();
			mFactory.retrieveMessages();

		} else {
			ActivityUtility.showMissingInternetToast(this);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_messaging, menu);
		updateOptionsMenuTitle(menu);
		
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.new_message:
			Bundle bundle = new Bundle();
			bundle.putInt("component_index", getComponentIndex());
			launchDetailsActivity(bundle, "MessageComposeView");
			break;
		
		case R.id.refresh:
			getNewMessages();
			break;
			
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			switch (item.getItemId()) {
			case R.id.refresh:
				// Only the refresh item's visibility is recomputed, with a null header; other
				// items keep their state.
				item.setVisible(getMenuItemIsVisible(item.getItemId(), null));
				break;
			}
		}
		return true;
	}
	
}
