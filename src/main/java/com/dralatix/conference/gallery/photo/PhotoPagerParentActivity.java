/*
 * Lets a photo pager screen start a photo upload. showUploadOptions opens a managed dialog with
 * two choices. Each choice starts an activity for result, under its own request code.
 * onActivityResult turns a successful result into an image URI string in a bundle and opens
 * "PhotoUploadDetails", adding a camera flag for captured photos. The camera path shares
 * outputFileUri between the dialog's click handler, which sets it, and the result callback, which
 * reads it.
 */
package com.dralatix.conference.gallery.photo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;

import java.io.File;

/**
 * Base for the photo pager screens. Like the gallery list's CommonActivity it offers a photo
 * upload: a gallery-or-camera chooser whose result is passed, as an image URI, to the
 * "PhotoUploadDetails" screen.
 */
public abstract class PhotoPagerParentActivity extends QMActionBarFragmentActivity {

    /**
     * Dialog id handled in onCreateDialog. Any other id goes to the superclass.
     */
    protected static final int DIALOG_UPLOAD_PHOTO = 3;

    /**
     * Request codes for the two sources. onActivityResult switches on them, so the values must
     * differ.
     */
    private static final int ACTIVITY_SELECT_IMAGE_REQUEST_CODE = 1;
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 2;

    /**
     * Set just before the camera is launched, so onActivityResult knows where the photo was
     * written.
     */
    private Uri outputFileUri = null;

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Managed dialogs are created once and then reused by showDialog, so this runs on the
        // first request for each id.
        switch (id) {
            case DIALOG_UPLOAD_PHOTO:
                // Order must match cases 0 (gallery) and 1 (camera) below.
                String[] uploadOptions = new String[] {
                    L.getString(L.OPTION_CHOOSE_FROM_GALLERY, "Choose from Gallery"),
                    L.getString(L.OPTION_CAPTURE_PHOTO, "Capture a photo")
                };
                dialog = ActivityUtility.getAlertDialogBuilder(this)
                .setTitle(L.getString(L.DIALOG_UPLOAD_PHOTO, "Upload photo"))
                .setItems(uploadOptions,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch(which) {
                                    case 0:
                                        // Picks from the external image store, limited to image
                                        // MIME types. The picked item's URI comes back as the
                                        // result intent's data.
                                        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        i.setType("image/*");
                                        startActivityForResult(i, ACTIVITY_SELECT_IMAGE_REQUEST_CODE);
                                        break;
                                    case 1:
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        // The camera is told to write to temp.jpg at the root of
                                        // external storage. Every capture reuses that same path.
                                        File file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                                        outputFileUri = Uri.fromFile(file);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                                        startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                                        break;
                                }
                            }})
                .create();
                break;
            default:
                // Other dialog ids are left to the superclass.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // The superclass sees every result first, including request codes that this class ignores.
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        Bundle bundle;
        switch (requestCode) {
        case ACTIVITY_SELECT_IMAGE_REQUEST_CODE:
            // A cancelled pick opens nothing.
            if (resultCode == RESULT_OK) {
                bundle = new Bundle();
                // The picked item's URI is passed as a string under PHOTO_IMAGE_PATH.
                bundle.putString(QMBundleKeys.PHOTO_IMAGE_PATH, imageReturnedIntent.getData().toString());
                launchDetailsActivity(bundle, "PhotoUploadDetails");
            }
            break;
        // As with the gallery, only an OK result opens the upload screen.
        case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
            if (resultCode == RESULT_OK) {
                bundle = new Bundle();
                // The camera may return no data, so fall back to the file it was told to write.
                if (outputFileUri == null) {
                    outputFileUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg"));
                }
                bundle.putString(QMBundleKeys.PHOTO_IMAGE_PATH, outputFileUri.toString());
                // Marks the photo as captured by the camera rather than picked from the gallery.
                bundle.putBoolean(QMBundleKeys.PHOTO_CAMERA, true);
                launchDetailsActivity(bundle, "PhotoUploadDetails");
            }
            break;
        default:
            break;
        }
    }

    /**
     * Subclasses call this from their own upload action.
     */
    protected void showUploadOptions() {
        showDialog(DIALOG_UPLOAD_PHOTO);
    }
}
