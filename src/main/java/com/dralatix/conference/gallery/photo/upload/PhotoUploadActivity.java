/*
 * Lets the user preview a picked or captured photo, turn it in 90-degree steps, add a caption and
 * upload it. bindContents decodes the image from a path or a byte array in the launch extras and
 * closes the activity if nothing could be decoded. Rotation is kept as a string of displayed
 * degrees, animated on the image view, and mapped to an upload value just before sending. The send
 * menu item leads through an optional disclaimer and a confirmation dialog to a web-service call.
 * Its response supplies the upload URL for PhotoUploadAsync, which reports back through
 * PhotoUploadInterface to show a success or error dialog.
 */
package com.dralatix.conference.gallery.photo.upload;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.gallery.CommonActivity;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.qmactivity.QMAnalyticsHelper;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.PhotosModule;

import java.util.ArrayList;

public class PhotoUploadActivity extends QMActivity {

    private static final String TAG = PhotoUploadActivity.class.getName();

    /* ImageView */
    protected ImageView imageView;

    /* Buttons */
    protected Button rotateLeftButton;
    protected Button rotateRightButton;


    protected Button cancelButton;

    /* Text fields */
    protected EditText captionView;

    /**
     * Decoded preview bitmap; it is also the image serialized for upload, and onDestroy recycles
     * it.
     */
    protected Bitmap yourSelectedImage = null;

    // Dialog Constant
    private static final int DIALOG_UPLOAD_ERROR = 985;
    /**
     * Like the other dialog ids here, used only as a key between showDialog and onCreateDialog, so
     * each value must be distinct.
     */
    private static final int DIALOG_DISCLAIMER = 986;
    private static final int DIALOG_CONFIRM = 987;

    private static final int DIALOG_SETTING_UP_UPLOAD_CONNECTION = 988;
    private static final int DIALOG_UPLOAD_SUCCESSFUL = 989;

    /**
     * Values chosen by setRotationImage and passed as the rotation argument to PhotoUploadAsync.
     */
    private static String ROTATION_0 = "0";
    private static String ROTATION_1 = "90";
    private static String ROTATION_2 = "180";
    private static String ROTATION_3 = "270";

