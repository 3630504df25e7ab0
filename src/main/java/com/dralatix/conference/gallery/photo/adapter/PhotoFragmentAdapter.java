/*
 * Pages through photos. Each page's PhotoFragment is built from the photo's object id when the
 * pager asks for that position. As a state pager adapter, it may destroy fragments for pages far
 * from the current one and build them again later.
 */
package com.dralatix.conference.gallery.photo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dralatix.conference.gallery.photo.PhotoFragment;
import com.dralatix.quickstart.model.Photo;

import java.util.ArrayList;

/**
 * One PhotoFragment per photo, keyed by the photo's object id.
 */
public class PhotoFragmentAdapter extends FragmentStatePagerAdapter {

    private int mNumItems;
    private ArrayList<Photo> mPhotos;

    public PhotoFragmentAdapter(FragmentManager fm, int numItems, ArrayList<Photo> photos) {
        super(fm);
        mNumItems = numItems;
        mPhotos = photos;
    }

    @Override
    public Fragment getItem(int position) {
        return PhotoFragment.newInstance(mPhotos.get(position).getObjectId());
    }

    @Override
    public int getCount() {
        // The count comes from numItems, not from the list size. numItems must not exceed the
        // list's length, or getItem fails for the last positions.
        return mNumItems;
    }
}
