/*
 * Backs a list that mixes section headers and data rows in ArrayAdapter's single item store, with
 * subclasses filling each row in bindViews. An item counts as a header when it is a Header, or
 * when it has a public boolean isHeader field set to true. That test decides which layout getView
 * inflates, which positions are clickable and which ids getItemId returns. Items come either from
 * a list passed in or from a Hashtable that is flattened so each non-empty key becomes a Header
 * followed by its values. A separate sticky header view is built from list_view_header.
 */
package com.dralatix.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.view.listview.sticky.StickyListHeadersAdapter;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.Header;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.TextUtility;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class QMHeaderRowArrayAdapter<T> extends ArrayAdapter implements StickyListHeadersAdapter {

    private static String TAG = QMHeaderRowArrayAdapter.class.getName();
    
    /**
     * The list becomes ArrayAdapter's item store and is also kept in qList. qListView and mContext
     * stay null with this constructor.
     */
    public QMHeaderRowArrayAdapter(Context context, int rowResourceId, int rowHeaderResourceId, ArrayList<?> list, boolean displayHeader, Class className) {
        super(context, rowResourceId, list);
        qList = list;
        qDisplayHeader = displayHeader;
        qObjectClass = className;
        qRowHeaderLayout = rowHeaderResourceId;
        qLayout = rowResourceId;
    }
    
    public QMHeaderRowArrayAdapter(Context context, int rowResourceId, int rowHeaderResourceId, ArrayList<?> list, boolean displayHeader, Class className, ListView lv) {
        super(context, rowResourceId, list);
        qList = list;
        qDisplayHeader = displayHeader;
        qListView = lv;
        qObjectClass = className;
        qRowHeaderLayout = rowHeaderResourceId;
        qLayout = rowResourceId;
        mContext = context;
    }
    
    /**
     * Starts with an empty item store and fills it from contents. qList and qObjectClass stay
     * null, so getList returns null for adapters built this way.
     */
    public QMHeaderRowArrayAdapter(Context context, int rowResourceId, int rowHeaderResourceId, Hashtable<String, Object> contents, boolean displayHeader, ListView lv) {
        super(context, rowResourceId);
        qDisplayHeader = displayHeader;
        qListView = lv;
        qRowHeaderLayout = rowHeaderResourceId;
        qLayout = rowResourceId;
        mContext = context;
        addMapContentsToArrayAdapter(contents);
    }
    
    protected ArrayList<?> qList = null;
    private int qLayout = 0;
    private Filter arrayRowFilter = null;
    protected boolean qDisplayHeader = false;  // do you want headers for each section?
    protected Class qObjectClass;
    private int qRowHeaderLayout = 0;
    protected ListView qListView = null;
    protected Context mContext;
    
    /**
     * For each key whose value is a non-empty ArrayList, adds one Header of type "primary" titled
     * with the key, then that key's values in order; keys with empty lists add nothing. For
     * example, {"Mon": [a, b], "Tue": []} adds Header(Mon), a, b. Keys come in the Hashtable's
     * enumeration order, which is not sorted. A value that is not an ArrayList makes the cast
     * throw ClassCastException, and the (T) casts are unchecked.
     */
    public void addMapContentsToArrayAdapter(Hashtable<String, Object> contents){
        Enumeration<String> keys = contents.keys();
        while(keys.hasMoreElements()){
            String key = keys.nextElement();
            ArrayList<Object> values = (ArrayList<Object>) contents.get(key);
            if(values.size() > 0){
                Header header = new Header();
                header.setType("primary");
                header.setTitle(key);
                add((T)header);
                for(int i=0;i<values.size();i++){
                    add((T)values.get(i));
                }
            }
        }
    }
    
    @Override
    public View getView(int position, View row, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // When a separate header layout is set, a fresh view is inflated on every call and
        // recycled views are never reused, so a header view is never rebound as a data row or the
        // other way round.
        if(qRowHeaderLayout != 0){
            if(isHeader(position)){
                row = inflater.inflate(qRowHeaderLayout, parent, false);
            }
            else{
                row = inflater.inflate(qLayout, parent, false);
            }
        }
        else{
            // With a single layout, a recycled view is reused. Its two RelativeLayouts are looked
            // up into shared fields for bindViews to read; findViewById gives null for one the
            // layout lacks.
            if(row == null){
                row = inflater.inflate(qLayout, parent, false);
            }
            mRowRelativeLayout = (RelativeLayout) row.findViewById(R.id.rowRelativeLayout);
            mHeaderRelativeLayout = (RelativeLayout) row.findViewById(R.id.headerRelativeLayout);
        }
        
        bindViews(row, position);
        return row;
    }
    
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
    	if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(getHeaderViewLayoutResource(), null, false);
        }    
        bindHeaderViews(convertView, position);
    	return convertView;
    }

    /**
     * Overwritten by getView just before each bindViews call, so they refer only to the row being
     * bound at that moment.
     */
    protected RelativeLayout mRowRelativeLayout,mHeaderRelativeLayout;
    
    @Override
    public int getCount() {
        return super.getCount();
    }
    
    protected abstract void bindViews(View view, int position);
    
    /**
     * Returning false makes ListView check isEnabled for each position, which lets header rows be
     * unclickable.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isHeader(position);
    }

    /**
     * Any item other than a Header is checked through reflection for a public boolean field named
     * isHeader. If the field is missing or not a boolean, the lookup throws, the failure is logged
     * at debug level, and the item counts as a data row.
     */
    protected boolean isHeader(int position){
        Object obj = getItem(position);
        
        if(obj instanceof Header){
            return true;
        }
        else{
            boolean returnValue = false;
            try {
                Field field = obj.getClass().getField("isHeader");
                returnValue = (Boolean) field.getBoolean(obj);
            } 
            catch (Exception e) {
                QL.with(this).d(obj.getClass().getSimpleName() + "does not have field: isHeader",e);
            }
            
            return returnValue;
        }
    }
    
    protected void bindHeaderViews(View view, int position){
        View mHeaderRowLayout = view.findViewById(R.id.rowHeaderLayout);
        TextView mHeaderText = (TextView)view.findViewById(R.id.headerTextView);
        mHeaderRowLayout.setVisibility(View.VISIBLE);
        mHeaderRowLayout.setBackgroundColor(QMDefaultStyleSheet.getRowHeaderBackgroundColor());
        TextUtility.setTextStyle(mHeaderText, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getRowHeaderTextColor(), Typeface.BOLD);
        TextUtility.setText(mHeaderText, getHeaderViewText(position));
    }
    
     /**
      * Data rows return their record's _id. Headers return 0, and so does a row that is not an
      * ActiveRecord, because the failed cast is caught and logged as an error.
      */
     @Override
     public long getItemId(int position) {
        try {
        	if(!isHeader(position)){
        		Object obj = super.getItem(position);
        		 
        		ActiveRecord ar = (ActiveRecord)obj;
        		return ar.getLong("_id");
        	}
        	else{
        		QL.with(this).d("Header should not be clickable");
        	}
		} catch (Exception e) {
			 QL.with(this).e(e.getMessage(), e);
		}

        return 0;
     }
    
    /**
     * Override this and return the layout resource that you want to use as the header view. 
     * Note, that the header view MUST contain a header layout, and a textview with the resources defined in 
     * list_view_header.xml (i.e. rowHeaderLayout and headerTextView respectively) and the bindHeaderViews must be overridden to find the views in the
     * layout and style them appropriately.
     * @return int value that is the resource of the layout to be used as a view
     */
    protected int getHeaderViewLayoutResource(){
        return R.layout.list_view_header;
    }
    
    /**
     * Returns the String that represents the text to be set when getHeaderView is called
     * By default it returns null
     * @param position
     * @return String
     */
    protected String getHeaderViewText(int position){
        return null;
    }

    /**
     * Every position reports header id 0, so all items share one sticky header unless a subclass
     * overrides this.
     */
    @Override
    public long getHeaderId(int position) {
        return 0;
    }
    
    /**
     * Returns the list last given to a constructor or to setList, not a snapshot of the adapter's
     * current items.
     */
    public ArrayList<?> getList() {
		return qList;
	}
	public void setList(ArrayList<?> qList) {
		// The superclass serves getCount and getItem, so its items are replaced too. The new list
		// is copied first, as it may be the superclass's own list.
		ArrayList<Object> items = new ArrayList<Object>(qList);
		clear();
		addAll(items);
		this.qList = qList;
		notifyDataSetChanged();
	}
	
	public void setFilter(Filter qFilter) {
	    arrayRowFilter = qFilter;
	}
	@Override
	public Filter getFilter() {
	    // A non-null filter from setFilter is used in place of ArrayAdapter's built-in filter.
	    if(arrayRowFilter!=null) {
	        return arrayRowFilter;
	    }
	    return super.getFilter();
	}

}
