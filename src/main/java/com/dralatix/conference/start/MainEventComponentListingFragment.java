/*
 * Shows the configured components as a drawer-style list and reports taps to the host activity.
 * onAttach requires the activity to implement MainEventComponentListingListener. Each bind builds
 * DrawerItem rows from QMComponent, leaving out invisible and certain named components, and feeds
 * them to a single MainDrawerMenuAdapter. The adapter keeps the selected row, which changes on a
 * tap, on a MSG_MAIN_DRAWER_ITEM_SELECTED observer message carrying a component index, or through
 * goToListViewPosition. A broadcast receiver built in setupFragment is registered between onStart
 * and onStop and redraws the adapter when a database update completes.
 */
package com.dralatix.conference.start;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.start.adapter.DrawerItem;
import com.dralatix.conference.start.adapter.MainDrawerMenuAdapter;
import com.dralatix.qmactivity.QMListFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BitmapDrawableUtility;

import java.util.ArrayList;

public class MainEventComponentListingFragment extends QMListFragment  {

    /**
     * Created in setupFragment and registered with mContext only between onStart and onStop. On
     * the update-completed action it redraws the current rows without rebuilding them.
     */
    protected BroadcastReceiver mAppXMLDownloadBroadcastReceiver;
    private IntentFilter mAppXMLUpdateFilter;
    /**
     * The attached activity, set in onAttach; taps are forwarded only while it is non-null.
     */
    private MainEventComponentListingListener mListListener;

    /**
     * Rows from the latest bind. The adapter is given this same list, so a tapped position indexes
     * both.
     */
    private ArrayList<DrawerItem> mListOfDrawerItems;
    private MainDrawerMenuAdapter mMenuDrawerAdapter;


    /**
     * Host activities must implement this; onAttach rejects any other activity.
     */
    public static interface MainEventComponentListingListener {
        /**
         * The interface's fully qualified class name, used in the error message onAttach throws.
         */
        public static final String TAG = MainEventComponentListingListener.class.getName();
        public void onComponentListingItemClicked(Object obj, int position);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A failed cast becomes an IllegalArgumentException naming the activity's tag and the
        // interface, so attaching fails at once instead of on the first tap.
        try {
            mListListener = (MainEventComponentListingListener) activity;
        } catch (Exception e) {
            throw new IllegalArgumentException(ActivityUtility.getObjectTag(activity) +
                    " must implement " + MainEventComponentListingListener.TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mListView.setFastScrollEnabled(false);
        mListView.setFadingEdgeLength(0);
            // setupFragment runs here, before onStart, so the receiver and filter exist when
            // onStart registers them.
            setupFragment(mView);
            refresh();
        return mView;
    }

    @Override
    protected void setupFragment(View view){
        super.setupFragment(view);

        mAppXMLUpdateFilter = new IntentFilter("com.dralatix.quickstart.database.xmlUpdated");
        mAppXMLUpdateFilter.addAction("com.dralatix.quickstart.database.updateCompleted");
        mAppXMLDownloadBroadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent){
                String action = intent.getAction();
                if(action.equals("com.dralatix.quickstart.database.xmlUpdated")){
                }else if(action.equals("com.dralatix.quickstart.database.updateCompleted")) {
                    // The adapter is created on the first bind, so a broadcast that arrives
                    // earlier is ignored. notifyDataSetChanged redraws the existing rows and does
                    // not re-run getDrawerItems.
                    if(mMenuDrawerAdapter != null) {
                        mMenuDrawerAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
    }

    protected void goToListViewPosition(final int selectedPosition) {
        // Posted to the list view, so the selection is applied later on the UI thread, after work
        // already queued there; the adapter must exist by then.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                mMenuDrawerAdapter.setSelectedPosition(selectedPosition);
            }
        });

        goToListViewPosition();
    }
    @Override
	protected void bindListViewContents(int layout){


        // Rebuilt from QMComponent on every bind, so components that have become visible or hidden
        // show up on the next bind.
        mListOfDrawerItems = getDrawerItems();


        // The adapter is created on the first bind only. Later binds reuse it with the new rows.
        if(mMenuDrawerAdapter == null ) {
            mMenuDrawerAdapter = new MainDrawerMenuAdapter(mContext, R.layout.menu_drawer_row, mListOfDrawerItems);
        } else {
            mMenuDrawerAdapter.setList(mListOfDrawerItems);
        }

        //remove background of root view
        mView.setBackgroundColor(Color.TRANSPARENT);

        //set a nice divider based on the menu background color
        int complementaryColor = BitmapDrawableUtility.
                getPressedColor(QMDefaultStyleSheet.getNavigationBackgroundColor());

        // The divider color is BitmapDrawableUtility.getPressedColor applied to the navigation
        // background color. Its height is 1 passed through ActivityUtility.convertDipToPx.
        mListView.setDivider(new ColorDrawable(complementaryColor));
        mListView.setDividerHeight((int) ActivityUtility.convertDipToPx(mContext, 1));
        // The adapter is handed both to the list view directly and to the superclass's
        // setListAdapter along with a message string.
        mListView.setAdapter(mMenuDrawerAdapter);

        setListAdapter(mMenuDrawerAdapter,"Check back later!");
        mListView.setOnItemClickListener(getOnItemClickListener());

    }


