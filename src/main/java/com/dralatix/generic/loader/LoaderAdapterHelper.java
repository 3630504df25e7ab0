package com.dralatix.generic.loader;

import android.widget.BaseAdapter;

/**
 * Holds the list adapter of a loader-driven list and hands each newly loaded result to it.
 *
 * @param <A> the adapter type
 * @param <D> the loaded data type
 */
public interface LoaderAdapterHelper<A extends BaseAdapter, D> extends BaseLoaderHelper<D> {

    A getAdapter();

    void setAdapter(A adapter);

    /** Puts a newly loaded result into the adapter that already exists. */
    void onLoadFinished(D data);

    /** The loader's data is going away: the adapter must stop using it. */
    void onLoaderReset();
}
