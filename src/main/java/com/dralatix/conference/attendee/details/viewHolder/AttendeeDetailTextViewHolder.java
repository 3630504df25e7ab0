/*
 * Base for text rows. It inflates the standard text-with-divider layout, styles its viewTV text
 * view and separator, and fills the text from the attendee. The attendee column comes from mapping
 * optionKey through ATTENDEE_PROFILE_COMPONENT_KEY_MAP, falling back to optionKey itself.
 * shouldShowView hides rows whose value is blank. getValue returns what the text view currently
 * shows rather than reading the attendee again.
 */
package com.dralatix.conference.attendee.details.viewHolder;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.TextUtility;

public abstract class AttendeeDetailTextViewHolder extends AttendeeDetailItemViewHolder
{
    protected TextView mTextView;

    public AttendeeDetailTextViewHolder(Fragment frag, Attendee attendee, String title, String optionKey) {
    	super(frag, attendee, title, optionKey);
    }
    
    @Override
    protected View inflateView(final View rootView, final LayoutInflater inflator){
    	// The layout is inflated without a parent, so whoever calls createView must add the row to
    	// a container.
    	return inflator.inflate(R.layout.standard_detail_text_with_divider, null, false);
    }
    
    protected CharSequence getViewContent() {
    	// Example: a key with no mapping, or one mapped to an empty string, is used directly as
    	// the column name.
    	String columnName = Attendee.ATTENDEE_PROFILE_COMPONENT_KEY_MAP.get(optionKey);
        if(TextUtils.isEmpty(columnName)) {
        	columnName = optionKey;
        }
		String value = mAttendee.getString(columnName);
		return value;
	}
    
    protected void setTextDefaultValue(){
        String value = getViewContent().toString();
        TextUtility.setText(getTextView(), value);
    }
    
    @Override
    public void styleViews() {
    	super.styleViews();
        // Style view
        TextUtility.setTextStyle(getTextView(), QMDefaultStyleSheet.getOptionsTextSize(), QMDefaultStyleSheet.getSecondaryColor(), 0);
        // In Android's ARGB colors, 0 is fully transparent.
        TextUtility.setTextBackgroundColor(getTextView(), 0);
        View seperator = getSeparator();
        // Layouts without a viewSeparator view skip the separator coloring.
        if(seperator != null) {
            TextUtility.setTextBackgroundColor(seperator, QMDefaultStyleSheet.getSeparatorColor(seperator.getContext()));
        }
    }
    
    @Override
    public void bindContents() {
    	super.bindContents();
    	setTextDefaultValue();
    }
    
    protected TextView getTextView(){
    	// The text view is cached after the first lookup inside the stored view, so createView
    	// must have set that view before this is called.
    	if(mTextView ==null){
    		mTextView = (TextView)getView().findViewById(R.id.viewTV);
    	}
        return mTextView;
    }
    
    @Override
    public String getValue() {
    	return getTextView().getText().toString();
    }
    
    @Override
    public boolean shouldShowView() {
    	String viewContent = getViewContent().toString();
    	// Trimming also hides whitespace-only values: "   " hides the row, while " a " shows it.
    	return !TextUtils.isEmpty(viewContent) && !TextUtils.isEmpty(viewContent.trim());
    }
}
