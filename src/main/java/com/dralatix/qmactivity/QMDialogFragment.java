/*
 * Base dialog fragment that binds to its host activity, picks a no-title dialog theme by platform
 * level, and subscribes to the activity's observer messages. onAttach casts the activity to
 * QMFragmentInterface and ObservableSubject, leaving each field null when its cast fails.
 * onCreate, which runs after onAttach, registers a lazily created Handler under this fragment's
 * object tag, and onDestroy unregisters that same tag. Incoming messages go to
 * handleObserverMessage, which subclasses override; anything it declines falls through to
 * Handler's default.
 */
package com.dralatix.qmactivity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.generic.pattern.observer.ObservableSubject;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class QMDialogFragment extends DialogFragment{

	protected QMFragmentInterface mQMFragmentInterface;
	
	protected ObservableSubject mObserverable;

	protected Handler mHandlerRefresh;
	

	
	//Use context when you need to get a context, but don't need to use it bind it to the controls
	protected Context mContext;
		
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		try{
			mQMFragmentInterface = (QMFragmentInterface)activity;
		}catch(Exception e){
			// A failed cast is only logged, and runOnUiThread then does nothing because the field
			// stays null.
			QL.with(this).e("Couldn't attach "+QMFragmentInterface.class.getSimpleName(), e);
		}
		try{
			mObserverable = (ObservableSubject)activity;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/** Runs a Runnable on the UI Thread. */
	public void runOnUiThread(Runnable runnable){
		if(mQMFragmentInterface!=null){
			mQMFragmentInterface.runOnActivityUiThread(runnable);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ICE_CREAM_SANDWICH and up use the Holo light dialog theme. Older versions use Theme_Dialog
		// and rely on setDefaultBackground to paint the view white.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
		}else{
			setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Dialog);
		}
		// mObserverable was set in onAttach, which the framework calls before onCreate; without an
		// observable activity no handler is registered.
		if(mObserverable!=null){
			mObserverable.registerObserver(ActivityUtility.getObjectTag(this), getFragmentObserverHandler());
		}
		
	}
	
	private TextView mTitle=null;
	
	
	/**
	 * Does nothing when the given view has no titleTextView; otherwise the title is drawn in
	 * black.
	 */
	public void setTitle(View view, String title) {
		mTitle = (TextView)view.findViewById(R.id.titleTextView);
		if(mTitle!=null){
			TextUtility.setText(mTitle, title);
			mTitle.setTextColor(Color.BLACK);
		}
	}
	
	public void setBackground(View view, int background) {
		view.setBackgroundColor(background);
	}
	
	public void setDefaultBackground(View view){
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			setBackground(view, Color.WHITE);
		}
	}
		
	public boolean shouldReportAnalytics() {
		return true;
	}



	private Handler getFragmentObserverHandler(){
		// Built once and reused, so every call hands the observable the same Handler; new
		// Handler() binds to the calling thread's looper, which is the main thread for lifecycle
		// callbacks.
		if(mHandlerRefresh==null){
			mHandlerRefresh = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					boolean wasHandled = handleObserverMessage(msg);
					if(!wasHandled){
						super.handleMessage(msg);
					}
				}
			};
		}
		return mHandlerRefresh;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mObserverable!=null){
			mObserverable.unRegisterObserver(ActivityUtility.getObjectTag(this));
		}
	}

	/** Handles generic messages from the observer object */
	protected boolean handleObserverMessage(Message msg){
		// Recognizes no message codes, so every message returns false and reaches Handler's
		// default handling; subclasses add cases and return true for the codes they consume.
		boolean handled=false;
		switch (msg.what) {
		default:
			handled=false;
			break;
		}
		return handled;
	}
	
}
