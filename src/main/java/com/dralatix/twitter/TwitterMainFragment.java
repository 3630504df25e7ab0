/*
 * Loads Twitter feed items from a TwitterDataSource on a background task and shows them through a
 * FeedItemAdapter in the list that QMListFragment provides. A load starts on every onStart and
 * again whenever a TwitterHelper.ACTION_LOGIN broadcast arrives while the fragment is started. The
 * receiver is registered in onStart and unregistered in onStop. mItems is shared by the loader,
 * the click listener and onDestroy. Each finished load cleans up the previous list before
 * replacing it, and onDestroy cleans up the last one.
 */
package com.dralatix.twitter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.activityFeed.FeedItem;
import com.dralatix.conference.activityFeed.adapter.FeedItemAdapter;
import com.dralatix.conference.activityFeed.dataSource.TwitterDataSource;
import com.dralatix.qmactivity.QMListFragment;

import java.util.ArrayList;

/**
 * The Twitter component: tweets with the event's hash tags as feed cards, or a card asking the
 * user to log in. Tapping a tweet opens it; the list reloads on every start and after a login.
 */
public class TwitterMainFragment extends QMListFragment {

    private TwitterDataSource mDataSource;
    /**
     * Starts as an empty list rather than null, so the first cleanup, an early click lookup or
     * onDestroy before any load always has a list to work on.
     */
    private ArrayList<FeedItem> mItems = new ArrayList<FeedItem>();
    private BroadcastReceiver mLoginReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataSource = new TwitterDataSource(false, mContext);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new receiver is made on each start because onStop unregisters the previous one; the
        // field always holds the one from the latest onStart.
        mLoginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
            }
        };
        // Registered and unregistered on the same mContext; unregistering a receiver that was
        // never registered would throw IllegalArgumentException, so onStop relies on this running
        // first.
        mContext.registerReceiver(mLoginReceiver, new IntentFilter(TwitterHelper.ACTION_LOGIN));
        refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        mContext.unregisterReceiver(mLoginReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the items of whichever list was loaded last.
        FeedItem.cleanupFeedItemList(mItems);
    }

    @Override
    protected int getRowLayout() {
        return R.layout.cards_row;
    }

    @Override
    protected void styleViews() {
    }

    @Override
    protected void bindListViewContents(final int layout) {
        showLoadingLayout();
        // Searching Twitter goes over the network, so it runs off the UI thread.
        new AsyncTask<Void, Void, ArrayList<FeedItem>>() {
            @Override
            protected ArrayList<FeedItem> doInBackground(Void... params) {
                return mDataSource.getItems();
            }

            @Override
            protected void onPostExecute(ArrayList<FeedItem> items) {
                // The old list is cleaned up before the reference is replaced, otherwise nothing
                // would release its items.
                FeedItem.cleanupFeedItemList(mItems);
                mItems = items;
                // The adapter is built over the same list object as mItems, so a row's position is
                // also its index in mItems.
                setListAdapter(new FeedItemAdapter(mContext, layout, mItems, null), "No tweets available");
                mListView.setOnItemClickListener(getOnItemClickListener());
            }
        }.execute();
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each feed item decides for itself what a tap does.
                mItems.get(position).onItemClick(mContext);
            }
        };
    }
}
