/*
 * Dialog that edits one text value and reports it back, tagged with a caller-supplied field id, to
 * whichever activity or target fragment implements EditTextDialogFragmentListener. The factories
 * pack the id, initial text, hint and optional character limit into the arguments bundle. onCreate
 * unpacks them, onAttach resolves the listener, and onCreateDialog builds an AlertDialog around an
 * inflated EditText with Done and Cancel buttons. With a positive limit, a TextWatcher keeps a
 * characters-left counter current and disables Done while the text is too long.
 */
package com.dralatix.qmactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

/**
 * 
 * An generic Dialog fragment to be used when you need to provide an EditText on a Dialog.
 * 
 * 
 * Usage:
 * 1) Show the dialog
 * 		Make sure that the bundle has the following parameters:
 * 		- QMBundleKeys.DIALOG_TITLE
 * 		- QMBundleKeys.DIALOG_EDIT_CONTENT_FIELD_ID
 *  	- QMBundleKeys.DIALOG_EDIT_CONTENT_TEXT
 *  	- QMBundleKeys.DIALOG_EDIT_CONTENT_HINT
 *  	- QMBundleKeys.DIALOG_EDIT_CONTENT_CHARACTER_LIMIT
 *  		
 *  		
 * 		DialogFragment newFragment = QMEditTextDialogFragment.newInstance(bundle);
 *	    getHostFragmentActivity().launchDialog(newFragment, QMEditTextDialogFragment.TAG);
 * 
 * 2) Implements EditTextDialogFragmentListener to
 * 
 * 		public void onEditTextDialogComplete(int fieldId, String text) {
 *				updateCreateDateLabel(text);
 *		}
 * 
 *  
 *  
 */
public class QMEditTextDialogFragment extends QMDialogFragment{
	
	
	/**
	 * Resolved in onAttach; the Done button calls it with mEditTextFieldId so that one listener
	 * can tell several edited fields apart.
	 */
	protected EditTextDialogFragmentListener mListener;

	private String mDefaultEditTextValue;
	private String mDefaultEditTextHint;
	private String mTitle;
	private EditText mEditText;
	private TextView mCharactersLeftTV;
	/**
	 * Zero or less means no limit: the counter view is hidden and Done is never disabled.
	 */
	private int mMaxInputCharacterLength=0;
	
	private int mEditTextFieldId;

	protected View mView;
	public final static String TAG = QMEditTextDialogFragment.class.getName();

	public static QMEditTextDialogFragment newInstance(Bundle bundle) {
		QMEditTextDialogFragment frag = new QMEditTextDialogFragment();
		frag.setArguments(bundle);
		return frag;
	}
	

	public static QMEditTextDialogFragment newInstance(int fieldId, String initialValue, String hint) {
		// Passing 0 as the limit selects the unlimited mode.
		return newInstance(fieldId, initialValue, hint, 0);
	}
	
