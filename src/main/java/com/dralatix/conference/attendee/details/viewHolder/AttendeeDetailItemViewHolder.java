/*
 * Base for each row on the attendee detail screen. It holds the fragment, attendee, title and
 * option key, and builds a view through a fixed sequence. createView takes the view from
 * inflateView and stores it. It then runs setupViews, styleViews, bindContents and
 * setupViewClickListeners in that order, so each later hook can rely on getView. refresh reruns
 * only bindContents on the stored view. The other hooks default to doing nothing, and subclasses
 * override only what they need.
 */
package com.dralatix.conference.attendee.details.viewHolder;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.TextUtility;

public abstract class AttendeeDetailItemViewHolder {

	protected View mSeparator;
	protected Fragment mFragment;
	private View mView;
	private String title;
	protected String optionKey;
	protected Attendee mAttendee;

	public AttendeeDetailItemViewHolder(Fragment frag, Attendee attendee, String title, String optionKey) {
		mFragment = frag;
		this.title = title;
		this.optionKey = optionKey;
		mAttendee = attendee;
	}

	public View createView(final View rootView, final LayoutInflater inflator) {
		// The view must be stored before the hooks run, because getView, getSeparator and the
		// subclass getters all read mView.
		mView = inflateView(rootView, inflator);
		setupViews();
		styleViews();
		bindContents();
		setupViewClickListeners();
		return mView;
	}
	
	protected void setupViewClickListeners() {
	}

    public void setupViews(){
    	
    }
    
    public void styleViews(){
    	
    }
    
    public void bindContents(){
    	
    }
    
    public void setValue(String value){
    	
    }
    
    public abstract String getValue();

    public View getView() {
		return mView;
	}
	
	protected abstract View inflateView(final View rootView, final LayoutInflater inflator);

	public void setView(View view) {
		this.mView = view;
	}

	public String getTitle() {
		return title;
	}

	public void refresh() {
		// Rebinds the data without inflating or restyling, so it needs createView to have set the
		// view first.
		bindContents();
	}
	
	public boolean isGeneratedView() {
		return true;
	}
	
	public boolean shouldShowView() {
		return true;
	}

    protected View getSeparator(){
    	// The lookup is cached once found, but a null result is not cached, so a missing separator
    	// is searched for again on every call.
    	if(mSeparator == null){
    		mSeparator = getView().findViewById(R.id.viewSeparator);
    	}
    	return mSeparator;
    }
    
    public static void hideSeparator(View container){
    	// INVISIBLE rather than GONE keeps the separator's space in the layout.
    	TextUtility.setViewVisibility(container.findViewById(R.id.viewSeparator), View.INVISIBLE);
    }
    
}
