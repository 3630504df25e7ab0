/*
 * Shows a confirmation dialog for removing one snap event, identified by an app id passed through
 * the fragment arguments. newInstance stores the id in the arguments and keeps the listener in a
 * field. onCreate reads the id back, and onCreateView loads the event to fill the title and
 * message and wires the buttons. Both buttons invalidate the loaded event, tell the listener the
 * dialog is closing, and dismiss; only OK inactivates the event and deletes its contents first.
 */
package com.dralatix.snap.dialogfragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMDialogFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.snap.SnapFactory;
import com.dralatix.utility.NotificationUtility;
import com.dralatix.utility.TextUtility;

public class SnapDeleteDialogFragment extends QMDialogFragment {
	
	private static final String TAG = SnapDeleteDialogFragment.class.getName();
	
	private Button mOkButton;
	private Button mCancelButton;
	private TextView mDescriptionView = null;
	private SnapFactory.OnFragmentDialogClickListener mListener = null;
	private String mAppId;
	
	public SnapDeleteDialogFragment() {
	}
	
    /**
     * The id goes into the arguments under "appID", the key onCreate reads back, while the
     * listener is set directly on the instance instead of being put in the Bundle.
     */
    public static SnapDeleteDialogFragment newInstance(String appId, SnapFactory.OnFragmentDialogClickListener listener) {
    	SnapDeleteDialogFragment f = new SnapDeleteDialogFragment();
    	Bundle mBundle = new Bundle();
    	mBundle.putString("appID", appId);
    	f.setArguments(mBundle);
		f.setOnClickListener(listener);
        return f;
    }
    
    public void onAttach (Activity activity){
    	super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppId = getArguments().getString("appID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.snap_invalide_event_dialog_fragment, container, false);
        setDefaultBackground(v);
        // The event is final so both click handlers share this one instance; its name feeds both
        // the title and the formatted delete message.
        final MySnapEvent myEvent = new MySnapEvent(mAppId);
        String name = myEvent.getString("name");
        
        setTitle(v, name);
        
        mOkButton = (Button) v.findViewById(R.id.okButton);
        mCancelButton = (Button) v.findViewById(R.id.cancelButton);
        mOkButton.setText(L.getString(mContext, L.BUTTON_OK, R.string.BUTTON_OK));
        mCancelButton.setText(L.getString(mContext, L.BUTTON_CANCEL, R.string.BUTTON_CANCEL));
        
        mDescriptionView = (TextView) v.findViewById(R.id.descriptionTextView);

        TextUtility.setText(mDescriptionView,
                L.format(L.getString(getActivity(),
                                L.ALERT_SNAP_EVENT_DEL_MESSAGE,
                                R.string.ALERT_SNAP_EVENT_DEL_MESSAGE),
                        name));

        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling OK first stops a second tap from starting the delete again while this
                // handler is still running.
                mOkButton.setEnabled(false);
                // If inactivate throws, deleteContents is skipped; the exception is only printed
                // and the dialog still closes as usual.
                try {
                	myEvent.inactivate();
					myEvent.deleteContents();
				} catch (Exception e) {
					e.printStackTrace();
				}
            	// invalidate runs whether or not the delete succeeded, so every OK path releases
            	// the event object.
            	myEvent.invalidate();
                notifyDialogAboutToDimiss();
                NotificationUtility.dismissNotification(getActivity(), 5);
                dismiss();
            }
        });
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	myEvent.invalidate();
            	notifyDialogAboutToDimiss();
                dismiss();
            }
        });
        mCancelButton.setVisibility(View.VISIBLE);
        return v;
    }
    
    private void setOnClickListener(SnapFactory.OnFragmentDialogClickListener listener) {
    	mListener = listener;
    }
    
    /**
     * Passes this fragment's tag so the listener can tell which dialog is closing; with no
     * listener set, nothing is sent.
     */
    private void notifyDialogAboutToDimiss() {
    	if (mListener != null) {
    	    mListener.onDialogDismiss(getTag());
    	}
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
}