	@Override
	protected void styleViews() {
	}

    @Override
    protected int getFragmentLayout() {
        return R.layout.list_view;
    }

    @Override
    protected int getRowLayout() {
        return R.layout.menu_drawer_row;
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(mListListener != null) {
                    // The selection is stored before the listener runs, and
                    // notifyDataSetInvalidated makes the list rebind its rows with the new
                    // selected position.
                    mMenuDrawerAdapter.setSelectedPosition(position);
                    mMenuDrawerAdapter.notifyDataSetInvalidated();
                    // position comes from the list view and indexes mListOfDrawerItems, the same
                    // list the adapter was last given.
                    Object obj = mListOfDrawerItems.get(position);
                    mListListener.onComponentListingItemClicked(obj, position);
                }
            }
        };
    }
    /**
     * Rows keep QMComponent index order and skip invisible components, names containing
     * AddRemoveMySchedule or Collateral, and titles containing COMPONENT NAME. For example, with
     * five components where index 1 is invisible and index 3 is named Collateral, rows 0, 1 and 2
     * hold components 0, 2 and 4.
     */
    private ArrayList<DrawerItem> getDrawerItems (){
        int compsSize = QMComponent.getComponentSize();
        ArrayList<DrawerItem> listOfDrawerItems = new ArrayList<DrawerItem>();

        for(int i = 0; i<compsSize; i++) {



            QMComponent comp = QMComponent.getComponentWithIndex(i);

            if(QMComponent.isComponentInvisible(comp) || comp.getName().contains("AddRemoveMySchedule") ||
                    comp.getName().contains("Collateral") || comp.getTitle().contains("COMPONENT NAME")) {
                continue;
            }

            DrawerItem di = new DrawerItem();
            di.setQMComponent(comp);
            listOfDrawerItems.add(di);

        }

        return listOfDrawerItems;
    }
    /**
     * Maps a component index to a row by rebuilding the filtered list and matching
     * getComponentIndex. With rows holding components whose indexes are 0, 2 and 4, index 4
     * selects row 2. An index that was filtered out or is absent leaves newPosition at -1, which
     * is passed to the adapter unchanged.
     */
    private void onDrawerItemSelected(int componentIndex) {

        // No selection is made before the first bind or while there are no rows.
        if(mMenuDrawerAdapter == null || mMenuDrawerAdapter.isEmpty()) {
            return;
        }

        ArrayList<DrawerItem> listOfDrawerItems = getDrawerItems();
        int newPosition = -1;


        for( int i = 0; i < listOfDrawerItems.size(); i++) {
            DrawerItem item = listOfDrawerItems.get(i);
            QMComponent qComponent = item.getQMComponent();

            if(qComponent != null ) {
                if( qComponent.getComponentIndex() == componentIndex) {
                    newPosition = i;
                    break;
                }
            }

        }

        mMenuDrawerAdapter.setSelectedPosition(newPosition);
        mMenuDrawerAdapter.notifyDataSetInvalidated();

    }
    @Override
    protected boolean handleObserverMessage(Message msg) {
        boolean returnValue = false;
        switch (msg.what) {
            // MSG_MAIN_DRAWER_ITEM_SELECTED carries an Integer component index in obj. All other
            // codes go to the superclass.
            case MainDrawerActivity.MSG_MAIN_DRAWER_ITEM_SELECTED:
                Integer componentIndex = (Integer) msg.obj;
                onDrawerItemSelected(componentIndex);
                returnValue = true;
                break;
            default:
                returnValue = super.handleObserverMessage(msg);
                break;
        }
        return returnValue;
    }

    @Override
    public void onStart() {
		super.onStart();
        // Paired with the unregister in onStop, so broadcasts reach the adapter only while the
        // fragment is started.
        mContext.registerReceiver(mAppXMLDownloadBroadcastReceiver, mAppXMLUpdateFilter);
	}
	
	@Override
	public void onStop() {
		super.onStop();
        mContext.unregisterReceiver(mAppXMLDownloadBroadcastReceiver);
	}
}
