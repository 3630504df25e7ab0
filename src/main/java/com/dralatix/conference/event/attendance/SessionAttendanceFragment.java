/*
 * Shows the session attendance instructions and a scan button, and passes taps on the button to
 * the host activity through SessionAttendanceScanListener. The host is captured in onAttach.
 * onCreateView then finds the views, wires the click and styles them, in that order.
 */
package com.dralatix.conference.event.attendance;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.utility.TextUtility;

public class SessionAttendanceFragment extends QMFragment{
	
	/**
	 * Any activity that hosts this fragment must implement this interface, because onAttach
	 * rejects any other host.
	 */
	public interface SessionAttendanceScanListener{
		public void onScanButtonSelected();
	}
	
	private SessionAttendanceScanListener mScanListener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof SessionAttendanceScanListener) {
			mScanListener = (SessionAttendanceScanListener) activity;
		} else {
			// Failing at attach time exposes a wrong host right away, instead of at the first
			// button tap.
			throw new ClassCastException(activity.toString() + " must implement " + SessionAttendanceScanListener.class.getSimpleName());
		}
	}
	
	/**
	 * @return A new instance of fragment SessionAttendanceFragment.
	 */
	public static SessionAttendanceFragment newInstance() {
		SessionAttendanceFragment frag = new SessionAttendanceFragment();
		return frag;
	}
	
	private TextView mInstructionTV;
	private Button mScanButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected int getFragmentLayout() {
		return R.layout.session_attendance_fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The view lookup has to come first, because bindContents and styleViews use the fields it
		// fills.
		setupFragment(view);
		bindContents();
		styleViews();
		return view;
	}
	
	@Override
	protected void setupFragment(View fragment) {
		super.setupFragment(fragment);
		mInstructionTV = (TextView) fragment.findViewById(R.id.sessionAttendanceInstruction);
		mScanButton = (Button) fragment.findViewById(R.id.sessionAttedanceScanButton);
	}
	
	@Override
	protected void styleViews() {
		TextUtility.setTextStyleSecondary(mInstructionTV);
		TextUtility.setTextColor(mScanButton, QMDefaultStyleSheet.getButtonTextColor());
	}
	
	@Override
	protected void bindContents() {
		super.bindContents();
		mScanButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// mScanListener is set in onAttach, which runs before the view exists, so it is
				// already set whenever this button can be tapped.
				mScanListener.onScanButtonSelected();
			}
		});
	}
}
