package com.dralatix.qrcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Scans a barcode through the Barcode Scanner app by intent. initiateScan starts the app with
 * request code REQUEST_CODE; the activity passes what comes back to onActivityResult on to
 * parseActivityResult. Without the app installed, a dialog offers to install it.
 */
public final class IntentIntegrator {

    public static final int REQUEST_CODE = 0x0000c0de;

    private static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
    private static final String BS_PACKAGE = "com.google.zxing.client.android";

    private IntentIntegrator() {
    }

    /**
     * Returns the install dialog when the scanner app is missing, otherwise null.
     */
    public static AlertDialog initiateScan(final Activity activity) {
        Intent intentScan = new Intent(SCAN_ACTION);
        intentScan.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            activity.startActivityForResult(intentScan, REQUEST_CODE);
            return null;
        } catch (ActivityNotFoundException e) {
            AlertDialog.Builder downloadDialog = new AlertDialog.Builder(activity);
            downloadDialog.setTitle("Install Barcode Scanner?");
            downloadDialog.setMessage("This application requires Barcode Scanner. Would you like to install it?");
            downloadDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    Uri uri = Uri.parse("market://details?id=" + BS_PACKAGE);
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException anfe) {
                        // No market app to install from
                    }
                }
            });
            downloadDialog.setNegativeButton("No", null);
            return downloadDialog.show();
        }
    }

    /**
     * The scan result when requestCode is REQUEST_CODE, otherwise null. A cancelled scan gives a
     * result with null contents.
     */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                return new IntentResult(intent.getStringExtra("SCAN_RESULT"));
            }
            return new IntentResult(null);
        }
        return null;
    }
}
