/*
 * Hosts a four-tab game hub: a view pager shows rules, leaderboard, PIN check-in and photo upload
 * pages, and a fixed tab strip labels and drives it. Setup runs before binding, and binding builds
 * the pages into mListOfFragment, which both the pager adapter and the tab titles read by
 * position. The PIN tab passes codes up through onSubmitPinCode, and the activity submits them
 * with GameSubmitUtility and broadcasts the outcome through its observer subject, which the PIN
 * fragment listens to. Photo choices go out as gallery or camera intents, and onActivityResult
 * turns the returned image into a bundle for the upload details screen.
 */
package com.dralatix.conference.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.gallery.PhotoUploadSelectionFragment;
import com.dralatix.generic.pattern.observer.ObservableSubject;
import com.dralatix.generic.pattern.observer.ObserverableSubjectImpl;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMProgressDialogFragment;
import com.dralatix.qmactivity.QMWebActivity;
import com.dralatix.qmactivity.QMWebFragment;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Literal;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.GameSubmitUtility;
import com.dralatix.webservice.module.GameModule;
import com.viewpagerindicator.swipey.FixedTabsView;
import com.viewpagerindicator.swipey.TabsAdapter;
import com.viewpagerindicator.swipey.ViewPagerTabButton;

import java.io.File;
import java.util.ArrayList;

