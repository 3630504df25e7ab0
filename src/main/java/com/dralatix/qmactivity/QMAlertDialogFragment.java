package com.dralatix.qmactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.dralatix.common.QMBundleKeys;

/**
 * Simple alert dialog fragment with an optional title, message, positive and negative button.
 * Button clicks are reported to an AlertDialogFragmentListener: the target fragment if one is set,
 * otherwise the hosting activity.
 */
public class QMAlertDialogFragment extends QMDialogFragment {

    public static final String TAG = QMAlertDialogFragment.class.getName();

    private int mDialogId;
    private String mTitle;
    private String mMessage;
    private String mPositiveButton;
    private String mNegativeButton;

    private AlertDialogFragmentListener mListener;

    /**
     * The target fragment takes precedence over the activity. A host that does not implement the
     * listener fails here with IllegalArgumentException rather than on the first click.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(getTargetFragment() != null) {
            Fragment frag = getTargetFragment();
            try {
                mListener = (AlertDialogFragmentListener)frag;
            } catch (Exception e) {
                throw new IllegalArgumentException(frag.getClass().getSimpleName() + " must implement " + AlertDialogFragmentListener.class.getSimpleName());
            }
        } else {
            try {
                mListener = (AlertDialogFragmentListener)activity;
            } catch (Exception e) {
                throw new IllegalArgumentException(activity.getClass().getSimpleName() + " must implement " + AlertDialogFragmentListener.class.getSimpleName());
            }
        }
    }

    /**
     * Create an instance of a custom QMAlertDialogFragment
     * @param dialogId a dialog identifier (it will be returned in onPositiveButtonClicked() and onNegativeButtonClicked()
     * @param existingBundle an existing bundle to attach to, or null to create a new one
     * @param title string, if this is null the title will not be displayed
     * @param message string, if this is null the message will not be displayed
     * @param positiveButtonString string, if null no positive button will be displayed
     * @param negativeButtonString string, if null no negative button will be displayed
     * @return the dialog
     */
    public static QMAlertDialogFragment newInstsance(int dialogId, Bundle existingBundle, String title, String message, String positiveButtonString, String negativeButtonString) {
        // A passed bundle is modified in place and becomes the fragment's arguments, so its extra
        // keys come back in the button callbacks.
        QMAlertDialogFragment frag = new QMAlertDialogFragment();
        Bundle args;
        if(existingBundle == null) {
            args = new Bundle();
        } else {
            args = existingBundle;
        }

        // Null strings are stored as they are. onCreateDialog skips null and empty values alike.
        args.putInt(QMBundleKeys.DIALOG_ID, dialogId);
        args.putString(QMBundleKeys.DIALOG_TITLE, title);
        args.putString(QMBundleKeys.DIALOG_MESSAGE, message);
        args.putString(QMBundleKeys.DIALOG_POSITIVE_BUTTON, positiveButtonString);
        args.putString(QMBundleKeys.DIALOG_NEGATIVE_BUTTON, negativeButtonString);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments are set, so the fragment must be created through newInstsance.
        mDialogId = getArguments().getInt(QMBundleKeys.DIALOG_ID);
        mTitle = getArguments().getString(QMBundleKeys.DIALOG_TITLE);
        mMessage = getArguments().getString(QMBundleKeys.DIALOG_MESSAGE);
        mPositiveButton = getArguments().getString(QMBundleKeys.DIALOG_POSITIVE_BUTTON);
        mNegativeButton = getArguments().getString(QMBundleKeys.DIALOG_NEGATIVE_BUTTON);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        if(!TextUtils.isEmpty(mTitle)) {
            dialog.setTitle(mTitle);
        }
        if(!TextUtils.isEmpty(mMessage)) {
            dialog.setMessage(mMessage);
        }
        if(!TextUtils.isEmpty(mPositiveButton)) {
            dialog.setPositiveButton(mPositiveButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Passes the whole argument bundle, including any keys from the caller's
                    // existing bundle.
                    mListener.onPositiveButtonClicked(mDialogId, getArguments());
                }
            });
        }
        if(!TextUtils.isEmpty(mNegativeButton)) {
            dialog.setNegativeButton(mNegativeButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mListener.onNegativeButtonClicked(mDialogId, getArguments());
                }
            });
        }

        // Dismissing without a button press calls neither listener method.
        return dialog.create();
    }


    /**
     * Callbacks shared by all alert dialogs
     */
    public interface AlertDialogFragmentListener {
        /**
         * Called when the positive button is clicked
         * @param dialogId the dialog identifier passed into the newInstance method
         */
        void onPositiveButtonClicked(int dialogId, Bundle dialogArgs);
        /**
         * Called when the negative button is clicked
         * @param dialogId the dialog identifier passed into the newInstance method
         */
        void onNegativeButtonClicked(int dialogId, Bundle dialogArgs);
    }
}
