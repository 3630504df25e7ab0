/*
 * Fragment form of the SpeakOut list, built on a loader base class that works with a cursor
 * adapter. If local SpeakOuts exist, onCreateView first builds an adapter over up to 100 stored
 * rows and puts it in the loader helper, so the list is bound right after the base view is
 * created. getLoaderContents supplies the loader's cursor. It first runs refreshSpeakOuts, whose
 * callback saves each returned record and stores the "VINTAGE" value, and then queries the local
 * store. onLoaderFinish attaches the helper's adapter and the row click listener. The menu starts
 * a new post or calls the base refresh.
 */
package com.dralatix.conference.speakout;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.speakout.adapter.SpeakOutCursorRowAdapter;
import com.dralatix.generic.loader.CursorLoaderHelperImpl;
import com.dralatix.generic.loader.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.activerecord.ActiveRecord;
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

public class SpeakOutsListFragment extends QMListLoaderFragment<QMCursorAdapter, Cursor> {
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the fragment's onCreateOptionsMenu and onOptionsItemSelected are called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Decides once whether to show stored rows at once; the same flag gates both steps below.
		boolean hasSpeakoutsToPreload = SpeakOut.hasSpeakouts();
		if (hasSpeakoutsToPreload) {
	        mCursor = SpeakOut.getAllGeneralSpeakOutsWithlimit(100);
	        // The adapter must be in the helper before the base view is built, because
	        // onLoaderFinish reads it from mLoaderHelper.
	        mLoaderHelper.setAdapter(createListAdapter(mCursor));
		}
    	mView = super.onCreateView(inflater, container, savedInstanceState);
		if (hasSpeakoutsToPreload) {
	    	// Binding runs only after the base onCreateView has built mView, since onLoaderFinish
	    	// sets the adapter and listener on the list view.
	    	onLoaderFinish(mCursor);
		}
        return mView;
    }

    @Override
    protected void styleViews() {
    }
    
    @Override
    protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
        // A new cursor helper is returned on each call.
        return new CursorLoaderHelperImpl();
    }
    
    @Override
	protected int getRowLayout() {
		// Same row layout as the activity's list.
		return R.layout.social_status_row;
	}
    
    @Override
	public Cursor getLoaderContents() {
        // The server fetch runs first; when offline it does nothing and only the local rows are
        // returned.
        refreshSpeakOuts();
        // Same query and 100-row cap as the preload in onCreateView.
        Cursor cursor = SpeakOut.getAllGeneralSpeakOutsWithlimit(100);
        return cursor;
	}

	@Override
	protected void onLoaderFinish(Cursor cursor) {
        // Uses the adapter held by the loader helper, not the cursor argument, with the same
        // empty-list background and messages as the activity.
        setListAdapter(mLoaderHelper.getAdapter(), R.drawable.bg_speakout, L.getString(L.LABEL_EMPTY_SPEAKOUT_TITLE, "No Conversation"), L.getString(L.LABEL_EMPTY_SPEAKOUT_MESSAGE, "Start a conversation now."));
        mListView.setOnItemClickListener(getOnItemClickListener());		
	}

	@Override
    protected QMCursorAdapter createListAdapter(Cursor cursor) {
		// The adapter uses the fragment's context and the row layout from getRowLayout.
		QMCursorAdapter adapter = new SpeakOutCursorRowAdapter(mContext, cursor, getRowLayout(), true);
        return adapter;
    }
	
    /** When a list item is clicked, opens the details of the posting attendee if that attendee is published. */
    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Same lookup as the activity: the row id loads the SpeakOut, its "attendeeId"
            	// loads the Attendee, and both are invalidated afterwards.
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
        // Unlike the activity, there is no offline branch here.
        if (ActivityUtility.isOnlineForAction(mContext)) {
            // Same fixed arguments as the activity's request; the progress bar is shown after the
            // call returns.
            SpeakOutsModule.getSpeakOutsSynchronous(new JSONRPCWebService(getSpeakoutRefreshWebserviceCallBack()), "", "", 0L, -1);
            setLoadingProgressBarVisible(true);
        }
    }


    private WebServiceCallbackAdapter getSpeakoutRefreshWebserviceCallBack() {

        WebServiceCallbackAdapter returnValue = new WebServiceCallbackAdapter() {

            @Override
            public void webServiceCallback(ArrayList<? extends ActiveRecord> list, Bundle data) {
                // Each record is saved on its own; a failed save does not stop the rest.
                for (int i = 0; i < list.size(); i++) {
                	SpeakOut speakOut = (SpeakOut) list.get(i);
                    try {
                        speakOut.save();
                    } catch (Exception ex) {
                        //Nothing to do if it fails
                    }
                }

                // Bundle.getLong returns 0 if "VINTAGE" is missing; the value is stored under the
                // same preference key the activity uses.
                Long speakoutTimeStamp = data.getLong("VINTAGE");
                QMSharedPreferenceUtility.putLongSharedPreferences(mContext, "speakoutLastpUpdateTimeStamp", speakoutTimeStamp);
                
            }

            @Override
            public void webServiceFail(String error, Bundle data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The failure toast runs on the UI thread; stored rows stay in the list.
                        ActivityUtility.showShortToastMessage(mContext, L.getString(mContext, L.ALERT_WIFI, R.string.SpeakOut_UnableToRetrieve));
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
                ActivityUtility.showShortToastMessage(mContext, L.getString(mContext, L.ALERT_WIFI, R.string.SpeakOut_UnableToDelete));
                setLoadingProgressBarVisible(false);
            }

            @Override
            public void webServiceCallback(ArrayList<? extends ActiveRecord> list, Bundle data) {
                try {
                    qSpeakOut.inactivate();
                } catch (Exception ex) {
                    QL.with(this).e("DB Delete Exception", ex);
                }
                refresh();
            }
        };
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_speakout, menu);
        MenuItem refresh = menu.findItem(R.id.refresh);
        // The refresh item starts visible only if no loading progress bar is showing.
        refresh.setVisible(getMenuItemIsVisible(refresh.getItemId()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
            case R.id.new_post:
            	// A new post opens with no extra data.
            	launchDetailsActivity(null, "SpeakOutPost");
                retValue = true;
                break;
            case R.id.refresh:
                // This goes through the base class refresh rather than calling refreshSpeakOuts
                // directly.
                refresh();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    @Override
    protected boolean getMenuItemIsVisible(int itemId) {
        boolean retValue;
        switch (itemId) {
            case R.id.refresh:
                // Refresh is hidden while the loading progress bar is visible.
                retValue = !isLoadingProgressBarVisible();
                break;
            default:
                retValue = super.getMenuItemIsVisible(itemId);
                break;
        }
        return retValue;
    }
}
