package com.dralatix.adapter;

import android.content.Context;
import android.graphics.Typeface;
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
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

/**
 * Base for flat lists. Subclasses fill rows in bindViews. Every header id is 0, so sticky headers
 * treat the whole list as one section.
 */
public abstract class QMArrayAdapter<T> extends ArrayAdapter  implements StickyListHeadersAdapter{

    
    public QMArrayAdapter(Context context, int rowResourceId, ArrayList<?> list) {
        super(context, rowResourceId, list);
        // qList keeps the same reference that was handed to the superclass.
        qList = list;
        qLayout = rowResourceId;
        mContext = context;
    }
    
    protected ArrayList<?> qList = null;
    private int qLayout = 0;
    private Filter arrayRowFilter = null;
    protected Class qObjectClass;
    protected Context mContext;
    
    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // A recycled row is reused as is. bindViews runs for every row, so it must reset
        // everything it sets, or old values show through.
        if(row == null){
            LayoutInflater inflater = LayoutInflater.from(getContext());
            row = inflater.inflate(qLayout, parent, false);
        }
        
        bindViews(row, position);
        return row;
    }
	
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
    	if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated with no parent, so the header layout's root layout params are not resolved
            // against the list.
            convertView = inflater.inflate(getHeaderViewLayoutResource(), null, false);
        }    
        bindHeaderViews(convertView, position);
    	return convertView;
    }	
	
	protected RelativeLayout mRowRelativeLayout;
	
	@Override
	public int getCount() {
	    return super.getCount();
	}
	
    protected abstract void bindViews(View view, int position);
    
    public void invalidateContents(){}
	@Override
	public boolean  areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	
	protected void bindHeaderViews(View view, int position){
        // The header layout must contain rowHeaderLayout and headerTextView. Otherwise
        // findViewById returns null and the next use throws.
        View mHeaderRowLayout = view.findViewById(R.id.rowHeaderLayout);
        TextView mHeaderText = (TextView)view.findViewById(R.id.headerTextView);
        mHeaderRowLayout.setVisibility(View.VISIBLE);
        mHeaderRowLayout.setBackgroundColor(QMDefaultStyleSheet.getBarTintColor());
        TextUtility.setTextStyle(mHeaderText, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getRowHeaderTextColor(), Typeface.BOLD);
        TextUtility.setText(mHeaderText, getHeaderViewText(position));
    }
	
	 @Override
	 public long getItemId(int position) {
		 // ActiveRecord items use their _id column as a stable id. Any other item falls back to
		 // its position, which shifts when rows are filtered or reordered.
		 Object obj = super.getItem(position);
		 if(obj instanceof ActiveRecord){
			 ActiveRecord ar = (ActiveRecord)obj;
			 return ar.getLong("_id");
		 }
		 else{
			 return position;
		 }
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
    protected String getHeaderViewText(int position) {
    	return null;
    }

    @Override
    public long getHeaderId(int position) {
    	// The same id for every position puts all rows under a single header.
    	return 0;
    }
    
    @SuppressWarnings("unchecked")
    public ArrayList<T> getList() {
		return (ArrayList<T>) qList;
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
	    // A filter set with setFilter takes precedence. Setting null returns to ArrayAdapter's
	    // default filter.
	    if(arrayRowFilter!=null) {
	        return arrayRowFilter;
	    }
	    return super.getFilter();
	}
    
}