    protected byte[] imageBytes;
    // Rotation
    private String rotation = "0";
    // Value sent with the upload, set by setRotationImage
    private String uploadRotation = ROTATION_0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_photo);
        setupActivity();
        bindContents();
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();

        imageView = (ImageView) findViewById(R.id.imageView);
        rotateLeftButton = (Button) findViewById(R.id.rotateLeftButton);
        rotateRightButton = (Button) findViewById(R.id.rotateRightButton);

        cancelButton = (Button) findViewById(R.id.cancelButton);
        captionView = (EditText) findViewById(R.id.captionView);

        imageView.setAdjustViewBounds(true);

        // Caps the preview at a quarter of the window height and half its width; with
        // adjustViewBounds on, the image scales to fit and keeps its aspect ratio.
        int maxHeight = ActivityUtility.getWindowHeight(this) / 4;
        int maxWidth = ActivityUtility.getWindowWidth(this) / 2;

        imageView.setMaxHeight(maxHeight);
        imageView.setMaxWidth(maxWidth);

        captionView.setHint(L.getString(this, L.LABEL_PHOTO_DESCRIPTION,
                R.string.LABEL_PHOTO_DESCRIPTION));
    }

    @Override
    protected void styleViews() {

    }

    /**
     * Resolves a content URI to a file path through the MediaStore DATA column. It returns null
     * when the query gives no cursor or no row, and bindContents then falls back to the URI's own
     * path.
     */
    public String getPath(Uri uri) {
        String imagePath = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst()) {
                imagePath = cursor.getString(column_index);
            }
            cursor.close();
        }
        return imagePath;
    }

    @Override
    protected void bindContents() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rotateLeftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        rotateImage(-90);
                    }
                });
            }
        });

        rotateRightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        rotateImage(90);
                    }
                });
            }
        });


        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            ActivityUtility.showDebugMessage(this, "ERROR No bundle in intent");
        }


        int degrees = 0;

        // Path extras take precedence over byte extras; with neither key the bitmap stays null and
        // the else branch below finishes with the too-big toast.
        if (bundle.containsKey(QMBundleKeys.PHOTO_IMAGE_PATH)) {
            String path = bundle.getString(QMBundleKeys.PHOTO_IMAGE_PATH);
            boolean isCamera = bundle.getBoolean(QMBundleKeys.PHOTO_CAMERA);

            Uri uri = Uri.parse(path);

            // Retry decoding with a larger sample size while memory runs out
            int imageSampleSize = 1;
            // Each OutOfMemoryError raises the sample size by one, up to 4; a sample size of 2
            // decodes every second pixel per side, about a quarter of the memory. If size 4 also
            // runs out, imageSampleSize reaches 5, the loop exits with a null bitmap and the
            // activity finishes.
            while (yourSelectedImage == null && imageSampleSize <= 4) {
                try {
                    BitmapFactory.Options bfOptions = new BitmapFactory.Options();
                    bfOptions.inSampleSize = imageSampleSize;

                    String uriPath = uri.getPath();
                    String selectedImagePath = null;
                    // Camera captures skip the MediaStore lookup and use the URI path; picked
                    // images try the MediaStore path first and fall back to the URI path.
                    if (!isCamera) {
                        selectedImagePath = getPath(uri);
                    }

                    String path2Use = null;

                    if (selectedImagePath != null) {
                        path2Use = selectedImagePath;
                    } else if (uriPath != null) {
                        path2Use = uriPath;
                    }
                    yourSelectedImage = null;
                    yourSelectedImage = BitmapFactory.decodeFile(path2Use, bfOptions);
                    // A null result without an exception means the file could not be decoded at
                    // all, and a larger sample size would not change that, so the loop stops.
                    if (yourSelectedImage == null) {
                        break;
                    }

                    // The stored orientation of the image becomes the initial rotation, which
                    // rotateImage applies once the bitmap is shown.
                    float rotationAngle = BitmapDrawableUtility.rotationForImage(this, uri);
                    degrees = (int) rotationAngle;

                } catch (OutOfMemoryError e) {
                    imageSampleSize++;
                }
            }
        } else if (bundle.containsKey(QMBundleKeys.PHOTO_IMAGE_BYTES)) {
            byte[] bytes = bundle.getByteArray(QMBundleKeys.PHOTO_IMAGE_BYTES);
            // Byte-array extras are decoded once at full size, with no retry, and keep an initial
            // rotation of 0.
            yourSelectedImage = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        }

        if (yourSelectedImage != null) {
            // setLayerType exists only from API 11 (Honeycomb), hence the version check; on those
            // versions the view draws through a software layer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                imageView.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
            }

            imageView.setImageBitmap(yourSelectedImage);

            // Applies the stored orientation through the same path as the buttons, so later turns
            // start from it; for example, 90 from the image sets rotation to "90".
            rotateImage(degrees);
        } else {
            finish();
            ActivityUtility.showLongToastMessage(this, L.getString(this,
                    L.ALERT_PHOTO_SIZE_TOO_BIG, R.string.tooBigToUpload));
        }

    }

    /**
     * Animates the image around its centre from the current angle to the current angle plus
     * degrees, then records the new angle; fillAfter keeps the final angle on screen after the 100
     * ms animation.
     */
    private void rotateImage(int degrees) {
        try {
            RotateAnimation rotateAnimation = new RotateAnimation(Integer.parseInt(rotation),
                    Integer.parseInt(rotation) + degrees, RotateAnimation.RELATIVE_TO_SELF,
                    0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(100);
            rotateAnimation.setFillAfter(true);

            // Both rotate buttons stay disabled while an animation runs, so a new turn can't start
            // from a mid-animation angle.
            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    rotateLeftButton.setEnabled(false);
                    rotateRightButton.setEnabled(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rotateLeftButton.setEnabled(true);
                    rotateRightButton.setEnabled(true);
                }
            });

            rotation = "" + (Integer.parseInt(rotation) + degrees);

            // Turning right from "270" stores "360" and turning left from "-270" stores "-360";
            // both contain "360" and reset to "0", so button presses starting from 0 keep the
            // value between -270 and 270.
            if (rotation.contains("360")) {
                rotation = "0";
            }

            imageView.startAnimation(rotateAnimation);
        } catch (OutOfMemoryError oome) {
            oome.printStackTrace();
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder;
        switch (id) {
            case (DIALOG_UPLOAD_ERROR):
                builder = new AlertDialog.Builder(this);
                builder.setTitle("Error");
                builder.setMessage("An error occured. Please try again.");
                // OK on the error dialog finishes the activity instead of offering a retry here.
                builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

                dialog = builder.create();
                break;
            case (DIALOG_DISCLAIMER):
                builder = new AlertDialog.Builder(this);
                builder.setMessage(
                        L.getString(this, L.LABEL_UPLOAD_PHOTO_DISCLAIMER, R.string.Photo_uploadDisclaimer))
                        .setCancelable(false)
                        .setTitle(
                                L.getString(this, L.LABEL_UPLOAD_PHOTO_TITLE, R.string.Disclaimer))
                        .setPositiveButton(L.getString(this, L.LABEL_YES, R.string.Agree),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            final DialogInterface _dialog,
                                            final int id) {
                                        // Agreeing records that the disclaimer was seen, so
                                        // uploadPhotoAction skips it next time, and then opens the
                                        // confirmation; disagreeing records nothing.
                                        User.setUserHadSeenPhotoUploadDisclaimer(true);
                                        showDialog(DIALOG_CONFIRM);
                                    }
                                })
                        .setNegativeButton(L.getString(this, L.LABEL_NO, R.string.Disagree),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                dialog = builder.create();
                break;
            case (DIALOG_CONFIRM):
                builder = new AlertDialog.Builder(this);
                builder.setMessage(
                        L.getString(this, L.ALERT_PHOTO_UPLOAD_MESSAGE,
                                R.string.ALERT_PHOTO_UPLOAD_MESSAGE)).setCancelable(false)
                        .setTitle(L.getString(this, L.ALERT_CONFIRM_TITLE, R.string.Confirm))
                        .setPositiveButton(L.getString(L.LABEL_YES, getString(R.string.Yes)),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            final DialogInterface _dialog,
                                            final int id) {
                                        /*************************************/
                                        //Action Click Photo Yes
                                        /*************************************/
                                        if (Globals.isOnline(PhotoUploadActivity.this)) {
                                            // The mapping must happen before the upload starts,
                                            // because the callback passes the upload rotation field to
                                            // PhotoUploadAsync.
                                            setRotationImage();
                                            contributePhoto();
                                        } else {
                                            // When offline nothing is sent; the dialog closes and
                                            // a toast explains why.
                                            ActivityUtility.showMissingInternetToast(PhotoUploadActivity.this);
                                        }
                                    }
                                })
                        .setNegativeButton(L.getString(this, L.LABEL_NO, R.string.No),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                dialog = builder.create();
                break;

            case DIALOG_SETTING_UP_UPLOAD_CONNECTION:
                // Covers only the request for the upload URL; it is dismissed once
                // PhotoUploadAsync has been started.
                ProgressDialog pd = new ProgressDialog(this);
                pd.setTitle(L.getString(this, L.DIALOG_UPLOAD_PHOTO,
                        R.string.Uploading));
                pd.setMessage(L.getString(this,
                        L.LABEL_ACTIVITY_INDICATOR_UPLOAD_PHOTO,
                        R.string.uploadingYourPicture));
                dialog = pd;
                break;

            case (DIALOG_UPLOAD_SUCCESSFUL):
                builder = new AlertDialog.Builder(this);
                builder.setTitle("Upload complete");
                builder.setMessage("Upload is complete");
                builder.setNeutralButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });

                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /*
     * Maps the displayed rotation to the rotation value sent with the upload:
     * -90 / 270 -> 90, -180 / 180 -> 180, 90 / -270 -> 270, anything else -> 0
     */

    private void setRotationImage() {
        if (rotation.equals("0")) {
            uploadRotation = ROTATION_0;
        } else if (rotation.equals("-90") || rotation.equals("270")) {
            uploadRotation = ROTATION_1;
        } else if (rotation.equals("-180") || rotation.equals("180")) {
            uploadRotation = ROTATION_2;
        } else if (rotation.equals("90") || rotation.equals("-270")) {
            uploadRotation = ROTATION_3;
        } else {
            uploadRotation = ROTATION_0;
        }
    }

    /**
     * Shows the disclaimer only when the showDisclaimer argument parses as true (false is the
     * default) and the user has not agreed before; otherwise the confirmation comes up directly.
     */
    private void uploadPhotoAction() {
        boolean showDisclaimer =
                TextUtility.parseString(qComponent.getArgument("showDisclaimer"), false);
        if (showDisclaimer && !User.getUserHadSeenPhotoUploadDisclaimer()) {
            showDialog(DIALOG_DISCLAIMER);
        } else {
            showDialog(DIALOG_CONFIRM);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the preview's pixel memory; the upload callback checks for this before it touches
        // the bitmap.
        if (yourSelectedImage != null) {
            yourSelectedImage.recycle();
        }
    }

    /**
     * Runs in two steps: a JSON-RPC call through PhotosModule returns an upload URL as
     * photoContriUrl in the callback bundle, and then the serialized bitmap, caption, URL and
     * upload rotation are handed to PhotoUploadAsync.
     */
    private void contributePhoto() {
        WebServiceCallbackAdapter cb = new WebServiceCallbackAdapter() {
            @Override
            public void webServiceCallback(ArrayList<? extends ActiveRecord> activeRecords, final Bundle bundle) {
                QMAnalyticsHelper.reportAnalytics(PhotoUploadActivity.this, "Gallery", "sent:primary");
                // The caption is read when the service responds, not when the user confirmed.
                final String comments = captionView.getText().toString();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped once onDestroy has recycled the bitmap.
                        if (yourSelectedImage.isRecycled()) {
                            return;
                        }
                        // The recycle check and the serialization both run on the UI thread, as
                        // onDestroy does, so the bitmap can't be freed between them.
                        final byte[] b = CommonActivity.serializeBitmap(yourSelectedImage);
                        PhotoUploadAsync photo = new PhotoUploadAsync(PhotoUploadActivity.this, getPhotoUploadCompletionInterface(), b, comments, bundle.getString("photoContriUrl"), uploadRotation);
                        photo.execute();
                        // Upload completion arrives later through the PhotoUploadInterface built
                        // below, not here.
                        dismissDialog(DIALOG_SETTING_UP_UPLOAD_CONNECTION);
                    }
                });
            }

            @Override
            public void webServiceFail(final String errorMessage, Bundle bundle) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PhotoUploadActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        WebService ws = new JSONRPCWebService(cb);
        PhotosModule.contributePhoto(ws);
        showDialog(DIALOG_SETTING_UP_UPLOAD_CONNECTION);
    }

    /**
     * Turns the async upload's result into the success or error dialog, and OK on either one
     * finishes the activity.
     */
    private PhotoUploadInterface getPhotoUploadCompletionInterface() {
        return new PhotoUploadInterface() {

            @Override
            public void uploadCompleteNotification(boolean success) {
                if (success) {
                    showDialog(DIALOG_UPLOAD_SUCCESSFUL);
                } else {
                    showDialog(DIALOG_UPLOAD_ERROR);
                }
            }

        };
    }

    /*****************************************************************/
    //Option Menu Activity
    /*****************************************************************/
    @Override
    protected String getAnalyticsViewKey() {
        return "compose:primary";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            case R.id.send:
				uploadPhotoAction();
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

}
