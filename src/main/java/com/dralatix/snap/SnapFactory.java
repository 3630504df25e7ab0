/*
 * Builds JSON-RPC web services whose callbacks store the snap event responses and pass the results
 * to listener interfaces, and shows the module's dialogs. The constructor takes the fragment
 * manager from the given context, and every dialog method goes through launchDialog, which needs
 * that manager. The info service saves the returned records and hands the first one on as a
 * SnapEvent. The events service replaces the stored SnapEvents table with the response before
 * reporting back. Both services tag or forward the callback bundle unchanged, so callers can match
 * a reply to its request.
 */
package com.dralatix.snap;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.settings.AvailableLanguagesListFragment;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.model.SnapEvent;
import com.dralatix.snap.dialogfragment.SnapDeleteDialogFragment;
import com.dralatix.snap.dialogfragment.SnapEnterKeyDialogFragment;
import com.dralatix.snap.dialogfragment.SnapErrorDialogFragment;
import com.dralatix.snap.dialogfragment.SnapEventInfoDialogFragment;
import com.dralatix.snap.dialogfragment.SnapLockedDialogFragment;
import com.dralatix.tools.log.QL;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;

import java.util.ArrayList;

public class SnapFactory {

    /**
     * Each dialog kind has a fixed fragment tag, so launchDialog can find and remove a copy of the
     * same dialog that is already showing before it adds the new one.
     */
    public static final String LOCK_TAG = "lockdialog";
    public static final String PIN_TAG  = "pindialog";
    public static final String INFO_TAG = "infodialog";
    public static final String DELETE_TAG = "deletedialog";
    public static final String CANCEL_DOWNLOAD_TAG = "canceldialog";

    /**
     * Stays null when the context is not a QMActionBarFragmentActivity; launchDialog then only
     * logs, and no dialog appears.
     */
    private FragmentManager mFragManager;
    private Context mContext;
    private SnapFactoryGetSnapInfoCallback mGetSnapInfoCallback;
    private SnapFactoryGetSnapEventsCallback mGetSnapEventsCallback;
    private OnFragmentDialogClickListener mDialogClickCallback;

    /**
     * The string passed to onDialogDismiss names the button that closed the dialog. Only the
     * delete dialog gets this listener here.
     */
    public interface OnFragmentDialogClickListener {
        public void onDialogDismiss(String buttonClicked);
    }

    /**
     * Both methods receive a bundle that always holds the "category" string given to
     * getSnapInfoWebService, even when the service passed no bundle.
     */
    public interface SnapFactoryGetSnapInfoCallback {
        public void getInfoDidFinish(SnapEvent snapEvent, Bundle bundle);
        public void getInfoDidFailWithMessage(String message, Bundle bundle);
    }

    /**
     * The bundle is the one the web service passed, forwarded unchanged and possibly null.
     */
    public interface SnapFactoryGetSnapEventsCallback {
        public void getEventsDidFinishWithLists(ArrayList<? extends ActiveRecord> lists, Bundle bundle);
        public void getEventsDidFailWithMessage(String message, Bundle bundle);
    }

    /**
     * Any of the three callbacks may be null; each web service callback checks its listener before
     * calling it.
     */
    public SnapFactory(Context context,
                       SnapFactoryGetSnapEventsCallback snapEventsCb,
                       SnapFactoryGetSnapInfoCallback snapInfoCb,
                       OnFragmentDialogClickListener onClickCb) {
        mContext = context;
        mGetSnapEventsCallback = snapEventsCb;
        mGetSnapInfoCallback = snapInfoCb;
        mDialogClickCallback = onClickCb;
        
        // A context of any other type makes the cast throw, and the catch leaves the factory
        // without a fragment manager. The web service methods still work in that case.
        try {
            QMActionBarFragmentActivity act = (QMActionBarFragmentActivity)context;
            mFragManager = act.getSupportFragmentManager();
        } catch (ClassCastException e) {
            mFragManager = null;
            QL.with(this).d("Failed to get FragmentManager - Activity is not QMSherlockFragmentActivity.");
        }
    }

    /**
     * eventEntryType is stored under "category" in every bundle the info listener gets, so one
     * listener can tell apart replies for different entry types.
     */
    public WebService getSnapInfoWebService(final String eventEntryType) {
        WebServiceCallbackAdapter cb = new WebServiceCallbackAdapter(){
            @Override
            public void webServiceCallback(ArrayList<? extends ActiveRecord> lists, Bundle bundle) {
                // A null bundle is replaced by a new one, so listeners never see null here.
                if (bundle != null) {
                    bundle.putString("category", eventEntryType);
                } else {
                    bundle = new Bundle();
                    bundle.putString("category", eventEntryType);
                }
                // With no info listener, the response is dropped and nothing is saved.
                if(mGetSnapInfoCallback!=null){
                    // Every returned record is saved before the list is checked, so the database
                    // is updated even when the first record cannot be used.
                    ActiveRecord.save(lists);
                    if (lists.size()!=0) {
                        try {
                            // Only the first record is used. If it is not a SnapEvent, the
                            // ClassCastException is caught and its message is sent to the failure
                            // method.
                            SnapEvent sEvent = (SnapEvent) lists.get(0);
                            mGetSnapInfoCallback.getInfoDidFinish(sEvent, bundle);
                        } catch (Exception e) {
                            mGetSnapInfoCallback.getInfoDidFailWithMessage(e.getMessage(), bundle);
                        }
                    } else {
                        // An empty response counts as a failure and sends a fixed message.
                        mGetSnapInfoCallback.getInfoDidFailWithMessage("Failed to get event", bundle);
                    }
                }
            }
            @Override
            public void webServiceFail(String errorMessage, Bundle bundle) {
                if (bundle != null) {
                    bundle.putString("category", eventEntryType);
                } else {
                    bundle = new Bundle();
                    bundle.putString("category", eventEntryType);
                }
                if(mGetSnapInfoCallback!=null){
                    mGetSnapInfoCallback.getInfoDidFailWithMessage(errorMessage, bundle);
                }
            }
        };
        WebService ws = new JSONRPCWebService(cb);
        return ws;
    }

