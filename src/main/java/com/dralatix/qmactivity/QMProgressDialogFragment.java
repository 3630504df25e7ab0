package com.dralatix.qmactivity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * Spinner dialog with a message, shown while work runs. Callers remove it by its TAG or dismiss
 * it when the work ends.
 */
public class QMProgressDialogFragment extends QMDialogFragment {

	public static final String TAG = QMProgressDialogFragment.class.getName();

	private static final String ARG_MESSAGE = "message";

	public static QMProgressDialogFragment newInstance(String message) {
		QMProgressDialogFragment frag = new QMProgressDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_MESSAGE, message);
		frag.setArguments(args);
		return frag;
	}

	public static QMProgressDialogFragment newInstance(String message, boolean cancelable) {
		QMProgressDialogFragment frag = newInstance(message);
		frag.setCancelable(cancelable);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getArguments().getString(ARG_MESSAGE));
		dialog.setIndeterminate(true);
		return dialog;
	}
}
