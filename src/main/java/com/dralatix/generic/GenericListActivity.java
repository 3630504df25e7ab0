/*
 * Shows the list items of the current component (qComponent) as rows with an optional icon and a
 * title, and opens the item that is tapped. onCreate reads the items into mItems and runs
 * setupActivity and setRowContentView only when that list exists. bindListViewContents builds a
 * GenericRowArrayAdapter and attaches the click listener. A tap calls launchComponent, which
 * either sends the user through the login screen with the row position in a bundle or starts the
 * item's class by name. After a successful login, onActivityResult calls launchComponent again
 * with the returned position.
 */
package com.dralatix.generic;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.login.LoginActivity;
import com.dralatix.conference.view.listview.sticky.StickyListHeadersAdapter;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.QMDetailComponent;
import com.dralatix.quickstart.configuration.QMListItem;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DrawableUtility;

import java.util.ArrayList;
import java.util.List;

public class GenericListActivity extends QMListActivity {
    
    private GenericRowArrayAdapter mArrayAdapter;
    private ArrayList<QMListItem> mItems;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view);
        
        mItems = qComponent.getListItems();
        
        // When the component defines no list items, only a debug message is shown and neither
        // setupActivity nor setRowContentView runs.
        if(mItems == null){
            ActivityUtility.showDebugMessage(this,  "No listItems found in application.xml");
        }else{ 
            setupActivity();
            setRowContentView(R.layout.generic_row);
        }
    }
    
    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        
        return new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mItems directly, because the adapter is built over that
                // same list and adds no header rows.
                launchComponent(position);
            }
        };
    }
    
    @Override
    protected void bindListViewContents(int layout) {
        // Both this adapter and its getView read mItems, so onCreate must assign the list before
        // rows are bound.
        mArrayAdapter = new GenericRowArrayAdapter(this, layout, mItems);
        mListView.setAdapter(mArrayAdapter);
        mListView.setOnItemClickListener(getItemClickListener());
    }
    
    @Override
    protected void bindContents() {
        //do nothing
    }
    
    @Override
    protected void styleViews() {
        //do nothing
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE is the request code launchComponent uses for the
        // login screen; the index extra it stored is expected back so the same item can be opened.
        if (requestCode == LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                
                // Only a result that carries the index extra reopens an item. The index is the row
                // position stored by launchComponent, so it has to still be valid in mItems.
                if (bundle != null && bundle.containsKey("com.dralatix.genericListActivity.listItemIndex")){
                    int listItemIndex = bundle.getInt("com.dralatix.genericListActivity.listItemIndex");
                    launchComponent(listItemIndex);
                }
            }
        }
    }
    
    /**
     * Opens the item at a row position. If the item requires login and no user is logged in, it
     * starts the LoginDetails screen for a result and puts the position in the bundle. Otherwise
     * it loads item.getClassName() with Class.forName and starts that activity with the component
     * index, position, title and, for detail components, the component type as detail_key.
     */
    private void launchComponent(int position){
        QMListItem item = mItems.get(position);
        if(item.isRequireLogin() && User.getUserLoggedIn() == false){
            Bundle bundle = new Bundle();
            bundle.putInt("com.dralatix.genericListActivity.listItemIndex", position);
            this.launchDetailsActivityForResult(this, bundle, "LoginDetails", LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE);
        }else{
            try {
                Intent intent = new Intent(this, Class.forName(item.getClassName()));
                Bundle bundle = new Bundle();
                bundle.putInt("component_index", super.getComponentIndex());
                bundle.putInt("list_item_index", position);
                bundle.putString("activity_title", item.getTitle());
                if(this.qComponent instanceof QMDetailComponent){
                    bundle.putString("detail_key", qComponent.getType());
                }
                intent.putExtras(bundle);
                startActivity(intent);
                
            } catch (ClassNotFoundException e) {
                // A class name that cannot be loaded only produces a debug message; nothing is
                // started.
                ActivityUtility.showDebugMessage(this, "Class not found exception: ");
            }
        }
    }
    
    
    /**
     * Row adapter that looks up each item in mItems by position. Its sticky-header methods return
     * no header view and id 0 for every row, so all rows fall into one header group.
     */
    public class GenericRowArrayAdapter extends ArrayAdapter<QMListItem> implements StickyListHeadersAdapter{
        
        private int mLayout;
        
        public GenericRowArrayAdapter(Context context, int layout, List<QMListItem> objects) {
            super(context, layout, objects);
            mLayout = layout;
        }
        
        @Override
        public View getView(int position, View row, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // A recycled row is reused when one is offered; the stored layout is inflated only
            // when none exists.
            if (row == null) {
                row = inflater.inflate(mLayout, parent, false);
            }
            
            QMListItem item = mItems.get(position);
            
            ImageView iv = (ImageView)row.findViewById(R.id.generic_image);
            TextView tv = (TextView)row.findViewById(R.id.generic_text);
            Drawable d = DrawableUtility.getDrawable(getContext(), item.getIcon());
            try {
                // With no drawable for the item's icon, the image is hidden so the row shows just
                // the title.
                if(d != null){
                    iv.setImageDrawable(d);
                    iv.setVisibility(View.VISIBLE);
                }else{
                    iv.setVisibility(View.GONE);
                }
                tv.setText(item.getTitle());
                tv.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
            } catch (Resources.NotFoundException e) {
                // a missing resource leaves the row as it is
            }
            return row;
        }
        
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            return null;
        }
        
        @Override
        public long getHeaderId(int position) {
            return 0;
        }
    }
    
    /**
     * Uses the same analytics view key as GenericListFragment.
     */
    @Override
    protected String getAnalyticsViewKey() {
        return "details:primary";
    }
    
}
