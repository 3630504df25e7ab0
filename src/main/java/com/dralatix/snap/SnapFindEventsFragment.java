/*
 * Shows a searchable list of snap events read from the local database and sends download requests
 * to the host activity. update() starts a network fetch through SnapFactory, which stores the
 * events, and the callback then calls refresh() on the UI thread. bindContents queries the table,
 * with or without the current filter string, and rebuilds the header adapter. Typing in the search
 * field runs the adapter's Filter. That Filter runs a new query on the typed text and refills the
 * adapter with the result. The host activity must implement SnapEventDownloadListener, which
 * receives an app id when a row's action button is pressed.
 */
package com.dralatix.snap;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMListFragment;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.SnapEvent;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.module.SnapModule;

import java.util.ArrayList;
import java.util.Iterator;

public class SnapFindEventsFragment extends QMListFragment implements SnapFactory.SnapFactoryGetSnapEventsCallback {
    private static final String TAG = SnapFindEventsFragment.class.getName();
    
    private TextView mLoadingTv;
    private ListView mListView;
    private SnapEventHeaderAdapter mAdapter;
    private SnapFactory mFactory;
    /**
     * The cursor that backs the adapter. bindContents closes the old one before each new query,
     * and onDestroy closes the last one.
     */
    private Cursor mCursor;

    private EditText mSearchEditText;
        
    private Handler mHandlerFilter = null;
    /**
     * The search text from the last handler message. When it is null or blank, bindContents lists
     * every event.
     */
    private String mFilter = null;
    private ViewGroup loadingViewGroup = null;

    public static SnapFindEventsFragment newInstance() {
        SnapFindEventsFragment frag = new SnapFindEventsFragment();
        return frag;
    }
    @Override
    protected int getFragmentLayout() {
        return R.layout.snap_search;
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is retained across configuration changes, so the factory, handler and
		// cursor stay; the views are rebuilt in onCreateView.
		setRetainInstance(true);
	}

	public interface SnapEventDownloadListener {
        public void downloadSnapEvent(String appId, String password);
    }
    
