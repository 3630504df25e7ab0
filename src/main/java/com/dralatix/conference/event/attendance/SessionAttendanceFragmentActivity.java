/*
 * Hosts the session attendance fragment and starts a QR code scan when its scan button is tapped.
 * The contents of a successful scan are submitted as a check code through GameSubmitUtility.
 * Without a network connection, only a missing-internet toast is shown. A progress dialog is
 * queued for the submission and closed on success or failure. Dialogs wait in dialogList until the
 * next onResume instead of being shown straight from the result callback.
 */
package com.dralatix.conference.event.attendance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMProgressDialogFragment;
import com.dralatix.qrcode.IntentIntegrator;
import com.dralatix.qrcode.IntentResult;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.GameSubmitUtility;
import com.dralatix.webservice.module.GameModule;

import java.util.ArrayList;

public class SessionAttendanceFragmentActivity extends QMActionBarFragmentActivity implements SessionAttendanceFragment.SessionAttendanceScanListener{
	
	private QMProgressDialogFragment mProgressDialog;
	/**
	 * Holds dialogs waiting to be shown; onResume shows them in the order they were added.
	 */
	private ArrayList<DialogFragment> dialogList = new ArrayList<DialogFragment>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.session_attendance);

		setupActivity();
    	bindContents();
    	styleViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// When returning from the scanner, onActivityResult runs before onResume, so a dialog
		// queued there is shown here once the activity is resumed.
		while (!dialogList.isEmpty()) {
			DialogFragment frag = dialogList.remove(0);
			frag.show(getSupportFragmentManager(), ActivityUtility.getObjectTag(frag));
		}
	}
	
	@Override
	protected void setupActivity(){
		super.setupActivity();
		
		FragmentManager fm = getSupportFragmentManager();
		// On recreation the fragment manager restores the existing fragment, so a new one is added
		// only when the container is empty.
		if (fm.findFragmentById(R.id.fragment_content) != null) {
			return;
		}
		FragmentTransaction ft = fm.beginTransaction();
		
		SessionAttendanceFragment sessionAttendanceFragment = SessionAttendanceFragment.newInstance();
		
		ft.add(R.id.fragment_content, sessionAttendanceFragment, ActivityUtility.getObjectTag(sessionAttendanceFragment));
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		
		ft.commit();
	}
	
	@Override
	protected void styleViews() {
		
	}
	@Override
	protected void bindContents() {
		
	}

	@Override
	public void onScanButtonSelected() {
		IntentIntegrator.initiateScan(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans are ignored; only RESULT_OK results are parsed and submitted.
        if (resultCode == Activity.RESULT_OK) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (scanResult != null) {
            	sendSessionAttendanceCode(scanResult.getContents());
            }
        }
    }
	
    private void sendSessionAttendanceCode(String code){
        if(!Globals.isOnline(SessionAttendanceFragmentActivity.this)){
        	ActivityUtility.showMissingInternetToast(this);
        }else{
        	mProgressDialog = QMProgressDialogFragment.newInstance(
                    L.getString(L.LABEL_PROGRESS_SUBMITTING,
                            getString(R.string.LABEL_PROGRESS_SUBMITTING)));

            // The dialog is only queued here, not shown. The result listener later uses this same
            // field to dismiss it.
            dialogList.add(mProgressDialog);
            Handler qHandler = GameSubmitUtility.getHandler(this, getGameSubmitResultListener());
            // The submission uses the name of the checkCode action as its type and sends the
            // scanned code with it.
            GameSubmitUtility.submitGamePoint(qHandler, this, GameModule.GAME_ACTIVITY_ACTION_CODE.checkCode.name(), code);
        }
    }
    
    private GameSubmitUtility.GameSubmitCustomResultListener getGameSubmitResultListener(){
        return new GameSubmitUtility.GameSubmitCustomResultListener(){

            // Success and failure both just close the progress dialog; this listener shows no
            // other result.
            @Override
            public void onGameSubmitSuccess() {
                mProgressDialog.dismiss();
            }

            @Override
            public void onGameSubmitFail() {
                mProgressDialog.dismiss();
            }

        };
    }

}
