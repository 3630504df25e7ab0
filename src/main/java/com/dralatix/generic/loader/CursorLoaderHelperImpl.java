/*
 * Backs a cursor-based list loader: it measures each loaded Cursor by row count and swaps it into
 * the held adapter.
 */
package com.dralatix.generic.loader;

import android.database.Cursor;

import com.dralatix.adapter.QMCursorAdapter;

/**
 * Loader helper for cursor lists: each new cursor replaces (and closes) the adapter's old one.
 */
public class CursorLoaderHelperImpl implements LoaderAdapterHelper<QMCursorAdapter, Cursor> {

    private QMCursorAdapter mAdapter;

    @Override
    public int getSize(Cursor cursor) {
        // The row count is how the loader tells an empty result from one with rows.
        return cursor.getCount();
    }

    @Override
    public QMCursorAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(QMCursorAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void onLoadFinished(Cursor data) {
        // No null check: the fragment calls this only once an adapter exists.
        mAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset() {
        // A reset can arrive before any result built an adapter.
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
        }
    }
}
