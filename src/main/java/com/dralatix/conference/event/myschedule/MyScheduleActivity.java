/*
 * Lists the events on the user's schedule from a local cursor, can download the schedule from the
 * server first, and lets a long press remove an entry. onStart and the refresh menu item call
 * getMyScheduleFromWebservice. It sends a request only when the user should download the schedule
 * and the device is online, and its callback refreshes on the UI thread. Removal uses the
 * MySchedule mode flags to choose between inactivating the entry locally and asking the server to
 * remove it; the server's success callback then inactivates the local copy and refreshes.
 * bindListViewContents replaces mCursor, and handleMyScheduleRemove reads rows from it by list
 * position, so the two must stay in step.
 */
package com.dralatix.conference.event.myschedule;

import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.User;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.MySchedulesModule;

import java.util.ArrayList;

import org.apache.http.HttpResponse;

public class MyScheduleActivity extends QMListActivity {

    private static final String TAG = MyScheduleActivity.class.getName();
    /**
     * mCursor backs both the list adapter and the position lookup in handleMyScheduleRemove. It is
     * closed before each re-query.
     */
    protected Cursor mCursor;

    /**
     * Handles the schedule download. Success rebuilds the list and failure shows a toast, and both
     * hide the progress bar.
     */
    WebServiceCallbackAdapter myScheduleGetWebserviceCallback = new WebServiceCallbackAdapter() {

        @Override
        public void webServiceResponse(HttpResponse response){
        }

        @Override
        public void webServiceCallback(ArrayList<? extends ActiveRecord> lists,
        		Bundle bundle){
            // The refresh is posted to the UI thread, so the list is rebuilt there whatever thread
            // delivers the response.
            runOnUiThread(new Runnable() {
                @Override
                public void run(){
                    refresh();
                }
            });
            setLoadingProgressBarVisible(false);
        }

        @Override
        public void webServiceFail(String errorMessage, Bundle bundle){
            setLoadingProgressBarVisible(false);

            // The failure toast is likewise posted to the UI thread.
            runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    ActivityUtility.showShortToastMessage(MyScheduleActivity.this,
                            "Was unable to retrieve your Schedule. Please try again later.");
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_sticky);
        // setupActivity runs after setContentView, so the views it looks up exist.
        setupActivity();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getMyScheduleFromWebservice();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setRowContentView(R.layout.events_row);
    }

    @Override
    protected void styleViews() {

    }

    @Override
    protected void bindContents() {

    }

