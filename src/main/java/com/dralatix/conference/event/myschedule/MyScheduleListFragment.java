/*
 * Shows the signed-in user's scheduled events from a local cursor. When the view is created, any
 * locally stored schedule is shown at once. The loader's getLoaderContents may first download the
 * schedule synchronously and then always re-queries local storage. A long press offers a single
 * remove item. Removal runs locally or through the web service, depending on the schedule mode and
 * the entry, and a refresh follows the local path or a successful remote call. A refresh option
 * appears only when the schedule is not local-only, and it is hidden while the loading bar shows.
 */
package com.dralatix.conference.event.myschedule;

import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.generic.loader.CursorLoaderHelperImpl;
import com.dralatix.generic.loader.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.User;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.MySchedulesModule;

import java.util.ArrayList;

import org.apache.http.HttpResponse;

public class MyScheduleListFragment extends QMListLoaderFragment<QMCursorAdapter, Cursor> {
	
	@Override
	public void onCreate(Bundle input){
		super.onCreate(input);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		//Preloading of local schedule
		boolean hasMyScheduleToPreload = MySchedule.hasMyScheduleEvents();
		if(hasMyScheduleToPreload) {
			mCursor = MySchedule.getMyScheduleEvents();
			// The adapter is handed to the loader helper before super.onCreateView, so the base
			// class finds it when it builds the list.
			mLoaderHelper.setAdapter(createListAdapter(mCursor));
		}
		
		mView = super.onCreateView(inflater, container, savedInstanceState);
		
		//After super's onCreateView, the layout is inflated and list can be updated
		if(hasMyScheduleToPreload) {
			// Calling onLoaderFinish directly shows the stored entries before the loader delivers
			// its own cursor.
			onLoaderFinish(mCursor);
		}
		return mView;
	}
	
	@Override
	protected void setupBaseListFragment(){
		super.setupBaseListFragment();
		registerForContextMenu(mListView);
	}

	@Override
	protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper(){
		return new CursorLoaderHelperImpl();
	}
	
	@Override
	protected int getRowLayout() {
		return R.layout.events_row;
	}
	
	@Override
	public Cursor getLoaderContents(){
		// If the schedule should be downloaded 
		getMyScheduleFromWebservice();
		
		// The download above is synchronous, so this local query runs only after any download
		// attempt has finished.
		return MySchedule.getMyScheduleEvents();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    // The menu has only one item, so any selection is treated as removal of the long-pressed
	    // row.
	    handleMyScheduleRemove(info.position);
	    return true;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Only long presses on the schedule list build the menu. Other registered views get no
		// items.
		if (v.getId() == mListView.getId()) {
		    menu.setHeaderTitle(L.getString(L.LABEL_EDIT, getString(R.string.Edit)));
		    menu.add(L.getString(L.LABEL_REMOVE, TextUtility.getTextFromResource(mContext, R.string.MySchedule_removeScheduleWarning)));
		}
	}
	
	@Override
	protected void onLoaderFinish(Cursor data) {
		// The empty-state title is formatted with the "My Schedule" component's title, and the
		// subtext with the "Events" component's title.
		String compTitle = QMComponent.getComponentByName("My Schedule").getTitle();
		String eventsComponentTitle = QMComponent.getComponentByName("Events").getTitle();
        String title = L.formatWithLocalizedKey(mContext, L.LABEL_EMPTY_MY_SCHEDULE_TITLE, R.string.MyComponent_emptyMessage, new String[] { compTitle });
        String subtext = L.formatWithLocalizedKey(mContext, L.LABEL_EMPTY_MY_SCHEDULE_MESSAGE, R.string.LABEL_EMPTY_MY_SCHEDULE_MESSAGE, new String[] { eventsComponentTitle });

		setListAdapter(mLoaderHelper.getAdapter(),
					   R.drawable.bg_my_schedule,
					   L.format(title, compTitle),
					   subtext);
		// The click listener and context menu are attached again each time a load finishes,
		// including the direct preload call.
		mListView.setOnItemClickListener(getOnItemClickListener());
		registerForContextMenu(mListView);
	}

