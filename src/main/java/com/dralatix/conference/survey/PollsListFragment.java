/*
 * Loader-backed fragment that lists all poll sessions. getLoaderContents queries every poll
 * session and converts the cursor into SurveyInfo rows with SurveyFactory. createListAdapter wraps
 * those rows in a SurveyRowArrayAdapter, and onLoaderFinish installs it with an empty-list message
 * taken from the "Polls" component, sets the click listener and calls goToListViewPosition.
 * Between onStart and onStop a receiver listens for the survey callback action and notifies the
 * adapter 500 ms later through one shared Handler. onDestroy invalidates every row's info.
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

public class PollsListFragment extends QMListLoaderFragment<QMArrayAdapter<?>, ArrayList<?>> {


    /**
     * Created once by its getter, so register and unregister act on the same instance.
     */
    private BroadcastReceiver mSurveyCacheCallbackReceiver;
    /**
     * Created on first use and shared by every delayed refresh.
     */
    private Handler mHandler;

    @Override
    protected int getRowLayout() {
        return R.layout.survey_row;
    }

    @Override
    public ArrayList<?> getLoaderContents() {
        // mCursor is reassigned on every load, so clearCursor runs before the new query.
        clearCursor();
        mCursor = SurveySession.getAllPollSessions();
        SurveyFactory factory = SurveyFactory.defaultFactory(mContext, null);
        ArrayList<?> rowContents = factory.getSurveyInfo(mCursor);
        return rowContents;
    }

    @Override
    protected LoaderAdapterHelper<QMArrayAdapter<?>, ArrayList<?>> getLoaderHelper() {
        return new ArrayLoaderHelperImpl<>();
    }
    
    @Override
    protected void onLoaderFinish(ArrayList<?> loaderContents) {
        String title = L.getString(mContext, L.LABEL_EMPTY_POLLS_TITLE, R.string.Component_emptyMessage);
        // The title comes from the component named "Polls" rather than from qComponent, so that
        // component has to exist for this call to succeed.
        String compTitle = QMComponent.getComponentByName("Polls").getTitle();
        setListAdapter(mLoaderHelper.getAdapter(), R.drawable.bg_polls, L.format(title, compTitle), "");
        mListView.setOnItemClickListener(getOnItemClickListener());
        goToListViewPosition();
    }

    @Override
    protected QMArrayAdapter<?> createListAdapter(ArrayList<?> loaderContents) {
        return new SurveyRowArrayAdapter(mContext, getRowLayout(), loaderContents);   
    }

    
    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long longPos) {
                Bundle b = new Bundle();
                // position indexes the adapter's list directly, with no header offset applied.
                SurveyFactory.SurveyInfo surveyInfo = ((QMArrayAdapter<SurveyFactory.SurveyInfo>)mLoaderHelper.getAdapter()).getList().get(position);
                SurveySession link = surveyInfo.getSurveySession();
                // With no qComponent, the analytics override is simply left out of the bundle.
                if(qComponent != null){
                    b.putString("component_name_analytics_override", qComponent.getName());
                }
                b.putLong("ID", link.getId());
                // Completed sessions are not opened, so tapping them does nothing.
                if (!link.isCompleted("")){
                    launchDetailsActivity(b, "SurveyDetails");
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
        // Runs after super.onDestroy(); the adapter is null if the loader has not created it yet.
        QMArrayAdapter<SurveyFactory.SurveyInfo> adapter = (QMArrayAdapter<SurveyFactory.SurveyInfo>)mLoaderHelper.getAdapter();
        if(adapter != null) {
            for(SurveyFactory.SurveyInfo cur : adapter.getList()) {
                cur.invalidate();
            }
        }
       
    }

    @Override
    public void onStart() {
        super.onStart();
        registerBroadcastReceivers();
        
    }
    
    @Override
    public void onStop() {
        super.onStop();
        unregisterBroadcastReceivers();

    }
    
    
    protected void registerBroadcastReceivers() {
        
        // The action string must match the one used by ParentActivity so that both screens react
        // to the same broadcast.
        IntentFilter filter = new IntentFilter("com.dralatix.callback.SurveyCallbackReceiver");
        mContext.registerReceiver(getSurveyCacheCallbackBroadcastReceiver(), filter);
    }
    
    protected void unregisterBroadcastReceivers() {
        mContext.unregisterReceiver(getSurveyCacheCallbackBroadcastReceiver());
        
    }
    
    /**
     * Returns the receiver that notifies the adapter shortly after a survey cache callback.
     */
    protected BroadcastReceiver getSurveyCacheCallbackBroadcastReceiver() {
        if(mSurveyCacheCallbackReceiver == null) {
            mSurveyCacheCallbackReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    //wait before notifying the adapter of the change;
                    getHandler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // The adapter is read only when the delay ends, so the refresh uses
                            // whichever adapter exists at that moment and does nothing if there is
                            // none.
                            BaseAdapter adapter = mLoaderHelper.getAdapter();
                            if(adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }, 500);
                }
            };
        }
        return mSurveyCacheCallbackReceiver;
    }

    /**
     * Created on first call; a Handler built this way posts to the looper of the thread that
     * creates it.
     */
    protected Handler getHandler() {
        if(mHandler == null) {
            mHandler = new Handler();
        }
        return mHandler;
    }
    
}
