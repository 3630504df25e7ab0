package com.dralatix.generic.loader;

import com.dralatix.adapter.QMArrayAdapter;

import java.util.ArrayList;

/**
 * Loader helper for paged array lists: each new result is added after the items already shown.
 */
@SuppressWarnings("unchecked")
public class ArrayLoaderNoDeleteHelperImpl<A extends QMArrayAdapter, D extends ArrayList> extends ArrayLoaderHelperImpl<A, D> {

    @Override
    public void onLoadFinished(D data) {
        mAdapter.addAll(data);
    }
}
