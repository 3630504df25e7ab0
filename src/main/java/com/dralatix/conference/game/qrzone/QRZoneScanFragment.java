/*
 * Shows the scan tab: a localized scan button with instruction text, where each click is forwarded
 * to the hosting activity through QMButtonListener. onCreate stores the layout id in mLayout, and
 * onCreateView then inflates through the base class, looks up the views, binds them and styles
 * them. bindContents and styleViews both use the views found in setupFragment, so that step must
 * come first.
 */
package com.dralatix.conference.game.qrzone;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMButtonListener;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

public class QRZoneScanFragment extends QMFragment {
	
	private Button mScanButton;
	private TextView mScanText;
	
	private QMButtonListener mButtonListener;
	
	public static QRZoneScanFragment newInstance() {
		QRZoneScanFragment scanFrag = new QRZoneScanFragment();
		return scanFrag;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement QMButtonListener; any other host makes this cast throw
		// ClassCastException on attach.
		mButtonListener = (QMButtonListener)activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mLayout is assigned here, before onCreateView runs, from the layout id this class
		// returns below.
		mLayout = getFragmentLayout();
	}
	
	@Override
	protected int getFragmentLayout() {
		return R.layout.qr_scan_fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mView = super.onCreateView(inflater, container, savedInstanceState);
		// Order matters: bindContents sets a listener and text on mScanButton and mScanText, which
		// are null until setupFragment finds them.
		setupFragment(mView);
		bindContents();
		styleViews();
		
		return mView;
	}

	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		mScanButton = (Button) view.findViewById(R.id.qrCodeScanButton);
		mScanText = (TextView) view.findViewById(R.id.qrCodeScanText);
	}
	
	@Override
	protected void bindContents() {
		super.bindContents();
		mScanButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The fragment only relays the press; the decision to scan or warn about a
					// missing camera belongs to the host.
					mButtonListener.onButtonPressed();
				}
			});
		
		mScanButton.setText(L.getString(mContext, L.BUTTON_SCAN, R.string.BUTTON_SCAN));
		TextUtility.setText(mScanText, L.getString(mContext, L.LABEL_GAME_SCAN_PIN_INSTRUCTION, R.string.LABEL_GAME_SCAN_PIN_INSTRUCTION));
	}

	@Override
	protected void styleViews() {
		TextUtility.setTextStylePrimary(mScanText);
	}

}
