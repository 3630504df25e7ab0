/*
 * Shows a titled message dialog with an OK button and an optional Cancel button, reporting clicks
 * through OnButtonClickListener. newInstance stores the title, the message and the cancel flag in
 * the arguments. onCreate reads them back and lets saved state override them, and onCreateView
 * builds the view from those fields. The callback lives only in a field set by newInstance or
 * setCallbackListener, and each button dismisses the dialog before calling it.
 */
package com.dralatix.snap.dialogfragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMDialogFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

public class SnapErrorDialogFragment extends QMDialogFragment {
	
	public static final String FRAGMENT_IDENTIFIER = "snapErrorDialogFrag";
	private static final String TAG = SnapLockedDialogFragment.class.getName();
	private static final String DIALOG_TITLE = "DialogTitle";
	private static final String DIALOG_MEESSAGE = "DialogMessage";
	private static final String DIALOG_ENABLE_CANCEL = "DialogEnableCancel";
	private ProgressDialog dialog;
	private String title = "";
	private String message = "";
	private boolean mEnableCancelButton = false;
	
	private Button mOkButton;
	private Button mCancelButton;
	private OnButtonClickListener mCallback;
	private TextView mDescriptionView = null;

	public SnapErrorDialogFragment() {
	}
	
    /**
     * The callback may be null, in which case clicks only dismiss; enableCancel decides whether
     * the Cancel button is shown at all.
     */
    public static SnapErrorDialogFragment newInstance(String title, String msg, OnButtonClickListener callback, boolean enableCancel) {
    	SnapErrorDialogFragment f = new SnapErrorDialogFragment();
    	Bundle mBundle = new Bundle();
    	mBundle.putString(DIALOG_TITLE, title);
    	mBundle.putString(DIALOG_MEESSAGE, msg);
    	mBundle.putBoolean(DIALOG_ENABLE_CANCEL, enableCancel);
    	f.setArguments(mBundle);
        f.setCallbackListener(callback);
        return f;
    }
    
    /**
     * Short form for a plain notice: no callback, and Cancel is hidden.
     */
    public static SnapErrorDialogFragment newInstance(String title, String msg) {
    	return newInstance(title, msg, null, false);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the arguments into the saved state so the title and message survive recreation;
        // the size check skips an empty Bundle. The cancel flag is then written from the field,
        // replacing any value copied from the arguments.
        if(getArguments()!=null && getArguments().size()>0)
       	 outState.putAll(getArguments());
        outState.putBoolean(DIALOG_ENABLE_CANCEL, mEnableCancelButton);
    }
    
    public void onAttach (Activity activity){
    	super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString(DIALOG_TITLE);
        message = getArguments().getString(DIALOG_MEESSAGE);
        mEnableCancelButton = getArguments().getBoolean(DIALOG_ENABLE_CANCEL);
        // Saved values win over the arguments. Title and message are replaced only when the saved
        // string is non-null, while the cancel flag is always taken from saved state and reads
        // false if the key is absent.
        if(savedInstanceState!=null)
		{
			if(savedInstanceState.getString(DIALOG_TITLE)!=null)
				title = savedInstanceState.getString(DIALOG_TITLE);
			if(savedInstanceState.getString(DIALOG_MEESSAGE)!=null)
				message = savedInstanceState.getString(DIALOG_MEESSAGE);
			mEnableCancelButton = savedInstanceState.getBoolean(DIALOG_ENABLE_CANCEL);
		}
    }
    
    /**
     * Host callback for the two buttons; onCancelButtonClick can only fire when the dialog was
     * built with enableCancel true, since otherwise the button is hidden and has no handler.
     */
    public interface OnButtonClickListener {

		public void onOkButtonClick();
		public void onCancelButtonClick();
    }
    
    public void setCallbackListener (OnButtonClickListener listener) {
    	mCallback = listener;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.snap_invalide_event_dialog_fragment, container, false);
        setDefaultBackground(v);
        setTitle(v, title);
        
        mOkButton = (Button) v.findViewById(R.id.okButton);
        mCancelButton = (Button) v.findViewById(R.id.cancelButton);
        mOkButton.setText(L.getString(mContext, L.BUTTON_OK, R.string.BUTTON_OK));
        mCancelButton.setText(L.getString(mContext, L.BUTTON_CANCEL, R.string.BUTTON_CANCEL));
        
        mDescriptionView = (TextView) v.findViewById(R.id.descriptionTextView);
        TextUtility.setTextColor(mDescriptionView, Color.BLACK);
        TextUtility.setText(mDescriptionView, message);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Dismissal comes before the callback, so the listener runs while the dialog is
            	// already closing.
            	dismiss();
            	notifyPositiveButtonClick();
            }
        });
        if(mEnableCancelButton)
        {
        	mCancelButton.setVisibility(View.VISIBLE);
        	mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	dismiss();
                	notifyNegativeButtonClick();
                }
            });
        }
        else
        {
        	// GONE rather than INVISIBLE, so the hidden Cancel button takes up no space in the
        	// layout.
        	mCancelButton.setVisibility(View.GONE);
        }
        return v;
    }
    
    private void  notifyPositiveButtonClick() {
		if(mCallback!=null) {
			mCallback.onOkButtonClick();
		}
	}
	
	private void notifyNegativeButtonClick() {
		if(mCallback!=null) {
			mCallback.onCancelButtonClick();
		}
	}
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }


}
