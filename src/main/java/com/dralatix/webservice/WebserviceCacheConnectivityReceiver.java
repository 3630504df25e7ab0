/*
 * Replays queued webservice requests once the device is online. On a connectivity broadcast, the
 * receiver gets the cache manager, but only if a database location is configured, and starts a
 * CacheWorker thread that pulls queued requests and sends each one. Each send's callback either
 * deletes the entry on success or bumps its attempt count on failure. When the request has a
 * callback key, the callback broadcasts the request bundle plus a send status. A static running
 * flag and a static ID set are shared by the receiver, the worker and the callbacks to avoid
 * starting a second worker or resending an ID within one pass.
 */
package com.dralatix.webservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class WebserviceCacheConnectivityReceiver extends BroadcastReceiver {

    private WebServiceCacheManager mCacheManager;
    private Context mContext;
    /**
     * Static, so every receiver instance and the worker see the same value; it is set before the
     * worker starts and cleared when its loop ends.
     */
    private static boolean isCacheWorkerRunning = false;
    /**
     * Holds the IDs handed to sendCache during the current worker pass; the success callback
     * removes one ID, and the worker clears the whole set when it stops.
     */
    private static Set<Long> mRequestLookup;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Only the system's connectivity change is handled; any other action is ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

            if (Globals.isOnline(context))
            {

                // Kept for the callbacks, which send their result broadcasts through this context.
                mContext = context;

                if (mCacheManager == null) {

                    // Without a configured DB location no cache manager is created and the
                    // broadcast is dropped; a later connectivity change tries again.
                    if (!TextUtility.isEmpty(Globals.CUSTOM.DB_LOCATION)) {
                        mCacheManager = WebServiceCacheManager.getWebServiceCacheManager();
                    } else
                        return;

                }

                if (mRequestLookup == null)
                    mRequestLookup = new HashSet<Long>();

                // The flag is set here, before start(), so a second broadcast arriving before
                // run() begins already sees a worker as running.
                if (shouldStart(context)) {
                    WebserviceCacheConnectivityReceiver.CacheWorker worker = new CacheWorker(context);
                    isCacheWorkerRunning = true;
                    worker.start();
                }

            }

        }

    }

    public boolean shouldStart(Context context) {
        // True only when online, a manager exists, at least one request is queued and no worker is
        // flagged as running.
        return Globals.isOnline(context) && mCacheManager != null && mCacheManager.getNextCache() != null && !isCacheWorkerRunning;
    }

    private void sendCache(WebServiceCacheManager.CachedRequestBundle requestBundle) {

        Bundle bundle = new Bundle();
        // The callbacks act only when this "ID" is present; it names the cache entry to delete or
        // count.
        bundle.putLong("ID", requestBundle.getId());

        WebService ws = null;
        // An empty raw request means the call was stored as cached JSON params and is sent as
        // JSON-RPC with the parsed array; otherwise the stored request is sent as it is.
        if (TextUtils.isEmpty(requestBundle.getRequest())) {

            ws = new JSONRPCWebService(getWebServiceCallback(requestBundle), bundle);

            try {

                JSONArray jsonArray = new JSONArray(requestBundle.getCachedParams());
                ((JSONRPCWebService) ws).invoke(requestBundle.getUrl(), requestBundle.getMethod(), requestBundle.getMethodType(),
                        jsonArray);

            } catch (JSONException e) {
                // When the cached params do not parse, nothing is invoked, and nothing here
                // deletes the entry or counts an attempt.
                QL.with(this).e("Error in performing webservice method call: " + requestBundle.getMethod(), e);
            }

        } else {

            ws = new WebService(getWebServiceCallback(requestBundle), bundle);

            ws.invoke(requestBundle.getUrl(), requestBundle.getMethod(), requestBundle.getMethodType(),
                    requestBundle.getRequest());

        }

    }

    /**
     * The request bundle is captured so the result broadcast carries the original request data,
     * while the entry ID is read from the bundle returned by the web service.
     */
    public WebServiceCallback getWebServiceCallback(final WebServiceCacheManager.CachedRequestBundle requestBundle) {

        return new WebServiceCallbackAdapter() {

            @Override
            public void webServiceCallback(ArrayList<? extends ActiveRecord> objects, Bundle bundle) {

                if (bundle.containsKey("ID")) {

                    // Success removes the entry from the cache and its ID from the lookup of the
                    // current pass.
                    mCacheManager.deleteCache(bundle.getLong("ID"));

                    if (mRequestLookup.contains(bundle.getLong("ID")))
                        mRequestLookup.remove(bundle.getLong("ID"));

                    if (!TextUtils.isEmpty(requestBundle.getCallbackKey())) {

                        Intent intent = new Intent(requestBundle.getCallbackKey());
                        Bundle b = requestBundle.toBundle();
                        b.putString(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_RETRY_STATUS,
                                WebServiceCacheManager.WEBSERVICE_CACHE_SEND_STATUS.successful.name());
                        intent.putExtras(b);

                        mContext.sendBroadcast(intent);
                    }

                }

            }

            @Override
            public void webServiceFail(String errorMessage, Bundle bundle) {

                if (bundle.containsKey("ID")) {

                    WebServiceCacheManager.WEBSERVICE_CACHE_SEND_STATUS status = WebServiceCacheManager.WEBSERVICE_CACHE_SEND_STATUS.fail_no_more_chances;

                    // A true result from increaseAttempCount is reported as fail_no_more_chances,
                    // and false as fail_but_will_retry_again.
                    if (mCacheManager
                            .increaseAttempCount(bundle.getLong("ID")))
                        status = WebServiceCacheManager.WEBSERVICE_CACHE_SEND_STATUS.fail_no_more_chances;
                    else
                        status = WebServiceCacheManager.WEBSERVICE_CACHE_SEND_STATUS.fail_but_will_retry_again;

                    if (!TextUtils.isEmpty(requestBundle.getCallbackKey())) {

                        Intent intent = new Intent(requestBundle.getCallbackKey());

                        Bundle b = requestBundle.toBundle();
                        b.putString(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_RETRY_STATUS,
                                status.name());
                        intent.putExtras(b);

                        mContext.sendBroadcast(intent);

                    }

                }

            }

        };

    }

    private class CacheWorker extends Thread {

        private Context mContext;

        public CacheWorker(Context context) {
            mContext = context;
        }

        @Override
        public void run() {

            isCacheWorkerRunning = true;

            // Starts at -1 so the first fetched request never matches; if getNextCache returns ID
            // 7 twice in a row, the loop ends on the second fetch instead of spinning.
            long lastItemId = -1;

            QL.with(this).e("Empyty cache worker running");

            // Stops when the queue is empty or the same request comes back again
            for (WebServiceCacheManager.CachedRequestBundle requestBundle = mCacheManager.getNextCache(); requestBundle != null
                    && lastItemId != requestBundle.getId(); requestBundle = mCacheManager.getNextCache()) {

                lastItemId = requestBundle.getId();

                // An ID already sent in this pass is skipped, but lastItemId was updated first, so
                // a repeat of the same ID still ends the loop.
                if (mRequestLookup.contains(requestBundle.getId()))
                    continue;

                mRequestLookup.add(requestBundle.getId());

                // Going offline ends the pass; the current ID is already in the lookup but was not
                // sent.
                if (!Globals.isOnline(mContext))
                    break;

                sendCache(requestBundle);

            }

            // Clearing the lookup and then the flag lets the next connectivity broadcast start a
            // fresh pass over whatever is still queued.
            mRequestLookup.clear();
            QL.with(this).e("Empty cache worker stopped");
            isCacheWorkerRunning = false;

        }

    }

}
