package com.dralatix.conference.settings.profileViewHolders;

/**
 * Implemented by the fragment hosting the profile photo row, which handles the photo actions.
 */
public interface MyProfilePhotoActionListener {

    void requestUpdatePhoto();

    void removeProfilePhoto();

    void onPhotoChosen(String path, boolean isFromCamera);
}