    @Override
    protected void bindListViewContents(int layout) {

        if (mCursor != null) {
            mCursor.close();
        }

        // A fresh query each time, registered with manageCursor under this class's tag.
        mCursor = MySchedule.getMyScheduleEvents();
        manageCursor(mCursor, TAG);

        MyScheduleCursorRowAdapter eventsRowFactory = new MyScheduleCursorRowAdapter(this,
                mCursor, R.layout.events_row);
        // The empty-state title uses this component's title. The subtext names the Events
        // component, pointing the user to where events can be added.
        String compTitle = qComponent.getTitle();
        String eventsComponentTitle = QMComponent.getComponentByName("Events").getTitle();
        String title = L.formatWithLocalizedKey(this, L.LABEL_EMPTY_MY_SCHEDULE_TITLE,
                R.string.MyComponent_emptyMessage, new String[]{compTitle});
        String subtext = L.formatWithLocalizedKey(this, L.LABEL_EMPTY_MY_SCHEDULE_MESSAGE,
                R.string.LABEL_EMPTY_MY_SCHEDULE_MESSAGE, new String[]{eventsComponentTitle});
        setListAdapter(eventsRowFactory, R.drawable.bg_my_schedule,
                L.format(title, compTitle), subtext);
        mListView.setOnItemClickListener(getItemClickListener());
        mListView.setLongClickable(true);
        // The context menu is registered here, so a long press on a row opens the remove option.
        registerForContextMenu(mListView);
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putLong("ID", id);
                launchDetailsActivity(bundle, "EventDetails");
            }
        };
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the list view gets the menu, whose single item is the remove entry.
        if (v.getId() == mListView.getId()) {
            menu.setHeaderTitle(L.getString(L.LABEL_EDIT, getString(R.string.Edit)));
            menu.add(L.getString(L.LABEL_REMOVE,
                    TextUtility.getTextFromResource(this, R.string.MySchedule_removeScheduleWarning)));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Every selection is treated as remove, since onCreateContextMenu adds only one item.
        handleMyScheduleRemove(info.position);
        return true;
    }

    private void handleMyScheduleRemove(int position) {
        // The event is read from mCursor at the pressed position, so it only matches the row shown
        // if the cursor has not been re-queried in between.
        Event qEvent = new Event(mCursor, position);
        MySchedule mySchedule = new MySchedule(qEvent.getObjectId(), User.getUserAttendeeId());

        // Non-deletable entries only get a read-only toast. In two-way mode the server removes the
        // entry. In one-way full mode, entries the user added are removed locally and the rest
        // through the server. In one-way user-restricted mode the entry is removed locally. In any
        // other mode it is also removed locally. A one-way mode that is neither full nor
        // user-restricted removes nothing.
        if (mySchedule.isDeletable()) {
            if (MySchedule.isMyScheduleTwoWay()) {
                deleteItemUsingWebservice(mySchedule, qEvent);
            } else if (MySchedule.isMyScheduleOneWay()) {
                if (MySchedule.isMyScheduleOneWayFull()) {
                    if (mySchedule.isUserAdded()) {
                        deleteItemsLocally(mySchedule);
                    } else {
                        deleteItemUsingWebservice(mySchedule, qEvent);
                    }
                } else if (MySchedule.isMyScheduleUserRestricted()) {
                    deleteItemsLocally(mySchedule);
                }
            } else {
                deleteItemsLocally(mySchedule);
            }
        } else {
            ActivityUtility.showSmartToastMessage(
                    this,
                    L.getString(L.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE,
                            getString(R.string.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE)));
        }

        // Runs after every branch, including the read-only one.
        mySchedule.invalidate();
    }

    private void deleteItemUsingWebservice(MySchedule mySchedule, Event event) {
        // Offline, only the missing-internet toast is shown, and the entry stays.
        if (!Globals.isOnline(this)) {
            ActivityUtility.showMissingInternetToast(MyScheduleActivity.this);
        } else {
            WebService ws = new JSONRPCWebService(getRemoveMyScheduleWSCallback(event));
            // The server removal is keyed by the schedule record's objectId. The local copy is
            // only inactivated later, in the callback.
            MySchedulesModule.removeFromMySchedule(ws, mySchedule.getString("objectId"));
            
            setLoadingProgressBarVisible(true);
            ActivityUtility.showShortToastMessage(this, "Synchronizing...");
        }
    }

    private void deleteItemsLocally(MySchedule mySchedule) {
        try {
            // Refresh runs only when inactivation succeeds. A failure just prints the stack trace,
            // and the list is left as it was.
            mySchedule.inactivate();
            refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private WebServiceCallback getRemoveMyScheduleWSCallback(final Event qEvent) {
        return new WebServiceCallbackAdapter() {
            @Override
            public void webServiceCallback(ArrayList<? extends ActiveRecord> lists, Bundle bundle) {
            	setLoadingProgressBarVisible(false);
                try {
                	 // The record is rebuilt from the event id and attendee id. Its id is captured
                	 // before inactivation for the analytics call, and inactivation only happens
                	 // if a local record exists.
                	 MySchedule mySchedule  = new MySchedule(qEvent.getObjectId(), User.getUserAttendeeId());
                     String myScheduleId = mySchedule.getObjectId();
                     if (mySchedule.exists()) {
                         mySchedule.inactivate();
                     }
                     reportAnalytics("MyScheduleDelete", myScheduleId);
                     runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                     });
                } catch (Exception e) {
                    // Any failure is logged and also shown as a debug toast on the UI thread. The
                    // progress bar has already been hidden above.
                    QL.with(this).e("Failed to add to MySchedule: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            ActivityUtility.showDebugMessage(MyScheduleActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
                        }
                    });
                }
            }

            @Override
            public void webServiceFail(String errorMessage, Bundle bundle) {
                // On server failure, only a log entry is written and the progress bar hidden. The
                // local entry stays active and the user sees no message.
                QL.with(this).e("Failed to remove from MySchedule");
                setLoadingProgressBarVisible(false);
            }
        };
    }

    private void getMyScheduleFromWebservice() {
        // The download happens only when the user's setting asks for it. Otherwise the list shows
        // local data alone.
        if (User.getUserShouldDownloadMySchedule()) {
            if (!Globals.isOnline(this)) {
                ActivityUtility.showMissingInternetToast(MyScheduleActivity.this);
            } else {
                WebService ws = new JSONRPCWebService(myScheduleGetWebserviceCallback);
                MySchedulesModule.getMySchedules(ws);
                setLoadingProgressBarVisible(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = true;
        switch (item.getItemId()) {
            case R.id.refresh:
                getMyScheduleFromWebservice();
                break;
            default:
                processed = super.onOptionsItemSelected(item);
        }
        return processed;
    }

    @Override
    protected boolean getMenuItemIsVisible(int id, QMHeader header) {
        boolean isVisible = false;
        switch (id) {
            case R.id.refresh:
                // Refresh is offered only when downloading is enabled and
                // isProgressBarIndeterminateVisible is false.
                isVisible = User.getUserShouldDownloadMySchedule()
                        && !isProgressBarIndeterminateVisible;
                break;
            default:
                isVisible = super.getMenuItemIsVisible(id, header);
                break;
        }
        return isVisible;
    }

}
