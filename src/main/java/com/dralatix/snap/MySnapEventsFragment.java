/*
 * Lists the user's saved events in a header-grouped list under a three-button menu (enter a key,
 * scan a code, find). User actions are handed to the host activity through
 * OnSnapEventActionListener. bindListViewContents reopens the MySnapEvent cursor, turns it into
 * header and event rows and installs a SnapEventHeaderAdapter. Download progress arrives through
 * updateMyEventProgress and is kept in the static mDownloading map, which the adapter reads back
 * through onCheckProgressStatus. The find button swaps the menu and list for the search container,
 * and any finger lift on the list swaps them back.
 */
package com.dralatix.snap;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.dralatix.adapter.QMHeaderRowArrayAdapterNew;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.qmactivity.QMListFragment;
import com.dralatix.qrcode.IntentIntegrator;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.model.SnapEvent;
import com.dralatix.quickstart.service.SnapEventDownloadService;
import com.dralatix.snap.dialogfragment.SnapErrorDialogFragment;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.NotificationUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.wrapper.TreeObserverWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the list's touch listener, the SnapFactory dialog callback and the adapter's progress
 * and action callbacks, so the factory and the adapter report back to this fragment.
 */
public class MySnapEventsFragment extends QMListFragment implements OnTouchListener, 
SnapFactory.OnFragmentDialogClickListener, SnapEventHeaderAdapter.SnapEventStatusListener, SnapEventHeaderAdapter.SnapActionClickCallback{

/**
 * Download progress per appId, shared by every instance. onCreate creates it only if it is missing,
 * so progress recorded before a new fragment is created is kept.
 */
public static HashMap<String, Integer> mDownloading = new HashMap<String, Integer>();
    
    /**
     * Prefix for the list's tag; each finished download sets the tag to this text plus the
     * counter, so the first gives "DONEDOWNLOADING 1" and the second "DONEDOWNLOADING 2".
     */
    private String AUTOMATION_PROGRESS_BAR_TAG = "DONEDOWNLOADING ";
    /**
     * Starts at 1 and grows by one for each progress report of 100, whichever event it belongs to.
     */
    private int snapEventCompleteCounter = 1;
	private SnapFactory mFactory;
	private Cursor mCursor;
	private LinearLayout mMenu;
	private View mViewListing;
	private LinearLayout mFragmentContainer;
	private ListView mListView;
	private LinearLayout mEnterKeyButton, mScanButton, mFindButton;
	private TextView mPinTV, mFindTV, mScanTV;
	private float mLastDragPoint = Float.MIN_VALUE;
	private SnapEventHeaderAdapter mAdapterHeaderAdapter;
	private OnSnapEventActionListener onSnapActionListener;
	private int mMenuHeight = 0;

	 public static MySnapEventsFragment newInstance() {
		 MySnapEventsFragment f = new MySnapEventsFragment();
		 return f;
	 }
	
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passes this fragment as the dialog listener, so dialogs shown by the factory report
		// dismissals to onDialogDismiss.
		mFactory = new SnapFactory(mContext, null, null, this);
		if (mDownloading == null)
			mDownloading = new HashMap<String, Integer>();
	}
	
	 
	 
	 @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view tree comes from the base class, and every id looked up below must exist in it.
		mView = super.onCreateView(inflater, container, savedInstanceState);
		
		mMenu = (LinearLayout)mView.findViewById(R.id.snap_menu);
		mViewListing = mView.findViewById(R.id.viewListing);
		mFragmentContainer = (LinearLayout)mView.findViewById(R.id.fargmentContainer);
		
		ViewTreeObserver vto = mMenu.getViewTreeObserver(); 
		// The menu's measured height is only known after a layout pass; the listener removes
		// itself on its first call, so mMenuHeight is set once and stays 0 until then.
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() { 
		    @Override
		    public void onGlobalLayout() { 
		        mMenuHeight = mMenu.getMeasuredHeight(); 
		        TreeObserverWrapper.removeOnGlobalLayoutListener(this, mMenu.getViewTreeObserver());
		    } 
		});

		
			
		 	mListView = (ListView)mView.findViewById(R.id.listView);
			mEnterKeyButton = (LinearLayout)mView.findViewById(R.id.pinLayout);
			mFindButton = (LinearLayout)mView.findViewById(R.id.FindLayout);
			mScanButton = (LinearLayout)mView.findViewById(R.id.scanLayout);
			mPinTV = (TextView)mView.findViewById(R.id.pinText);
			mFindTV = (TextView)mView.findViewById(R.id.findText);
			mScanTV = (TextView)mView.findViewById(R.id.scanText);
			
			
			mListView.setBackgroundResource(R.drawable.bg_master_app);
			mListView.setLongClickable(true);
			// This fragment's onTouch returns false, so the list still scrolls and gets item
			// clicks after the menu is reset.
			mListView.setOnTouchListener(this); 
			mEnterKeyButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					mFactory.showEnterPinDialog();
					if(onSnapActionListener!=null)
						onSnapActionListener.onEnterKeyClicked();
					reportAnalytics("details:secondary");
				}
			});
			
			mScanButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					IntentIntegrator.initiateScan(getActivity());
					reportAnalytics("details:tertiary");
				}
			});
			
			mFindButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
						if(onSnapActionListener!=null)
						onSnapActionListener.onSnapSearchClicked();
					// Shows the search container and hides both the menu and the list.
					clearArea(true);
					reportAnalytics("listing:primary");
				}
			});
			
			mListView.setOnItemClickListener(getOnItemClickListener());
			mListView.setOnItemLongClickListener(getOnItemLongClickListener());
		
		// Returning true consumes every touch on the root view, so touches on empty areas don't
		// reach views beneath this fragment.
		mView.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return true;
			}
			
		});
		return mView;

	}
	 
	 @Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			try {
				// The host activity must implement OnSnapEventActionListener; if it doesn't,
				// attaching fails with a ClassCastException.
				onSnapActionListener = (OnSnapEventActionListener) activity;

			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString() + " must implement OnSnapEventSelectedListener");
			} 
		}
	 
	
	 
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the list on every resume, so events added or removed while the fragment was
		// hidden are shown.
		refresh();
		
		super.reportAnalytics("listing:secondary");
	}
	
	@Override
	public void refresh() {
		super.refresh();
		// Assumes the list's adapter is a QMHeaderRowArrayAdapterNew; with no adapter set, this
		// throws a NullPointerException, and with another adapter type a ClassCastException.
		QMHeaderRowArrayAdapterNew<Object> adapter = (QMHeaderRowArrayAdapterNew<Object>) mListView.getAdapter();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected int getFragmentLayout() {
		return R.layout.snap_event;
	}

	@Override
	protected int getRowLayout() {
		return R.layout.snap_row;
	}

	@Override
	protected void styleViews() {

	}
	
	/**
	 * Brings back the menu and the list and hides the search container.
	 */
	public void resetControls() {
		clearArea(false);		
	}
	
	public void setTopMargin(int tm){
		// The cast requires the menu's parent to be a RelativeLayout; any other parent makes it
		// throw.
		LayoutParams param = (LayoutParams) mMenu.getLayoutParams();
		param.topMargin = tm;
		mMenu.setLayoutParams(param);
	}
	
	/**
	 * true shows only the search container; false shows the menu and the list and hides the search
	 * container.
	 */
	private void clearArea(boolean showSearch){
		if(showSearch){
			mMenu.setVisibility(View.GONE);
			mViewListing.setVisibility(View.GONE);
			mFragmentContainer.setVisibility(View.VISIBLE);
		}else{
			mMenu.setVisibility(View.VISIBLE);
			mViewListing.setVisibility(View.VISIBLE);
			mFragmentContainer.setVisibility(View.GONE);
		}
	}
	
	public boolean isSearchVisible(){
		// Returns false before the view exists, because the container is still null then.
		return mFragmentContainer != null && mFragmentContainer.getVisibility() == View.VISIBLE; 
	}

	@Override
	protected void bindListViewContents(int layout) {
		// Closes the previous cursor before replacing it, so repeated binds don't leave cursors
		// open.
		if (mCursor != null) {
			mCursor.close();
		}
		
		mCursor = MySnapEvent.getMySnapEvents();
		
		mPinTV.setText(L.getString(mContext, L.BUTTON_EVENT_ID, R.string.BUTTON_EVENT_ID));
		mFindTV.setText(L.getString(mContext, L.BUTTON_FIND, R.string.BUTTON_FIND));
		mScanTV.setText(L.getString(mContext, L.BUTTON_SCAN_A_CODE, R.string.SNAP_SCAN_EVENT_BUTTON));
		
		TextUtility.setTextColor(mPinTV, Color.WHITE);
		TextUtility.setTextColor(mFindTV, Color.WHITE);
		TextUtility.setTextColor(mScanTV, Color.WHITE);

    	String title = L.getString(getActivity(), L.LABEL_SNAP_NO_EVENTS, R.string.LABEL_NO_EVENTS);
    	String subText =L.getString(getActivity(), L.LABEL_SNAP_ADD_EVENTS, R.string.LABEL_ADD_EVENTS_ABOVE);
		
		// If the conversion throws, list stays null and that null is handed to the adapter.
		ArrayList<Object> list = null;

		try {
			list = MySnapEvent.getMySnapEventAndHeaders(mCursor, "", 0);
		} catch (NoSuchFieldException e) {
			QL.with(this).d("Failed to convert cursor to ArrayList - "+e.getMessage());
			e.printStackTrace();
		} 
		// The fragment serves as the adapter's status listener and action callback, so progress
		// lookups and action-button taps come back here.
		mAdapterHeaderAdapter= new SnapEventHeaderAdapter(mContext, getRowLayout(), list, true, SnapEvent.class, this, null, false, this);
		// Turns off the downloadability marker, the arrow and the details in every row.
		mAdapterHeaderAdapter.setShowDownloadibility(false);
		mAdapterHeaderAdapter.setShowArrow(false);
		mAdapterHeaderAdapter.setShowDetails(false);	
		
		// title and subText come from the no-events labels and go to the base class along with the
		// background.
		setListAdapter(mAdapterHeaderAdapter, R.drawable.bg_my_events, title, subText);

	}
	
	@Override
	protected OnItemClickListener getOnItemClickListener(){
		return new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any tap on a row dismisses the download service's notification.
				NotificationUtility.dismissNotification(view.getContext(), SnapEventDownloadService.NOTIFICATION_ID);
				
				MySnapEvent event = new MySnapEvent(id);
								
				// A ready event is launched through the host. An event that isn't ready shows the
				// download-failed message if its download failed, and otherwise the
				// database-download message.
				if(event.isReady()){
					launchSnapEvent(event);
				}else{
					if(event.failedToDownload()){
						ActivityUtility.showSmartToastMessage(mContext, L.getString(L.ALERT_SNAPAPP_EVENT_DOWNLOAD_FAIL_MESSAGE, getString(R.string.ALERT_SNAPAPP_EVENT_DOWNLOAD_FAIL_MESSAGE)));
					}else if(event.isReady() == false){
						ActivityUtility.showShortToastMessage(mContext, L.getString(L.ALERT_DATABASE_DOWNLOAD, getString(R.string.ALERT_DATABASE_DOWNLOAD)));
					}else{
						ActivityUtility.showSmartToastMessage(mContext, L.getString(L.ALERT_SNAPAPP_EVENT_DOWNLOAD_FAIL_MESSAGE, getString(R.string.ALERT_SNAPAPP_EVENT_DOWNLOAD_FAIL_MESSAGE)));	
					}
				}
				// Invalidates the event object made for this tap once it has been used.
				event.invalidate();
			}
		};
	}
	
	private OnItemLongClickListener getOnItemLongClickListener(){
		return new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final SnapEvent event = (SnapEvent) mAdapterHeaderAdapter.getItem(position);
				
				
				// Events that are available or failed get the delete dialog; events still
				// downloading get the cancel dialog.
				if(event.isAvailable() || event.failedToDownload()){
					mFactory.showDeleteEventDialog(event.getAppId());
					
				}else if(! event.isAvailable()){
					mFactory.showCancelDownloadDialog(new SnapErrorDialogFragment.OnButtonClickListener() {
					
					@Override
					public void onOkButtonClick() {
						// cancel download and update event
						if(onSnapActionListener!=null)
							onSnapActionListener.onShouldCancelSnapEventDownload();
						
						// Cancelling creates an empty file named failed in the event's database
						// folder; any error is logged and the list is refreshed anyway.
						String downloadPath = Database.getDbFolder(event.getAppId());
						
			            try{
				            //mark the download as failed
				            	File file = new File(downloadPath+"/failed");
				            	file.createNewFile();
			            }catch(Exception e){
			            	QL.with(this)
								.e("Couldn't cancel " + event.getString("name"), e);
			            }
			            
			            //ensure on the UI thread
			            	runOnUiThread(new Runnable() {
			            		@Override
			            		public void run() {
			            			mAdapterHeaderAdapter.notifyDataSetChanged();
			            		}
			            	});
							}
					
					@Override
					public void onCancelButtonClick() {} 
				});
				}
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		};
	}
	
	public void launchEvent(MySnapEvent sEvent){
		// A missing event is only logged; the activity is still finished with a result.
		if (!sEvent.exists()) {
			QL.with(this).d("MySnapEvent with appId "+sEvent.getId()+" doesn't exist");
		}
		sEvent.invalidate();
		
		if (mCursor != null) {
			mCursor.close();
		}
		
		// Puts the chosen flag into the activity's own intent and returns that intent as
		// RESULT_OK, so the activity that started it gets the flag when this one finishes.
		Bundle qBundle = new Bundle();
		qBundle.putBoolean(QMBundleKeys.APPLICATION_START_EVENT_CHOSEN, true);
		getActivity().getIntent().putExtras(qBundle);
		getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
		
		getActivity().finish();
	}
	
	/**
	 * Looks the event up by appId and goes through the same path as launchEvent(MySnapEvent).
	 */
	public void launchEvent(String appId){
		MySnapEvent sEvent = new MySnapEvent(appId);
		launchEvent(sEvent);
	}
	
	@Override
	public void onDestroy() {
		// Closes the last cursor opened by bindListViewContents before the fragment goes away.
		if (mCursor != null) {
			mCursor.close();
		}
		super.onDestroy();
	}
	
	/**
	 * Launching is left to the host; without a listener the tap does nothing.
	 */
	private void launchSnapEvent(MySnapEvent sEvent){
		if(onSnapActionListener!=null)
			onSnapActionListener.onMySnapEventLaunch(sEvent);
	}
	
	  /**
	   * An empty appId is only logged and is still used as a map key. Progress 40 for "A" stores
	   * A=40; a later 100 removes "A" and sets the list tag. The list is repainted either way.
	   */
	  public void updateMyEventProgress(int progress, String appId) {
	        if (TextUtils.isEmpty(appId)) {
	            QL.with(this).d("--------appId is empty");
	        }

	        if (progress == 100) {
	            mListView.setTag(AUTOMATION_PROGRESS_BAR_TAG + snapEventCompleteCounter);
	            snapEventCompleteCounter++;
	            mDownloading.remove(appId);
	        } else {
	            mDownloading.put(appId, progress);
	        }
	        QMHeaderRowArrayAdapterNew<Object> adapter = (QMHeaderRowArrayAdapterNew<Object>) mListView.getAdapter();
	        adapter.notifyDataSetChanged();
	    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any finger lift on the list resets the menu; returning false lets the list handle the
		// touch too.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			resetControls();
		}
		return false;
	}

	@Override
	public void onDialogDismiss(String tag) {
		 // Only the dialog tagged "deletedialog" refreshes the list; a null tag would throw here.
		 if (tag.equals("deletedialog")) {
	        	refresh();
	        }		
	}

	@Override
	public int onCheckProgressStatus(String appid) {
		// Returns -2 for any appId with no entry, which includes downloads that have reached 100
		// and been removed.
		int progress = -2;
		if(mDownloading.get(appid)!= null){
			progress = mDownloading.get(appid);
		}
		return progress;
	}

	@Override
	public void onActionButtonClick(long id) {
		// Loads the event by row id and starts its download through the host. The cast requires
		// the host to be a SnapMainFragmentActivity.
		SnapEvent sEvent = new SnapEvent(id);
		((SnapMainFragmentActivity)getActivity()).downloadSnapEvent(sEvent.getString("appID"), "");
		sEvent.invalidate();
	}

	/**
	 * Actions the host activity must handle; onAttach enforces that the activity implements it.
	 */
	public interface OnSnapEventActionListener{
		public void onEnterKeyClicked();
		public void onMySnapEventLaunch(MySnapEvent sEvent);
		public void onSnapSearchClicked();
		public void onShouldCancelSnapEventDownload();
	}
}
