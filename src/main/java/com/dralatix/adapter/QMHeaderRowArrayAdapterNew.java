/*
 * Backs a list that mixes section headers and data rows in ArrayAdapter's item store, with one row
 * layout for both kinds, so a subclass's bindViews must tell them apart through isHeader. Header
 * status decides clickability and item ids: headers are disabled and report id 0, while data rows
 * report their ActiveRecord _id. Items come either from a typed list or from a Hashtable flattened
 * into a Header for each non-empty key followed by that key's values. A separate sticky header
 * view is inflated from list_view_header and styled from QMDefaultStyleSheet.
 */
package com.dralatix.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.view.listview.sticky.StickyListHeadersAdapter;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.Header;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.model.SnapEvent;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.TextUtility;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class QMHeaderRowArrayAdapterNew<T> extends ArrayAdapter implements StickyListHeadersAdapter {
	

    @SuppressWarnings("unchecked")
	public QMHeaderRowArrayAdapterNew(Context context, int rowResourceId, ArrayList<T> list, boolean displayHeader, Class<? extends ActiveRecord> className, Handler handle) {
        super(context, rowResourceId, list);
        qList = list;
        qDisplayHeader = displayHeader;
        qObjectClass = className;
        qLayout = rowResourceId;
        mHandle = handle;
    }
    
    /**
     * Fills an empty adapter from contents. qList, qObjectClass and the handler stay null with
     * this constructor.
     */
    public QMHeaderRowArrayAdapterNew(Context context, int rowResourceId, Hashtable<String, Object> contents, boolean displayHeader) {
        super(context, rowResourceId);
        qDisplayHeader = displayHeader;
        qLayout = rowResourceId;
        addMapContentsToArrayAdapter(contents);
    }
    
    protected ArrayList<T> qList = null;
    private int qLayout = 0;
    private Filter arrayRowFilter = null;
    protected boolean qDisplayHeader = false;  // do you want headers for each section?
    protected Class qObjectClass;
    private QMFilter mFilter = null;
    private Handler mHandle = null;
    
    @SuppressWarnings("unchecked")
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
        // Only one row layout is used, so any recycled view can be rebound directly.
        if(row == null){
            row = inflater.inflate(qLayout, parent, false);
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

    protected RelativeLayout mRowRelativeLayout,mHeaderRelativeLayout;
    
    @Override
    public int getCount() {
        return super.getCount();
    }
    
    protected abstract void bindViews(View view, int position);
    
    /**
     * Returning false makes ListView check isEnabled for each position, so header rows can't be
     * clicked.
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
     * SnapEvent and MySnapEvent items are data rows without any reflection. Other items count as
     * headers only when they have a public boolean isHeader field set to true; if that lookup
     * throws, the failure is logged at debug level and the item is treated as a data row.
     */
    protected boolean isHeader(int position){
        Object obj = getItem(position);
        
        if(obj instanceof Header){
            return true;
        }
        if(obj instanceof SnapEvent){
        	return false;
        }
        if(obj instanceof MySnapEvent){
        	return false;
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
      * Data rows are cast to ActiveRecord and return their _id column. Headers, and rows whose
      * cast or lookup throws, return 0 after a debug log.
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
			 QL.with(this).d(e.getMessage(), e);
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
     * Every position reports id 0, so all positions share one header unless a subclass overrides
     * this.
     */
    @Override
    public long getHeaderId(int position) {
        return 0;
    }
    
    /**
     * Returns the list last given to the typed constructor or to setList, and null after the
     * Hashtable constructor.
     */
    public ArrayList<?> getList() {
		return qList;
	}
	public void setList(ArrayList<T> qList) {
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
