/*
 * Shows up to 100 locally stored SpeakOuts in a list and keeps them in step with the server.
 * onCreate and onRestart call refreshSpeakOuts, which, when online, asks the server for SpeakOuts
 * and shows the progress bar. Its callback saves each returned record locally and stores the
 * response's "VINTAGE" value in shared preferences. It then hides the progress bar and, on the UI
 * thread, rebuilds the list from the local store. bindListViewContents owns the cursor and adapter
 * fields, closing or tearing down the previous ones before replacing them, and onDestroy releases
 * whatever is left. Tapping a row opens the poster's attendee details when that attendee is
 * published, and menu items start a new post or refresh.
 */
package com.dralatix.conference.speakout;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.speakout.adapter.SpeakOutCursorRowAdapter;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.SpeakOut;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.SpeakOutsModule;

import java.util.ArrayList;

/** Shows a list of SpeakOuts that a user or attendee has posted. */
public class SpeakOutsActivity extends QMListActivity {
    private static final int MENU_DELETE_SPEAKOUT = 4;

    private static final int DIALOG_DELETE_CONFIRM = 10;

    /**
     * Cursor that currently backs mAdapter; it is replaced on every rebind and closed before
     * replacement and in onDestroy.
     */
    private Cursor mCursor;
    /**
     * Released with invalidate in onDestroy when set.
     */
    private SpeakOut mSpeakOutToDelete;
    private SpeakOutCursorRowAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_sticky);
        setupActivity();
        styleViews();
        bindContents();
        // The list itself is filled when the refresh callback calls bindListViewContents with
        // getRowLayout, which uses the row layout set here.
        setRowContentView(R.layout.social_status_row);
        refreshSpeakOuts();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onRestart() {
    	super.onRestart();
        // Coming back to this screen, for example after the post screen closes, fetches from the
        // server again.
        refreshSpeakOuts();
    }
    
    @Override
    protected void setupActivity() {
    	super.setupActivity();
    }

    @Override
    protected void bindListViewContents(int rowLayout) {

        // The old cursor is closed before the field is reassigned, so each rebind leaves only one
        // cursor open.
        if (mCursor != null) {
            mCursor.close();
        }

        // Reads from the local database, not the server, capped at 100 rows; this includes the
        // records the refresh callback has just saved.
        mCursor = SpeakOut.getAllGeneralSpeakOutsWithlimit(100);

        if (mAdapter != null) {
            // The previous adapter is torn down before a new one takes its place, so it stops
            // using the cursor closed above.
            mAdapter.tearDown();
        }

        mAdapter = new SpeakOutCursorRowAdapter(this, mCursor, rowLayout, true);

        // Besides the adapter, the empty-list background and localized title and message are
        // passed, with English fallbacks.
        setListAdapter(mAdapter, R.drawable.bg_speakout, L.getString(L.LABEL_EMPTY_SPEAKOUT_TITLE, "No Conversation"), L.getString(L.LABEL_EMPTY_SPEAKOUT_MESSAGE, "Start a conversation now."));
        // The click listener is set again on each rebind.
        mListView.setOnItemClickListener(getItemClickListener());
    }

    @Override
    protected void styleViews() {
    }

    @Override
    protected void bindContents() {
        // The list is registered for a long-press context menu.
        registerForContextMenu(mListView);
    }

    /** When a list item is clicked, opens the details of the posting attendee if that attendee is published. */
    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The id is the clicked row's id; it loads the SpeakOut, whose "attendeeId" field
            	// looks up the Attendee. Both objects are invalidated afterwards whether or not
            	// details were opened.
            	SpeakOut sp = new SpeakOut(id);
            	String attendeeId = sp.getString("attendeeId");
            	Attendee attendee = new Attendee(attendeeId);
                if (attendee.exists() && attendee.getBoolean("publish")){
                    Bundle data = new Bundle();
                    data.putLong("ID", attendee.getId());
                    launchDetailsActivity(data, "AttendeeDetails");
                }
                attendee.invalidate();
                sp.invalidate();
            }
        };
    }

    private void refreshSpeakOuts() {
        // When offline, only a toast is shown; the progress bar and current list are left
        // unchanged.
        if (!Globals.isOnline(this)) {
        	ActivityUtility.showMissingInternetToast(this);
        } else {
            // The call is started with fixed arguments; the progress bar shown next is hidden
            // again in either callback.
            SpeakOutsModule.getSpeakOuts(new JSONRPCWebService(getSpeakoutRefreshWebserviceCallBack()), "", "", 0L, -1);
            setLoadingProgressBarVisible(true);
        }
    }


    private WebServiceCallbackAdapter getSpeakoutRefreshWebserviceCallBack() {

        WebServiceCallbackAdapter returnValue = new WebServiceCallbackAdapter() {

            @Override
            public void webServiceCallback(ArrayList<? extends ActiveRecord> list, Bundle data) {
                // Each returned record is cast to SpeakOut and saved. A failing save is skipped so
                // the remaining records are still stored.
                for (int i = 0; i < list.size(); i++) {
                	SpeakOut speakOut = (SpeakOut) list.get(i);
                    try {
                        speakOut.save();
                    } catch (Exception ex) {
                        //Nothing to do if it fails
                    }
                }

                // Bundle.getLong returns 0 when "VINTAGE" is missing, so 0 is stored under the
                // preference key in that case.
                Long speakoutTimeStamp = data.getLong("VINTAGE");
                QMSharedPreferenceUtility.putLongSharedPreferences(SpeakOutsActivity.this, "speakoutLastpUpdateTimeStamp", speakoutTimeStamp);

                setLoadingProgressBarVisible(false);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	// The list is rebuilt from the local store on the UI thread, then
                    	// goToListViewPosition is called.
                    	bindListViewContents(getRowLayout());
                        goToListViewPosition();
                    }
                });

            }

            @Override
            public void webServiceFail(String error, Bundle data) {
                // On failure the progress bar is hidden and a toast shown; the list keeps its
                // stored rows.
                setLoadingProgressBarVisible(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityUtility.showShortToastMessage(SpeakOutsActivity.this, L.getString(SpeakOutsActivity.this, L.ALERT_WIFI, R.string.SpeakOut_UnableToRetrieve));
                    }
                });

            }
        };
        return returnValue;
    }

    @SuppressWarnings("unused")
	private WebServiceCallbackAdapter getDeleteSpeakOutWebservice(final SpeakOut qSpeakOut) {
        return new WebServiceCallbackAdapter() {

            @Override
            public void webServiceFail(String error, Bundle data) {
                ActivityUtility.showShortToastMessage(SpeakOutsActivity.this, L.getString(SpeakOutsActivity.this, L.ALERT_WIFI, R.string.SpeakOut_UnableToDelete));
                runOnUiThread(new Runnable(){
					
					@Override
					public void run() {
		                setLoadingProgressBarVisible(false);
						
					}
                });
            }

            @Override
            public void webServiceCallback(ArrayList<? extends ActiveRecord> list, Bundle data) {
                try {
                    qSpeakOut.inactivate();
                } catch (Exception ex) {
                    QL.with(this).e("DB Delete Exception", ex);
                }
                refreshSpeakOuts();
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Releases the held SpeakOut, adapter and cursor before the base class tears down the
        // activity.
        if (mSpeakOutToDelete != null) {
            mSpeakOutToDelete.invalidate();
        }
        
        if(mAdapter != null) {
        	mAdapter.tearDown();
        }

        if(mCursor != null) {
        	mCursor.close();
        }

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_speakout, menu);
        MenuItem refresh = menu.findItem(R.id.refresh);
        // The refresh item's visibility comes from getMenuItemIsVisible, with no header passed.
        refresh.setVisible(getMenuItemIsVisible(refresh.getItemId(), null));
        updateOptionsMenuTitle(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
            case R.id.new_post:
                // A new post opens with no extra data; the "SpeakOutPost" key selects the screen.
                launchDetailsActivity(null, "SpeakOutPost");
                retValue = true;
                break;
            case R.id.refresh:
                refreshSpeakOuts();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    @Override
    protected boolean getMenuItemIsVisible(int itemId, QMHeader header) {
        boolean retValue;
        switch (itemId) {
            case R.id.refresh:
                // Refresh is hidden while the indeterminate progress flag is set and shown
                // otherwise.
                retValue = !isProgressBarIndeterminateVisible;
                break;
            default:
                retValue = super.getMenuItemIsVisible(itemId, header);
                break;
        }
        return retValue;
    }
}