    private SnapEventDownloadListener mSnapEventDownloadListener;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Any activity that does not implement the listener fails here. The cast exception is
            // turned into an IllegalArgumentException that names the activity class.
            mSnapEventDownloadListener = (SnapEventDownloadListener) activity;
        } catch (Exception e) {
            throw new IllegalArgumentException(activity.getClass().getSimpleName()
                    + " must implemenet "
                    + SnapEventDownloadListener.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        // The filter is reset on each view creation, so a rebuilt view starts with no search.
        mFilter = null;
        // A message's obj becomes the filter string, and the list is rebuilt without animation.
        // The handler is passed to the adapter in bindContents.
        mHandlerFilter = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                mFilter = msg.obj.toString();
                bindContents(false);
            }
        };
        // Only the events callback is given. Info replies and dialog clicks from this factory have
        // no listener.
        mFactory = new SnapFactory(mContext, this, null, null);
        mSearchEditText = (EditText)mView.findViewById(R.id.search_editText);
        mSearchEditText.setHint(L.getString(mContext, 
                L.LABEL_SNAP_FIND_EVENTS, 
                R.string.SNAP_SEARCH_HINT));

        mListView = (ListView)mView.findViewById(R.id.listView);
        loadingViewGroup = (ViewGroup) mView.findViewById(R.id.loader_viewgroup);
        mLoadingTv = (TextView) mView.findViewById(R.id.progressBarTV);
        mLoadingTv.setText(L.getString(mContext, 
                L.ALERT_LOADING_MESSAGE, 
                R.string.LABEL_LOADING));

        mListView.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a scroll started by touch hides the keyboard, and only on phones. Row
                // animation is also turned off, so rows do not animate while scrolling.
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    if(!ActivityUtility.isDeviceTablet()){
                        TextUtility.hideKeyboardFromTextView(mSearchEditText);
                    }               
                    if(mAdapter!=null){
                        mAdapter.setShouldAnimate(false);
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { 
                // do nothing
            }
        });
        mSearchEditText.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                // do nothing
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(mAdapter!=null){
                    // Filtering is skipped when no characters are removed or added. For example,
                    // setText("") on an empty field gives before == 0 and count == 0.
                    if (before != 0 || count != 0) {
                        mAdapter.setShouldAnimate(false);
                        mAdapter.getFilter().filter(s);
                    }   
                }
            }
        });
        
        // Returning true consumes every touch that reaches the root view, so it does not pass
        // through to views behind this fragment.
        mView.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }});
        
        return mView;
    }

    @Override
    public void refresh() {
        super.refresh();
        // The hint and loading text are set again so they follow a change of language.
        mSearchEditText.setHint(L.getString(mContext, 
                L.LABEL_SNAP_FIND_EVENTS, 
                R.string.SNAP_SEARCH_HINT));

        mLoadingTv.setText(L.getString(mContext, 
                L.ALERT_LOADING_MESSAGE, 
                R.string.LABEL_LOADING));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    protected void bindListViewContents(int layout) {}
    
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // The cursor is nulled after closing, so a later close does not act on the closed cursor.
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
        super.onDestroy();
    }
    
    public void hideSearch() {
        // Clearing the text goes through onTextChanged, which filters again only if the field was
        // not already empty.
        mSearchEditText.setText("");   
        TextUtility.hideKeyboardFromTextView(mSearchEditText);
    }
    
    public void update() {
        // Clearing the search first means the reply is not shown through an old filter.
        mSearchEditText.setText("");   
            // Offline, nothing is fetched and no toast or loader is shown.
            if (ActivityUtility.isOnlineForAction(mContext)) {
                SnapModule.getSnapEvents(mFactory.getSnapEventsWebService());
                TextUtility.showToast(mContext, L.getString(mContext, L.ALERT_CONNECTING, R.string.ALERT_CONNECTING));

                // The loader covers the list only when nothing is shown yet. An existing list
                // stays visible while the fetch runs.
                if ((mAdapter == null) || mAdapter.isEmpty()) {
                    loadingViewGroup.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.INVISIBLE);
                }         
            }
    }
    
    /**
     * Each call makes a new adapter from a new cursor, so the click and action callbacks and the
     * search Filter are attached again each time.
     */
    private void bindContents(boolean shouldAnimate) {
    	loadingViewGroup.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    	boolean hasFilter;
        if (mCursor != null) {
            mCursor.close();
        }
        // A filter of only spaces counts as no filter, so the full list is queried.
        if((mFilter!=null) && !TextUtils.isEmpty(mFilter.trim())){
            hasFilter = true;
        }else{
            hasFilter = false;
        }
        if(hasFilter){
            mCursor = SnapEvent.getSnapEvents(mFilter);
        }else{
            mCursor = SnapEvent.getSnapEvents();
        }
        final String title = L.getString(L.LABEL_NO_EVENTS_AVAILABLE_NOW, mContext.getString(R.string.LABEL_NO_EVENTS_AVAILABLE_NOW));  
        final String subText = "";
        
        ArrayList<Object> list = null;
        try {
			 // If the header list cannot be built, the exception is printed and a null list goes
			 // to the adapter.
			 list = SnapEvent.getSnapEventAndHeaders(
			        mCursor, 
			        "", 
			        0);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
        
        mAdapter = new SnapEventHeaderAdapter(mContext, 
                R.layout.snap_row, 
                list, 
                true, 
                SnapEvent.class, 
                getSnapActionClickCallback(),
                mHandlerFilter,
                shouldAnimate,
                null);

        mAdapter.setShowArrow(true);
        mAdapter.setShowDetails(true);

        
        // The custom Filter replaces the adapter's own, so typed text is run as a database query,
        // not matched against the loaded rows.
        mAdapter.setFilter(getSearchFilter());
        int drawable = R.drawable.bg_master_app;
        // The title is the localized "no events" text, with an empty subtext, passed along with
        // the background drawable.
        setListAdapter(mAdapter, drawable, title, subText);
        mListView.setOnItemClickListener(getOnItemClickListener());
    }
    
	@Override
	protected void bindContents() {
        // A rebind from the base class never animates.
        boolean shouldAnimate = false;
        bindContents(shouldAnimate);
	}
	
    private SnapEventHeaderAdapter.SnapActionClickCallback getSnapActionClickCallback() {

        return new SnapEventHeaderAdapter.SnapActionClickCallback(){
            @Override
            public void onActionButtonClick(long id) {
                // The row id is looked up as a SnapEvent, and its appID is passed on with an empty
                // password.
                SnapEvent sEvent = new SnapEvent(id);
                // call download service here
                mSnapEventDownloadListener.downloadSnapEvent(sEvent.getString("appID"), "");
                // The SnapEvent record is invalidated right after its app id is read.
                sEvent.invalidate();
            }
        };
    }
	
	public void hideContents() {
		mListView.setAdapter(null);
	}
	
    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Gets the row view for the clicked position, reusing the clicked view, so the
                // adapter can expand or collapse the description inside it.
                ViewGroup vg = (ViewGroup) mListView.getAdapter().getView(position, view, mListView);
                SnapEventHeaderAdapter adap = (SnapEventHeaderAdapter) mListView.getAdapter();
                adap.toggleDescription(position, vg);
                
                SnapEvent event = new SnapEvent(id);
                // Analytics is reported only when a SnapEvent with that row id exists.
                if(event.exists()) {
                    reportAnalytics("details:primary", event.getAppId());
                }
                event.invalidate();
            }
        };
    }
    
    @Override
    protected void styleViews() {}

    @Override
    public void getEventsDidFinishWithLists(ArrayList<? extends ActiveRecord> lists, Bundle bundle) {
       // The web service may call back off the main thread, so the refresh is posted to the UI
       // thread.
       runOnUiThread(new Runnable(){
            @Override
            public void run() {
                refresh();
            }
        });
    }
    
    @Override
    public void getEventsDidFailWithMessage(final String error, Bundle bundle) {
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                // A failure hides the loader and shows the error as a toast, then refreshes anyway
                // so any stored events stay listed.
                loadingViewGroup.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);

                TextUtility.showToast(mContext, error);
                refresh();
            }
        });
    }
    private Filter getSearchFilter(){
        return new Filter(){
            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // Android's Filter calls this on the UI thread with the list that performFiltering
                // built.
                @SuppressWarnings("unchecked")
                ArrayList<Object> resultingList = (ArrayList<Object>) results.values;

				// The results are copied first, then the adapter is cleared and refilled from the
				// copy, and is set on the list view again.
				ArrayList<Object> tempList = new ArrayList<Object>(resultingList);
    
                    mAdapter.clear();
                    Iterator<Object> iter = tempList.iterator();
                    while(iter.hasNext()){
                        Object qObj = iter.next();
                        mAdapter.add(qObj);
                    }            
     
                    mAdapter.notifyDataSetChanged();
                    mListView.setAdapter(mAdapter);
                
            }
    
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
				Filter.FilterResults results = new Filter.FilterResults();
				ArrayList<Object> searchListItems = new ArrayList<Object>();
    
                Cursor cursor = SnapEvent.getSnapEvents(constraint.toString());
                try {
                    searchListItems = SnapEvent.getSnapEventAndHeaders(cursor,
                            "", 
                            0);
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Assign the data to the FilterResults
                results.values = searchListItems;
                results.count = searchListItems.size();
                return results;
            }
        };
    }
}