	/**
	 * No title is put in the bundle, so mTitle is null in onCreate unless the caller adds
	 * DIALOG_TITLE.
	 */
	public static QMEditTextDialogFragment newInstance(int fieldId, String initialValue, String hint, int characterLimit) {
		Bundle bundle = new Bundle();
		bundle.putInt(QMBundleKeys.DIALOG_EDIT_CONTENT_FIELD_ID, fieldId);
		bundle.putString(QMBundleKeys.DIALOG_EDIT_CONTENT_TEXT, initialValue);
		bundle.putString(QMBundleKeys.DIALOG_EDIT_CONTENT_HINT, hint);
		bundle.putInt(QMBundleKeys.DIALOG_EDIT_CONTENT_CHARACTER_LIMIT, characterLimit);
		return newInstance(bundle);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitle = getArguments().getString(QMBundleKeys.DIALOG_TITLE);
		mEditTextFieldId = getArguments().getInt(QMBundleKeys.DIALOG_EDIT_CONTENT_FIELD_ID);
		mDefaultEditTextValue = getArguments().getString(QMBundleKeys.DIALOG_EDIT_CONTENT_TEXT);
		mDefaultEditTextHint = getArguments().getString(QMBundleKeys.DIALOG_EDIT_CONTENT_HINT);
		mMaxInputCharacterLength = getArguments().getInt(QMBundleKeys.DIALOG_EDIT_CONTENT_CHARACTER_LIMIT);
	}
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The activity is tried first; a failed cast leaves mListener null, so the target fragment
		// gets a chance.
		try{
			mListener = (EditTextDialogFragmentListener)activity;
		}catch(Exception e){
			//eat it
    	}
    	if(mListener == null){
    		if(getTargetFragment()!=null){
    			try{
    				mListener = (EditTextDialogFragmentListener)getTargetFragment();
    			}catch(Exception e){
    				//eat it
    			}
    		}
    	}
    	// Neither host implements the listener, so attaching fails at once rather than when Done
    	// is pressed.
    	if(mListener==null){
    		throw new IllegalArgumentException("An activity or fragment must implement "+EditTextDialogFragmentListener.class.getSimpleName());
    	}
	}
	
	public EditText getEditText() {
		return mEditText;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Sets the Holo light dialog theme on the host activity's context before
		// AlertDialog.Builder is created from it.
		mContext.setTheme(android.R.style.Theme_Holo_Light_Dialog);
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(mTitle);
		
		View customView = getActivity().getLayoutInflater().inflate(R.layout.standard_edit_text_with_limit_for_dialog, null);
		mEditText = (EditText)customView.findViewById(R.id.editText);
		mCharactersLeftTV = (TextView)customView.findViewById(R.id.charactersLeftTextView);
		mEditText.setText(mDefaultEditTextValue);
		mEditText.setHint(mDefaultEditTextHint);		
		// Puts the cursor after the initial text, so typing appends to it.
		mEditText.setSelection(mEditText.getText().length());
		
		getEditText().setMinLines(3);
		
		dialog.setView(customView);
		
		dialog.setPositiveButton(L.getString(L.BUTTON_DONE,getString(R.string.BUTTON_DONE)),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Reports the text before dismissing; the keyboard is hidden so it does
						// not stay up after the dialog closes.
						mListener.onEditTextDialogComplete(mEditTextFieldId, mEditText.getText().toString());
						TextUtility.hideKeyboardFromTextView(mEditText);
						dismiss();
					}
				});
		
		dialog.setNegativeButton(L.getString(L.BUTTON_CANCEL,getString(R.string.BUTTON_CANCEL)),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						TextUtility.hideKeyboardFromTextView(mEditText);
						dismiss();
					}
				});
		
		final AlertDialog alertDialog = dialog.create();
		setCharacterLimitSettings(alertDialog);

		return alertDialog;
	}

	private void setCharacterLimitSettings(final AlertDialog alertDialog) {
		// Example with a limit of 10: typing an 11th character makes getCharactersLeft return -1,
		// so the counter turns red and Done is disabled. Deleting back to 10 characters gives 0,
		// which is not over the limit, so Done is enabled again.
		if(mMaxInputCharacterLength > 0){
			TextWatcher editTextTW = new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if(isOverCharacterLimit()){
						// The button is looked up on each change rather than once, since
						// AlertDialog creates its buttons only when the dialog is shown.
						Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
						positiveButton.setEnabled(false);
					}else{
						Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
						positiveButton.setEnabled(true);
					}
					updateCharactersLeft();
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			};
			
			mEditText.addTextChangedListener(editTextTW);
			// Sets the initial counter from the prefilled text; only later edits change the button
			// state.
			updateCharactersLeft();
		}else{
			TextUtility.setViewVisibility(mCharactersLeftTV, View.GONE);
		}
	}
	
	
	private void updateCharactersLeft(){
		if(isOverCharacterLimit()){
			TextUtility.setTextColor(mCharactersLeftTV, Color.RED);
		}else{
			TextUtility.setTextColor(mCharactersLeftTV, Color.LTGRAY);
		}
		TextUtility.setText(mCharactersLeftTV, getCharactersLeft()+"");
	}
	
	private int getCharactersLeft(){
		// Negative once the text is longer than the limit; EditText.length() counts the characters
		// of the current text.
		return mMaxInputCharacterLength - mEditText.length();
	}
	
	private boolean isOverCharacterLimit(){
		return getCharactersLeft()<0;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Requests the soft keyboard for the EditText through the dialog's window as soon as the
		// view is created.
		TextUtility.showKeyboardFrom(getDialog().getWindow(), mEditText);
    	return view;
    }
	
	
	/**
	 * Implemented by the host activity or target fragment; value is the full EditText content when
	 * Done is pressed.
	 */
	public interface EditTextDialogFragmentListener{
		void onEditTextDialogComplete(int fieldId, String value);
	}
}
