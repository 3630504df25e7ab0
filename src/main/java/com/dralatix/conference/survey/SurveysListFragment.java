/*
 * Shows the survey sessions as a list and redraws it when a survey broadcast arrives.
 * getLoaderContents reads every survey session into mCursor, and the default SurveyFactory turns
 * them into SurveyInfo rows. createListAdapter wraps those rows in a SurveyRowArrayAdapter, and
 * onLoaderFinish installs it with an empty-state message and the click listener. The receiver is
 * registered in onStart and unregistered in onStop, and onDestroy invalidates each SurveyInfo the
 * adapter still holds.
 */
package com.dralatix.conference.survey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.survey.adapter.SurveyRowArrayAdapter;
import com.dralatix.conference.survey.details.SurveyFactory;
import com.dralatix.generic.loader.ArrayLoaderHelperImpl;
import com.dralatix.generic.loader.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.SurveySession;

import java.util.ArrayList;
import java.util.Iterator;

public class SurveysListFragment extends QMListLoaderFragment<QMArrayAdapter<?>, ArrayList<?>>{

    /**
     * Created once and then reused, so that registerBroadcastReceivers and
     * unregisterBroadcastReceivers pass the same object; unregisterReceiver needs the exact
     * instance that was registered.
     */
    private BroadcastReceiver mSurveyCacheCallbackReceiver;

    @Override
    protected int getRowLayout() {
        return R.layout.survey_row;
    }

    @Override
    public ArrayList<?> getLoaderContents() {
        // Clears the cursor from any earlier load before mCursor is reassigned.
        clearCursor();
        mCursor = SurveySession.getAllSurveySessions();
        return SurveyFactory.defaultFactory(mContext, null).getSurveyInfo(mCursor);
    }

    @Override
    protected LoaderAdapterHelper<QMArrayAdapter<?>, ArrayList<?>> getLoaderHelper() {
        return new ArrayLoaderHelperImpl<>();
    }

    @Override
    protected void onLoaderFinish(ArrayList<?> data) {
        // The label is a format string with a string-resource fallback; L.format fills it with the
        // title of the component named "Surveys".
        String emptyMessage = L.getString(mContext, L.LABEL_EMPTY_SURVEYS_TITLE, R.string.Component_emptyMessage);
        String title = (QMComponent.getComponentByName("Surveys")).getTitle();
        setListAdapter(mLoaderHelper.getAdapter(), R.drawable.bg_surveys, L.format(emptyMessage, title), "");
        // The listener is attached after the adapter is set, so taps are only handled once data
        // has loaded.
        mListView.setOnItemClickListener(getOnItemClickListener());
        goToListViewPosition();
    }

    @Override
    protected QMArrayAdapter<?> createListAdapter(ArrayList<?> data) {
        return new SurveyRowArrayAdapter(mContext, getRowLayout(), data);
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                    View view, int position, long id) {

                Bundle bundle = new Bundle();
            		// The position indexes the adapter's list directly, which holds only if every
            		// item is a SurveyInfo and the list has no header rows that would shift
            		// positions.
            		SurveyFactory.SurveyInfo surveyInfo = (SurveyFactory.SurveyInfo) ((QMArrayAdapter<?>) mLoaderHelper.getAdapter()).getList().get(position);
            		SurveySession surveySession = surveyInfo.getSurveySession();

                // When a component is attached, its name is passed on under the analytics override
                // key.
                if(qComponent != null){
                    bundle.putString("component_name_analytics_override", qComponent.getName());
                }

                // The details screen finds the session by this database id under the key "ID".
                bundle.putLong("ID", surveySession.getId());
                // Completed surveys are not opened again
                if(!surveySession.isCompleted("")){
                    launchDetailsActivity(bundle, "SurveyDetails");
                }
            }
        };
    }

    @Override
    protected void styleViews() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both null checks cover a fragment destroyed before any load finished, when there is no
        // helper or adapter yet.
        if(mLoaderHelper != null) {
            if(mLoaderHelper.getAdapter() != null)  {
                Iterator<?> it = mLoaderHelper.getAdapter().getList().iterator();
                while (it.hasNext()) {
                    SurveyFactory.SurveyInfo surveyInfo = (SurveyFactory.SurveyInfo)it.next();
                    surveyInfo.invalidate();
                }
            }
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop keeps the two calls paired, so
        // unregisterReceiver is not called for a receiver that was never registered.
        registerBroadcastReceivers();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        unregisterBroadcastReceivers();
    }
    
    protected void registerBroadcastReceivers(){
      IntentFilter filter = new IntentFilter();
      // Only broadcasts with exactly this action reach the receiver.
      filter.addAction("com.dralatix.callback.SurveyCallbackReceiver");
      mContext.registerReceiver(getSurveyCacheCallbackBroadcastReceiver(), filter);
    }
    
    protected void unregisterBroadcastReceivers(){
        mContext.unregisterReceiver(getSurveyCacheCallbackBroadcastReceiver());
    }
    
    protected BroadcastReceiver getSurveyCacheCallbackBroadcastReceiver(){
      if(mSurveyCacheCallbackReceiver == null){
          mSurveyCacheCallbackReceiver = new BroadcastReceiver() {
  
              @Override
              public void onReceive(Context context, Intent intent) {
                  
                  // A Handler created without a looper binds to the thread running onReceive,
                  // which is the main thread for a receiver registered through a Context without a
                  // handler, so notifyDataSetChanged runs on the UI thread.
                  Handler handler = new Handler(); 
                  handler.postDelayed(new Runnable() { 
                       @Override
                       public void run() { 
                           
                           // The adapter is read when the runnable fires, not when the broadcast
                           // arrives; the rows are only redrawn from the existing list, with no
                           // new load.
                           BaseAdapter adapter = (BaseAdapter)mLoaderHelper.getAdapter();
                           if(adapter != null) {
                               adapter.notifyDataSetChanged();
                           }
                       } 
                  }, 500L); 
              }
          };
      }
      return mSurveyCacheCallbackReceiver;
    }
}
