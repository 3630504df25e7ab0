/*
 * Shows a dialog where the user types an event id and asks the host activity to add that event.
 * onCreateView fills the localized title, hint, description and button labels, wires Cancel and
 * Add, and opens the soft keyboard on the input field. The host must be a
 * SnapMainFragmentActivity, because Add casts getActivity() to that type.
 */
package com.dralatix.snap.dialogfragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMDialogFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.snap.SnapMainFragmentActivity;
import com.dralatix.utility.TextUtility;

public class SnapEnterKeyDialogFragment extends QMDialogFragment {
	
	private static final String TAG = SnapEnterKeyDialogFragment.class.getName();
	
	private Button mAddButton;
	private Button mCancelButton;
	private TextView mDescriptionTV;
	private EditText mEditText;
	
	public SnapEnterKeyDialogFragment() {
	}
	
	public static SnapEnterKeyDialogFragment newInstance() {
		SnapEnterKeyDialogFragment f = new SnapEnterKeyDialogFragment();
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View v = inflater.inflate(R.layout.snap_enter_key_dialog_fragment, container, false);
	    setDefaultBackground(v);
	    setTitle(v, L.getString(getActivity(), L.LABEL_SNAP_ENTER_ID, R.string.LABEL_SNAP_ENTER_ID));
	    mCancelButton = (Button) v.findViewById(R.id.cancelButton);
	    mAddButton = (Button) v.findViewById(R.id.addEventButton);
	    mEditText = (EditText) v.findViewById(R.id.pinEditText);
	    mDescriptionTV = (TextView) v.findViewById(R.id.descriptionTextView);
	
	    mEditText.setTextColor(Color.BLACK);
	    mEditText.setHint(L.getString(mContext,L.SNAP_ID_CODE_HINT, R.string.SNAP_ID_CODE_HINT));
	    mDescriptionTV.setText(L.getString(mContext,L.SNAP_ID_CODE_DESCRIPTION,R.string.SNAP_ID_CODE_DESCRIPTION));
	    mAddButton.setText(L.getString(mContext, L.BUTTON_FIND_EVENTS, R.string.BUTTON_FIND_EVENTS));
	    mCancelButton.setText(L.getString(mContext, L.BUTTON_CANCEL, R.string.BUTTON_CANCEL));
	    mCancelButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            // Cancel closes the dialog and then hides the soft keyboard that onCreateView
	            // opened for the input field.
	            dismiss();
	            TextUtility.hideKeyboardFromTextView(mEditText);
	        }
	    });
	    mAddButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            String pin = mEditText.getText().toString();
	            // Whitespace-only input counts as empty: "   " trims to "" and shows the
	            // missing-id toast, while " 123 " passes the check and is handed to addEvent
	            // untrimmed, spaces included.
	            if(pin != null && !TextUtils.isEmpty(pin.trim()))
	            {
	                ((SnapMainFragmentActivity)getActivity()).addEvent(pin);
	                // The dialog is dismissed only after a non-empty id was handed off; on empty
	                // input it stays open so the user can try again.
	                dismiss();
	            }
	            else
	            {
	                TextUtility.showToast(getActivity(),L.getString(getActivity(),L.ALERT_EVENT_ID_MISSING_MESSAGE,R.string.ALERT_EVENT_ID_MISSING_MESSAGE));
	            }
	        }
	    });
	
	    // show soft keyboard
	    Dialog dialog = getDialog();
	    // The keyboard is requested through the dialog's own window and focused on the pin field,
	    // so it appears as soon as the dialog shows.
	    Window window = dialog.getWindow();
	    TextUtility.showKeyboardFrom(window, mEditText);
	
	    return v;
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	
	}
	
}
