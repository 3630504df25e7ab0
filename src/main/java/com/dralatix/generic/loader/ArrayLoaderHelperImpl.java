package com.dralatix.generic.loader;

import com.dralatix.adapter.QMArrayAdapter;

import java.util.ArrayList;

/**
 * Loader helper for array lists: each new result replaces the adapter's items.
 */
@SuppressWarnings("unchecked")
public class ArrayLoaderHelperImpl<A extends QMArrayAdapter, D extends ArrayList> implements LoaderAdapterHelper<A, D> {

    protected A mAdapter;

    @Override
    public int getSize(D list) {
        return list.size();
    }

    @Override
    public A getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(A adapter) {
        mAdapter = adapter;
    }

    @Override
    public void onLoadFinished(D data) {
        mAdapter.clear();
        mAdapter.addAll(data);
    }

    /** The items are plain objects held by the adapter, so they stay. */
    @Override
    public void onLoaderReset() {
    }
}
