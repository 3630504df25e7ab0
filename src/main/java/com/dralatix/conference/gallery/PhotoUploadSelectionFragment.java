/*
 * Shows two buttons, one to choose from the gallery and one to use the camera, plus an instruction
 * text. Taps on the buttons are passed on to the host activity through
 * PhotoUploadOptionSelectionHandler. onAttach takes the host as the handler. onCreateView gets the
 * root view from the base class, then calls setupFragment, styleViews and bindContents in that
 * order. That order is needed because styling and binding use the view fields that setupFragment
 * fills.
 */
package com.dralatix.conference.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

public class PhotoUploadSelectionFragment extends QMFragment {

    /**
     * The host activity implements this interface and performs the actual gallery pick or camera
     * capture.
     */
    public interface PhotoUploadOptionSelectionHandler {
        public void onChoosePhotoFromGallery();
        public void onChoosePhotoByCamera();
    }
    
    private PhotoUploadOptionSelectionHandler mListener;
    private Button mPhotoFromGalleryButton;
    private Button mPhotoFromCameraButton;
    private TextView mPhotoUploadInstruction;
    
    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        // The host must implement the handler interface. If it does not, the cast failure is only
        // printed and mListener stays null.
        try {
            mListener = (PhotoUploadOptionSelectionHandler) act;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static PhotoUploadSelectionFragment newInstance(Context context, Bundle bundle) {
        PhotoUploadSelectionFragment f = new PhotoUploadSelectionFragment();
        // The context is stored directly on the instance. The bundle goes through setArguments,
        // which the framework keeps when it recreates the fragment.
        f.mContext = context;
        f.setArguments(bundle);
        return f;
    }
    
    @Override
    protected int getFragmentLayout() {
        return R.layout.photo_upload_fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setupFragment(view);
        styleViews();
        bindContents();
        return view;
    }
    
    @Override
    protected void setupFragment(View view) {
        super.setupFragment(view);
        
        mPhotoFromGalleryButton = (Button) view.findViewById(R.id.photoUploadGallery);
        mPhotoFromCameraButton = (Button) view.findViewById(R.id.photoUploadCamera);
        mPhotoUploadInstruction = (TextView) view.findViewById(R.id.photoUploadInstruction);
        
    }
    
    @Override
    protected void styleViews() {
        TextUtility.setTextStyle(mPhotoFromGalleryButton, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getButtonTextColor(), Typeface.BOLD);
        TextUtility.setTextStyle(mPhotoFromCameraButton, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getButtonTextColor(), Typeface.BOLD);
        TextUtility.setTextStyle(mPhotoUploadInstruction, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
    }
    
    @Override
    protected void bindContents() {
        super.bindContents();
        // Each button label uses the localized string and falls back to the resource string.
        TextUtility.setLocalizedText(mPhotoFromGalleryButton, L.OPTION_CHOOSE_FROM_GALLERY, getString(R.string.OPTION_CHOOSE_FROM_GALLERY));
        mPhotoFromGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This fragment does nothing with the choice beyond passing it to the host.
                mListener.onChoosePhotoFromGallery();
            }
            
        });
        
        TextUtility.setLocalizedText(mPhotoFromCameraButton, L.OPTION_CAPTURE_PHOTO, getString(R.string.OPTION_CAPTURE_PHOTO));
        mPhotoFromCameraButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.onChoosePhotoByCamera();
            }
            
        });
    }
}
