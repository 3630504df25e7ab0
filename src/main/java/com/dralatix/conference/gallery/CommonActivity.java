/*
 * Lets the user pick a photo from the gallery or take one with the camera, then opens a
 * "PhotoUploadDetails" screen with that photo's URI. The photo_upload menu item and
 * showUploadOptions both show the managed DIALOG_UPLOAD_PHOTO dialog. Each choice in that dialog
 * starts an external activity under its own request code. onActivityResult then matches the code
 * and puts the photo's URI string in a Bundle under PHOTO_IMAGE_PATH. The camera path shares
 * outputFileUri between the dialog click and the result. serializeBitmap and loadBitmap are
 * standalone helpers that encode a bitmap to bytes and fetch a bitmap from a URL.
 */
package com.dralatix.conference.gallery;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public abstract class CommonActivity extends QMListActivity {
    
    /**
     * Id passed to showDialog and matched in onCreateDialog; it is protected so subclasses can
     * open the same dialog.
     */
    protected static final int DIALOG_UPLOAD_PHOTO = 3;
    
    /**
     * Built once when the class is initialized, so the labels use L's strings at that moment. The
     * index order must match the which cases in the click handler: 0 picks from the gallery, 1
     * captures with the camera.
     */
    private static final String[] UPLOAD_OPTIONS = new String[] {
        L.getString(L.OPTION_CHOOSE_FROM_GALLERY, "Choose from Gallery"), 
        L.getString(L.OPTION_CAPTURE_PHOTO, "Capture a photo")
    };
    
    /**
     * These two codes must differ, because onActivityResult tells the gallery result from the
     * camera result only by this value.
     */
    private static final int ACTIVITY_SELECT_IMAGE_REQUEST_CODE = 1;
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 2;
    
    /**
     * Set when the camera option is chosen and read back in onActivityResult; the camera app
     * writes the captured picture to this URI.
     */
    private Uri outputFileUri = null;

    

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Only DIALOG_UPLOAD_PHOTO is built here; any other id goes to the superclass.
        switch (id) {
            case DIALOG_UPLOAD_PHOTO:
                dialog = ActivityUtility.getAlertDialogBuilder(this)
                .setTitle(L.getString(L.DIALOG_UPLOAD_PHOTO, "Upload photo"))
                .setItems(UPLOAD_OPTIONS, 
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch(which) {
                                    case 0:
                                        // ACTION_PICK on the external image store returns the
                                        // chosen item's content URI in the result's getData.
                                        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        i.setType("image/*"); // get images only from gallery
                                        startActivityForResult(i,ACTIVITY_SELECT_IMAGE_REQUEST_CODE);
                                        break;
                                    case 1:
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        // The fixed name means each capture overwrites the same
                                        // file, and the result handler can rebuild the identical
                                        // path when needed.
                                        File file = new File( Environment.getExternalStorageDirectory(), "temp.jpg");
                                        outputFileUri = Uri.fromFile( file );

                                        // With EXTRA_OUTPUT set, the camera saves the full image
                                        // to that file instead of returning it in the result
                                        // intent.
                                        intent.putExtra( MediaStore.EXTRA_OUTPUT, outputFileUri );

                                        startActivityForResult( intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE );
                                        break;
                                }
                            }})
                .create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
    
    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Non-OK results, such as a cancel, launch nothing, and unknown request codes fall through
        // to default and are ignored.
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        Bundle bundle = null;
        switch (requestCode) {
        case ACTIVITY_SELECT_IMAGE_REQUEST_CODE:
            if (resultCode == RESULT_OK) {
                Uri selectedImage = imageReturnedIntent.getData();
                bundle = new Bundle();
                String path = selectedImage.toString();
                bundle.putString(QMBundleKeys.PHOTO_IMAGE_PATH, path);
                launchDetailsActivity(bundle, "PhotoUploadDetails");
            }
            break;
        case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
            if ( resultCode == RESULT_OK ) {
                bundle = new Bundle();
                //If the outputFileUri was lost or the camera returned no data, fall back to the temp file.
                if(outputFileUri == null || imageReturnedIntent == null || imageReturnedIntent.getData() == null)
                {
                    File file = new File( Environment.getExternalStorageDirectory(), "temp.jpg");
                    outputFileUri = Uri.fromFile( file );
                }
                // This is either the URI saved at launch or the rebuilt temp.jpg URI. PHOTO_CAMERA
                // marks that the image came from the camera rather than the gallery.
                bundle.putString(QMBundleKeys.PHOTO_IMAGE_PATH, outputFileUri.toString());
                bundle.putBoolean(QMBundleKeys.PHOTO_CAMERA, true);
                launchDetailsActivity(bundle, "PhotoUploadDetails");
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Compresses to JPEG at quality 70 into memory. Returns null when compress reports failure and
     * the byte array otherwise.
     */
    public static byte[] serializeBitmap(Bitmap bitmap){
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean succeed = bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
        byte[] byteArray;
        if (succeed) {
            byteArray = out.toByteArray();
        } else {
            byteArray = null;
        }
        
        return byteArray;
    }
    
    /**
     * Opens imagePath through java.net.URL, so it handles schemes URL supports, such as http or
     * file, and blocks the calling thread while reading. Any exception, such as a malformed URL or
     * an I/O error, is printed and null is returned. decodeStream also yields null when the data
     * is not an image.
     */
    public Bitmap loadBitmap( String imagePath ){
        InputStream is = null;
        BufferedInputStream bis = null;
        Bitmap image = null;
        try 
        {
            URL imageUrl = new URL( imagePath );
            URLConnection connection = imageUrl.openConnection();
            connection.connect();
            
            is = connection.getInputStream();
            bis = new BufferedInputStream(is, 8192);
            image = BitmapFactory.decodeStream(bis);
        } catch (Exception e) 
        {
            e.printStackTrace();
        }finally{
            // Each stream is closed on its own, and close errors are only printed, so whatever
            // bitmap was decoded is still returned.
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return image;
    }
    
    /**
     * Entry point for subclasses that offer uploading from their own UI; the photo_upload menu
     * item calls it too.
     */
    protected void showUploadOptions() {
        showDialog(DIALOG_UPLOAD_PHOTO);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // photo_upload is consumed by returning true; every other item is left to the superclass.
        switch (item.getItemId()) {
        case R.id.photo_upload:
            showUploadOptions();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
