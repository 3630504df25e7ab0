/*
 * Runs a supplied query on a background thread as a support-library loader and posts status codes
 * to a Handler. loadInBackground posts the loading code and then calls query, which asks the
 * custom query for its contents. deliverResult and onCanceled both post the completion code, so
 * the Handler is told the load ended whether the result arrived or was dropped. The helper's size
 * count decides whether a held result is delivered again on start or a fresh load is forced.
 */
package com.dralatix.generic.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.AsyncTaskLoader;

import com.dralatix.tools.log.QL;

public class ActiveRecordObjectLoader<T> extends AsyncTaskLoader<T> implements ActiveRecordLoaderQuery<T> {

    private static final String TAG = ActiveRecordObjectLoader.class.getName();
    private QMCustomLoaderQuery<T> customLoaderQuery;
    private Handler mHandler;
    /**
     * These codes go into Message.what, so the Handler's owner tells loading (23) from finished
     * (24) by value alone.
     */
    public static final int LOADER_STATUS_COMPLETE = 24;
    public static final int LOADER_STATUS_LOADING = 23;
    private T mObject;
    
    private BaseLoaderHelper<T> mQueryHelper;

    /**
     * Loader that obtains its contents from a {@link QMCustomLoaderQuery} and reports its
     * loading status to the given {@link Handler}.
     *
     * @param context the loader context.
     */
    public ActiveRecordObjectLoader(Context context, QMCustomLoaderQuery<T> customLoaderQuery, BaseLoaderHelper<T> queryHelper, Handler handler) {
        super(context);
        this.customLoaderQuery = customLoaderQuery;
        this.mHandler = handler;
        this.mQueryHelper = queryHelper;
    }

    /**
     * Delivers the held object if it is not empty, otherwise forces a load.
     */
    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        if (mObject != null) {
            // T is generic, so the helper supplies the item count; a held result with zero items
            // counts as empty and forces a reload instead of being delivered.
            int size = mQueryHelper.getSize(mObject);
            if (size > 0) {
                deliverResult(mObject);
            } else {
                forceLoad();
            }
        } else {
            forceLoad();
        }
    }

    @Override
    public T loadInBackground() {
        // Posted from the worker thread; the Handler runs it on its own looper, not on this
        // thread.
        sendHandlerMessage(LOADER_STATUS_LOADING);
        return query();
    };

    @Override
    public void deliverResult(T object) {
        super.deliverResult(object);
        sendHandlerMessage(LOADER_STATUS_COMPLETE);
    }

    @Override
    public void onCanceled(T object) {
        super.onCanceled(object);
        sendHandlerMessage(LOADER_STATUS_COMPLETE);
    }

    @Override
    public T query() {
        // Stays null both when no custom query was given and when it throws, so the loader
        // delivers null in both cases and the exception is only logged.
        T toReturn = null;
        if (customLoaderQuery != null) {
            try {
                toReturn = customLoaderQuery.getLoaderContents();
            } catch (Exception e) {
                QL.with(this).d("Could not load contents from the customLoaderQuery.");
            }
        } else {
            QL.with(this).d("Nothing provided for the CursorLoader to load.");
        }
        return toReturn;
    }

    private void sendHandlerMessage(int messageWhat) {
        // mHandler must be non-null; obtainMessage returns a Message already targeted at that
        // Handler.
        Message msg = mHandler.obtainMessage();
        msg.what = messageWhat;
        msg.sendToTarget();
    }
}