	@Override
	protected QMCursorAdapter createListAdapter(Cursor data) {
		return new MyScheduleCursorRowAdapter(mContext, data, getRowLayout());
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		AdapterView.OnItemClickListener listItemListener = new AdapterView.OnItemClickListener() {
				
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Bundle intentBundle = new Bundle();
				// The adapter's row id for the tapped item is passed to the event details screen
				// under "ID".
				intentBundle.putLong("ID", id);
				launchDetailsActivity(intentBundle, "EventDetails");
			}
		};
		return listItemListener;
	}

	@Override
	protected void styleViews() {

	}
	
	
	/***************************************************************************************************
	 * 		MySchedule Deletion
	 **************************************************************************************************/
	
	private void handleMyScheduleRemove(int position) {
		// The schedule entry is keyed by the event's object id together with the current user's
		// attendee id.
		Event qEvent = new Event(mLoaderHelper.getAdapter().getCursor(), position);
		MySchedule mySchedule = new MySchedule(qEvent.getObjectId(), User.getUserAttendeeId());
		
		// Entries that cannot be deleted only get a read-only toast.
		if (mySchedule.isDeletable()) {
			
			// Two-way schedules always delete remotely. In one-way "full" mode, entries the user
			// added are deleted locally and the rest remotely. One-way user-restricted mode
			// deletes locally. A one-way mode matching neither check does nothing. Any other mode
			// deletes locally.
			if (MySchedule.isMyScheduleTwoWay()) {
				// remove event remotely
				deleteItemUsingWebservice(mySchedule, qEvent);
			} else if(MySchedule.isMyScheduleOneWay()) {
				if (MySchedule.isMyScheduleOneWayFull()) {
					if (mySchedule.isUserAdded()) {
						deleteItemsLocally(mySchedule);
					} else {
						deleteItemUsingWebservice(mySchedule, qEvent);
					}
				} else if(MySchedule.isMyScheduleUserRestricted()) {
					deleteItemsLocally(mySchedule);
				}
			} else {
				// remove event locally
				deleteItemsLocally(mySchedule);
			}

		} else {
			ActivityUtility.showSmartToastMessage(mContext, L.getString(L.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE, getString(R.string.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE)));
		}
		
		// This runs on every path, including right after a remote request was started.
		mySchedule.invalidate();
	}
	
	private void deleteItemUsingWebservice(MySchedule mySchedule, final Event event) {
		
		// if not online, can not remove right now
		if (!Globals.isOnline(mContext)) {
			// When offline, nothing is deleted and only a toast is shown. The user has to retry
			// later.
			ActivityUtility.showMissingInternetToast(mContext);
		} else {
			// The callback gets the Event rather than this MySchedule, so it can rebuild the entry
			// once the server answers.
			WebService ws = new JSONRPCWebService(getRemoveMyScheduleWSCallback(event));
			MySchedulesModule.removeFromMySchedule(ws, mySchedule.getString("objectId"));
			setLoadingProgressBarVisible(true);
			ActivityUtility.showShortToastMessage(mContext, "Synchronizing...");
		}
	}
	
	private void deleteItemsLocally(MySchedule mySchedule) {
		try {
			// If inactivate throws, the trace is printed and the list is not refreshed.
			mySchedule.inactivate();
			refresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/***************************************************************************************************
	 * 		MySchedule Download
	 **************************************************************************************************/
	private void getMyScheduleFromWebservice() {
		// If the schedule should be downloaded 
		if (User.getUserShouldDownloadMySchedule()) {
			
			// if not online, can't download right now
			if (!Globals.isOnline(mContext)) {
				ActivityUtility.showMissingInternetToast(mContext);
			} else {
				WebService ws = new JSONRPCWebService(getMyScheduleGetWebserviceCallback());
				setLoadingProgressBarVisible(true);
				// The progress bar wraps a blocking call, so it is hidden again as soon as the
				// call returns, whether or not it succeeded.
				MySchedulesModule.getMySchedulesSyncrhonously(ws);
				setLoadingProgressBarVisible(false);
			}
		}

	}
	
	private WebServiceCallbackAdapter getMyScheduleGetWebserviceCallback() {
		return new WebServiceCallbackAdapter() {
			
			@Override
			public void webServiceResponse(HttpResponse response) {
			}
			
			@Override
			public void webServiceFail(String message, Bundle bundleResponse) {
				// The failure toast is posted through runOnUiThread so it reaches the UI thread.
				setLoadingProgressBarVisible(false);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ActivityUtility.showShortToastMessage(mContext, "Was unable to retrieve your Schedule. Please try again later.");
					}
				});
			}
			
			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> items,
					Bundle bundleResponse) {
			}
		};
	}
	
	private WebServiceCallbackAdapter getRemoveMyScheduleWSCallback(final Event qEvent) {
		return new WebServiceCallbackAdapter() {
			@Override
			public void webServiceFail(String message, Bundle bundleResponse) {
				QL.with(this).e("Failed to remove from MySchedule");
				setLoadingProgressBarVisible(false);
			}
			
			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> items,
					Bundle bundleResponse) {
				// On success, the entry is rebuilt from the event and the attendee id, because
				// handleMyScheduleRemove invalidated the original instance right after sending the
				// request.
				setLoadingProgressBarVisible(false);
				try {
					MySchedule mySchedule = new MySchedule(qEvent.getObjectId(), User.getUserAttendeeId());
					String myScheduleId = mySchedule.getObjectId();
					
					// The local record is inactivated only if it exists locally. The analytics
					// report and refresh run either way.
					if(mySchedule.exists()) {
						mySchedule.inactivate();
					}
					
					reportAnalytics("MyScheduleDelete", myScheduleId);
					refresh();
				} catch (final Exception e) {
					QL.with(this).e("Failed to add to MySchedule: " + e.getMessage());
					// The exception is final so this Runnable can show its message on the UI
					// thread.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ActivityUtility.showDebugMessage(mContext, e.getMessage(), Toast.LENGTH_SHORT);
						}
					});
				}
			}
		};
	}
	
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	// Local-only schedules have nothing to fetch, so no refresh option is added for them.
    	if(!MySchedule.isMyScheduleLocal()){
	        inflater.inflate(R.menu.menu_refresh, menu);
	        MenuItem item = menu.findItem(R.id.refresh);
	        // Visibility is decided once, when the menu is built, from the loading bar state at
	        // that moment.
	        item.setVisible(getMenuItemIsVisible(item.getItemId()));
    	}
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    	case R.id.refresh:
	    		refresh();
	    		return true;
    		default:
    			return super.onOptionsItemSelected(item);
	    }
    }
    
	@Override
	protected boolean getMenuItemIsVisible(int itemId) {
		switch (itemId) {
			case R.id.refresh:
			    // The refresh option is hidden while the loading bar shows, so a second refresh
			    // cannot be started from the menu during a load.
			    return !isLoadingProgressBarVisible();
	        default:
	        	return super.getMenuItemIsVisible(itemId);
		}
	}


}