public class GameFragmentActivity extends QMActionBarFragmentActivity implements
        ObservableSubject,
        PhotoUploadSelectionFragment.PhotoUploadOptionSelectionHandler, PinCodeFragment.PinCodeActionListener {

    /**
     * Request codes that let onActivityResult tell a gallery pick from a camera capture, so the
     * two values must stay different.
     */
    private static final int ACTIVITY_SELECT_IMAGE_REQUEST_CODE = 1;
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 2;
    /**
     * Dialog id that onCreateDialog turns into the gallery-or-camera chooser; any other id falls
     * through to the superclass.
     */
    public static final int DIALOG_PHOTO_UPLOAD_OPTIONS = 4233;
    /**
     * Where the camera was told to write its picture. It is kept in a field because the result
     * arrives in a later callback, and onActivityResult rebuilds it when it is null.
     */
    protected Uri outputFileUri = null;

    /**
     * Holds the observers registered through this activity; it is created in setupActivity.
     */
    protected ObserverableSubjectImpl mObservable;
    private FixedTabsView mFixedTabs;
    protected ViewPager mViewPager;
    protected MyAdapter mPagerAdapter;
    private TabsAdapter mFixedTabsAdapter;
    private QMProgressDialogFragment mProgressDialog;
    private ArrayList<QMFragment> mListOfFragment = new ArrayList<QMFragment>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabs_fixed_pager);
        // Setup must come before binding: bindContents sets adapters on the pager and tab strip
        // found in setup, and PinCodeFragment registers with mObservable, which would otherwise
        // still be null.
        setupActivity();
        styleViews();
        bindContents();
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        mViewPager = (ViewPager)findViewById(R.id.pager);
        mFixedTabs = (FixedTabsView)findViewById(R.id.fixed_tabs);
        mObservable = new ObserverableSubjectImpl();
    }

    @Override
    protected void styleViews() {

    }

    @Override
    public void refresh() {
    }

    @Override
    protected void bindContents() {
        // Rules content comes from the component's extra when present; a missing or empty extra
        // falls back to a literal string.
        String gameInstruction = qComponent.getExtraWithKey("<REPLACE ME>");
        if(TextUtils.isEmpty(gameInstruction)){
            gameInstruction = Literal.getLiteralStringByKey("<REPLACE ME>");
        }
        // The rules and leaderboard bundles differ only in the fourth flag, which is true for the
        // leaderboard.
        Bundle instructionBundle= QMWebActivity.setBundleForQMWebActivity(false, true, false, false, "", gameInstruction, null);
        QMWebFragment instructionFragment = QMWebFragment.newInstance(instructionBundle);

        String leaderboardUrl = qComponent.getExtraWithKey("<REPLACE ME>");
        if(TextUtils.isEmpty(leaderboardUrl)){
            // The fallback URL is the literal base with the user name as its last path segment, so
            // base B and user name u give B/u.
            leaderboardUrl =  Literal.getLiteralStringByKey("<REPLACE ME>")+"/"+User.getUserName();
        }
        Bundle leaderboardBundle= QMWebActivity.setBundleForQMWebActivity(false, true, false, true, "", leaderboardUrl, null);
        QMWebFragment leaderboardFragment = QMWebFragment.newInstance(leaderboardBundle);

        Bundle photoBundle = new Bundle();
        // This activity is passed in as the fragment's context; it implements
        // PhotoUploadSelectionFragment.PhotoUploadOptionSelectionHandler.
        PhotoUploadSelectionFragment photoFragment = PhotoUploadSelectionFragment.newInstance(this,photoBundle);

        Bundle bundlePinCode = new Bundle();
        // The tag becomes the fragment's observer key; without it the fragment registers under a
        // default key.
        bundlePinCode.putString(QMBundleKeys.FRAGMENT_NAME_TAG, "checkCode");
        PinCodeFragment checkinFragment = PinCodeFragment.newInstance(this, bundlePinCode);

        // The order of this list sets the tab positions, and FixedTabsAdapter picks titles by the
        // same positions (0 rules, 1 leaderboard, 2 check-in, 3 photo upload). Keep the two in
        // step.
        mListOfFragment.add(instructionFragment);
        mListOfFragment.add(leaderboardFragment);
        mListOfFragment.add(checkinFragment);
        mListOfFragment.add(photoFragment);

        // The pager gets its adapter first, then the tab strip gets its adapter and is handed the
        // pager.
        mPagerAdapter = new MyAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mFixedTabsAdapter = new FixedTabsAdapter(this);
        mFixedTabs.setAdapter(mFixedTabsAdapter);
        mFixedTabs.setViewPager(mViewPager);
    }

    /**
     * Serves the prebuilt pages from mListOfFragment by position rather than creating new ones.
     */
    private class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return (mListOfFragment != null ) ? mListOfFragment.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            return mListOfFragment.get(position);
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Item order here fixes the which values handled below: 0 is gallery, 1 is camera.
        final String[] UPLOAD_OPTIONS = {L.getString(L.OPTION_CHOOSE_FROM_GALLERY, "Choose from Gallery"), L.getString(L.OPTION_CAPTURE_PHOTO, "Capture a photo")};

        Dialog alertDialog = null;
        switch(id){
            case DIALOG_PHOTO_UPLOAD_OPTIONS:
                alertDialog = ActivityUtility.getAlertDialogBuilder(this).setTitle("Upload photo")
                .setItems(UPLOAD_OPTIONS, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                onChoosePhotoFromGallery();
                                break;

                            case 1:
                                onChoosePhotoByCamera();
                                break;

                            default:
                                break;
                        }
                    }
                }).create();
                break;
            default:
                alertDialog = super.onCreateDialog(id);
                break;
        }
        return alertDialog;
    }

    @Override
    public void onChoosePhotoFromGallery() {
        // Asks an app that can pick from external media images for one image; the result arrives
        // under ACTIVITY_SELECT_IMAGE_REQUEST_CODE.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        intent.setType("image/*");
        startActivityForResult(intent, ACTIVITY_SELECT_IMAGE_REQUEST_CODE);
    }

    @Override
    public void onChoosePhotoByCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture goes to one fixed file name at the root of external storage, so each capture
        // reuses the same path.
        File file = new File(Environment.getExternalStorageDirectory(), "myPicture.jpg");
        outputFileUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        Bundle bundle = null;

        switch(requestCode) {
            case ACTIVITY_SELECT_IMAGE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // For a pick, the chosen image's URI is passed on as a string under
                    // PHOTO_IMAGE_PATH.
                    Uri selectedImage = imageReturnedIntent.getData();
                    bundle = new Bundle();

                    String path = selectedImage.toString();
                    bundle.putString(QMBundleKeys.PHOTO_IMAGE_PATH, path);
                    launchDetailsActivity(bundle, "PhotoUploadDetails");

                }
                break;

            case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    bundle = new Bundle();
                    // With EXTRA_OUTPUT set, camera apps commonly return no data, and the field is
                    // lost if the activity was recreated; in either case the URI is rebuilt for
                    // the same fixed file the capture was told to write.
                    if ((outputFileUri == null || imageReturnedIntent == null || imageReturnedIntent.getData() == null)) {
                        File file = new File(Environment.getExternalStorageDirectory(), "myPicture.jpg");
                        outputFileUri = Uri.fromFile(file);
                    }
                    bundle.putString(QMBundleKeys.PHOTO_IMAGE_PATH, outputFileUri.toString());
                    bundle.putString("activity_title", "Photo Upload");
                    // Unlike a gallery pick, a capture also sends a title and the PHOTO_CAMERA
                    // flag set to true.
                    bundle.putBoolean(QMBundleKeys.PHOTO_CAMERA, true);
                    launchDetailsActivity(bundle, "PhotoUploadDetails");

                }
                break;
        }
    }

    /**
     * Builds one tab button per position for the fixed tab strip, inflating a fresh view on each
     * call.
     */
    private class FixedTabsAdapter implements TabsAdapter {
        private Activity mContext;

        @SuppressWarnings("unused")
        public FixedTabsAdapter(Activity ctx) {
            mContext = ctx;
        }

        @Override
        public View getView(int position) {
            final ViewPagerTabButton tab = (ViewPagerTabButton) mContext.getLayoutInflater().inflate(
                    R.layout.tab_fixed, null);

            // Positions with no case keep "Other".
            String title = "Other";
            switch(position) {
                case 0:
                    // Tabs 0 to 2 use localized strings with a resource fallback; tab 3 uses fixed
                    // text.
                    title = L.getString(GameFragmentActivity.this, L.LABEL_GAME_RULES_TITLE, R.string.LABEL_GAME_RULES_TITLE);
                    break;
                case 1:
                    title = L.getString(GameFragmentActivity.this, L.LABEL_GAME_LEADERBOARD_TITLE, R.string.LABEL_GAME_LEADERBOARD_TITLE);
                    break;
                case 2:
                    title = L.getString(GameFragmentActivity.this, L.LABEL_GAME_CHECKIN_TITLE, R.string.LABEL_GAME_CHECKIN_TITLE);
                    break;

                case 3:
                    title = "Photo Upload";
                    break;
            }
            tab.setText(title);
            return tab;
        }

    }

    /**
     * Called with the entered code. Checks run in order: no network gives a toast, a null, empty
     * or all-whitespace code gives another (three spaces trim to empty), and only then is the code
     * submitted.
     */
    public void onSubmitPinCode(String pinCode) {
        if(!Globals.isOnline(this)) {
            ActivityUtility.showMissingInternetToast(this);
        } else if(TextUtils.isEmpty(pinCode) || TextUtils.isEmpty(pinCode.trim())) {
            ActivityUtility.showShortToastMessage(this, L.getString(L.ALERT_ENTERCODE_BODY, getString(R.string.ALERT_ENTERCODE_BODY)));
        } else {
            // The progress dialog is kept in a field so the result listener can dismiss it later.
            mProgressDialog = QMProgressDialogFragment.newInstance(L.getString(L.LABEL_PROGRESS_SUBMITTING, getString(R.string.LABEL_PROGRESS_SUBMITTING)));
            launchDialog(mProgressDialog, ActivityUtility.getObjectTag(this));
            setLoadingProgressBarVisible(true);
            Handler pinCodeHandler = GameSubmitUtility.getHandler(this, getPinCodeSubmitResultListener());
            // Submits under the checkCode action name; the outcome comes back through the handler
            // built from the listener below.
            GameSubmitUtility.submitGamePoint(pinCodeHandler, this, GameModule.GAME_ACTIVITY_ACTION_CODE.checkCode.name(), pinCode);
        }
    }

    /**
     * Both outcomes broadcast a result code to the observers, which PinCodeFragment matches
     * against its constants to reset its form, then hide the loading bar and dismiss the progress
     * dialog if one was shown.
     */
    private GameSubmitUtility.GameSubmitCustomResultListener getPinCodeSubmitResultListener() {
        return new GameSubmitUtility.GameSubmitCustomResultListener() {
            @Override
            public void onGameSubmitSuccess() {
                mObservable.notifyObservers(PinCodeFragment.MSG_OBSERVER_GAME_SUBMIT_SUCCESS);
                setLoadingProgressBarVisible(false);
                if(mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onGameSubmitFail() {
                mObservable.notifyObservers(PinCodeFragment.MSG_OBSERVER_GAME_SUBMIT_FAIL);
                setLoadingProgressBarVisible(false);
                if(mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        };
    }

    /**
     * The observer methods delegate to mObservable, so fragments can register through the activity
     * without holding the subject itself.
     */
    @Override
    public void registerObserver(Object key, Handler handler) {
        mObservable.registerObserver(key, handler);
    }

    @Override
    public void unRegisterObserver(Object key) {
        mObservable.unRegisterObserver(key);
    }

    @Override
    public void notifyObservers() {
        mObservable.notifyObservers();
    }

    @Override
    public void notifyObservers(int message, Object obj) {
        mObservable.notifyObservers(message, obj, null);
    }
}
