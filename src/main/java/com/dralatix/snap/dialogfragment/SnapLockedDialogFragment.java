/*
 * Prompts for the password that unlocks a snap event and checks it with the server. newInstance
 * stores the event id in the arguments, and onCreate turns it into the SnapEvent that the
 * callbacks and onDestroy share. The Unlock button needs connectivity and a non-blank password. It
 * sends a JSON-RPC verification through SnapModule, then shows an indeterminate progress dialog
 * kept in the dialog field. On success both dialogs close and the host activity downloads the
 * event with the entered password. On failure a localized invalid-password toast appears and only
 * the progress dialog closes.
 */
package com.dralatix.snap.dialogfragment;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMDialogFragment;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.SnapEvent;
import com.dralatix.snap.SnapMainFragmentActivity;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.SnapModule;

import java.util.ArrayList;

/**
 *
 * This class is used when user wants to unlock a snap event by entering password.
 * And an event is identified by this AppID.
 *
 */
public class SnapLockedDialogFragment extends QMDialogFragment {

	
	private EditText mPasswordEditText;
	private Button mUnlockButton;
	private Button mCancelButton;
	private TextView mPasswordHintTextView;
	private SnapEvent mEvent;
	private ProgressDialog dialog;
	/**
	 * The id travels in the arguments bundle rather than a constructor, so it is still there in
	 * onCreate when the framework re-creates the fragment.
	 */
	public static SnapLockedDialogFragment newInstance(String id) {
		SnapLockedDialogFragment f = new SnapLockedDialogFragment();
		Bundle b = new Bundle();
		b.putString("ID", id);
		f.setArguments(b);
		return f;
	}
	
	/**
	 * this snap event's app id is used to identify an event.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created through newInstance, because the id is read from the
		// arguments that method sets.
		String objId = getArguments().getString("ID");
		mEvent = new SnapEvent(objId);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.snap_lock_dialog_fragment, container, false);
		setDefaultBackground(v);
		setTitle(v, L.getString(getActivity(), L.SNAP_PWD_REQUIRED, R.string.SNAP_PWD_REQUIRED));
		
	    mCancelButton = (Button) v.findViewById(R.id.cancelButton);
		mUnlockButton = (Button) v.findViewById(R.id.unlockButton);
		mUnlockButton.setText(L.getString(mContext, L.BUTTON_ADD_EVENT, R.string.BUTTON_ADD_EVENT));
		mCancelButton.setText(L.getString(mContext, L.BUTTON_CANCEL, R.string.BUTTON_CANCEL));
		mPasswordEditText = (EditText) v.findViewById(R.id.passwordEditText);
		mPasswordEditText.setHint(L.getString(mContext, L.LABEL_PASSWORD, R.string.LABEL_PASSWORD));
		mPasswordHintTextView = (TextView) v.findViewById(R.id.descriptionTextView);
		mPasswordHintTextView.setText(L.getString(mContext, L.ALERT_PSW_MISSING_MESSAGE, R.string.ALERT_PSW_MISSING_MESSAGE));
		 
		/* force black password text on pre-Honeycomb devices */
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
		    mPasswordEditText.setTextColor(Color.BLACK);
		}
		

		mPasswordHintTextView = (TextView) v.findViewById(R.id.descriptionTextView);
		
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		mUnlockButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Nothing happens here when isOnlineForAction returns false.
				if(ActivityUtility.isOnlineForAction(mContext)){
					String pwd = mPasswordEditText.getText().toString();
					// Whitespace-only input counts as empty, so "   " gets the toast instead of a
					// request, while the untrimmed text is what gets sent.
					if(pwd != null && !TextUtils.isEmpty(pwd.trim())){
						// A new web service is built on each tap, so each request has its own
						// callback adapter bound to this fragment.
						SnapModule.verifySnapEventPassword(getVerifyPasswordWebService(), mEvent.getAppId(), pwd);
						
						dialog = new ProgressDialog(getActivity());
						dialog.setMessage(L.getString(mContext, L.SNAP_UNLOCKING_EVENT_MSG, R.string.SNAP_UNLOCKING_EVENT_MSG));
						dialog.setIndeterminate(true);
						dialog.show();
					}else{
						TextUtility.showToast(getActivity(), "Enter password");
					}											
				} 
			}
		});
		
    // Requests the soft keyboard for the password field through the dialog's window while the view
    // is being built.
    TextUtility.showKeyboardFrom(getDialog().getWindow(), mPasswordEditText);
		return v;
	}

	
	private WebService getVerifyPasswordWebService() {		
		WebServiceCallbackAdapter cb = new WebServiceCallbackAdapter() {

			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> results, Bundle extras) {
				// The web service result is posted to the UI thread before any views or dialogs
				// are touched. Nothing is done once the fragment is detached.
				if(getActivity() == null){
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Closes this dialog, then the progress dialog, then passes the app id and
						// the password still in the field to the host activity, which must be a
						// SnapMainFragmentActivity for the cast to succeed.
						dismiss();
						dialog.dismiss();
						((SnapMainFragmentActivity)getActivity()).downloadSnapEvent(mEvent.getAppId(), mPasswordEditText.getText().toString());
					}
				});
			}
			@Override
			public void webServiceFail(String message, Bundle extras) {
				QL.with(this).d("WebServiceFailed " + message);
				// Every failure, whether from the network or a rejected password, is reported with
				// the same invalid-password title, and this dialog stays open for another attempt.
				TextUtility.showToast(Globals.context, L.getString(Globals.context, L.ALERT_PSW_INVALID_TITLE, R.string.ALERT_PSW_INVALID_TITLE));
				dialog.dismiss();
			}
		};
		JSONRPCWebService ws = new JSONRPCWebService(cb);
		return ws;
	}
	
	@Override
	public void onDestroy(){
		// Calls invalidate on the SnapEvent built in onCreate before the superclass teardown runs.
		if(mEvent != null){
			mEvent.invalidate();
		}
		super.onDestroy();
	}
	

}
