package com.dralatix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.view.listview.sticky.StickyListHeadersAdapter;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.QMDetailComponent;
import com.dralatix.utility.TextUtility;

/**
 * Cursor-backed base adapter. Subclasses fill rows in bindContents, then apply styling in
 * styleContents.
 */
public abstract class QMCursorAdapter extends CursorAdapter implements StickyListHeadersAdapter{
	
    private Context mContext = null;
    private int mLayout;
    private LayoutInflater mInflater;
    private boolean mAllowListItemClick = true;
    private Handler mHandler;
    /**
     * Show and search types are only stored and returned here. Both default to 0.
     */
    private int mShowType, mSearchType;
    
    public QMCursorAdapter(Context context, Cursor c, int layout, boolean autoRequery, boolean allowListItemClick) {
        super(context, c, autoRequery);
        this.mContext = context;
        this.mLayout = layout;
        this.mInflater = LayoutInflater.from(context);
        this.mAllowListItemClick = allowListItemClick;
    }

    public QMCursorAdapter(Context context, Cursor c, int layout, boolean allowListItemClick) {
        // autoRequery defaults to true.
        this(context, c, layout, true, allowListItemClick);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    	// Binding happens before styling. styleContents gets no view or cursor, so anything it
    	// styles must come from state kept during bindContents.
    	bindContents(view, context, cursor);
    	styleContents();
    	
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // newView only inflates. CursorAdapter calls bindView for new and recycled rows alike, so
        // all row content belongs there.
        View v = mInflater.inflate(mLayout, parent, false);
        return v;
    }
	
    protected abstract void bindContents(View view, Context context, Cursor cursor);
    
    protected abstract void styleContents();
    
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(getHeaderViewLayoutResource(), null, false);
        }    
        bindHeaderViews(convertView, position);
    	return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// One answer for every row: either all rows are clickable or none, as set by the
		// constructor flag.
		return mAllowListItemClick;
	}
	
	protected void bindHeaderViews(View view, int position){
        // The header layout must contain rowHeaderLayout and headerTextView, or the calls below
        // throw on a null view.
        View mHeaderRowLayout = view.findViewById(R.id.rowHeaderLayout);
        TextView mHeaderText = (TextView)view.findViewById(R.id.headerTextView);
        mHeaderRowLayout.setVisibility(View.VISIBLE);
        
        // The background uses the bar tint color, matching QMArrayAdapter, not the row header
        // color used by the header-row adapters.
        mHeaderRowLayout.setBackgroundColor(QMDefaultStyleSheet.getBarTintColor());
		TextUtility.setTextStyle(mHeaderText, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getRowHeaderTextColor(), Typeface.BOLD);
        TextUtility.setText(mHeaderText, getHeaderViewText(position));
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
    	// Every position shares header id 0, so the list has one sticky section.
    	return 0;
    }
    
    public int getShowType() {
		return mShowType;
	}
    public void setShowType(int type) {
    	this.mShowType = type;
    }
    
    public int getSearchType() {
    	return this.mSearchType;
    }
    
    public void setSearchType(int type) {
    	this.mSearchType = type;
    }
    
    /**
     * Returns the context passed to the constructor, kept in this class's own field.
     */
    public Context getContext() {
        return this.mContext;
    }
    
    /**
     * Static pass-through to QMCommon. It needs no adapter instance.
     */
    public static final QMDetailComponent getDetailComponent(String uid){
    	return  QMCommon.getDetailComponent(uid);
    }
    
    public void setHandler(Handler handler) {
    	this.mHandler = handler;
    }

    
    /**
     * A call back method to notify our activity + filter that we should either show an empty view state or not
     * @param numberRows
     */
    public void sendMessageHandle(int numberRows) {
    
    	// Does nothing until setHandler has been called. Each call sends one message, even when
    	// the empty state has not changed since the last one.
    	if (mHandler != null) {
    		if (numberRows == 0) {
    			// 1: show the empty view
    			final Message message = new Message();
    			message.what = 1;
    			mHandler.sendMessage(message);
    		} else {
    			// 0: hide the empty view
    			final Message message = new Message();
    			message.what = 0;
    			mHandler.sendMessage(message);
    		}
    	}

    }
}