    /**
     * Unlike the info service, this passes the service's bundle to the listener unchanged.
     */
    public WebService getSnapEventsWebService() {
        WebServiceCallbackAdapter cb = new WebServiceCallbackAdapter(){ 
            @Override
            public void webServiceCallback(ArrayList<? extends ActiveRecord> lists, Bundle bundle) {
                // The table clear, the save and the MySnapEvent sync all happen only when an
                // events listener is set.
                if(mGetSnapEventsCallback!=null){
                    // Clearing the table first makes it hold exactly the latest response. Events
                    // missing from the response are dropped, not kept as stale rows.
                    Database.clearTable(QMSnapApp.getAppKey(), "SnapEvents", "SnapAppDB.db");
                    ActiveRecord.save(lists);
                    for (int i=0;i<lists.size();i++) {
                        SnapEvent event = (SnapEvent)lists.get(i);
                        
                        // The MySnapEvent with the same app id is refreshed from the new data only
                        // if one is already stored. Nothing is created for events the user does
                        // not have.
                        MySnapEvent myEvent = new MySnapEvent(event.getAppId());
                        if (myEvent.exists()) {
                            MySnapEvent.updateMyEventFromSnapEvent(event);
                        }
                        // Each MySnapEvent is invalidated after the check, whether or not it
                        // existed.
                        myEvent.invalidate();
                    }

                    mGetSnapEventsCallback.getEventsDidFinishWithLists(lists, bundle);
                }
            }
            @Override
            public void webServiceFail(String errorMessage, Bundle bundle) {
                if(mGetSnapEventsCallback!=null){
                    mGetSnapEventsCallback.getEventsDidFailWithMessage(errorMessage, bundle);
                }
            }
        };
        WebService ws = new JSONRPCWebService(cb);
        return ws;
    }

    public void showEventInfo(String appId) {
        DialogFragment newFragment = SnapEventInfoDialogFragment.newInstance(appId);
        launchDialog(newFragment, INFO_TAG);
    }

    public void showEventLockDialog(String appId) {
        DialogFragment newFragment = SnapLockedDialogFragment.newInstance(appId);
        launchDialog(newFragment, LOCK_TAG);
    }
    
    public void showEnterPinDialog() {
        DialogFragment newFragment = SnapEnterKeyDialogFragment.newInstance();
        launchDialog(newFragment, PIN_TAG);
    }

    /**
     * Uses a tag that is not among the public constants, so only a second error dialog replaces an
     * error dialog that is showing.
     */
    public void showErrorDialog(String title, String message) {
        SnapErrorDialogFragment newFragment = SnapErrorDialogFragment.newInstance(title, message);
        launchDialog(newFragment, "snapErrorDialogFrag");
    }

    /**
     * Adds the language list as a normal fragment into R.id.content, not as a dialog. It does not
     * use launchDialog, so a null fragment manager is not logged here.
     */
    public AvailableLanguagesListFragment showLanguageSelection() {
        AvailableLanguagesListFragment frag = new AvailableLanguagesListFragment();
        try {
            FragmentTransaction ft = this.mFragManager.beginTransaction();
            // Removing an existing "language" fragment in the same transaction keeps at most one
            // of them in the container.
            Fragment prev = this.mFragManager.findFragmentByTag("language");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.add(R.id.content, frag, "language");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return frag;
    }

    public void showDeleteEventDialog(String appId) {
        // This is the only dialog that receives the dismiss listener passed to the constructor.
        SnapDeleteDialogFragment newFragment = SnapDeleteDialogFragment.newInstance(appId, mDialogClickCallback);
        launchDialog(newFragment, DELETE_TAG);
    }

    public void showCancelDownloadDialog(SnapErrorDialogFragment.OnButtonClickListener callback) {
        // The title and message come from the localized strings, with the bundled resources as
        // defaults. The final true is passed to the error dialog's factory method.
        SnapErrorDialogFragment newFragment = SnapErrorDialogFragment.newInstance(
                                            L.getString(mContext, L.LABEL_PROGRESS, R.string.LABEL_PROGRESS),
                                            L.getString(mContext, L.LABEL_DOWNLOAD_IN_PROGRESS, R.string.LABEL_DOWNLOAD_IN_PROGRESS),
                                            callback,
                                            true);
        launchDialog(newFragment, CANCEL_DOWNLOAD_TAG);
    }

    /**
     * Replaces any dialog that has the same tag and puts the new one on the back stack, so Back
     * closes it.
     */
    private void launchDialog(DialogFragment dialogFrag, String tag) {
        if(mFragManager == null){
            QL.with(this).d("FragmentManager is null.  Is the activity a QMSherlockFragmentActivity");
        } else {
            // DialogFragment.show() will take care of adding the fragment
            // in a transaction.  We also want to remove any currently showing
            // dialog, so make our own transaction and take care of that here.
            FragmentTransaction ft = mFragManager.beginTransaction();
            ft.setCustomAnimations(android.R.anim.fade_in,
                                  android.R.anim.fade_out);
            Fragment prev = mFragManager.findFragmentByTag(tag);
            if (prev != null) {
                ft.remove(prev);
            }
            // The entry is added to the back stack with no name; show() commits the transaction.
            ft.addToBackStack(null);
        
            // Create and show the dialog.
            dialogFrag.show(ft, tag);
        }
    }
}
